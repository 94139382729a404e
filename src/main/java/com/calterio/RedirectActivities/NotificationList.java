/*
 * Lists notifications fetched by PlainListFragment's ListTask from the "/notifications" endpoint.
 * The rows use the shared TextRowAdapter with title, desc and date keys. Each reply rebuilds the
 * list in place.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class NotificationList extends PlainListFragment {

    /**
     * The adapter holds this same list, so onShowData refills it in place and then notifies.
     */
    private ArrayList<HashMap<String, String>> notification_list = new ArrayList<>();
    private RecordGetListPage.TextRowAdapter textRowAdapter;

    public NotificationList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back arrow is for the page opened on its own; a tab has none.
        View view = onCreateListView(inflater, container, getActivity() instanceof IntentFragActivity ? 1 : 0);
        textView_bar_title.setText(R.string.notification_title);
        // Swipe refresh is off, so loading happens on first show and through Retry only.
        layout_refresh.setEnabled(false);

        textRowAdapter = new RecordGetListPage.TextRowAdapter(notification_list, map -> {
            // url is never null, because onShowData stores it with getString; a blank url makes
            // the tap do nothing.
            if (!map.get("url").trim().isEmpty()) {
                Intent intent = new Intent(context, ContentLoadWebView.class);
                intent.putExtra("intent_url", map.get("url"));
                intent.putExtra("intent_title", map.get("title"));
                startActivity(intent);
            }
        });
        recyclerView_item_list.setAdapter(textRowAdapter);
        return view;
    }

    @Override
    void onLoad() {
        // Not built with onMerchantUrl: no merchant or company id goes into this path.
        new ListTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/notifications");
    }

    @Override
    boolean onShowData(JSONArray jsonArray) throws JSONException {
        // Cleared first, so a retry or a later reply replaces the rows instead of adding to them.
        notification_list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            HashMap<String, String> temp = new HashMap<>();
            temp.put("title", object.getString("title"));
            // The message is stored under "desc" because TextRowAdapter reads that key.
            temp.put("desc", object.getString("message"));
            temp.put("date", object.getString("date"));
            temp.put("url", object.getString("url"));
            notification_list.add(temp);
        }
        textRowAdapter.notifyDataSetChanged();
        return notification_list.isEmpty();
    }
}
