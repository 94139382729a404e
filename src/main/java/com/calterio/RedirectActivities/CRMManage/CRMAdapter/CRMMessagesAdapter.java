/*
 * Lists messages from a list of maps and supports endless scrolling. Each row can show a circular
 * thumbnail, an icon glyph, the message text and a send date. A null entry stands for a loading
 * footer: getItemViewType returns 0 for it, and a progress-bar row is created instead of a message
 * row. Binding the last position calls onCRMMSGLoadMore once and sets the public loading_status
 * flag; the caller must reset that flag to false after appending data before another load can
 * fire. The listener set through onSetMessageClickAction also receives taps on message rows.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.FontManager;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                             context;
    private ArrayList<HashMap<String, String>>  crm_msg_list;
    private onCRMMessageList          onCRMMessageList;
    private Typeface typefaceIF;

    /**
     * Stops repeated load-more calls while the last row is rebound. Only onBindViewHolder sets it
     * to true, and nothing in this adapter clears it.
     */
    public boolean loading_status = false;

    /**
     * Map keys for message rows. The thumbnail value must be non-null because bind trims it; an
     * empty or whitespace-only thumbnail means no image.
     */
    public static final String TAG_CRM_MSG_ID        = "id";
    public static final String TAG_CRM_MSG_MESSAGE   = "message";
    public static final String TAG_CRM_MSG_DATE      = "date";
    public static final String TAG_CRM_MSG_THUMBNAIL = "thumbnail";
    public static final String TAG_CRM_MSG_PIC       = "picture";

    //Set an actions for messages item by position
    public void onSetMessageClickAction(CRMMessagesAdapter.onCRMMessageList onCRMMsgAction) {
        this.onCRMMessageList = onCRMMsgAction;
    }

    //Initialized Font Family and Private variable
    public CRMMessagesAdapter(Context context, ArrayList<HashMap<String, String>> crm_msg_list) {
        this.context = context;
        this.crm_msg_list = crm_msg_list;

        // Loaded once and applied in each message holder's constructor, because every message icon
        // uses the same font.
        typefaceIF = FontManager.getTypeface(context, "latest-icofont.ttf");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Type 1 comes from getItemViewType for non-null entries. Any other type, here 0 for a
        // null entry, gets the loading footer layout.
        if(i == 1){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_crm_messages_custom,viewGroup,false);
            return new CRMMSGHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, viewGroup, false);
            return new LoadingFooterHolder(view);
        }
    }

    //Set ViewType for Normal Item and Loading Progress Item
    @Override
    public int getItemViewType(int position) {
        if(crm_msg_list.get(position) != null){
            return 1;
        }
        return 0;
    }

    //Binding the data from ArrayList into Views
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // For a footer row this map is null. It is only dereferenced inside the CRMMSGHolder
        // branch, so the load-more check below still runs when the footer binds.
        HashMap<String, String> map = crm_msg_list.get(position);

        if(viewHolder instanceof CRMMSGHolder){
            CRMMSGHolder CMHolder = (CRMMSGHolder)viewHolder;

            // Without a thumbnail, the image view is hidden and the icon is drawn grey inside a
            // bordered circle.
            if(map.get(TAG_CRM_MSG_THUMBNAIL).trim().isEmpty()) {
                CMHolder.circle_image_message_preview.setVisibility(View.GONE);
                CMHolder.textView_message_ico.setTextColor(ContextCompat.getColor(context, R.color.grey_D0D7E0));
                CMHolder.textView_message_ico.setBackgroundResource(R.drawable.circle_w_border_light);
            } else {
                CMHolder.circle_image_message_preview.setVisibility(View.VISIBLE);

                // The image is decoded at the view's layout-param width and height and then
                // center-cropped, so the layout must give the view fixed pixel sizes.
                Picasso.get()
                        .load(map.get(TAG_CRM_MSG_THUMBNAIL))
                        .resize(CMHolder.circle_image_message_preview.getLayoutParams().width, CMHolder.circle_image_message_preview.getLayoutParams().height)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .into(CMHolder.circle_image_message_preview);

                // The icon turns white to sit over the loaded image, without the bordered circle.
                // The empty branch above restores grey, which matters because holders are recycled.
                CMHolder.textView_message_ico.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                CMHolder.textView_message_ico.setBackgroundResource(0);
            }

            // The raw picture, id and date values are kept as content descriptions next to the
            // displayed text. They are set on every bind, so recycled holders never keep values
            // from an earlier row.
            CMHolder.circle_image_message_preview.setContentDescription(map.get(TAG_CRM_MSG_PIC));

            CMHolder.textView_message_title.setText(map.get(TAG_CRM_MSG_MESSAGE));
            CMHolder.textView_message_title.setContentDescription(map.get(TAG_CRM_MSG_ID));
            CMHolder.textView_message_date.setText("Sent On: "+ map.get(TAG_CRM_MSG_DATE));
            CMHolder.textView_message_date.setContentDescription(map.get(TAG_CRM_MSG_DATE));
        }

        //Checking the scroll position for RecyclerView
        if(position >=  (getItemCount() - 1) ){
            if(!loading_status && onCRMMessageList != null){
                loading_status = true;
                onCRMMessageList.onCRMMSGLoadMore();
            }
        }
    }

    //Set each different view type by the position of item
    public int getItem(int position){
        if(crm_msg_list.get(position) != null){
            return 1;
        }
        return -1;
    }

    //Getting item list data
    @Override
    public int getItemCount() {
        return crm_msg_list.size();
    }


    class CRMMSGHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView circle_image_message_preview;
        TextView textView_message_ico, textView_message_title, textView_message_date;

        //Declare Views
        CRMMSGHolder(View itemView) {
            super(itemView);

            circle_image_message_preview = itemView.findViewById(R.id.circle_image_message_preview);
            textView_message_ico    = itemView.findViewById(R.id.textView_message_ico);
            textView_message_title  = itemView.findViewById(R.id.textView_message_title);
            textView_message_date   = itemView.findViewById(R.id.textView_message_date);
            textView_message_ico.setTypeface(typefaceIF);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only message rows register this handler; the footer holder sets no click listener.
            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            if(onCRMMessageList != null){
                onCRMMessageList.onCRMMSGClick(itemView, getAdapterPosition());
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

    //Listener for message item clicks and for loading more on scroll
    public interface onCRMMessageList {
        void onCRMMSGClick(View view, int position);
        void onCRMMSGLoadMore();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
