/*
 * Shows a list of Option items in a full-width dialog at the bottom of the screen, each cell
 * drawing a Font Awesome glyph beside a text label. The caller passes the options and an
 * OnOptionSelected listener to the constructor, may call setSingleChoice and setCloseButton, then
 * shows the dialog. onCreate reads those two flags once, so they only take effect if set before
 * the first show. Tapping a cell passes that Option to the listener and dismisses the dialog; the
 * close button only dismisses it.
 */
package com.calterio.Helper.ListViewDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.Helper.FontManager;
import com.calterio.Helper.ListViewDialog.Objects.Option;
import com.calterio.R;

import java.util.ArrayList;

public class ListViewDialog extends Dialog {

    /**
     * Built in onCreate over mOptionList; the click listener reads the tapped Option back through
     * it by position.
     */
    private ListViewAdapter mListViewAdapter;

    /**
     * Held by reference as the caller passed it; the adapter reads this same list.
     */
    private ArrayList<Option> mOptionList;

    private Context mContext;

    /**
     * Loaded in onCreate before the adapter draws any cell; the close button and every icon cell
     * render with it.
     */
    private Typeface fontAwesome;

    private Button closeBtn;

    /**
     * Both flags are read only in onCreate, so changing them after the dialog has first been shown
     * has no effect on it.
     */
    private Boolean mSingleChoice = true;
    private Boolean mCloseButton = true;

    /**
     * Invoked from the item click listener, so it must be non-null by the time a cell is tapped.
     */
    private OnOptionSelected mOnOptionSelected;

    /**
     * Only stores its arguments; the views are built later in onCreate, which Dialog runs when the
     * dialog is first shown.
     */
    public ListViewDialog(final Context context, final ArrayList<Option> options, OnOptionSelected onOptionSelected){
        super(context);
        mContext = context;
        mOptionList = options;
        mOnOptionSelected = onOptionSelected;

    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_dialog);
        // Full display width in pixels, used below so the window spans the screen instead of the
        // default dialog width.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        fontAwesome = FontManager.getTypeface(mContext, "fontawesome-webfont.ttf");

        // The layout holds both a ListView and a GridView; only the GridView gets the adapter, and
        // the ListView is hidden below.
        ListView listView = findViewById(R.id.list_view);
        GridView horizontalListView = findViewById(R.id.horizontal_list_view);
        closeBtn = findViewById(R.id.close_btn);

        mListViewAdapter = new ListViewAdapter(mContext,mOptionList);

        // Gravity and width are edited on the window's attributes, and setAttributes applies them.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmlp.width = width;

        getWindow().setAttributes(wmlp);
        horizontalListView.setAdapter(mListViewAdapter);

