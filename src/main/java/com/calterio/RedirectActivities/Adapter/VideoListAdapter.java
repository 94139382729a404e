/*
 * Feeds a RecyclerView from a list of string maps, one row per video, where a null entry is drawn
 * as a progress-bar footer instead of a video row. getItemViewType returns 1 for a map and 0 for
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills video rows
 * with a title, an icon-prefixed date and a thumbnail derived from the video link. Binding the
 * last position calls the listener's ScrollMore and sets the public loading_status flag, which
 * blocks further calls until it is set back to false. Row taps go to the same listener.
 */
package com.calterio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys into each video map; every non-null map needs a TAG_VIDEO_URL value, because
     * onBindViewHolder calls contains on it.
     */
    public static final String TAG_VIDEO_ID = "id";
    public static final String TAG_VIDEO_TITLE = "title";
    public static final String TAG_VIDEO_DESC = "desc";
    public static final String TAG_VIDEO_POSTING_DATE = "date";
    public static final String TAG_VIDEO_URL = "youtube_url";
    public static final String TAG_VIDEO_CAT = "category";
    /**
     * Icon font applied only to the first character of the date text.
     */
    private Typeface typefaceICO;

    // Video items; a null entry stands for the loading footer
    private ArrayList<HashMap<String, String>> videoList;
    private Context context;

    // Handler for load more
    public boolean loading_status = false;
    /**
     * May stay null; both callbacks are then skipped.
     */
    private onVideoListClick onVideoListClick;
    public interface onVideoListClick {
        void ScrollMore();
        void onVideoItemClick(View view);
    }
    public void setOnVideoListClick(onVideoListClick onVideoListClick) {
        this.onVideoListClick = onVideoListClick;
    }

    // constructor
    public VideoListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        // The list is kept as given, not copied, so the caller's later adds or removes show here
        // once the adapter is notified.
        videoList = list;
        this.context = context;
        typefaceICO = FontManager.getTypeface(context, "icofont.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for non-null entries; any other type gets the footer
        // layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.video_list_custom, parent, false);
            return new VideoListHolder(v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null at a footer position; it is only read inside the video branch.
        final HashMap<String, String> map = videoList.get(position);

        if (holder instanceof VideoListHolder) {
            VideoListHolder videoHolder = (VideoListHolder) holder;
            videoHolder.textView_video_title.setText(map.get(TAG_VIDEO_TITLE));
            videoHolder.textView_video_title.setContentDescription(map.get(TAG_VIDEO_CAT));
            videoHolder.textView_video_title.setTag(map.get(TAG_VIDEO_ID));

            // Start with first character of the video posting date because it need to show date icon
            SpannableString posting_date = new SpannableString(context.getResources().getString(R.string.fa_clock_ico) + " "+map.get(TAG_VIDEO_POSTING_DATE));
            // The span covers index 0 to 1, so only the glyph from the string resource takes the
            // icon font and the date after the space keeps the view's own font.
            posting_date.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoHolder.textView_video_date.setText(posting_date);
            videoHolder.textView_video_date.setContentDescription(map.get(TAG_VIDEO_DESC));

            // get youtube video ID
            String preview_uri = "https://img.youtube.com/vi/";
            String video_url_trim = map.get(TAG_VIDEO_URL);
            // The id follows "v=", or the last slash of a short link, up to any further parameter.
            String url_id = video_url_trim.contains("v=") ? video_url_trim.substring(video_url_trim.indexOf("v=")+2) : video_url_trim.substring(video_url_trim.lastIndexOf("/")+1);
            url_id = url_id.split("[&?#]")[0];
            preview_uri += url_id+"/0.jpg";

            // A failed thumbnail load shows the placeholder drawable instead.
            Picasso.get().load(preview_uri).error(R.drawable.image_placeholder).into(videoHolder.imageView_video_preview);
            videoHolder.imageView_video_preview.setContentDescription(map.get(TAG_VIDEO_URL));
        }

        // Check for run out of my list view

        if (position >= getItemCount() - 1) {

            // The last position, footer included, triggers the request; the flag keeps repeated
            // binds of that row from calling ScrollMore again.
            if (!loading_status && onVideoListClick != null) {
                loading_status = true;
                onVideoListClick.ScrollMore();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a video row and 0 the loading footer; onCreateViewHolder relies on these values.
        return videoList.get(position) != null ? 1 : 0; // TYPE_ITEM = 1
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    // store and recycle views as the user scrolls
    class VideoListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_video_preview;
        TextView textView_video_title;
        TextView textView_video_date;

        public VideoListHolder(View itemView) {
            super(itemView);
            imageView_video_preview = itemView.findViewById(R.id.imageView_video_preview);
            textView_video_title = itemView.findViewById(R.id.textView_video_title);
            textView_video_date = itemView.findViewById(R.id.textView_video_date);
            // The whole row is clickable, not just the image or text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onVideoListClick != null) {
                // The listener receives the row root, not the tapped child; the title view's tag
                // holds the video id and its content description the category, both set in
                // onBindViewHolder.
                onVideoListClick.onVideoItemClick(itemView);
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingFooterHolder(View view) {
            super(view);
            progressBar = view
                    .findViewById(R.id.progressBar_loading);
        }
    }
}
