/*
 * Renders a grid of menu entries from MenuIconClass items. Each entry loads its icon through
 * Picasso at the icon view's layout size and tints it with one shared colour string. The label is
 * sized to a third of the screen width, and the item's intent link is stored on the icon's content
 * description. A row tap hands the row's root view to the listener set with
 * setOnMoreMenuItemClick, which reads the link back from there.
 */
package com.calterio.FragmentActivity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.DataObj.MenuIconClass;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreMenuGridAdapter extends RecyclerView.Adapter<MoreMenuGridAdapter.GridHolder> {

    private ArrayList<MenuIconClass> more_menu_list;

    private Context context;

    /**
     * Pixel width used to size each label to one third of it.
     */
    private int screen_width;

    /**
     * Parsed with Color.parseColor on every bind, so it must be a form that method accepts, such
     * as "#FF8800", or binding throws IllegalArgumentException.
     */
    private String color;

    private MoreMenuClick moreMenuClick;

    public void setOnMoreMenuItemClick(MoreMenuClick moreMenuItemClick) {
        this.moreMenuClick = moreMenuItemClick;
    }

    public interface MoreMenuClick{
        void onMoreMenuItemClick(View rootView);
    }

    public MoreMenuGridAdapter(Context context, ArrayList<MenuIconClass> more_menu_list, int screen_width, String color) {
        this.more_menu_list = more_menu_list;
        this.context = context;
        this.screen_width = screen_width;
        this.color= color;
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.grid_menu, parent, false);
        return new GridHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull GridHolder holder, int position) {
        MenuIconClass mic=more_menu_list.get(position);
        // The icon's layout must give fixed pixel sizes, since MATCH_PARENT and WRAP_CONTENT are
        // negative constants rather than sizes.
        Picasso.get()
                .load(mic.getImage_file())
                .resize(holder.imageView_icon.getLayoutParams().width,
                        holder.imageView_icon.getLayoutParams().height)
                .centerInside()
                .into(holder.imageView_icon);

        ViewGroup.LayoutParams layoutParams = holder.textView_icon_menu.getLayoutParams();
        // Integer division truncates, e.g. a 1000-pixel screen gives labels 333 pixels wide.
        layoutParams.width = Math.abs(screen_width / 3);
        holder.textView_icon_menu.setLayoutParams(layoutParams);

        holder.textView_icon_menu.setText(mic.getText_value());
        holder.imageView_icon.setColorFilter(Color.parseColor(color));
        // The intent link rides on the icon so the click listener can read it from the row view.
        holder.imageView_icon.setContentDescription(mic.getIntent_link());
    }

    @Override
    public int getItemCount() {
        return more_menu_list.size();
    }

    class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView_icon;
        TextView textView_icon_menu;

        GridHolder(@NonNull View itemView) {
            super(itemView);
            imageView_icon=itemView.findViewById(R.id.imageView_icon);
            textView_icon_menu=itemView.findViewById(R.id.textView_icon_menu);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (moreMenuClick != null) {
                // Passes the row's root view, not a position, so the listener finds the link via
                // the icon's content description.
                moreMenuClick.onMoreMenuItemClick(itemView);
            }
        }
    }
}
