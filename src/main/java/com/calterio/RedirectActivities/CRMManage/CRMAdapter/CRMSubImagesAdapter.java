package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Product image slider of CRMProductDetails: one page per entry (keys "image", "title"). A tap
 * opens the full-screen viewer at the same index of image_list, which CRMProductDetails fills in
 * the same order.
 */
public class CRMSubImagesAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list_sub_images;
    private List<Image> image_list;
    private int pager_height;

    public CRMSubImagesAdapter(Context context, ArrayList<HashMap<String, String>> list_sub_images, List<Image> image_list, int pager_height) {
        this.context = context;
        this.list_sub_images = list_sub_images;
        this.image_list = image_list;
        this.pager_height = pager_height;
    }

    @Override
    public int getCount() {
        return list_sub_images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the ImageView that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        RequestCreator request = Picasso.get().load(list_sub_images.get(position).get("image")).placeholder(R.drawable.image_placeholder);
        // the pager height is measured from the first image; without it the page fits the view
        if (pager_height > 0) {
            // Example: on a 1080 px wide screen with pager_height 600, the image is scaled to fit
            // within 1080x600, keeping its shape.
            request.resize(context.getResources().getDisplayMetrics().widthPixels, pager_height).centerInside();
        }
        request.into(imageView);
        imageView.setContentDescription(list_sub_images.get(position).get("title"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index this page was built for, so the viewer opens on the image
                // that was tapped.
                new ImageDialogViewHelper(context, image_list, position).show();
            }
        });
        // The page must be added here; destroyItem removes the same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // the list is cleared and refilled on a retry, so every page is rebuilt
        return POSITION_NONE;
    }
}
