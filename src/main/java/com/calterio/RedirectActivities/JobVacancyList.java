/*
 * Fetches the vacancy list from the "/careers" path through the inherited ListTask and shows one
 * title per row. The whole reply array is kept so that a tap can format that row's fields into the
 * career_detail_text string and show them in a NoticeDialog.
 */
package com.calterio.RedirectActivities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.FragmentActivity.Adapter.MultiServiceAdapter;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job vacancies (tab cl_1, or IntentFragActivity's careers with career_list_intent 1, which shows
 * the back arrow); a vacancy opens a notice with its details.
 */
public class JobVacancyList extends PlainListFragment implements MultiServiceAdapter.onServiceItemClick {

    private MultiServiceAdapter careerAdapter;
    /**
     * Position-aligned with the titles given to the adapter; it starts as an empty array before
     * the first reply.
     */
    private JSONArray vacancies = new JSONArray();

    public JobVacancyList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int page_mode = 0;
        String page_title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            page_mode = bundle.getInt(IntentFragActivity.INTENT_CAREER_PAGE_MODE, 0);
            page_title = bundle.getString(IntentFragActivity.INTENT_CAREER_TITLE, "");
        }
        View view = onCreateListView(inflater, container, page_mode);
        // Entry 14 of native_page_title is the fallback title when no title argument is given.
        textView_bar_title.setText(page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[14] : page_title);

        // The adapter goes on the list once it has data.
        careerAdapter = new MultiServiceAdapter();
        careerAdapter.onSetItemClickListener(this);
        return view;
    }

    @Override
    void onLoad() {
        new ListTask().execute(onMerchantUrl("/careers"));
    }

    @Override
    public void onItemClick(View rootView, int position) {
        // optString gives "" for a missing field, so a vacancy without, say, "level" still opens,
        // with that slot blank.
        JSONObject vacancy = vacancies.optJSONObject(position);
        new NoticeDialog(context).onSetNoticeDialogTitle(vacancy.optString("title"), getResources().getString(R.string.career_detail_text,
                vacancy.optString("location"), vacancy.optString("type"), vacancy.optString("level"), vacancy.optString("spec"), vacancy.optString("desc")));
    }

    /** The reply's data: vacancies {id, title, location, type, level, spec, desc}. */
    @Override
    boolean onShowData(JSONArray jsonArray) throws JSONException {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            titles.add(jsonArray.getJSONObject(i).getString("title"));
        }
        // Stored only after every title was read, so a reply missing a title throws first and
        // leaves the previous array and titles in place.
        vacancies = jsonArray;
        careerAdapter.setData(titles);
        if (recyclerView_item_list.getAdapter() == null) {
            recyclerView_item_list.setAdapter(careerAdapter);
        }
        return jsonArray.length() == 0;
    }
}
