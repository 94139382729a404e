/*
 * Binds winner or draw-record rows into lc_list_row: the name or result as title, the prize title
 * as subtitle and the date as meta. The prize image is loaded by Picasso when an image URL is
 * given. Taps go to the optional onSessionClick listener with the adapter position. Binding the
 * last position calls ScrollMore once, until the caller resets loading_status.
 */
package com.calterio.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Winner rows of a campaign (keys id, winner_name, prize_title, prize_image, date); a null entry
 * is the loading footer. FragShakeList shows the user's draw records through it too.
 */
public class WinnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HashMap<String, String>> winnerList;
    private Context context;
    /**
     * Set true here when more rows are requested; the caller must reset it to false after
     * appending, or no later request fires.
     */
    public boolean loading_status = false;
    /**
     * Optional; with none set, taps do nothing.
     */
    private onSessionClick onSessionClick;
    private OnLoadMoreListener onLoadMoreListener;

    public interface onSessionClick { void onItemClick(View v, int pos); }
    public interface OnLoadMoreListener { void ScrollMore(); }

    public WinnerListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.winnerList = list;
    }

    public void onSetItemClickListener(onSessionClick onSessionClick) {
        this.onSessionClick = onSessionClick;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new WinnerHolder(LayoutInflater.from(context).inflate(R.layout.lc_list_row, parent, false));
        } else {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the footer row, so it is only read inside the WinnerHolder branch.
        HashMap<String, String> map = winnerList.get(position);
        if (holder instanceof WinnerHolder) {
            WinnerHolder winnerHolder = (WinnerHolder) holder;
            winnerHolder.textView_item_title.setText(map.get("winner_name"));
            winnerHolder.textView_item_subtitle.setText(map.get("prize_title"));
            winnerHolder.textView_item_meta.setText(map.get("date"));
            // a draw record without a prize has no image
            if (map.get("prize_image") != null && !map.get("prize_image").trim().isEmpty()) {
                // The image is resized to the view's layout params, so the image view needs fixed
                // sizes rather than match_parent or wrap_content.
                Picasso.get().load(map.get("prize_image")).placeholder(R.drawable.image_placeholder)
                        .resize(winnerHolder.imageView_item.getLayoutParams().width, winnerHolder.imageView_item.getLayoutParams().height)
                        .centerCrop().into(winnerHolder.imageView_item);
            } else {
                // Setting the placeholder here keeps a recycled row from showing the previous
                // row's prize picture.
                winnerHolder.imageView_item.setImageResource(R.drawable.image_placeholder);
            }
        }

        // With 10 entries, binding position 9 calls ScrollMore once; repeat binds are skipped
        // while loading_status is true.
        if (position >= getItemCount() - 1 && !loading_status && onLoadMoreListener != null) {
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a data row, 0 for a null footer entry.
        return winnerList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return winnerList.size();
    }

    class WinnerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_item;
        TextView textView_item_title, textView_item_subtitle, textView_item_meta;

        WinnerHolder(View itemView) {
            super(itemView);
            imageView_item = itemView.findViewById(R.id.imageView_item);
            textView_item_title = itemView.findViewById(R.id.textView_item_title);
            textView_item_subtitle = itemView.findViewById(R.id.textView_item_subtitle);
            textView_item_meta = itemView.findViewById(R.id.textView_item_meta);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onSessionClick != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the list is changing,
                // and it is passed on unchanged.
                onSessionClick.onItemClick(itemView, getAdapterPosition());
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        LoadingFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
