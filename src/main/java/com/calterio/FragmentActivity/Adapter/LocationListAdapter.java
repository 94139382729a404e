/*
 * Lists branch locations in a RecyclerView, binding each map's name, address, HQ flag, phone
 * number and distance text into a row. Alongside the visible text, it stashes branch_id, hq, lat
 * and long on the row's views as content descriptions or tags, so a listener that is handed only
 * the row's root view can read them back. The listener set through setOnItemClickAction receives
 * that root view on each row tap. Rows must carry the hq, tel and map keys, because their values
 * are dereferenced without null checks.
 */
package com.calterio.FragmentActivity.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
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

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.AllPlaceHolder> {

    private ArrayList<HashMap<String, String>> all_location_list;

    private Context context;

    private OnClickListener onClickListener;

    /**
     * Loaded once in the constructor and applied to each holder's contact icon.
     */
    private Typeface typeface;

    public void setOnItemClickAction(OnClickListener onItemClickAction) {
        this.onClickListener = onItemClickAction;
    }

    public interface OnClickListener{
        /**
         * Gets the whole row view rather than a position; callers read the stashed values from its
         * child views.
         */
        void onItemClickListener(View rootView);
    }

    public LocationListAdapter(Context context, ArrayList<HashMap<String, String>> all_location_list) {
        this.all_location_list = all_location_list;
        this.context = context;
        typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    }

    @NonNull
    @Override
    public AllPlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
        return new AllPlaceHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull AllPlaceHolder holder, int position) {

        HashMap<String,String> map=all_location_list.get(position);

        // Above SDK 24 the flags overload keeps the HTML styling spans; otherwise the
        // single-argument overload is used and converted to a plain String, which drops the
        // styling.
        if(Build.VERSION.SDK_INT>24){
            holder.textView_com_title.setText(Html.fromHtml(map.get("name_en"),Html.FROM_HTML_MODE_LEGACY));
            holder.textView_address.setText(Html.fromHtml(map.get("address"),Html.FROM_HTML_MODE_LEGACY));
        }else{
            holder.textView_com_title.setText(Html.fromHtml(map.get("name_en")).toString());
            holder.textView_address.setText(Html.fromHtml(map.get("address")).toString());
        }
        // The branch id rides on the title's content description for the click listener to read.
        holder.textView_com_title.setContentDescription(map.get("branch_id"));
        // Only the exact string "1" shows the badge; visibility is set on both branches because
        // recycled holders keep the previous row's state.
        if(map.get("hq").equals("1")){
            holder.textView_hq_state.setText("HQ");
            holder.textView_hq_state.setVisibility(View.VISIBLE);
        }else{
            holder.textView_hq_state.setVisibility(View.GONE);
        }
        // The raw hq value is kept on the badge even when it is hidden.
        holder.textView_hq_state.setContentDescription(map.get("hq"));
        // A number made only of whitespace counts as empty, so the icon and number are both
        // hidden.
        if(!map.get("tel").trim().isEmpty()){
            holder.textView_contact_number.setText(map.get("tel"));
            holder.textView_contact_icon.setVisibility(View.VISIBLE);
            holder.textView_contact_number.setVisibility(View.VISIBLE);
        }else{
            holder.textView_contact_number.setText("");
            holder.textView_contact_icon.setVisibility(View.GONE);
            holder.textView_contact_number.setVisibility(View.GONE);
        }

        // Latitude goes on the content description and longitude on the tag; both are cleared when
        // either key is absent, so a recycled row does not keep older coordinates.
        if(map.containsKey("lat") && map.containsKey("long")){
            holder.textView_distance.setContentDescription(map.get("lat"));
            holder.textView_distance.setTag(map.get("long"));
        }else{
            holder.textView_distance.setContentDescription("");
            holder.textView_distance.setTag("");
        }

        // Only the exact string "0.00 km" hides the distance, e.g. "1.25 km" is shown; the old
        // text stays on the hidden view.
        if(map.get("map").equals("0.00 km")){
            holder.textView_distance.setVisibility(View.GONE);
        }else{
            holder.textView_distance.setVisibility(View.VISIBLE);
            holder.textView_distance.setText(map.get("map"));
        }
    }

    @Override
    public int getItemCount() {
        return all_location_list.size();
    }

    class AllPlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView_com_title,textView_hq_state,textView_address,textView_distance,textView_contact_icon,textView_contact_number;

        AllPlaceHolder(@NonNull View itemView) {
            super(itemView);
            textView_com_title= itemView.findViewById(R.id.textView_com_title);
            textView_hq_state= itemView.findViewById(R.id.textView_hq_state);
            textView_address= itemView.findViewById(R.id.textView_address);
            textView_distance= itemView.findViewById(R.id.textView_distance);
            textView_contact_icon=itemView.findViewById(R.id.textView_contact_icon);
            textView_contact_number=itemView.findViewById(R.id.textView_bank_slip_screenshot_title);
            // The icon glyph depends on the font-awesome typeface loaded in the constructor.
            textView_contact_icon.setTypeface(typeface);

            // The whole row is the click target, and taps are ignored until a listener has been
            // set.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onItemClickListener(itemView);
            }
        }
    }
}
