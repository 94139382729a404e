/*
 * Lists downloadable files from a list of string maps in which a null entry stands for a loading
 * footer row. getItemViewType maps each entry to a file row or the footer, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder fills file rows with name, size and category, and
 * draws an icon in the Font Awesome font in front of the last two. Binding the last position also
 * asks once for more data through onCRMFullProductScroll, guarded by the public loading_status
 * flag, and row taps are passed on with the row view and position.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    //load status to avoid duplicate loading
    public boolean loading_status = false;

    //tags
    public static final String TAG_CRM_DOWNLOAD_TITLE = "title";
    public static final String TAG_CRM_DOWNLOAD_ID = "id";
    public static final String TAG_CRM_DOWNLOAD_CATEGORY = "category";
    public static final String TAG_CRM_DOWNLOAD_SIZE = "size";
    public static final String TAG_CRM_DOWNLOAD_URL = "url";

    /**
     * Font loaded once and used both for the download label and for the leading icon character of
     * the size and category text.
     */
    private Typeface typefaceFA;
    /**
     * Shared rows indexed by adapter position; null marks the footer slot.
     */
    private ArrayList<HashMap<String, String>> crm_download_list;

    public CRMDownloadAdapter(Context context, ArrayList<HashMap<String, String>> crm_file_list) {
        this.context = context;
        this.crm_download_list = crm_file_list;
        this.typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    }

    //setup listener
    public interface OnDownloadItemSetAction {
        /**
         * Receives the tapped row view and its adapter position.
         */
        void onCRMProItemClick(View view, int position);

        /**
         * Called when the last position is bound while no load is pending.
         */
        void onCRMFullProductScroll();
    }

    private OnDownloadItemSetAction onDownloadItemSetAction;

    //set listener
    public void setOnDownloadItemSetAction(OnDownloadItemSetAction onDownloadItemSetAction) {
        this.onDownloadItemSetAction = onDownloadItemSetAction;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets a file row; any other type, which is 0 for null entries, gets the progress
        // footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_download_items, parent, false);
            return new CRMDownloadHolder(view);
        }
        View view_load = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
        return new LoadingFooterHolder(view_load);
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For a footer position this is null, and it is read only inside the file-row branch.
        HashMap<String, String> item = crm_download_list.get(position);

        if (holder instanceof CRMDownloadAdapter.CRMDownloadHolder) { //file download list
            final CRMDownloadAdapter.CRMDownloadHolder crmDownloadHolder = (CRMDownloadAdapter.CRMDownloadHolder) holder;

            crmDownloadHolder.textView_download_font.setTypeface(typefaceFA);

            crmDownloadHolder.textView_file_name.setText(item.get(CRMDownloadAdapter.TAG_CRM_DOWNLOAD_TITLE));
            // The download URL is kept in the file name's content description so it can be read
            // back from the view.
            crmDownloadHolder.textView_file_name.setContentDescription(item.get(CRMDownloadAdapter.TAG_CRM_DOWNLOAD_URL));

            // The text is the icon string, two spaces, then the size; both spans cover index 0 to
            // 1, so only the first character takes the icon font and muted color.
            SpannableString file_size_text = new SpannableString(context.getResources().getString(R.string.fa_server) + "  " + item.get(CRMDownloadAdapter.TAG_CRM_DOWNLOAD_SIZE));
            file_size_text.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            file_size_text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.milk_green_C9C6B3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmDownloadHolder.textView_file_size.setText(file_size_text);

            SpannableString file_category_text = new SpannableString(context.getResources().getString(R.string.fa_folder) + "  " + item.get(CRMDownloadAdapter.TAG_CRM_DOWNLOAD_CATEGORY));
            file_category_text.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            file_category_text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.milk_green_C9C6B3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            crmDownloadHolder.textView_file_category.setText(file_category_text);
        }

        //load more
        if (position >= getItemCount() - 1 && !loading_status) {
            // Binding the last position, whether footer or file row, sets the flag before the
            // callback, so further binds make no call until loading_status is set back to false
            // outside this adapter; with no listener the flag stays false and the next bind tries
            // again.
            if (onDownloadItemSetAction != null) {
                loading_status = true;
                onDownloadItemSetAction.onCRMFullProductScroll();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become type 0 so that onCreateViewHolder builds the footer.
        if (crm_download_list.get(position) != null) { //file download selector
            return 1;
        } else { //load for LOAD onScroll
            return 0;
        }
    }

    /**
     * Same test as getItemViewType, but returns 1 for a file row and -1 for the footer.
     */
    public int getItem(int position) {
        if (crm_download_list.get(position) != null) {
            return 1;
        } else return -1;
    }

    @Override
    public int getItemCount() {
        return crm_download_list.size();
    }

    class CRMDownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_download_font, textView_file_name, textView_file_size, textView_file_category;

        CRMDownloadHolder(View itemView) {
            super(itemView);
            textView_download_font = itemView.findViewById(R.id.textView_download_font);
            textView_file_name = itemView.findViewById(R.id.textView_file_name);
            textView_file_size = itemView.findViewById(R.id.textView_file_size);
            textView_file_category = itemView.findViewById(R.id.textView_file_category);

            //set listener
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The whole row is clickable, and the position is read at tap time with
            // getAdapterPosition.
            if (onDownloadItemSetAction != null) {
                onDownloadItemSetAction.onCRMProItemClick(itemView, getAdapterPosition());
            }
        }
    }

    //LOADING VIEW HOLDER
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        /**
         * The footer holds only a progress bar and binds no data.
         */
        LoadingFooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
