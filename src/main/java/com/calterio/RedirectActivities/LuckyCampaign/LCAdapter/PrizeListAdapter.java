/*
 * Binds prize rows into lc_list_row: the name as title, the remaining and total counts as
 * subtitle, and the prize image loaded by Picasso, with the meta line hidden. Taps go to the
 * onSessionClick listener with the row's adapter position. Binding the last position calls
 * ScrollMore once, until the caller resets loading_status.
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
 * Prize rows of a campaign (keys id, name, total_prize, remaining, prize_image); a null entry is
 * the loading footer.
 */
public class PrizeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HashMap<String, String>> prizeList;
    private Context context;
    /**
     * Set true here when more rows are requested; the caller must reset it to false after
     * appending, or paging stops.
     */
    public boolean loading_status = false;
    /**
     * Optional; with none set, taps do nothing.
     */
    private onSessionClick onSessionClick;
    private OnLoadMoreListener onLoadMoreListener;

    public interface onSessionClick { void onItemClick(View v, int pos); }
    public interface OnLoadMoreListener { void ScrollMore(); }

    public PrizeListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.prizeList = list;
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
            return new PrizeHolder(LayoutInflater.from(context).inflate(R.layout.lc_list_row, parent, false));
        } else {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the footer row, so it is only read inside the PrizeHolder branch.
        HashMap<String, String> map = prizeList.get(position);
        if (holder instanceof PrizeHolder) {
            PrizeHolder prizeHolder = (PrizeHolder) holder;
            prizeHolder.textView_item_title.setText(map.get("name"));
            // Remaining count first, then the total, as the two format arguments of
            // lc_prize_remaining.
            prizeHolder.textView_item_subtitle.setText(String.format(context.getResources().getString(R.string.lc_prize_remaining), map.get("remaining"), map.get("total_prize")));
            prizeHolder.textView_item_meta.setVisibility(View.GONE);
            // The image is resized to the view's layout params, so the image view in lc_list_row
            // needs fixed sizes; match_parent and wrap_content are negative constants there.
            Picasso.get().load(map.get("prize_image")).placeholder(R.drawable.image_placeholder)
                    .resize(prizeHolder.imageView_item.getLayoutParams().width, prizeHolder.imageView_item.getLayoutParams().height)
                    .centerCrop().into(prizeHolder.imageView_item);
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
        // Type 1 for a prize row, 0 for a null footer entry.
        return prizeList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return prizeList.size();
    }

    class PrizeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_item;
        TextView textView_item_title, textView_item_subtitle, textView_item_meta;

        PrizeHolder(View itemView) {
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
