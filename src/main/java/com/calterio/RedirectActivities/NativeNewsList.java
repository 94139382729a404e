/*
 * Shows server news a page at a time on top of PlainListFragment's load-and-reply flow. onLoad
 * resets to page 1 and starts ListTask, whose onPreLoad and onReply hooks are overridden here.
 * onReply hands the parsed data array to onShowData. When the adapter reports its last row bound,
 * onCRMFullNewsScroll requests the next page. isPageRefresh decides whether onPreLoad clears the
 * list or appends a null loading footer, which onReply strips before new rows arrive. news_list is
 * the adapter's own list, so every change to it is followed by a notify call.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged news list (tab ln_1, or IntentFragActivity's latest_news_intent with intent_frag_news 1,
 * which shows the back arrow). Loads when first shown; a row opens NewsFullDetail.
 */
public class NativeNewsList extends PlainListFragment implements CRMNewsAdapter.OnNewsListItemAction {

    /**
     * Same list object the adapter displays; between a page request and its reply it may end in a
     * null footer entry.
     */
    private ArrayList<HashMap<String, String>> news_list;
    /**
     * Null until the first reply reaches onShowData, which creates and attaches it.
     */
    private CRMNewsAdapter newsAdapter;
    /**
     * loadPage is the page number appended to "/news/"; shown_color colours the header and the
     * adapter's dates.
     */
    private int loadPage = 1, shown_color;
    /**
     * isPageContinueLoaded false stops further page requests; isPageRefresh true makes the next
     * load replace the list instead of appending.
     */
    private boolean isPageContinueLoaded = true, isPageRefresh = true;

    public NativeNewsList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // frag_mode 1 makes onCreateListView show the back arrow.
        int frag_mode = 0;
        String title = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // IntentFragActivity passes intent_frag_news 1; the tab passes intent_frag 0, read here as the default 0.
            frag_mode = bundle.getInt("intent_frag_news", 0);
            title = bundle.getString("intent_frag_news_tab_title", "");
        }
        View view = onCreateListView(inflater, container, frag_mode);

        // The primary colour is the default, replaced by a non-blank MainActivity.theme_color.
        shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            shown_color = Color.parseColor(MainActivity.theme_color);
        }
        // Set here as well as in onCreateListView, so the header also gets the default primary
        // colour when no theme colour is set.
        layout_header_menu.setBackgroundColor(shown_color);
        // A blank or missing title falls back to the string resource.
        textView_bar_title.setText(title.trim().isEmpty() ? getResources().getString(R.string.latest_news_title) : title);

        // A recreated view starts with an empty list and no adapter, so the first reply builds a
        // new adapter for the new RecyclerView.
        news_list = new ArrayList<>();
        newsAdapter = null;
        return view;
    }

    @Override
    void onLoad() {
        // Swipe refresh and Retry also reach here through onRunMainTask, so each of them restarts
        // paging at page 1 with a cleared list.
        loadPage = 1;
        isPageRefresh = true;
        isPageContinueLoaded = true;
        new ListTask().execute(onMerchantUrl("/news/" + loadPage));
    }

    @Override
    public void onCRMNewsItemClick(View view, int position) {
        // The position indexes news_list directly, since it is the adapter's list.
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
            // For example, after page 1 this makes loadPage 2 and the request ends in "/news/2".
            loadPage++;
            // A continuation, so onPreLoad appends a footer instead of clearing the rows already
            // shown.
            isPageRefresh = false;
            new ListTask().execute(onMerchantUrl("/news/" + loadPage));
        }
    }

    @Override
    void onPreLoad() {
        // Refresh path: the base shows the progress bar and hides the no-data and disconnected
        // views, then the old rows are dropped.
        if (isPageRefresh) {
            super.onPreLoad();
            news_list.clear();
            if (newsAdapter != null) {
                newsAdapter.notifyDataSetChanged();
            }
        } else {
            // A null entry is the loading footer; the notify is posted, out of the bind that asked for the page.
            news_list.add(null);
            // The adapter exists here, because continuation loads are only requested by the
            // adapter itself.
            new Handler().post(() -> newsAdapter.notifyItemInserted(news_list.size() - 1));
        }
    }

    @Override
    void onReply(String s) {
        // Strips the footer. The notify uses the size after removal, which is the footer's old
        // index: with 10 rows plus footer, size 11 becomes 10 and row 10 is reported removed.
        if (!news_list.isEmpty() && news_list.get(news_list.size() - 1) == null) {
            news_list.remove(news_list.size() - 1);
            newsAdapter.notifyItemRemoved(news_list.size());
        }

        // A failed request ends paging. With nothing listed the disconnected view shows; with rows
        // already shown they stay and only a toast appears. The base onReply is skipped on this
        // path.
        if (s.startsWith("Exception")) {
            isPageContinueLoaded = false;
            if (news_list.isEmpty()) {
                onDisconnected();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The base parses status and data and calls onShowData.
            super.onReply(s);
        }

        if (newsAdapter != null) {
            // Cleared after every reply, whether it failed or not.
            newsAdapter.loading_status = false;
        }
    }

    /** The reply's data: a page of news; an empty page ends paging. */
    @Override
    boolean onShowData(JSONArray jsonArray) throws JSONException {
        // A reply whose status is not "1" arrives as an empty array, so it also ends paging.
        isPageContinueLoaded = jsonArray.length() > 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            HashMap<String, String> temp = new HashMap<>();
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_ID, object.getString("id"));
            // Title and description are stored as plain text with the HTML markup removed.
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_TITLE, HtmlCompat.fromHtml(object.getString("title"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_DESC, HtmlCompat.fromHtml(object.getString("desc"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            // getString throws JSONException when a required key is missing, and the base onReply
            // turns that into a toast; postby and url use optString, so missing ones become empty
            // strings.
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_DATE, object.getString("date"));
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_THUMBNAIL, object.getString("thumbnail"));
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_PICTURE, object.getString("picture"));
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_POST_BY, object.optString("postby"));
            temp.put(CRMNewsAdapter.TAG_CRM_NEWS_URL, object.optString("url"));
            news_list.add(temp);
        }
        if (newsAdapter == null) {
            newsAdapter = new CRMNewsAdapter(context, news_list);
            newsAdapter.onSetColorForDate(shown_color, R.color.grey_666666);
            newsAdapter.setOnNewsListItemAction(NativeNewsList.this);
            recyclerView_item_list.setAdapter(newsAdapter);
        } else {
            newsAdapter.notifyDataSetChanged();
        }
        // The no-data view only shows when no rows are listed at all; an empty later page after
        // earlier rows returns false.
        return news_list.isEmpty();
    }
}
