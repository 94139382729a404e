/*
 * Builds the detail screen from extras set by TimelineFrag: the serialized Post, the logo link,
 * and the title, time and view strings. The header is filled for any Post. A post that also
 * implements IPostDetail adds text built from its content's title and description, followed by
 * each product description and price. It also adds one full-width image per entry in its image
 * list. Tapping an image opens the image dialog on the whole list, starting at that image's index.
 */
package com.calterio.ProductDetail;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.Contents.Content;
import com.calterio.Contents.NewsContent;
import com.calterio.Contents.ServiceContent;
import com.calterio.FragmentActivity.TimelineFrag;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Interfaces.IPostDetail;
import com.calterio.Posts.Post;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * One timeline post, as TimelineFrag hands it over: company, time and visits for every post, and
 * for posts that implement IPostDetail their text and images (an image opens the image viewer).
 */
public class PostDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_detail);

        // The Post must arrive as a Serializable under KEY_DATA_INTENT. getSerializableExtra
        // returns null without it, and getCompany below would then throw.
        Post post = (Post) getIntent().getSerializableExtra(TimelineFrag.KEY_DATA_INTENT);
        String logo_link = getIntent().getStringExtra(TimelineFrag.LOGO_DATA_INTENT);

        setTitle(getIntent().getStringExtra(TimelineFrag.POST_ACTIVITY_DATA_INTENT));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageView_detail_logo = findViewById(R.id.imageView_detail_logo);
        TextView textView_detail_company = findViewById(R.id.textView_detail_company);
        TextView textView_detail_time = findViewById(R.id.textView_detail_time);
        TextView textView_detail_text = findViewById(R.id.textView_detail_text);
        LinearLayout layout_detail_images = findViewById(R.id.layout_detail_images);

        if (logo_link != null && !logo_link.isEmpty()) {
            Picasso.get().load(logo_link).placeholder(R.drawable.image_placeholder).into(imageView_detail_logo);
        }
        textView_detail_company.setText(post.getCompany().getCompanyName());
        // The time and view strings fill the post_detail_time_views format in that order.
        textView_detail_time.setText(getString(R.string.post_detail_time_views,
                getIntent().getStringExtra(TimelineFrag.TIME_INFO_DATA_INTENT), getIntent().getStringExtra(TimelineFrag.VIEW_DATA_INTENT)));

        if (post instanceof IPostDetail) {
            IPostDetail detail = (IPostDetail) post;
            StringBuilder text = new StringBuilder();
            Content content = detail.getContent();
            if (content instanceof NewsContent) {
                text.append(((NewsContent) content).getTitle()).append("\n\n").append(((NewsContent) content).getDescription());
            } else if (content instanceof ServiceContent) {
                text.append(((ServiceContent) content).getTitle()).append("\n\n").append(((ServiceContent) content).getDescr());
            }
            // Product descriptions with their prices (null or empty for the other posts).
            List<String> descriptions = detail.getTotalProductDescription();
            List<Double> prices = detail.getTotalProductPrices();
            for (int i = 0; descriptions != null && i < descriptions.size(); i++) {
                // The blank-line separator is added only once some text exists, so a post without
                // news or service content starts with its first product description.
                text.append(text.length() > 0 ? "\n\n" : "").append(descriptions.get(i));
                // Prices pair with descriptions by index. A description without a matching price
                // is shown alone, and extra prices are ignored.
                if (prices != null && i < prices.size()) {
                    // Locale.US keeps a dot as the decimal separator, and the format gives two
                    // places, so 12.5 shows as 12.50.
                    text.append("\n").append(String.format(Locale.US, "%.2f", prices.get(i)));
                }
            }
            textView_detail_text.setText(text);

            final List<Image> images = detail.getAllImageList();
            for (int i = 0; i < images.size(); i++) {
                // A final copy of i for the click lambda, which cannot capture the changing loop
                // variable.
                final int index = i;
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                // The padding is in raw pixels, not dp.
                imageView.setPadding(0, 8, 0, 8);
                imageView.setContentDescription(images.get(i).getImageTitle());
                Picasso.get().load(images.get(i).getImageUrl()).placeholder(R.drawable.image_placeholder).into(imageView);
                imageView.setOnClickListener(v -> new ImageDialogViewHelper(PostDetail.this, images, index).show());
                layout_detail_images.addView(imageView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity instead of navigating to a declared parent, so the user
        // returns to the screen that opened it.
        finish();
        return true;
    }
}
