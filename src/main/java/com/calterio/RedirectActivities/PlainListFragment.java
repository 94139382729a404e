/*
 * Base for list screens that load one JSON reply and show it. A subclass builds its view with
 * onCreateListView. setUserVisibleHint or onResume then calls onRunMainTask once per view: with a
 * network it calls the subclass's onLoad, otherwise it shows the disconnected view. onLoad starts
 * ListTask, which calls onPreLoad before posting device_id to the URL. On completion ListTask
 * hides the progress bar and calls onReply, which unwraps status and data into onShowData.
 * Subclasses may override onPreLoad and onReply to add behaviour such as paging.
 */
package com.calterio.RedirectActivities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the plain_list screens (news, videos, careers, gallery, downloads, services, notifications)
 * share: the header, swipe refresh, no-data/disconnected/retry views, loading the first time the
 * screen is shown, and the POST task whose reply's data array the screen shows.
 */
abstract class PlainListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach, so it is available from onCreateView on.
     */
    Context context;
    /**
     * True once the first load for the current view has run; onDestroyView resets it, so a
     * recreated view loads again.
     */
    private boolean mUserSeen = false;
    RelativeLayout layout_header_menu, layout_content, layout_no_data, layout_disconnected;
    TextView textView_bar_title, textView_back_action;
    ProgressBar progressBar_loading;
    RecyclerView recyclerView_item_list;
    SwipeRefreshLayout layout_refresh;
    Button button_retry;

    /** Starts the screen's ListTask (the network is there). */
    abstract void onLoad();

    /** Shows the reply's data array (empty unless status is "1"); returns whether to show the no-data view. */
    abstract boolean onShowData(JSONArray jsonArray) throws JSONException;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** plain_list with the header in the theme colour, the back arrow in page mode 1 (IntentFragActivity), no more menu. */
    View onCreateListView(LayoutInflater inflater, ViewGroup container, int page_mode) {
        View view = inflater.inflate(R.layout.plain_list, container, false);
        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        ImageView imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        // The header takes the theme colour only when it is non-blank; otherwise the layout's own
        // colour stays.
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }
        // The back arrow is drawn with a glyph from the icon font.
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_back_action.setVisibility(page_mode == 1 ? View.VISIBLE : View.GONE);
        imageView_more_menu.setVisibility(View.GONE);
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

    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            onLoad();
        } else {
            onDisconnected();
        }
    }

    /**
     * For example, path "/news/2" gives base_url + dir_name + "/customer/native_api/v2/merchant/"
     * + company_id + "/news/2".
     */
    String onMerchantUrl(String path) {
        return UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/" + UniversalVariable.company_id + path;
    }

    /**
     * The progress bar is not touched here; ListTask.onPostExecute hides it.
     */
    void onDisconnected() {
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            // The network is checked first so that offline the user gets a toast and the
            // disconnected view stays as it is.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                onRunMainTask();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; progressBar_loading shows the load instead.
        layout_refresh.setRefreshing(false);
        onRunMainTask();
    }

    void onPreLoad() {
        progressBar_loading.setVisibility(View.VISIBLE);
        layout_disconnected.setVisibility(View.GONE);
        layout_no_data.setVisibility(View.GONE);
    }

    void onReply(String s) {
        // A reply starting with "Exception" is treated as a failed request.
        if (s.startsWith("Exception")) {
            onDisconnected();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Any status other than "1" passes an empty array, so the subclass shows no data. A
            // missing "status" key throws, which leads to the toast below, and the content is not
            // shown.
            boolean no_data = onShowData(jsonObject.getString("status").equals("1") ? jsonObject.getJSONArray("data") : new JSONArray());
            layout_content.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(no_data ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[...]}.
     */
    class ListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            onPreLoad();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only params[0], the URL, is used.
            return PostRequest.onPostData(params[0], "device_id", UniversalVariable.android_device_id);
        }

        @Override
        protected void onPostExecute(String s) {
            // Hidden before onReply, whatever the outcome.
            progressBar_loading.setVisibility(View.GONE);
            onReply(s);
        }
    }
}
