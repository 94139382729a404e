/*
 * Turns a list of posts into timeline rows. A null entry becomes a progress row, and every other
 * entry is bound through onBindPost. onBindPost reduces each post subtype to a title, a text, a
 * link, an ordered image list and an optional sub image, then fills the one shared row layout from
 * those values. PostHolder sends every tap to OnItemClickListener with the row's adapter position.
 * Binding the last row calls OnLoadMoreListener once, and calls it again only after the host sets
 * loading_status back to false.
 */
package com.calterio.FragmentActivity.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Posts.AppPost;
import com.calterio.Posts.CareerPost;
import com.calterio.Posts.DownloadPost;
import com.calterio.Posts.HomeBannerPost;
import com.calterio.Posts.ManualPost;
import com.calterio.Posts.NewsPost;
import com.calterio.Posts.PhotoPost;
import com.calterio.Posts.Post;
import com.calterio.Posts.ProductPost;
import com.calterio.Posts.ServicePost;
import com.calterio.Posts.TopBannerPost;
import com.calterio.Posts.VideoPost;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Timeline rows: one shared row layout, one view type per post type (the JSON "type"), and a
 * loading row for a null entry. The type code TimelineFrag reads back from textView_activity's
 * contentDescription is the post type, except video (17: textView_url_string holds the video link)
 * and app (21: textView_activity's tag holds the app link).
 */
public class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Post> postList;
    /**
     * Width given by the host. Its only use is in PostHolder, which sets the main image height to
     * half of it.
     */
    private int width;
    /**
     * Set to true here when onLoadMore fires. The host must set it back to false after the next
     * page is in, otherwise later scrolls never ask for more.
     */
    public boolean loading_status = false;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Each callback gets the whole row's itemView, not the tapped child view, plus the row's
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemActivityClick(View view, int position);
        void onItem1stImgClick(View view, int position);
        void onItem2ndImgClick(View view, int position);
        void onItem3rdImgClick(View view, int position);
        void onItem4thImgClick(View view, int position);
        void onItem5thImgClick(View view, int position);
        void onItem6thImgClick(View view, int position);
        void onItemSubImgClick(View view, int position);
        void onAppButtonClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public TimeLineAdapter(Context context, ArrayList<Post> postList, int width) {
        this.context = context;
        this.postList = postList;
        this.width = width;
    }

    public void setOnClickItemListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Returns the entry as stored, so it is null for the loading row.
     */
    public Post getPostListData(int position) {
        return postList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to view type 0, which onCreateViewHolder turns into the loading row.
        return postList.get(position) == null ? 0 : postList.get(position).getPostType();
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All non-zero types inflate the same post layout. Their distinct values only keep
        // recycled holders grouped by post type.
        if (viewType == 0) {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
        return new PostHolder(LayoutInflater.from(context).inflate(R.layout.timeline_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind. It can still trigger the load-more check below.
        if (holder instanceof PostHolder) {
            onBindPost((PostHolder) holder, postList.get(position));
        }

        // The last row being bound asks the host for the next page, once until it resets loading_status.
        if (position >= getItemCount() - 1 && !loading_status && onLoadMoreListener != null) {
            // The flag is raised before the callback, so a rebind that happens during onLoadMore
            // cannot fire it a second time.
            loading_status = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    private void onBindPost(PostHolder holder, Post post) {
        // Starts as the post type. Video and app posts overwrite it below, and the result ends up
        // in textView_activity's contentDescription.
        int type_code = post.getPostType();
        // These start empty, never null, so the isEmpty checks and onLoadImage work for post types
        // that set only some of them.
        String title = "", text = "", link = "", sub_image = "";
        List<String> images = new ArrayList<>();

        if (post instanceof ProductPost) {
            ProductPost p = (ProductPost) post;
            title = p.getContent().getCategory();
            StringBuilder sb = new StringBuilder();
            // Each description gets its own line, and a price is appended only where one exists at
            // that index. Example: descriptions A, B, C with prices 1.5, 2 give "A  1.50\nB
            // 2.00\nC".
            for (int i = 0; i < p.getTotalProductDescription().size(); i++) {
                sb.append(i > 0 ? "\n" : "").append(p.getTotalProductDescription().get(i));
                if (i < p.getTotalProductPrices().size()) {
                    // Locale.US keeps a dot as the decimal separator whatever the device language.
                    sb.append("  ").append(String.format(Locale.US, "%.2f", p.getTotalProductPrices().get(i)));
                }
            }
            text = sb.toString();
            // getAllImageList holds the product images first, then the sub-product images.
            for (int i = 0; i < p.getTotalImages().size(); i++) {
                // Only the first getTotalImages().size() entries are read, so the sub-product
                // images at the tail are not shown here. Only the first sub image is used, as
                // sub_image.
                images.add(p.getAllImageList().get(i).getImageUrl());
            }
            if (!p.getTotalSubImagesUrl().isEmpty()) {
                sub_image = p.getTotalSubImagesUrl().get(0);
            }
        } else if (post instanceof PhotoPost) {
            title = ((PhotoPost) post).getTitle();
            onAddImages(images, ((PhotoPost) post).getAllImageList());
        } else if (post instanceof NewsPost) {
            title = ((NewsPost) post).getContent().getTitle();
            text = ((NewsPost) post).getContent().getDescription();
            onAddImages(images, ((NewsPost) post).getAllImageList());
        } else if (post instanceof ServicePost) {
            title = ((ServicePost) post).getTitle();
            text = ((ServicePost) post).getContent().getDescr();
            onAddImages(images, ((ServicePost) post).getAllImageList());
        } else if (post instanceof VideoPost) {
            VideoPost v = (VideoPost) post;
            type_code = 17;
            title = v.getTitle();
            text = v.getVideoTitle();
            link = v.getVideoUrl();
            // The id is everything after "v=", or else everything after the last slash. Example:
            // "...watch?v=abc123" gives "abc123", and ".../abc123" also gives "abc123". Any text
            // after the id in the first form is kept as part of it.
            String video_id = link.contains("v=") ? link.substring(link.indexOf("v=") + 2) : link.substring(link.lastIndexOf('/') + 1);
            // The video image link is a template whose "ID" placeholder is replaced with the
            // extracted id.
            images.add(v.getVIDEO_IMAGE_LINK().replace("ID", video_id));
        } else if (post instanceof DownloadPost) {
            title = ((DownloadPost) post).getTitle();
            text = TextUtils.join("\n", ((DownloadPost) post).getDownloadTitles());
        } else if (post instanceof CareerPost) {
            CareerPost c = (CareerPost) post;
            title = c.getTitle();
            // Four lines, one per field, in the order location, type, level, spec.
            text = c.getLocation() + "\n" + c.getType() + "\n" + c.getLevel() + "\n" + c.getSpec();
        } else if (post instanceof HomeBannerPost) {
            onAddImages(images, ((HomeBannerPost) post).getAllImages());
        } else if (post instanceof AppPost) {
            AppPost a = (AppPost) post;
            type_code = 21;
            title = a.getAppTitle();
            text = a.getShortService();
            link = a.getAppLink();
            images.add(a.getAppLogo());
        } else if (post instanceof TopBannerPost) {
            // The banner link is a template whose "IMAGE" placeholder is replaced with the post's
            // image name.
            images.add(((TopBannerPost) post).getTOP_BANNER_IMAGE_LINK().replace("IMAGE", ((TopBannerPost) post).getImage()));
        } else if (post instanceof ManualPost) {
            title = ((ManualPost) post).getTitle();
            text = ((ManualPost) post).getDescription();
            onAddImages(images, ((ManualPost) post).getAllImageList());
        }

        // The logo, company name and time are filled for every post type.
        onLoadImage(holder.imageView_company_logo, post.getLOGO_LINK());
        holder.textView_company_name.setText(post.getCompany().getCompanyName());
        holder.textView_post_time.setText(post.getTime());

        String[] activities = context.getResources().getStringArray(R.array.timeline_post_activity);
        int type = post.getPostType();
        // The activity label is picked by the real post type, not by type_code. A type outside the
        // string array shows an empty label.
        holder.textView_activity.setText(type >= 0 && type < activities.length ? activities[type] : "");
        // The row carries type_code and the link on its own views, so click handlers can read them
        // back from the row view they are given.
        holder.textView_activity.setContentDescription(String.valueOf(type_code));
        holder.textView_activity.setTag(link);
        holder.textView_url_string.setText(link);

        holder.textView_post_title.setText(title);
        // Visibility is set on every bind because holders are recycled between posts of different
        // shapes. The same reason applies to the text below.
        holder.textView_post_title.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        holder.textView_post_text.setText(text);
        holder.textView_post_text.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);

        // Example: with three images, the first photo gets images[0], imageView_more[0] and [1]
        // get images[1] and [2], and the other three are hidden.
        onLoadImage(holder.imageView_1st_photo, images.isEmpty() ? "" : images.get(0));
        for (int i = 0; i < holder.imageView_more.length; i++) {
            // At most six images are shown; any extra entries are ignored.
            onLoadImage(holder.imageView_more[i], images.size() > i + 1 ? images.get(i + 1) : "");
        }
        onLoadImage(holder.imageView_sub_photo, sub_image);
        // Example: one image and no sub image hide the whole extra-photo strip.
        holder.layout_more_photos.setVisibility(images.size() > 1 || !sub_image.isEmpty() ? View.VISIBLE : View.GONE);

        holder.button_redirect_app_store.setContentDescription(link);
        // Visibility is reset on every bind so a recycled row never keeps the button from an app
        // post.
        holder.button_redirect_app_store.setVisibility(post instanceof AppPost ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends each image's URL in list order, after whatever the list already holds.
     */
    private void onAddImages(List<String> images, List<Image> imageList) {
        for (Image image : imageList) {
            images.add(image.getImageUrl());
        }
    }

    /**
     * An empty URL hides the view; the URL is kept as contentDescription (never null).
     */
    private void onLoadImage(ImageView imageView, String url) {
        // Set even when the URL is empty, so a recycled view never keeps the previous post's URL.
        imageView.setContentDescription(url);
        imageView.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        if (!url.isEmpty()) {
            // The placeholder shows while Picasso loads. fit() waits for the view to be measured,
            // and centerCrop fills its bounds.
            Picasso.get().load(url).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(imageView);
        }
    }

    /**
     * The holder itself is the single click listener for the row and all its image and button
     * children.
     */
    class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_company_logo, imageView_1st_photo, imageView_sub_photo;
        ImageView[] imageView_more;
        TextView textView_company_name, textView_activity, textView_post_time, textView_post_title,
                textView_post_text, textView_url_string;
        LinearLayout layout_more_photos;
        Button button_redirect_app_store;

        PostHolder(View itemView) {
            super(itemView);
            imageView_company_logo = itemView.findViewById(R.id.imageView_company_logo);
            textView_company_name = itemView.findViewById(R.id.textView_company_name);
            textView_activity = itemView.findViewById(R.id.textView_activity);
            textView_post_time = itemView.findViewById(R.id.textView_post_time);
            textView_post_title = itemView.findViewById(R.id.textView_post_title);
            textView_post_text = itemView.findViewById(R.id.textView_post_text);
            textView_url_string = itemView.findViewById(R.id.textView_url_string);
            imageView_1st_photo = itemView.findViewById(R.id.imageView_1st_photo);
            layout_more_photos = itemView.findViewById(R.id.layout_more_photos);
            // The array order, 2nd to 6th photo, matches the onItem2ndImgClick to
            // onItem6thImgClick branches in onClick.
            imageView_more = new ImageView[]{itemView.findViewById(R.id.imageView_2nd_photo), itemView.findViewById(R.id.imageView_3rd_photo),
                    itemView.findViewById(R.id.imageView_4th_photo), itemView.findViewById(R.id.imageView_5th_photo),
                    itemView.findViewById(R.id.imageView_6th_photo)};
            imageView_sub_photo = itemView.findViewById(R.id.imageView_sub_photo);
            button_redirect_app_store = itemView.findViewById(R.id.button_redirect_app_store);

            // The main image is as high as half the screen width.
            imageView_1st_photo.getLayoutParams().height = width / 2;

            // Taps that hit no child view with its own listener land on the row and reach the
            // final else branch, onItemActivityClick.
            itemView.setOnClickListener(this);
            imageView_1st_photo.setOnClickListener(this);
            for (ImageView imageView : imageView_more) {
                imageView.setOnClickListener(this);
            }
            imageView_sub_photo.setOnClickListener(this);
            button_redirect_app_store.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                // With no listener set, taps are ignored.
                return;
            }
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter update is
            // pending. The value is passed on as is.
            int position = getAdapterPosition();
            // Children are matched by reference against the views stored in the constructor.
            if (v == imageView_1st_photo) {
                onItemClickListener.onItem1stImgClick(itemView, position);
            } else if (v == imageView_more[0]) {
                onItemClickListener.onItem2ndImgClick(itemView, position);
            } else if (v == imageView_more[1]) {
                onItemClickListener.onItem3rdImgClick(itemView, position);
            } else if (v == imageView_more[2]) {
                onItemClickListener.onItem4thImgClick(itemView, position);
            } else if (v == imageView_more[3]) {
                onItemClickListener.onItem5thImgClick(itemView, position);
            } else if (v == imageView_more[4]) {
                onItemClickListener.onItem6thImgClick(itemView, position);
            } else if (v == imageView_sub_photo) {
                onItemClickListener.onItemSubImgClick(itemView, position);
            } else if (v == button_redirect_app_store) {
                onItemClickListener.onAppButtonClick(itemView, position);
            } else {
                onItemClickListener.onItemActivityClick(itemView, position);
            }
        }
    }

    /**
     * Holds the progress layout only; it needs no fields.
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        LoadingFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
