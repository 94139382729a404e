/*
 * Binds a campaign's game periods into lc_list_row rows with the image hidden: the session as
 * title, the start and end dates as subtitle, and the chances plus an active label as meta.
 * Non-null entries get viewType 1 and a SessionHolder, null entries the footer holder. Binding the
 * last position asks the listener for more once, then waits until the caller resets
 * loading_status.
 */
package com.calterio.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game period rows of a campaign (keys id, date_start, date_end, active, session, chances); a null
 * entry is the loading footer.
 */
public class GameSessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HashMap<String, String>> gsList;
    private Context context;
    /**
     * Set true here when more rows are requested; the caller must set it back to false after
     * appending, or no later request fires.
     */
    public boolean loading_status = false;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnLoadMoreListener { void ScrollMore(); }

    public GameSessionAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.gsList = list;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new SessionHolder(LayoutInflater.from(context).inflate(R.layout.lc_list_row, parent, false));
        } else {
            return new LoadingFooterHolder(LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for the footer row, so it is only read inside the SessionHolder branch.
        HashMap<String, String> map = gsList.get(position);
        if (holder instanceof SessionHolder) {
            SessionHolder sessionHolder = (SessionHolder) holder;
            sessionHolder.textView_item_title.setText(map.get("session"));
            sessionHolder.textView_item_subtitle.setText(map.get("date_start") + " - " + map.get("date_end"));
            // The meta line starts as the chances value formatted into lc_session_chances.
            String chances = String.format(context.getResources().getString(R.string.lc_session_chances), map.get("chances"));
            // "1" marks the period that is running now
            if ("1".equals(map.get("active"))) {
                // Any value other than exactly "1", a missing key included, leaves the meta line
                // with the chances only.
                chances += " · " + context.getResources().getString(R.string.lc_session_active);
            }
            sessionHolder.textView_item_meta.setText(chances);
        }

        // With 10 entries, binding position 9 calls ScrollMore once; later binds of the last row
        // are skipped while loading_status stays true.
        if (position >= getItemCount() - 1 && !loading_status && onLoadMoreListener != null) {
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a data row, 0 for a null footer entry.
        return gsList.get(position) != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return gsList.size();
    }

    class SessionHolder extends RecyclerView.ViewHolder {
        TextView textView_item_title, textView_item_subtitle, textView_item_meta;

        SessionHolder(View itemView) {
            super(itemView);
            // Game periods have no picture, so the row's image view is hidden.
            itemView.findViewById(R.id.imageView_item).setVisibility(View.GONE);
            textView_item_title = itemView.findViewById(R.id.textView_item_title);
            textView_item_subtitle = itemView.findViewById(R.id.textView_item_subtitle);
            textView_item_meta = itemView.findViewById(R.id.textView_item_meta);
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        LoadingFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
