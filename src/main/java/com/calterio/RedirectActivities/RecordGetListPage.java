/*
 * Keeps per-device histories in SharedPreferences and lists them. onSaveRecord puts a time-stamped
 * JSON object in front of the array stored under "record_" plus the list number. onLoadRecords
 * reads the key for list_mode into record_list and redraws. The nested TextRowAdapter is a generic
 * title/description/date row adapter that other screens reuse. Records load only while the view
 * exists and the page is visible, from setUserVisibleHint or onResume.
 */
package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.FontManager;
import com.calterio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The records kept on this device, newest first: record_list 1 the recent searches (a tap runs the
 * search again), record_list 2 the recent enquiries. SearchProducts and ContactUsNative write them
 * through onSaveRecord.
 */
public class RecordGetListPage extends Fragment implements View.OnClickListener {

    /**
     * Used as the "record_list" argument and as the key suffix: 1 is stored under "record_1".
     */
    public static final int RECORD_SEARCH = 1;
    /**
     * Stored under "record_2".
     */
    public static final int RECORD_ENQUIRY = 2;
    private static final String RECORD_PREF = "RECORD_PREF";

    private Context context;
    private RelativeLayout layout_no_data;
    private TextView textView_back_action;
    private ArrayList<HashMap<String, String>> record_list = new ArrayList<>();
    private TextRowAdapter textRowAdapter;
    /**
     * Stays 0 without arguments, in which case the key read is "record_0".
     */
    private int list_mode = 0;
    /**
     * Guards onLoadRecords, because setUserVisibleHint can come before onCreateView or after
     * onDestroyView, when the views and adapter are unusable.
     */
    private boolean mViewCreated = false;

    public RecordGetListPage() {
        // Required empty public constructor
    }

    /**
     * Puts a record in front of the stored list of record_list (RECORD_SEARCH or RECORD_ENQUIRY),
     * stamped with the current time.
     */
    public static void onSaveRecord(Context context, int record_list, String title, String desc) {
        SharedPreferences sp_record = context.getSharedPreferences(RECORD_PREF, Context.MODE_PRIVATE);
        try {
            // "[]" stands in when nothing has been stored yet.
            JSONArray old_records = new JSONArray(sp_record.getString("record_" + record_list, "[]"));
            // A fresh array holds the new record first, with the old ones copied after it, which
            // keeps the list newest-first.
            JSONArray records = new JSONArray();
            // Minute precision with a fixed locale, so the stamp does not vary with the device's
            // language settings.
            records.put(new JSONObject().put("title", title).put("desc", desc)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
            // All old records are copied; the stored list is never trimmed.
            for (int i = 0; i < old_records.length(); i++) {
                records.put(old_records.get(i));
            }
            // apply updates the in-memory preferences at once, so a list shown next reads the new
            // record.
            sp_record.edit().putString("record_" + record_list, records.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_list, container, false);

        String record_title = "";
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing.
            list_mode = getArguments().getInt("record_list");
            record_title = getArguments().getString("record_title");
        }

        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        SwipeRefreshLayout layout_refresh = view.findViewById(R.id.layout_refresh);
        RecyclerView recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);

        textView_bar_title.setText(record_title);
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // The back arrow is for the page opened on its own; a tab has none.
        textView_back_action.setVisibility(getActivity() instanceof IntentFragActivity ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.imageView_more_menu).setVisibility(View.GONE);
        // No pull-to-refresh; the list reloads on each show and resume instead.
        layout_refresh.setEnabled(false);

        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context));
        textRowAdapter = new TextRowAdapter(record_list, map -> {
            // Only search records react to a tap: the title becomes the query of a new search
            // page, which runs it and so saves another record. Enquiry rows do nothing.
            if (list_mode == RECORD_SEARCH) {
                Intent intent = new Intent(context, IntentFragActivity.class);
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_SEARCH_PRO);
                intent.putExtra("intent_query", map.get("title"));
                startActivity(intent);
            }
        });
        recyclerView_item_list.setAdapter(textRowAdapter);

        textView_back_action.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume follows this, and its onLoadRecords does the first load.
        mViewCreated = true;
    }

    /**
     * The records are read again each time the page is shown, so a search or enquiry made
     * meanwhile is listed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every hint change; onLoadRecords itself returns early unless the page is visible
        // and its view exists.
        onLoadRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoadRecords();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
    }

    private void onLoadRecords() {
        if (!mViewCreated || !getUserVisibleHint()) {
            return;
        }
        // Cleared before parsing, so a bad entry part-way through leaves only the records read
        // before it.
        record_list.clear();
        try {
            JSONArray records = new JSONArray(context.getSharedPreferences(RECORD_PREF, Context.MODE_PRIVATE)
                    .getString("record_" + list_mode, "[]"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                HashMap<String, String> temp = new HashMap<>();
                temp.put("title", object.getString("title"));
                temp.put("desc", object.getString("desc"));
                temp.put("date", object.getString("date"));
                record_list.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        textRowAdapter.notifyDataSetChanged();
        // The no-data view also shows when the stored string could not be parsed at all.
        layout_no_data.setVisibility(record_list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Rows of title, description and date (keys "title", "desc", "date"; an empty description or
     * date is hidden). Also used by NotificationList and SearchProducts.
     */
    static class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.RowHolder> {

        /**
         * The callback receives the tapped row's map.
         */
        interface OnRowClick {
            void onRowClick(HashMap<String, String> map);
        }

        /**
         * Held by reference: callers change the list and then call notify themselves.
         */
        private ArrayList<HashMap<String, String>> row_list;
        /**
         * May be null, as in SearchProducts, in which case a tap does nothing.
         */
        private OnRowClick onRowClick;

        TextRowAdapter(ArrayList<HashMap<String, String>> row_list, OnRowClick onRowClick) {
            this.row_list = row_list;
            this.onRowClick = onRowClick;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            HashMap<String, String> map = row_list.get(position);
            holder.textView_row_title.setText(map.get("title"));
            onSetOptionalText(holder.textView_row_desc, map.get("desc"));
            onSetOptionalText(holder.textView_row_date, map.get("date"));
        }

        private void onSetOptionalText(TextView textView, String text) {
            textView.setText(text);
            // Null or blank text hides the view; search records, saved with desc "", therefore
            // show no description line.
            textView.setVisibility(text == null || text.trim().isEmpty() ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return row_list.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            TextView textView_row_title, textView_row_desc, textView_row_date;

            RowHolder(@NonNull View itemView) {
                super(itemView);
                textView_row_title = itemView.findViewById(R.id.textView_row_title);
                textView_row_desc = itemView.findViewById(R.id.textView_row_desc);
                textView_row_date = itemView.findViewById(R.id.textView_row_date);
                itemView.setOnClickListener(v -> {
                    // NO_POSITION skips taps on a row that is being removed or is not yet laid
                    // out.
                    if (onRowClick != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onRowClick.onRowClick(row_list.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
