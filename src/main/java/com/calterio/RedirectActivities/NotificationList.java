package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.PostRequest;
import com.calterio.R;
import com.calterio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pushed messages, loaded from the server the first time the page is shown. A tap opens the
 * message's link in ContentLoadWebView.
 */
public class NotificationList extends Fragment implements View.OnClickListener {

    private Context context;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private Button button_retry;
    private ArrayList<HashMap<String, String>> notification_list = new ArrayList<>();
    private RecordGetListPage.TextRowAdapter textRowAdapter;
    private boolean mUserSeen = false, mViewCreated = false;

    public NotificationList() {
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

        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        SwipeRefreshLayout layout_refresh = view.findViewById(R.id.layout_refresh);
        RecyclerView recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        button_retry = view.findViewById(R.id.button_retry);

        textView_bar_title.setText(R.string.notification_title);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // The back arrow is for the page opened on its own; a tab has none.
        textView_back_action.setVisibility(getActivity() instanceof IntentFragActivity ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.imageView_more_menu).setVisibility(View.GONE);
        layout_refresh.setEnabled(false);

        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context));
        textRowAdapter = new RecordGetListPage.TextRowAdapter(notification_list, map -> {
            if (!map.get("url").trim().isEmpty()) {
                Intent intent = new Intent(context, ContentLoadWebView.class);
                intent.putExtra("intent_url", map.get("url"));
                intent.putExtra("intent_title", map.get("title"));
                startActivity(intent);
            }
        });
        recyclerView_item_list.setAdapter(textRowAdapter);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    /**
     * Loading runs once, when the fragment is both visible and has its view; whichever of these
     * two callbacks comes second triggers it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryViewCreatedFirstSight();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        if (!mUserSeen && mViewCreated && getUserVisibleHint()) {
            mUserSeen = true;
            onLoadMainContent();
        }
    }

    private void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
            new NotificationListTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/notifications",
                    "device_id", UniversalVariable.android_device_id);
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
            onLoadMainContent();
        }
    }

    private class NotificationListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
            notification_list.clear();
            textRowAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPostData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("notification_list", s);
            progressBar_loading.setVisibility(View.GONE);

            if (s.startsWith("Exception")) {
                layout_content.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("title", object.getString("title"));
                        temp.put("desc", object.getString("message"));
                        temp.put("date", object.getString("date"));
                        temp.put("url", object.getString("url"));
                        notification_list.add(temp);
                    }
                    textRowAdapter.notifyDataSetChanged();
                }
                layout_no_data.setVisibility(notification_list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
