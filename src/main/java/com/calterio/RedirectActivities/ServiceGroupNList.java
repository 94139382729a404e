package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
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
 * Service groups (list mode 0: tab as_1, or IntentFragActivity's all_services), then one group's
 * services (list mode 1): a group opens IntentFragActivity in list mode 1 for that group. Page
 * mode 1 (IntentFragActivity) shows the back arrow.
 */
public class ServiceGroupNList extends Fragment implements View.OnClickListener, MultiServiceAdapter.onServiceItemClick,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private boolean mUserSeen = false;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    private Button button_retry;

    private MultiServiceAdapter serviceAdapter;
    private ArrayList<String> group_ids = new ArrayList<>();
    private int page_mode = 0, list_mode = 0;
    private String group_id = "", group_name = "", page_title = "";

    public ServiceGroupNList() {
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
            // The tab passes only the title; IntentFragActivity also passes page mode 1, list mode, group id and name.
            page_mode = bundle.getInt(IntentFragActivity.INTENT_SERVICES_PAGE_MODE, 0);
            list_mode = bundle.getInt(IntentFragActivity.INTENT_SERVICES_LIST_MODE, 0);
            group_id = bundle.getString(IntentFragActivity.INTENT_SERVICES_LIST_ID, "");
            group_name = bundle.getString(IntentFragActivity.INTENT_SERVICES_GROUP_NAME, "");
            page_title = bundle.getString(IntentFragActivity.INTENT_SERVICES_TITLE, "");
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
        if (list_mode == 1 && !group_name.trim().isEmpty()) {
            textView_bar_title.setText(group_name);
        } else {
            textView_bar_title.setText(page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[12] : page_title);
        }
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        textView_back_action.setVisibility(page_mode == 1 ? View.VISIBLE : View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // The adapter goes on the list once it has data (its item count needs a list).
        serviceAdapter = new MultiServiceAdapter();
        serviceAdapter.onSetItemClickListener(this);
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
            String url = UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/service/groups";
            new ServiceListTask().execute(list_mode == 1 ? url + "/" + group_id : url);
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
        // A group opens its services; a service row has no action.
        if (list_mode == 0) {
            Intent intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_NATIVE_SERVICES);
            intent.putExtra(IntentFragActivity.INTENT_SERVICES_LIST_ID, group_ids.get(position));
            intent.putExtra(IntentFragActivity.INTENT_SERVICES_LIST_MODE, 1);
            intent.putExtra(IntentFragActivity.INTENT_SERVICES_GROUP_NAME, serviceAdapter.getTagTitle(position));
            intent.putExtra(IntentFragActivity.INTENT_SERVICES_TITLE, page_title);
            startActivity(intent);
        }
    }

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[{id, name}...]}:
     * the groups, or a group's services.
     */
    private class ServiceListTask extends AsyncTask<String, Void, String> {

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
                ArrayList<String> names = new ArrayList<>();
                group_ids = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    group_ids.add(jsonArray.getJSONObject(i).getString("id"));
                    names.add(jsonArray.getJSONObject(i).getString("name"));
                }
                serviceAdapter.setData(names);
                if (recyclerView_item_list.getAdapter() == null) {
                    recyclerView_item_list.setAdapter(serviceAdapter);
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
