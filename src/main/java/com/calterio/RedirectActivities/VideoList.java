package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.RedirectActivities.Adapter.VideoListAdapter;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged video list (tab vl_1, or IntentFragActivity's videos with video_list_intent 1, which shows
 * the back arrow). Loads when first shown; a row opens its video link.
 */
public class VideoList extends Fragment implements View.OnClickListener, VideoListAdapter.onVideoListClick,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private boolean mUserSeen = false;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    private Button button_retry;

    private ArrayList<HashMap<String, String>> video_list;
    private VideoListAdapter videoAdapter;
    private int frag_mode = 0, loadPage = 1;
    private boolean isPageContinueLoaded = true, isPageRefresh = true;

    public VideoList() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_list, container, false);

        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            frag_mode = bundle.getInt(IntentFragActivity.INTENT_VIDEO_PAGE_MODE, 0);
            title = bundle.getString(IntentFragActivity.INTENT_VIDEO_TITLE, "");
        }

        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        ImageView imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }
        textView_bar_title.setText(title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[15] : title);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_back_action.setVisibility(frag_mode == 1 ? View.VISIBLE : View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        video_list = new ArrayList<>();
        videoAdapter = null;
        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        layout_refresh.setOnRefreshListener(this);
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // As a tab: loads the first time the pager shows it.
        if (isVisibleToUser && !mUserSeen && isResumed()) {
            mUserSeen = true;
            onRunMainTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hosted on its own (or the tab shown first): loads on the first resume.
        if (!mUserSeen && getUserVisibleHint()) {
            mUserSeen = true;
            onRunMainTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserSeen = false;
    }

    private void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            isPageRefresh = true;
            isPageContinueLoaded = true;
            new VideoListTask().execute(onPageUrl(loadPage));
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    private String onPageUrl(int page) {
        return UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/"
                + UniversalVariable.company_id + "/videos/" + page;
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                onRunMainTask();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(false);
        onRunMainTask();
    }

    @Override
    public void onVideoItemClick(View view) {
        ImageView imageView_video_preview = view.findViewById(R.id.imageView_video_preview);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageView_video_preview.getContentDescription().toString())));
    }

    @Override
    public void ScrollMore() {
        // The adapter asks when its last row is bound; an empty page or an error ends paging.
        if (isPageContinueLoaded && CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage++;
            isPageRefresh = false;
            new VideoListTask().execute(onPageUrl(loadPage));
        }
    }

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[videos...]}.
     */
    private class VideoListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                layout_disconnected.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
                video_list.clear();
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            } else {
                // A null entry is the loading footer; the notify is posted, out of the bind that asked for the page.
                video_list.add(null);
                new Handler().post(() -> videoAdapter.notifyItemInserted(video_list.size() - 1));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8")
                        + "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URLConnection conn = new URL(params[0]).openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar_loading.setVisibility(View.GONE);
            if (!video_list.isEmpty() && video_list.get(video_list.size() - 1) == null) {
                video_list.remove(video_list.size() - 1);
                videoAdapter.notifyItemRemoved(video_list.size());
            }

            if (s.startsWith("Exception")) {
                isPageContinueLoaded = false;
                if (video_list.isEmpty()) {
                    layout_content.setVisibility(View.GONE);
                    layout_disconnected.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getString("status").equals("1") ? jsonObject.getJSONArray("data") : new JSONArray();
                    isPageContinueLoaded = jsonArray.length() > 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put(VideoListAdapter.TAG_VIDEO_ID, object.getString("id"));
                        temp.put(VideoListAdapter.TAG_VIDEO_TITLE, object.getString("title"));
                        temp.put(VideoListAdapter.TAG_VIDEO_DESC, object.getString("desc"));
                        temp.put(VideoListAdapter.TAG_VIDEO_POSTING_DATE, object.getString("date"));
                        temp.put(VideoListAdapter.TAG_VIDEO_URL, object.getString("youtube_url"));
                        temp.put(VideoListAdapter.TAG_VIDEO_CAT, object.getString("category"));
                        video_list.add(temp);
                    }

                    layout_content.setVisibility(View.VISIBLE);
                    layout_no_data.setVisibility(video_list.isEmpty() ? View.VISIBLE : View.GONE);
                    if (videoAdapter == null) {
                        videoAdapter = new VideoListAdapter(context, video_list);
                        videoAdapter.setOnVideoListClick(VideoList.this);
                        recyclerView_item_list.setAdapter(videoAdapter);
                    } else {
                        videoAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            if (videoAdapter != null) {
                videoAdapter.loading_status = false;
            }
        }
    }
}
