package com.calterio.RedirectActivities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.calterio.FragmentActivity.Adapter.MultiServiceAdapter;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.R;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job vacancies (tab cl_1, or IntentFragActivity's careers with career_list_intent 1, which shows
 * the back arrow); a vacancy opens a notice with its details.
 */
public class JobVacancyList extends Fragment implements View.OnClickListener, MultiServiceAdapter.onServiceItemClick,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private boolean mUserSeen = false;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    private Button button_retry;

    private MultiServiceAdapter careerAdapter;
    private JSONArray vacancies = new JSONArray();
    private int page_mode = 0;
    private String page_title = "";

    public JobVacancyList() {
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

        Bundle bundle = getArguments();
        if (bundle != null) {
            page_mode = bundle.getInt(IntentFragActivity.INTENT_CAREER_PAGE_MODE, 0);
            page_title = bundle.getString(IntentFragActivity.INTENT_CAREER_TITLE, "");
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
        textView_bar_title.setText(page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[14] : page_title);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_back_action.setVisibility(page_mode == 1 ? View.VISIBLE : View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // The adapter goes on the list once it has data (its item count needs a list).
        careerAdapter = new MultiServiceAdapter();
        careerAdapter.onSetItemClickListener(this);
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
            new CareerListTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/careers");
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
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
    public void onItemClick(View rootView, int position) {
        JSONObject vacancy = vacancies.optJSONObject(position);
        new NoticeDialog(context).onSetNoticeDialogTitle(vacancy.optString("title"), getResources().getString(R.string.career_detail_text,
                vacancy.optString("location"), vacancy.optString("type"), vacancy.optString("level"), vacancy.optString("spec"), vacancy.optString("desc")));
    }

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[vacancy...]},
     * each {id, title, location, type, level, spec, desc}.
     */
    private class CareerListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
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
            if (s.startsWith("Exception")) {
                layout_content.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getString("status").equals("1") ? jsonObject.getJSONArray("data") : new JSONArray();
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    titles.add(jsonArray.getJSONObject(i).getString("title"));
                }
                vacancies = jsonArray;
                careerAdapter.setData(titles);
                if (recyclerView_item_list.getAdapter() == null) {
                    recyclerView_item_list.setAdapter(careerAdapter);
                }
                layout_content.setVisibility(View.VISIBLE);
                layout_no_data.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
