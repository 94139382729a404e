/*
 * Lists the shake campaigns fetched from the server and sends a tapped campaign to the matching
 * screen. onViewCreated calls onLoadCampaigns, which checks the network and starts
 * CampaignListTask; the task posts the device id, refills campaignList, updates the shared
 * member_status from the reply and refreshes CampaignAdapter. A row tap reaches onCampaignClick,
 * which uses shake_mode and member_status to choose between the record list, the phone
 * verification and the campaign tabs. Coming back from the verification or a campaign reloads the
 * list, so the rows and member_status follow the newest reply.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.PostRequest;
import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.ShakeAccVerifyPage;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shake campaigns. As a main tab ("load_shake_mode" = "1") the header is hidden. In record mode
 * ("intent_shake_mode" = "shake_record") a campaign opens the user's draw records; otherwise it
 * opens LuckyCampAllEvents, or the phone verification while the device is not a verified member.
 */
public class LuckyCampaignList extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * "1" while this device's shake account is active and its phone verified. Set from the list
     * reply, by ShakeAccVerifyPage, and to "0" by FragCampaign's account notices.
     */
    public static String member_status = "";
    /**
     * Argument keys read in onCreateView: "1" under INTENT_LOAD_SHAKE_MODE hides the header, and
     * TYPE_SHAKE_RECORD under INTENT_SHAKE_MODE makes a tap open the draw records instead of the
     * campaign.
     */
    public static final String INTENT_LOAD_SHAKE_MODE = "load_shake_mode";
    public static final String INTENT_SHAKE_MODE = "intent_shake_mode";
    public static final String TYPE_SHAKE_RECORD = "shake_record";
    /**
     * Shared by the verification and the campaign launches; onActivityResult reloads on this code
     * whatever the result code, so a redeem, a failed verification and a plain back press all
     * refresh the list.
     */
    final int REQUEST_CAMPAIGN_PAGE = 8601;

    /**
     * Set in onAttach and used for inflating, fonts, toasts and the network check, so the view
     * must not be built before the fragment is attached.
     */
    Context context;
    RelativeLayout layout_header_menu, layout_no_data, layout_disconnected;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    TextView textView_back_action, textView_bar_title, textView_font_sign;
    ImageView imageView_more_menu;
    ProgressBar progressBar_loading;
    Button button_retry;
    /**
     * One map per campaign with the keys id, title, image, date, desc, color and delivery_options;
     * the adapter reads it directly, so it is only changed on the main thread and always followed
     * by notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> campaignList;
    CampaignAdapter campaignAdapter;
    /**
     * Start empty so the equals checks below never meet null when there are no arguments or a key
     * is absent.
     */
    String load_shake_mode = "", shake_mode = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);
        // Each key is copied only when present, so a missing key keeps the empty default, which
        // means header shown and the campaign mode.
        if (getArguments() != null) {
            if (getArguments().getString(INTENT_LOAD_SHAKE_MODE) != null) {
                load_shake_mode = getArguments().getString(INTENT_LOAD_SHAKE_MODE);
            }
            if (getArguments().getString(INTENT_SHAKE_MODE) != null) {
                shake_mode = getArguments().getString(INTENT_SHAKE_MODE);
            }
        }

        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        button_retry = view.findViewById(R.id.button_retry);

        // inside the main tabs the tab bar names the page, so the header is hidden
        if (load_shake_mode.equals("1")) {
            layout_header_menu.setVisibility(View.GONE);
        } else {
            textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
            textView_bar_title.setText(shake_mode.equals(TYPE_SHAKE_RECORD) ? getResources().getString(R.string.shake_record_title) : getResources().getString(R.string.lucky_campaign_title));
            textView_back_action.setOnClickListener(this);
        }
        // The more menu is hidden in both modes.
        imageView_more_menu.setVisibility(View.GONE);
        textView_font_sign.setText(getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(FontManager.getTypeface(context, "icofont.ttf"));

        // The list and adapter are made once per view; each later load clears and refills this
        // same list.
        campaignList = new ArrayList<>();
        campaignAdapter = new CampaignAdapter();
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView_item_list.setAdapter(campaignAdapter);

        layout_refresh.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until the view exists, because the task touches the progress bar,
        // panels and adapter.
        onLoadCampaigns();
    }

    /**
     * With a connection, shows the list area and hides the disconnected panel before starting the
     * request; without one, shows the disconnected panel, whose retry button calls back here.
     */
    void onLoadCampaigns() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            new CampaignListTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_campaign/list");
        } else {
            layout_disconnected.setVisibility(View.VISIBLE);
            layout_refresh.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; CampaignListTask shows progressBar_loading while
        // it runs instead.
        layout_refresh.setRefreshing(false);
        onLoadCampaigns();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the back arrow and the retry button, told apart by view
        // identity.
        if (v == textView_back_action) {
            if (getActivity() != null) { getActivity().finish(); }
        } else if (v == button_retry) {
            onLoadCampaigns();
        }
    }

    void onCampaignClick(int position) {
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row is no longer bound,
        // such as a tap during a data change, and that tap is ignored.
        if (position < 0) { return; }
        HashMap<String, String> map = campaignList.get(position);
        // Record mode is checked first, so it opens the records whatever member_status holds.
        if (shake_mode.equals(TYPE_SHAKE_RECORD)) {
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST);
            intent.putExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD, map.get("id"));
            intent.putExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD, map.get("title"));
            intent.putExtra(IntentFragActivity.INTENT_CAM_COLOR_CODE, map.get("color"));
            startActivity(intent);
        } else if (!member_status.equals("1")) {
            // the shake account must have a verified phone before it can play
            startActivityForResult(new Intent(context, ShakeAccVerifyPage.class), REQUEST_CAMPAIGN_PAGE);
        } else {
            // Reached only when member_status is "1"; the extras become FragCampaign's arguments
            // in LuckyCampAllEvents.
            Intent intent = new Intent(context, LuckyCampAllEvents.class);
            intent.putExtra(FragCampaign.BUNDLE_CAM_ID, map.get("id"));
            intent.putExtra(FragCampaign.BUNDLE_PIC_URL, map.get("image"));
            intent.putExtra(FragCampaign.BUNDLE_TITLE, map.get("title"));
            // FragCampaign drops the first 2 characters (icon and space) of the date
            intent.putExtra(FragCampaign.BUNDLE_DATE, getResources().getString(R.string.fa_clock_ico) + " " + map.get("date"));
            intent.putExtra(FragCampaign.BUNDLE_DESC, map.get("desc"));
            // The campaign color goes under a literal key rather than a FragCampaign constant.
            intent.putExtra("all_frag_color", map.get("color"));
            intent.putExtra(FragCampaign.BUNDLE_DELIVERY_OPTIONS, map.get("delivery_options"));
            startActivityForResult(intent, REQUEST_CAMPAIGN_PAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from a campaign or the verification: chances and member state may have changed
        if (requestCode == REQUEST_CAMPAIGN_PAGE) {
            onLoadCampaigns();
        }
    }

    private class CampaignListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... url) {
            String result = PostRequest.onPostData(url[0], "device_id", UniversalVariable.android_device_id);
            // A literal "null" reply becomes empty, so it ends in the no-data panel like a blank
            // reply.
            return result.equals("null") ? "" : result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("shake_campaign_list", result);
            progressBar_loading.setVisibility(View.GONE);
            // Cleared before any branch, so an empty, failed or malformed reply leaves no stale
            // rows; the notify at the end covers every branch.
            campaignList.clear();
            if (result.trim().isEmpty()) {
                layout_no_data.setVisibility(View.VISIBLE);
            } else if (result.startsWith("Exception")) {
                layout_disconnected.setVisibility(View.VISIBLE);
                layout_refresh.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" updates member_status and fills rows; any other status keeps
                    // the previous member_status and shows the no-data panel with a toast.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        member_status = jsonData.getString("member_status");
                        JSONArray jsonArray = jsonData.getJSONArray("campaigns");
                        // getString throws on a missing key, which stops the loop; rows added
                        // before that stay and are shown, and the catch below only toasts.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", c.getString("id"));
                            map.put("title", c.getString("title"));
                            map.put("image", c.getString("image"));
                            map.put("date", c.getString("date"));
                            map.put("desc", c.getString("desc"));
                            map.put("color", c.getString("color"));
                            // a JSON array of delivery choices, handed on to RedeemPage as text
                            map.put("delivery_options", c.getString("delivery_options"));
                            campaignList.add(map);
                        }
                        if (campaignList.isEmpty()) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
            campaignAdapter.notifyDataSetChanged();
        }
    }

    class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignHolder> {
        @Override
        public CampaignHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CampaignHolder(LayoutInflater.from(context).inflate(R.layout.lc_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(CampaignHolder holder, int position) {
            HashMap<String, String> map = campaignList.get(position);
            holder.textView_item_title.setText(map.get("title"));
            holder.textView_item_subtitle.setText(map.get("date"));
            holder.textView_item_meta.setText(map.get("desc"));
            // The task always sets the image key, so map.get is not null here; the else also
            // clears a recycled holder that last showed another campaign's picture.
            if (!map.get("image").trim().isEmpty()) {
                // The download is resized to the image view's layout width and height before the
                // center crop, so the decoded bitmap matches the row's image size.
                Picasso.get().load(map.get("image")).placeholder(R.drawable.image_placeholder)
                        .resize(holder.imageView_item.getLayoutParams().width, holder.imageView_item.getLayoutParams().height)
                        .centerCrop().into(holder.imageView_item);
            } else {
                holder.imageView_item.setImageResource(R.drawable.image_placeholder);
            }
        }

        @Override
        public int getItemCount() {
            return campaignList.size();
        }

        class CampaignHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView_item;
            TextView textView_item_title, textView_item_subtitle, textView_item_meta;

            CampaignHolder(View itemView) {
                super(itemView);
                imageView_item = itemView.findViewById(R.id.imageView_item);
                textView_item_title = itemView.findViewById(R.id.textView_item_title);
                textView_item_subtitle = itemView.findViewById(R.id.textView_item_subtitle);
                textView_item_meta = itemView.findViewById(R.id.textView_item_meta);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Taps are forwarded with the holder's current position, which onCampaignClick
                // checks for -1.
                onCampaignClick(getAdapterPosition());
            }
        }
    }
}
