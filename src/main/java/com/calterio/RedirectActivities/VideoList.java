/*
 * Loads videos page by page from "/videos/<n>" through ListTask. onLoad starts at page 1, and
 * ScrollMore asks for the next page. onPreLoad either clears the list for a refresh or appends a
 * null footer row for a next page. onReply removes that footer, handles replies starting with
 * "Exception" itself, and passes any other reply to the base class. The page data reaches
 * onShowData, which appends rows and creates the adapter the first time.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.R;
import com.calterio.RedirectActivities.Adapter.VideoListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged video list (tab vl_1, or IntentFragActivity's videos with video_list_intent 1, which shows
 * the back arrow). Loads when first shown; a row opens its video link.
 */
public class VideoList extends PlainListFragment implements VideoListAdapter.onVideoListClick {

    /**
     * Rows keyed by VideoListAdapter's tags. While a next page is loading, the last entry is null.
     */
    private ArrayList<HashMap<String, String>> video_list;
    private VideoListAdapter videoAdapter;
    /**
     * The page number used in the URL; onLoad resets it to 1.
     */
    private int loadPage = 1;
    /**
     * isPageContinueLoaded false stops ScrollMore from asking for more pages. isPageRefresh picks
     * which branch onPreLoad takes.
     */
    private boolean isPageContinueLoaded = true, isPageRefresh = true;

    public VideoList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the mode stays 0 and the title stays empty.
        int frag_mode = 0;
        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            frag_mode = bundle.getInt(IntentFragActivity.INTENT_VIDEO_PAGE_MODE, 0);
            title = bundle.getString(IntentFragActivity.INTENT_VIDEO_TITLE, "");
        }
        View view = onCreateListView(inflater, container, frag_mode);
        // A blank title falls back to entry 15 of native_page_title.
        textView_bar_title.setText(title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[15] : title);

        video_list = new ArrayList<>();
        // Cleared so the first onShowData after a new view builds an adapter and sets it on that
        // view's list.
        videoAdapter = null;
        return view;
    }

    @Override
    void onLoad() {
        // All paging state is reset, so a refresh after an error or an empty page can page again.
        loadPage = 1;
        isPageRefresh = true;
        isPageContinueLoaded = true;
        new ListTask().execute(onMerchantUrl("/videos/" + loadPage));
    }

    @Override
    public void onVideoItemClick(View view) {
        ImageView imageView_video_preview = view.findViewById(R.id.imageView_video_preview);
        // The link is the text of the row's preview image content description, parsed and opened
        // with ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageView_video_preview.getContentDescription().toString())));
    }

    @Override
    public void ScrollMore() {
        // The adapter asks when its last row is bound; an empty page or an error ends paging.
        if (isPageContinueLoaded && CheckNetworkStatus.isNetworkAvailable(context)) {
            // For example, after page 1 has loaded, the first call asks for "/videos/2".
            loadPage++;
            // False makes onPreLoad append a footer instead of clearing the rows already shown.
            isPageRefresh = false;
            new ListTask().execute(onMerchantUrl("/videos/" + loadPage));
        }
    }

    @Override
    void onPreLoad() {
        if (isPageRefresh) {
            super.onPreLoad();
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
    void onReply(String s) {
        // Only a next-page load leaves a null at the end, so after a refresh nothing is removed
        // here.
        if (!video_list.isEmpty() && video_list.get(video_list.size() - 1) == null) {
            video_list.remove(video_list.size() - 1);
            // After the removal, the size equals the footer's old index: 11 entries with the
            // footer at 10 leave a size of 10, so item 10 is removed.
            videoAdapter.notifyItemRemoved(video_list.size());
        }

        // An error stops paging. With no rows it shows the disconnected view; otherwise a toast
        // appears and the loaded rows stay.
        if (s.startsWith("Exception")) {
            isPageContinueLoaded = false;
            if (video_list.isEmpty()) {
                onDisconnected();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onReply(s);
        }

        if (videoAdapter != null) {
            // Clears the adapter's loading flag so it can ask for the next page again.
            videoAdapter.loading_status = false;
        }
    }

    /** The reply's data: a page of videos; an empty page ends paging. */
    @Override
    boolean onShowData(JSONArray jsonArray) throws JSONException {
        // Any non-empty page keeps paging on, even if it is shorter than the one before.
        isPageContinueLoaded = jsonArray.length() > 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every key is read with getString, so a missing key throws partway through, and the
            // rows added before it stay in the list.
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
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter(context, video_list);
            videoAdapter.setOnVideoListClick(VideoList.this);
            recyclerView_item_list.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
        // True only when the list holds no rows at all. An empty later page after earlier rows
        // returns false.
        return video_list.isEmpty();
    }
}
