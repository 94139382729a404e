/*
 * Loads one campaign's draw records by posting the device id to the campaign's records URL and
 * shows them through a WinnerListAdapter. onViewCreated, pull-to-refresh and the retry button all
 * go through onLoadRecords, which checks the network first. ShakeRecordTask then switches between
 * the list, the no-data panel and the disconnected panel by the reply. recordList is shared by
 * reference with the adapter, so rows change by editing that list and calling
 * notifyDataSetChanged.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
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
import com.calterio.RedirectActivities.LuckyCampaign.LCAdapter.WinnerListAdapter;
import com.calterio.UniversalVariable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's draw records of one campaign, as IntentFragActivity passes it: "intent_shake" (campaign
 * id), "intent_record_cam_title" and "theme_color" (may be null).
 */
public class FragShakeList extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Saved in onAttach, and used for inflation, fonts, the network check and toasts.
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
     * The same list object the adapter holds; replacing it with a new list would leave the adapter
     * showing the old one.
     */
    ArrayList<HashMap<String, String>> recordList;
    WinnerListAdapter recordAdapter;
    /**
     * With no arguments, cam_id and cam_title stay ""; with arguments, a missing key gives null,
     * and theme_color is null unless passed.
     */
    String cam_id = "", cam_title = "", theme_color;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);
        if (getArguments() != null) {
            cam_id = getArguments().getString("intent_shake");
            cam_title = getArguments().getString("intent_record_cam_title");
            theme_color = getArguments().getString("theme_color");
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

        // A null or blank colour keeps the layout's own header background.
        if (theme_color != null && !theme_color.trim().isEmpty()) {
            layout_header_menu.setBackgroundColor(Color.parseColor(theme_color));
        }
        // The back action and the warning sign are font glyphs, so each needs its icon typeface.
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_bar_title.setText(cam_title);
        imageView_more_menu.setVisibility(View.GONE);
        textView_font_sign.setText(getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(FontManager.getTypeface(context, "icofont.ttf"));

        recordList = new ArrayList<>();
        recordAdapter = new WinnerListAdapter(context, recordList);
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView_item_list.setAdapter(recordAdapter);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once onCreateView has found every view that the task's callbacks
        // use.
        onLoadRecords();
    }

    void onLoadRecords() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            layout_refresh.setVisibility(View.VISIBLE);
            // URL shape: base_url + dir_name + "/shake_campaign/" + cam_id + "/records".
            new ShakeRecordTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_campaign/" + cam_id + "/records");
        } else {
            // Offline: the disconnected panel replaces the list and no request is sent.
            layout_disconnected.setVisibility(View.VISIBLE);
            layout_refresh.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; the task's own progress bar shows the load.
        layout_refresh.setRefreshing(false);
        onLoadRecords();
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) { getActivity().finish(); }
        } else if (v == button_retry) {
            onLoadRecords();
        }
    }

    private class ShakeRecordTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... url) {
            // The device id is the only posted field.
            String result = PostRequest.onPostData(url[0], "device_id", UniversalVariable.android_device_id);
            // A literal "null" reply is turned into "", which leads to the no-data panel.
            return result.equals("null") ? "" : result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("shake_records", result);
            progressBar_loading.setVisibility(View.GONE);
            recordList.clear();
            // Checks in order: an empty reply shows no data, text starting with "Exception" counts
            // as a connection failure, and anything else is parsed as JSON.
            if (result.trim().isEmpty()) {
                layout_no_data.setVisibility(View.VISIBLE);
            } else if (result.startsWith("Exception")) {
                layout_disconnected.setVisibility(View.VISIBLE);
                layout_refresh.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status "1" reads the "data" array; any other status shows no data and a
                    // toast.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", c.getString("id"));
                            // the adapter's first line shows the draw's result
                            map.put("winner_name", c.getString("result"));
                            map.put("prize_title", c.getString("prize_title"));
                            map.put("prize_image", c.getString("prize_image"));
                            map.put("date", c.getString("date"));
                            recordList.add(map);
                        }
                        if (recordList.isEmpty()) {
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
            // Runs on every path, so the list cleared above also reaches the screen.
            recordAdapter.notifyDataSetChanged();
        }
    }
}