        horizontalListView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // With single choice on, position 0 starts checked, so the first option appears selected
        // when the dialog opens.
        if ( mSingleChoice ){
            horizontalListView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            horizontalListView.setItemChecked(0,true);
        }

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the Option at the tapped position and then dismisses, so one tap yields
                // exactly one callback per opening.
                mOnOptionSelected.callBack(mListViewAdapter.getItem(position));
                dismiss();
            }
        });

        closeBtn.setTypeface(fontAwesome);
        // The close glyph is a string resource that only renders as an icon in the Font Awesome
        // typeface set just above.
        closeBtn.setText(mContext.getResources().getString(R.string.fa_window_close_o));
        closeBtn.setTextSize(20);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // GONE rather than INVISIBLE, so the hidden button also takes no space in the layout.
        if ( !mCloseButton ){
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the option list; its cells use the outer dialog's fontAwesome field, which
     * onCreate loads before attaching this adapter.
     */
    private class ListViewAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<Option> mOptionList;

        ListViewAdapter(Context context, ArrayList<Option> optionArrayList){
            mContext = context;
            mOptionList = optionArrayList;
        }

        @Override
        public int getCount() {
            return mOptionList.size();
        }

        @Override
        public Option getItem(int position) {
            return mOptionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if(convertView==null) {
                // getContext here is the enclosing dialog's, not this adapter's mContext field.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.preview_option_custom, parent, false);

                // Instantiate Views.
                holder.txtIcon = convertView.findViewById(R.id.textViewIcon);
                holder.txtLabel = convertView.findViewById(R.id.label);

                // The holder is stored as the tag so a recycled view skips the findViewById
                // lookups.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility, typeface and text are set on every call because a recycled cell still
            // carries the values from the option it showed before.
            holder.txtIcon.setVisibility(View.VISIBLE);
            holder.txtIcon.setTypeface(fontAwesome);
            holder.txtIcon.setText(getIcon(getItem(position).getIcon()));
            holder.txtLabel.setText(getItem(position).getLabel());

            return convertView;
        }

        /**
         * Maps an icon name to its glyph string resource. An empty name gives an empty string, so
         * the icon cell shows nothing; any name not listed falls to the default and gets the
         * fa_building_o glyph, so "fa_star" yields the same text as "fa_building_o". isEmpty is
         * called on the name directly, so it must not be null.
         */
        String getIcon(String iconString){
            String icon = "";
            if ( !iconString.isEmpty() ) {
                switch (iconString) {
                    case "fa_save_photo":
                        icon = mContext.getString(R.string.fa_save_photo);
                        break;
                    case "fa_tree":
                        icon = mContext.getString(R.string.fa_tree);
                        break;
                    case "fa_home":
                        icon = mContext.getString(R.string.fa_home);
                        break;
                    case "fa_briefcase":
                        icon = mContext.getString(R.string.fa_briefcase);
                        break;
                    case "fa_gift":
                        icon = mContext.getString(R.string.fa_gift);
                        break;
                    case "fa_bolt":
                        icon = mContext.getString(R.string.fa_bolt);
                        break;
                    case "fa_bell_o":
                        icon = mContext.getString(R.string.fa_bell_o);
                        break;
                    case "fa_wrench":
                        icon = mContext.getString(R.string.fa_wrench);
                        break;
                    case "fa_print":
                        icon = mContext.getString(R.string.fa_print);
                        break;
                    case "fa_gears":
                        icon = mContext.getString(R.string.fa_gears);
                        break;
                    case "fa_desktop":
                        icon = mContext.getString(R.string.fa_desktop);
                        break;
                    case "fa_bicycle":
                        icon = mContext.getString(R.string.fa_bicycle);
                        break;
                    case "fa_industry":
                        icon = mContext.getString(R.string.fa_industry);
                        break;
                    case "fa_truck":
                        icon = mContext.getString(R.string.fa_truck);
                        break;
                    case "fa_heartbeat":
                        icon = mContext.getString(R.string.fa_heartbeat);
                        break;
                    case "fa_automobile":
                        icon = mContext.getString(R.string.fa_automobile);
                        break;
                    case "fa_graduation_cap":
                        icon = mContext.getString(R.string.fa_graduation_cap);
                        break;
                    case "fa_shopping_cart":
                        icon = mContext.getString(R.string.fa_shopping_cart);
                        break;
                    case "fa_cutlery":
                        icon = mContext.getString(R.string.fa_cutlery);
                        break;
                    case "fa_building_o":
                        icon = mContext.getString(R.string.fa_building_o);
                        break;
                    case "fa_list_ul":
                        icon = mContext.getString(R.string.fa_list_ul);
                        break;
                    default:
                        icon = mContext.getString(R.string.fa_building_o);
                        break;
                }
            }

            return icon;
        }


        class ViewHolder{
            TextView txtIcon;
            TextView txtLabel;
        }
    }

    /**
     * Must be called before the dialog is first shown, since onCreate reads the flag only once.
     */
    public void setSingleChoice(Boolean mSingleChoice) {
        this.mSingleChoice = mSingleChoice;
    }

    /**
     * false hides the close button; like setSingleChoice, it only applies if set before the first
     * show.
     */
    public void setCloseButton(Boolean mCloseButton) {
        this.mCloseButton = mCloseButton;
    }

    /**
     * Receives the tapped Option; the dialog dismisses itself right after this returns.
     */
    public interface OnOptionSelected{
        void callBack(Option option);
    }

}
