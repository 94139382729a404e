/*
 * Feeds one text-row layout from either of two sources: a list of video maps, each with a title
 * and link, or a plain list of strings. Callers pick the source with setDataLink or setData and
 * later query getDataType, getDownloadLink or getTagTitle by position. Taps on a row's text view
 * are passed to the listener with the row view and its adapter position.
 */
package com.calterio.FragmentActivity.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private onServiceItemClick onServiceItemClick;

    public static final String TAG_VIDEO_TITLE="video_title";
    public static final String TAG_VIDEO_LINK ="video_link";

    private ArrayList<HashMap<String,String>> videoList;

    private List<String> stringList;

    public MultiServiceAdapter() {}

    public void onSetItemClickListener(MultiServiceAdapter.onServiceItemClick onServiceItemClick) {
        this.onServiceItemClick = onServiceItemClick;
    }

    public interface onServiceItemClick {
        void onItemClick(View rootView, int position);
    }

    public void setDataLink(ArrayList<HashMap<String,String>> videoList) {
        // Only a different list reference triggers a refresh; passing the same list after changing
        // its contents needs a separate notifyDataSetChanged call.
        if (this.videoList != videoList) {
            this.videoList = videoList;
            notifyDataSetChanged();
        }
    }

    public void setData(List<String> stringList){
        if (this.stringList != stringList) {
            this.stringList = stringList;
            notifyDataSetChanged();
        }
    }

    public String getDownloadLink(int position){
        // Valid only after setDataLink has supplied a list and for a position inside it.
        return videoList.get(position).get(TAG_VIDEO_LINK);
    }

    public String getTagTitle(int position){
        return stringList.get(position);
    }

    public int getDataType(){

        // Returns 0 when a video list is set and 1 otherwise, including when no data has been set
        // at all.
        if(videoList!=null) {
            return 0;
        }else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_adapter_view, parent, false);

        // One view type serves both data sources.
        return new MultiServiceAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever makes ItemViewHolder instances.
        MultiServiceAdapter.ItemViewHolder itemHolder = (MultiServiceAdapter.ItemViewHolder) holder;

        if(stringList!=null) {

            itemHolder.textView_service_item.setText(stringList.get(position));

        }else if(videoList!=null){
            HashMap<String, String> map = videoList.get(position);

            itemHolder.textView_service_item.setText(map.get(TAG_VIDEO_TITLE));
            // The download link rides on the text view's content description.
            itemHolder.textView_service_item.setContentDescription(map.get(TAG_VIDEO_LINK));

            // Only video rows get their position as the item tag.
            itemHolder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // If neither list is set, there are no rows.
        if(videoList!=null) {
            return videoList.size();
        }else {
            return stringList != null ? stringList.size() : 0;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView_service_item;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            textView_service_item = itemView.findViewById(R.id.textView_service_item);
            // Only the text view takes clicks, so taps elsewhere in the row are ignored.
            textView_service_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v == textView_service_item && onServiceItemClick != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // being updated, and that value is passed on unchanged.
                onServiceItemClick.onItemClick(itemView, getAdapterPosition());
            }
        }
    }
}
