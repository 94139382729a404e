package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to show the album multi-level for the product screen.
 * With multi-level structure
 * */
public class CRMProAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /* keys of the album values in each list item */
    public static final String TAG_LVL1_ALBUM_ID="id";
    /**
     * Keys of the first-level album values.
     */
    public static final String TAG_LVL1_ALBUM_TITLE="title";
    public static final String TAG_LVL1_ALBUM_TOTAL_ITEM="total_item";
    public static final String TAG_LVL1_ALBUM_HAS_SUB="has_sub";
    public static final String TAG_LVL1_ALBUM_IMAGE="image";

    /**
     * The load-more and click listeners are optional. Callbacks are skipped while they are null.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * This is set true when the last row is bound, and the caller must set it false again after
     * its page loads, or no further pages are requested.
     */
    public boolean loading_status=false;

    private ArrayList<HashMap<String, String>> crm_album_list;
    private Context context;
    /**
     * This interface defines the onScrollLoad Function
     * */
    public interface OnLoadMoreListener {
        void onCRM1stLVLAlbumScroll();
    }
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener {
        void onCRM1stLVLAlbumClick(View view, int adapter_position);
    }

    public CRMProAlbumAdapter(Context context, ArrayList<HashMap<String, String>> crm_1st_lvl_album_list){
        this.context=context;
        this.crm_album_list=crm_1st_lvl_album_list;
    }

    /*OnScroll Listener to load more */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener=onLoadMoreListener;
    }
    /* set OnClick Listener to the Adapter */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
    /* OnCreateViewHolder to help to view the adapter */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /* Set the default view to the viewGroup */
        View view;
        RecyclerView.ViewHolder viewHolder;
        // View type 1 is an album cell and 0 is the loading footer, matching getItemViewType.
        if (viewType==1) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_crm_album_grid, parent, false);
            viewHolder = new CRMLVL1AlbumHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            viewHolder = new CRMProAlbumAdapter.LoadingFooterHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        /* set the hashmap  */
        HashMap<String,String> listFolder = crm_album_list.get(position);

        /* Check the instance of the folderHolder */
        if (holder instanceof CRMLVL1AlbumHolder) {
            CRMLVL1AlbumHolder crmlvl1AlbumHolder = (CRMLVL1AlbumHolder) holder;
            // load the album picture into the imageView

            Picasso.get()
                    .load(listFolder.get(TAG_LVL1_ALBUM_IMAGE))
                    .resize(crmlvl1AlbumHolder.imageView_gallery_folder.getLayoutParams().width, crmlvl1AlbumHolder.imageView_gallery_folder.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedTransformation(15,0))
                    .into(crmlvl1AlbumHolder.imageView_gallery_folder);

            // The image URL is also kept as the content description of the image view.
            crmlvl1AlbumHolder.imageView_gallery_folder.setContentDescription(listFolder.get(TAG_LVL1_ALBUM_IMAGE));
            /* set the category title */
            crmlvl1AlbumHolder.textView_gallery_title.setText(listFolder.get(TAG_LVL1_ALBUM_TITLE));
            crmlvl1AlbumHolder.textView_gallery_title.setContentDescription(listFolder.get(TAG_LVL1_ALBUM_ID));
            /* set text quantity of the screen */
            if(Integer.parseInt(listFolder.get(TAG_LVL1_ALBUM_TOTAL_ITEM)) <=1){
                // at most one item
                crmlvl1AlbumHolder.textView_quantity.setText(new StringBuilder().append(listFolder.get(TAG_LVL1_ALBUM_TOTAL_ITEM)).append(" ").append("Item").toString());
            }else{
                // more than one item
                crmlvl1AlbumHolder.textView_quantity.setText(new StringBuilder().append(listFolder.get(TAG_LVL1_ALBUM_TOTAL_ITEM)).append(" ").append("Items").toString());
            }
            // The has_sub flag is optional. When it is absent, the previous content description
            // stays on the recycled view.
            if(listFolder.containsKey(TAG_LVL1_ALBUM_HAS_SUB)){
                crmlvl1AlbumHolder.textView_quantity.setContentDescription(listFolder.get(TAG_LVL1_ALBUM_HAS_SUB));
            }
        }

        /* check for the scroll position */
        if((position >= getItemCount()-1 && !loading_status)){
            if(onLoadMoreListener != null){
                loading_status=true;
                onLoadMoreListener.onCRM1stLVLAlbumScroll();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry shows the loading footer
        return crm_album_list.get(position) != null? 1 : 0;
    }
    /* returns 1 for an album item and -1 for the loading footer */
    public int getItem(int position) {
        // Returns -1 for the footer, which differs from the 0 that getItemViewType returns.
        return crm_album_list.get(position) != null ? 1 : -1;
    }

    @Override
    public int getItemCount() {
        return crm_album_list.size();
    }


    /**
     * The ViewHolder class for RecyclerView Items;
     */
    class CRMLVL1AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The views in a ViewHolder object;
         */
        ImageView imageView_gallery_folder;
        TextView textView_quantity;
        TextView textView_gallery_title;

        CRMLVL1AlbumHolder(View itemView) {
            super(itemView);
            /* For setup the views to the holder */
            imageView_gallery_folder =itemView.findViewById(R.id.imageView_gallery_folder);
            textView_quantity =itemView.findViewById(R.id.textView_quantity);
            textView_gallery_title =itemView.findViewById(R.id.textView_gallery_title);

            /* Setup onClickListener to the itemView */
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            if(onItemClickListener !=null){
                // The position may be NO_POSITION (-1) while the list is changing.
                onItemClickListener.onCRM1stLVLAlbumClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * The ViewHolder Class for ProgressBar Item;
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        /**
         * The Views in a ViewHolder object;
         */
        ProgressBar progressBar;
        LoadingFooterHolder(View itemView) {
            super(itemView);
            this.progressBar=itemView.findViewById(R.id.progressBar_loading);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
