/*
 * Lists news posts from a list of maps and supports endless scrolling. Each post is shown as a
 * card with a date badge, a title, a description, an author line and an optional rounded picture.
 * A null entry stands for the loading footer: getItemViewType returns 0 for it, and a progress-bar
 * row is created instead. Binding the last position sets loading_status and calls
 * onCRMFullNewsScroll once; the caller has to reset the flag after adding items. Badge and line
 * colours come from onSetColorForDate, which must be called before rows bind, and taps on news
 * rows go to the same OnNewsListItemAction listener.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.FontManager;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                             context;
    private ArrayList<HashMap<String, String>>  crm_news_list;
    private OnNewsListItemAction onNewsListItemAction;
    private Typeface typefaceICO;

    public boolean loading_status = false;
    /**
     * date_card_color is applied as a colour value as it stands. date_line_color is passed through
     * ContextCompat.getColor, so it must be a colour resource id.
     */
    private int date_card_color = 0;
    private int date_line_color = 0;

    /**
     * Map keys for news rows. The date, url, postby and picture values must be non-null, because
     * bind calls substring or trim on them.
     */
    public static final String TAG_CRM_NEWS_PICTURE  = "picture";
    public static final String TAG_CRM_NEWS_THUMBNAIL= "thumbnail";
    public static final String TAG_CRM_NEWS_ID       = "id";
    public static final String TAG_CRM_NEWS_TITLE    = "title";
    public static final String TAG_CRM_NEWS_DESC     = "desc";
    public static final String TAG_CRM_NEWS_DATE     = "date";
    public static final String TAG_CRM_NEWS_URL      = "url";
    public static final String TAG_CRM_NEWS_POST_BY  = "postby";

    //Set an actions for news item by position
    public void setOnNewsListItemAction(CRMNewsAdapter.OnNewsListItemAction onNewsListItemAction) {
        this.onNewsListItemAction = onNewsListItemAction;
    }

    //Initialized Font Family and Private variable
    public CRMNewsAdapter(Context context, ArrayList<HashMap<String, String>> crm_news_list) {
        this.context = context;
        this.crm_news_list = crm_news_list;

        // Loaded once and set on the no-images label in each holder's constructor.
        typefaceICO = FontManager.getTypeface(context, "icofont.ttf");
    }

    public void onSetColorForDate(int date_card_color, int date_line_color){
        this.date_card_color = date_card_color;
        this.date_line_color = date_line_color;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i ) {
        if(i == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_crm_news_custom,viewGroup,false);
            return new CRMNewsHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, viewGroup, false);
            return new LoadingFooterHolder(view);
        }
    }

    //Binding the data from ArrayList into Views
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // For the footer this map is null. It is only read inside the CRMNewsHolder branch, so the
        // load-more check below still runs when the footer binds.
        HashMap<String, String> map = crm_news_list.get(position);

        if(viewHolder instanceof CRMNewsHolder) {
            CRMNewsHolder NHolder = (CRMNewsHolder)viewHolder;

            //Split the date data to correct the format
            String current_date = map.get(TAG_CRM_NEWS_DATE).substring(0, (map.get(TAG_CRM_NEWS_DATE).length() - 8));
            String[] date_forms = current_date.split(" ");
            String date_value = date_forms[0]+"\n"+date_forms[1]+"\n"+date_forms[2];

            SpannableString span = new SpannableString(date_value);
            // Enlarges characters 0 to 3 by 1.9 times. With a two-character first part such as
            // "05", this covers those two characters and the first newline; a shorter first part
            // would also enlarge the start of the second line.
            span.setSpan(new RelativeSizeSpan(1.9f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            NHolder.textView_date_card.setText(span);

            NHolder.textView_date_card.setContentDescription(map.get(TAG_CRM_NEWS_DATE));
            // Both colours are set on every bind, so recycled holders pick up any change made
            // through onSetColorForDate. The 0.3 alpha below is reapplied each time as well.
            NHolder.textView_date_card.setBackgroundColor(date_card_color);
            NHolder.view_news_line.setBackgroundColor(ContextCompat.getColor(context, date_line_color));
            NHolder.view_news_line.setAlpha(0.3f);

            NHolder.textView_crm_product_desc.setText(map.get(TAG_CRM_NEWS_DESC));
            // The news id is kept as the description view's content description.
            NHolder.textView_crm_product_desc.setContentDescription(map.get(TAG_CRM_NEWS_ID));

            NHolder.textView_crm_news_post_title.setText(map.get(TAG_CRM_NEWS_TITLE));

            // The title view carries the URL as its content description. It is set to empty when
            // the URL is blank, so a recycled row never keeps the previous row's link.
            if(!map.get(TAG_CRM_NEWS_URL).trim().isEmpty()) {
                NHolder.textView_crm_news_post_title.setContentDescription(map.get(TAG_CRM_NEWS_URL));
            }else{
                NHolder.textView_crm_news_post_title.setContentDescription("");
            }

            // A blank author falls back to MainActivity.com_name. For example, an empty postby
            // shows "Posted by " followed by that value.
            if(!map.get(TAG_CRM_NEWS_POST_BY).trim().isEmpty()){
                NHolder.textView_crm_news_post_author.setText("Posted by "+map.get(TAG_CRM_NEWS_POST_BY));
            }else{
                NHolder.textView_crm_news_post_author.setText("Posted by "+MainActivity.com_name);
            }

            // With no picture, the "no images" label is shown and the ImageView is cleared, with
            // any load still pending for it cancelled, so a recycled holder never keeps an earlier
            // row's image.
            if(!map.get(TAG_CRM_NEWS_PICTURE).trim().isEmpty()) {
                NHolder.textView_no_images.setVisibility(View.GONE);

                // Decoded at the ImageView's layout-param size, so the layout must give it fixed
                // pixel width and height. Picasso applies the custom rounding after the resize and
                // center crop.
                Picasso.get()
                        .load(map.get(TAG_CRM_NEWS_PICTURE))
                        .resize(NHolder.imageView_crm_news_image.getLayoutParams().width, NHolder.imageView_crm_news_image.getLayoutParams().height)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .transform(new RoundedTransformation(12, 0))//set the radius
                        .into(NHolder.imageView_crm_news_image);
            } else {
                NHolder.textView_no_images.setVisibility(View.VISIBLE);
                Picasso.get().cancelRequest(NHolder.imageView_crm_news_image);
                NHolder.imageView_crm_news_image.setImageDrawable(null);
            }
            // Set on every bind from the picture value as it stands, blank included, so a recycled
            // row never keeps an earlier URL.
            NHolder.imageView_crm_news_image.setContentDescription(map.get(TAG_CRM_NEWS_PICTURE));
        }

        //Checking the scroll position for RecyclerView
        if(position >= (getItemCount() - 1) ){
            if(!loading_status && onNewsListItemAction != null){
                loading_status = true;
                onNewsListItemAction.onCRMFullNewsScroll();
            }
        }
    }

    //Getting item list data
    @Override
    public int getItemCount() {
        return crm_news_list.size();
    }

    //Set ViewType for Normal Item and Loading Progress Item
    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer and gets type 0, which onCreateViewHolder maps to the
        // progress-bar layout.
        if(crm_news_list.get(position) != null){
            return 1;
        }
        return 0;
    }

    class CRMNewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_date_card, textView_crm_product_desc, textView_crm_news_post_title, textView_crm_news_post_author, textView_no_images;
        ImageView imageView_crm_news_image;
        View view_news_line;

        //Declare Views
        CRMNewsHolder(View itemView) {
            super(itemView);

            textView_date_card          = itemView.findViewById(R.id.textView_date_card);
            textView_crm_product_desc   = itemView.findViewById(R.id.textView_crm_product_desc);
            textView_crm_news_post_title= itemView.findViewById(R.id.textView_crm_news_post_title);
            imageView_crm_news_image    = itemView.findViewById(R.id.imageView_crm_news_image);
            textView_crm_news_post_author=itemView.findViewById(R.id.textView_crm_news_post_author);
            textView_no_images          = itemView.findViewById(R.id.textView_no_images);
            view_news_line              = itemView.findViewById(R.id.view_news_line);

            textView_no_images.setTypeface(typefaceICO);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only news rows reach this handler; the footer holder sets no click listener. The
            // position passed can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            if(onNewsListItemAction != null){
                onNewsListItemAction.onCRMNewsItemClick(itemView, getAdapterPosition());
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;

        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }

    //Listener for news item clicks and for loading more on scroll
    public interface OnNewsListItemAction {
        void onCRMNewsItemClick(View view, int position);
        void onCRMFullNewsScroll();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
