package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;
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
 * Paged news list (tab ln_1, or IntentFragActivity's latest_news_intent with intent_frag_news 1,
 * which shows the back arrow). Loads when first shown; a row opens NewsFullDetail.
 */
public class NativeNewsList extends Fragment implements View.OnClickListener, CRMNewsAdapter.OnNewsListItemAction,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private boolean mUserSeen = false;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    private Button button_retry;

    private ArrayList<HashMap<String, String>> news_list;
    private CRMNewsAdapter newsAdapter;
    private int frag_mode = 0, loadPage = 1, shown_color;
    private boolean isPageContinueLoaded = true, isPageRefresh = true;

    public NativeNewsList() {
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
            // IntentFragActivity passes intent_frag_news 1; the tab passes intent_frag 0, read here as the default 0.
            frag_mode = bundle.getInt("intent_frag_news", 0);
            title = bundle.getString("intent_frag_news_tab_title", "");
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

        shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            shown_color = Color.parseColor(MainActivity.theme_color);
        }
        layout_header_menu.setBackgroundColor(shown_color);
        textView_bar_title.setText(title.trim().isEmpty() ? getResources().getString(R.string.latest_news_title) : title);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_back_action.setVisibility(frag_mode == 1 ? View.VISIBLE : View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        news_list = new ArrayList<>();
        newsAdapter = null;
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
            new NewsListTask().execute(onPageUrl(loadPage));
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    private String onPageUrl(int page) {
        return UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/"
                + UniversalVariable.company_id + "/news/" + page;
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
    public void onCRMNewsItemClick(View view, int position) {
        HashMap<String, String> map = news_list.get(position);
        Intent intent = new Intent(context, NewsFullDetail.class);
        intent.putExtra("intent_news_id", map.get(CRMNewsAdapter.TAG_CRM_NEWS_ID));
        intent.putExtra("intent_news_title", map.get(CRMNewsAdapter.TAG_CRM_NEWS_TITLE));
        intent.putExtra("intent_news_date", map.get(CRMNewsAdapter.TAG_CRM_NEWS_DATE));
        intent.putExtra("intent_news_big_pic", map.get(CRMNewsAdapter.TAG_CRM_NEWS_PICTURE));
        intent.putExtra("intent_news_desc", map.get(CRMNewsAdapter.TAG_CRM_NEWS_DESC));
        intent.putExtra("intent_news_url", map.get(CRMNewsAdapter.TAG_CRM_NEWS_URL));
        startActivity(intent);
    }

    @Override
    public void onCRMFullNewsScroll() {
        // The adapter asks when its last row is bound; an empty page or an error ends paging.
        if (isPageContinueLoaded && CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage++;
            isPageRefresh = false;
            new NewsListTask().execute(onPageUrl(loadPage));
        }
    }

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[news...]}.
     */
    private class NewsListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                layout_disconnected.setVisibility(View.GONE);
                layout_no_data.setVisibility(View.GONE);
                news_list.clear();
                if (newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                }
            } else {
                // A null entry is the loading footer; the notify is posted, out of the bind that asked for the page.
                news_list.add(null);
                new Handler().post(() -> newsAdapter.notifyItemInserted(news_list.size() - 1));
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
            if (!news_list.isEmpty() && news_list.get(news_list.size() - 1) == null) {
                news_list.remove(news_list.size() - 1);
                newsAdapter.notifyItemRemoved(news_list.size());
            }

            if (s.startsWith("Exception")) {
                isPageContinueLoaded = false;
                if (news_list.isEmpty()) {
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
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_ID, object.getString("id"));
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_TITLE, HtmlCompat.fromHtml(object.getString("title"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_DESC, HtmlCompat.fromHtml(object.getString("desc"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_DATE, object.getString("date"));
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_THUMBNAIL, object.getString("thumbnail"));
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_PICTURE, object.getString("picture"));
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_POST_BY, object.optString("postby"));
                        temp.put(CRMNewsAdapter.TAG_CRM_NEWS_URL, object.optString("url"));
                        news_list.add(temp);
                    }

                    layout_content.setVisibility(View.VISIBLE);
                    layout_no_data.setVisibility(news_list.isEmpty() ? View.VISIBLE : View.GONE);
                    if (newsAdapter == null) {
                        newsAdapter = new CRMNewsAdapter(context, news_list);
                        newsAdapter.onSetColorForDate(shown_color, R.color.grey_666666);
                        newsAdapter.setOnNewsListItemAction(NativeNewsList.this);
                        recyclerView_item_list.setAdapter(newsAdapter);
                    } else {
                        newsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            if (newsAdapter != null) {
                newsAdapter.loading_status = false;
            }
        }
    }
}
