/*
 * Searches products by keyword. Keywords come from the field or from an "intent_query" argument
 * and go through onSearch. onSearch rejects blanks, trims, saves the keyword as a recent-search
 * record, then calls onLoadMainContent. That method posts device_id and keyword to "/search"
 * through SearchProductTask, or shows the disconnected view when offline. The task clears the old
 * results before the request and fills product_list from the reply. current_query holds the last
 * accepted keyword, so Retry repeats it without saving another record. mUserSeen and mViewCreated
 * together make a passed query run once per view.
 */
package com.calterio.RedirectActivities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
 * Searches the public products by keyword. Each search is kept as a recent-search record. An
 * "intent_query" argument is searched as soon as the page is shown.
 */
public class SearchProducts extends Fragment implements View.OnClickListener {

    private Context context;
    private View layout_disconnected;
    private TextView textView_back_action, textView_no_data;
    private EditText editText_search_keyword;
    private Button button_search, button_retry;
    private ProgressBar progressBar_loading;
    /**
     * The same list object the adapter displays.
     */
    private ArrayList<HashMap<String, String>> product_list = new ArrayList<>();
    private RecordGetListPage.TextRowAdapter textRowAdapter;
    /**
     * The last trimmed keyword that onSearch accepted.
     */
    private String current_query = "";
    private boolean mUserSeen = false, mViewCreated = false;

    public SearchProducts() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_products, container, false);

        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_no_data = view.findViewById(R.id.textView_no_data);
        editText_search_keyword = view.findViewById(R.id.editText_search_keyword);
        button_search = view.findViewById(R.id.button_search);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        RecyclerView recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);

        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // The back arrow is for the page opened on its own; a tab has none.
        textView_back_action.setVisibility(getActivity() instanceof IntentFragActivity ? View.VISIBLE : View.GONE);

        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context));
        // A null listener means tapping a result does nothing.
        textRowAdapter = new RecordGetListPage.TextRowAdapter(product_list, null);
        recyclerView_item_list.setAdapter(textRowAdapter);

        if (getArguments() != null && getArguments().getString("intent_query") != null) {
            // This only fills the field; the search itself runs from tryViewCreatedFirstSight.
            editText_search_keyword.setText(getArguments().getString("intent_query"));
        }

        textView_back_action.setOnClickListener(this);
        button_search.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    /**
     * The query passed in runs once, when the fragment is both visible and has its view.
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
        // Resetting this too makes a recreated view run the passed query again.
        mUserSeen = false;
    }

    private void tryViewCreatedFirstSight() {
        // In a pager, a visible hint that arrives before the view exists is skipped, and
        // onViewCreated runs the query later. Outside a pager the hint is true by default, so
        // onViewCreated runs it.
        if (!mUserSeen && mViewCreated && getUserVisibleHint()) {
            mUserSeen = true;
            if (getArguments() != null && getArguments().getString("intent_query") != null) {
                onSearch(getArguments().getString("intent_query"));
            }
        }
    }

    /**
     * An empty keyword is refused on the field; any other is kept as a record and searched.
     */
    private void onSearch(String query) {
        // The field's text is never null, so only blank input needs rejecting.
        if (query.trim().isEmpty()) {
            editText_search_keyword.setError(context.getString(R.string.search_keyword_empty));
            return;
        }
        current_query = query.trim();
        // Saved before the network check, so searches made offline are recorded as well.
        RecordGetListPage.onSaveRecord(context, RecordGetListPage.RECORD_SEARCH, current_query, "");
        onLoadMainContent();
    }

    private void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            // The URL is followed by key/value pairs, and all of them go to
            // PostRequest.onPostData.
            new SearchProductTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/search",
                    "device_id", UniversalVariable.android_device_id, "keyword", current_query);
        } else {
            // Offline: old results are cleared and the no-data text is hidden, so only the
            // disconnected view shows.
            product_list.clear();
            textRowAdapter.notifyDataSetChanged();
            textView_no_data.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_search) {
            onSearch(editText_search_keyword.getText().toString());
        } else if (v == button_retry) {
            // Repeats current_query without saving another record.
            onLoadMainContent();
        }
    }

    private class SearchProductTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            // Disabled until the reply arrives, and re-enabled on every path in onPostExecute.
            button_search.setEnabled(false);
            textView_no_data.setVisibility(View.GONE);
            product_list.clear();
            textRowAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPostData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("search_products", s);
            progressBar_loading.setVisibility(View.GONE);
            button_search.setEnabled(true);

            // The list is already empty from onPreExecute; only the disconnected view is added.
            if (s.startsWith("Exception")) {
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any other status adds no rows, so the no-data text shows.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        // The product name becomes the row title; no date is stored, so the date
                        // line stays hidden.
                        temp.put("title", object.getString("name"));
                        temp.put("desc", object.getString("desc"));
                        product_list.add(temp);
                    }
                    textRowAdapter.notifyDataSetChanged();
                }
                textView_no_data.setVisibility(product_list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
