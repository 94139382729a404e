/*
 * Shows one CRM message in full, reading its text, posting date and optional image URL from the
 * fragment arguments. The bar title uses the leading part of the date, and Picasso loads the
 * image. A dismiss control pops the back stack when there is an entry, and otherwise finishes the
 * host activity.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calterio.Helper.FontManager;
import com.calterio.R;
import com.squareup.picasso.Picasso;

public class CRMMessageDetails extends Fragment implements View.OnClickListener {
    /**
     * Saved in onAttach and used for inflating, loading the icon font and resolving colors in
     * onCreateView.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private TextView textView_dismiss_details;
    Bundle bundle;
    /**
     * Argument keys, read in onCreateView. A caller must put the values under these exact keys.
     */
    static final String INTENT_MESSAGE_FULL_DESC = "crm_msg_full_desc";
    static final String INTENT_MESSAGE_DATE = "crm_msg_date";
    static final String INTENT_MESSAGE_FULL_IMG = "crm_msg_full_img";
    /**
     * These keep their empty defaults only when the fragment has no arguments at all.
     */
    private String full_msg = "";
    private String date_string = "";
    private String img_string = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the attached context's inflater rather than the one passed in.
        LayoutInflater lf = LayoutInflater.from(context);
        //Inflate Layout Into View
        View view = lf.inflate(R.layout.layout_full_crm_message, container, false);
        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        TextView textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        ImageView imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        //Message Details View
        ImageView imageView_message_full_preview = view.findViewById(R.id.imageView_message_full_preview);
        View view_no_images = view.findViewById(R.id.view_no_images);
        TextView textView_message_icon = view.findViewById(R.id.textView_message_icon);
        TextView textView_message_full_details = view.findViewById(R.id.textView_message_full_details);
        TextView textView_message_posting_date = view.findViewById(R.id.textView_message_posting_date);
        textView_dismiss_details = view.findViewById(R.id.textView_dismiss_details);
        //Bundle value from previous page
        bundle = getArguments();
        if (bundle != null) {
            full_msg = bundle.getString(INTENT_MESSAGE_FULL_DESC);
            date_string = bundle.getString(INTENT_MESSAGE_DATE);
            img_string = bundle.getString(INTENT_MESSAGE_FULL_IMG);
        }
        //Instantiate Typeface
        Typeface typefaceNewIco = FontManager.getTypeface(context, "latest-icofont.ttf");
        //Run On Load Setup
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);
        textView_message_icon.setTypeface(typefaceNewIco);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
        //Set Up Event Listener
        textView_dismiss_details.setOnClickListener(this);
        //Set Title Name For Action Bar
        // The title keeps the day part ("18 Mar 2024"); a shorter date is shown whole.
        textView_bar_title.setText("Message On " + date_string.substring(0, Math.min(11, date_string.length())));
        //Set message details
        textView_message_full_details.setText(full_msg);
        textView_message_posting_date.setText(date_string);
        //Check whether any image came with message before attach to image view
        if (!img_string.trim().isEmpty()) {
            view_no_images.setVisibility(View.GONE);
            imageView_message_full_preview.setVisibility(View.VISIBLE);
            Picasso.get().load(img_string).into(imageView_message_full_preview);
        } else {
            view_no_images.setVisibility(View.VISIBLE);
            imageView_message_full_preview.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.default_company_logo).into(imageView_message_full_preview);
        }
        //Get Fragment Manager
        fragmentManager = getFragmentManager();
        //Return View
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == textView_dismiss_details) {
            // If there are back stack entries, this fragment is popped off. Otherwise the host
            // activity is finished, and the null check covers a fragment that is no longer
            // attached.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }
}
