/*
 * Shows a grid of menu entries as icon-font text over a label, and reports taps to a listener
 * registered through setOnItemClickListener. Each entry is a map holding an icon glyph string and
 * a title. The list is held by reference, so onUpdateMenuTitle edits the caller's map in place and
 * then rebinds only that row. At bind time, each row picks its icon font from its glyph string and
 * its icon size from its position and the list length.
 */
package com.calterio.RedirectActivities.CRMManage.CRMAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.FontManager;
import com.calterio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CRMMenuAdapter extends RecyclerView.Adapter<CRMMenuAdapter.CRMMenuHolder> {

    private Context                             context;
    private ArrayList<HashMap<String, String>>  crm_menu_list;
    private OnItemClickListener                 onItemClickListener;
    private Typeface typefaceIF;
    private Typeface typefaceFA;

    /**
     * Keys that every map in the list must carry. The icon value must be non-null, because
     * onBindViewHolder calls equals on it.
     */
    public static final String TAG_CRM_MENU_ICON  = "icon";
    public static final String TAG_CRM_MENU_TITLE = "title";

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //Initialized Font Family and Private variable
    public CRMMenuAdapter(Context context, ArrayList<HashMap<String, String>> crm_menu_list) {
        this.context = context;
        this.crm_menu_list = crm_menu_list;

        // Both fonts are loaded once here and reused on every bind; onBindViewHolder decides per
        // row which one applies.
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(context, "icofont.ttf");
    }

    @NonNull
    @Override
    public CRMMenuHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i ) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_menu_in_context,viewGroup,false);
        return new CRMMenuHolder(view);
    }

    //Binding the data from ArrayList into Views
    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(CRMMenuHolder crmMHolder, int position) {
        HashMap<String, String> map = crm_menu_list.get(position);

        crmMHolder.textView_icon.setText(map.get(TAG_CRM_MENU_ICON));
        crmMHolder.textView_icon_menu.setText(map.get(TAG_CRM_MENU_TITLE));

        // Only the two glyphs named by the fa_categories and fa_download string resources use the
        // fontawesome font. Every other icon string is drawn with icofont, so another fontawesome
        // glyph would need to be added to this test.
        if(map.get(TAG_CRM_MENU_ICON).equals(context.getResources().getString(R.string.fa_categories))
           || map.get(TAG_CRM_MENU_ICON).equals(context.getResources().getString(R.string.fa_download))){
            crmMHolder.textView_icon.setTypeface(typefaceFA);
        }else {
            crmMHolder.textView_icon.setTypeface(typefaceIF);
        }

        // The size depends on both the list length and the position. With 3 items, position 2 gets
        // 35. With 6 items, position 4 gets 36 and position 5 gets 33. Positions beyond each table
        // fall to 34, so reordering entries changes their icon sizes.
        if(getItemCount() <= 4) {
            switch (position){
                case 0: crmMHolder.textView_icon.setTextSize(30);     break;
                case 1: crmMHolder.textView_icon.setTextSize(35);     break;
                case 2: crmMHolder.textView_icon.setTextSize(35);     break;
                case 3: crmMHolder.textView_icon.setTextSize(32);   break;
                default: crmMHolder.textView_icon.setTextSize(34);         break;
            }
        }else{
            switch (position){
                case 0: crmMHolder.textView_icon.setTextSize(32);     break;
                case 1: crmMHolder.textView_icon.setTextSize(35);     break;
                case 2: crmMHolder.textView_icon.setTextSize(35);     break;
                case 3: crmMHolder.textView_icon.setTextSize(32);   break;
                case 4: crmMHolder.textView_icon.setTextSize(36);         break;
                case 5: crmMHolder.textView_icon.setTextSize(33);           break;
                default: crmMHolder.textView_icon.setTextSize(34);         break;
            }
        }
    }

    //Getting item list data
    @Override
    public int getItemCount() {
        return crm_menu_list.size();
    }

    class CRMMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_icon, textView_icon_menu;

        //Declare Views
        CRMMenuHolder(View itemView) {
            super(itemView);

            textView_icon       = itemView.findViewById(R.id.textView_icon);
            textView_icon_menu  = itemView.findViewById(R.id.textView_icon_menu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener is set. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if(onItemClickListener != null){
                onItemClickListener.onCRMMenuItemClick(itemView, getAdapterPosition());
            }
        }
    }

    /**
     * Writes into the map shared with the caller's list, so the new title survives later rebinds.
     * The position must lie within 0..getItemCount()-1. notifyItemChanged redraws only this row.
     */
    public void onUpdateMenuTitle(int position, String title_value){
        crm_menu_list.get(position).put(TAG_CRM_MENU_TITLE, title_value);
        notifyItemChanged(position);
    }

    //Listener notified when a menu item is clicked
    public interface OnItemClickListener {
        void onCRMMenuItemClick(View view, int position);
    }
}
