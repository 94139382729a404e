/*
 * Searches CRM products by keyword and shows the results in a two-column grid that loads more
 * pages as the user scrolls. A submitted query, the retry button or a pull-to-refresh resets
 * paging in onLoadContent, which starts GetCRMSearchResult for page 1. Scrolling calls
 * onCRMFullProductScroll, which starts the same task for the next page. The task posts the device
 * id, token and keyword, then appends the parsed rows to crm_pro_searched_list; the adapter is
 * built on that list once and is only notified after that. Paging state is kept in loadPage,
 * item_limit, isPageContinueLoaded and restartMode, which the activity and the task both read and
 * change.
 */
package com.calterio.RedirectActivities.CRMManage;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMFullProductAdapter;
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

public class CRMProSearchList extends AppCompatActivity
        implements View.OnClickListener, CRMFullProductAdapter.CRMProductItemsListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction{

    TextView textView_back_to_main;
    SearchView searchView_keyword;
    ProgressBar progressBar_loading;
    RelativeLayout layout_disconnected, layout_no_data;
    SwipeRefreshLayout layout_swipe_refresh;
    TextView textView_menu_header;
    /**
     * Loaded once in onCreate and set on the back text and the font-sign text, so their characters
     * are drawn as glyphs from these icon fonts.
     */
    Typeface typefaceFA, typefaceICO;

    GridLayoutManager glManager;
    RecyclerView recyclerView_item_list;
    CRMFullProductAdapter cfpAdapter;
    /**
     * The adapter holds this same list, so changes here show up after a notify call. Each row is a
     * map of nine JSON fields. A null entry is the temporary loading row added while a next page
     * is being fetched.
     */
    ArrayList<HashMap<String, String>> crm_pro_searched_list;
    NoticeDialog noticeDialog;

    SavedCRMData crmData;
    ActivityRequestCode arc;
    /**
     * A new handler is made for each next-page load and is used only to post the placeholder
     * insert notification.
     */
    Handler handler;

    TextView textView_font_sign;
    Button button_retry;

    /**
     * isPageContinueLoaded allows next-page loads; it is set false when a page comes back empty,
     * with an empty body or failed, and onLoadContent sets it back to true. When restartMode is
     * true, onPreExecute shows the full-screen progress bar and clears the list. Only onRefresh
     * sets it to true, and only a scroll load sets it to false.
     */
    boolean isPageContinueLoaded = true, restartMode = false;
    /**
     * The last submitted keyword. Retry, refresh and every later page reuse it, so they all search
     * the same term.
     */
    String current_query = "";

    /**
     * Page number of the latest request. onLoadContent resets it to 1, each scroll load adds one,
     * and an empty page takes one away.
     */
    int loadPage = 1;
    /**
     * Each successful page adds the list size to this value, so a first page of 10 rows leaves it
     * at 10. A scroll load is requested only while it is at least the adapter's item count.
     */
    int item_limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_crm_pro_layout);

        crmData = new SavedCRMData(CRMProSearchList.this);
        arc = new ActivityRequestCode();

        Utils.darkStatusBar(CRMProSearchList.this, R.color.olive_3D4958);

        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        searchView_keyword = findViewById(R.id.searchView_keyword);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_swipe_refresh = findViewById(R.id.layout_swipe_refresh);
        textView_menu_header = findViewById(R.id.textView_menu_header);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        button_retry = findViewById(R.id.button_retry);

        // Two columns, scrolling vertically. Per-row spans are set later in
        // onCRMFullProductScroll.
        glManager = new GridLayoutManager(CRMProSearchList.this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(glManager);

        noticeDialog = new NoticeDialog(CRMProSearchList.this);
        // Registers this activity for the dialog's cancel callback, which arrives in
        // onCancelHandleListener.
        noticeDialog.onGetCancelActionInterface(this);

        crm_pro_searched_list  = new ArrayList<>();

        typefaceFA = FontManager.getTypeface(CRMProSearchList.this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(CRMProSearchList.this, "icofont.ttf");

        textView_back_to_main.setTypeface(typefaceFA);
        textView_font_sign.setTypeface(typefaceICO);
        layout_swipe_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        // Search settings come from the searchable info declared for this activity. If the service
        // is missing, the view works without that configuration.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null)
            searchView_keyword.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The search view fills the full width and opens expanded. Focus is then cleared so the
        // keyboard stays closed when the screen opens.
        searchView_keyword.setMaxWidth(Integer.MAX_VALUE);
        searchView_keyword.onActionViewExpanded();
        searchView_keyword.clearFocus();

        // search_src_text, search_plate and search_close_btn are internal child ids of the
        // AppCompat SearchView. They are restyled here for a white hint and white text, a custom
        // box and a tinted close icon.
        SearchView.SearchAutoComplete searchAutoComplete = searchView_keyword.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.WHITE);
        searchAutoComplete.setHint(getResources().getString(R.string.search_product_hint));

        searchView_keyword.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.searchview_box);
        ImageView closeButton = searchView_keyword.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);
        closeButton.setColorFilter(ContextCompat.getColor(CRMProSearchList.this, R.color.default_snow));

        searchView_keyword.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query){
                // The query is saved before the network check, so retry and refresh repeat it even
                // if the device is offline right now.
                current_query = query;

                // When offline, the layout_disconnected view is not hidden first, so a second
                // offline submit shows the dialog instead of the layout.
                if(CheckNetworkStatus.isNetworkAvailable(CRMProSearchList.this)){
                    onLoadContent(current_query);
                } else {
                    onSetNoWifiNotice();
                }

                searchView_keyword.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText){
                // Returning false leaves typing to the default behaviour, so a search runs only on
                // submit.
                return false;
            }
        });

        textView_back_to_main.setOnClickListener(this);
        layout_swipe_refresh.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){

        // Clicks on any view other than these two are ignored.
        if(view == textView_back_to_main){
            CRMProSearchList.this.finish();
        } else {

            if(view == button_retry){
                onLoadContent(current_query);
            }

        }

    }

    @Override
    public void onCRMFullProductScroll(){

        // When item_limit is below the adapter count, only the adapter's loading_status flag is
        // cleared. When it is not below but isPageContinueLoaded is false, nothing is loaded.
        if(item_limit >= cfpAdapter.getItemCount()){

            if(isPageContinueLoaded){
                loadPage++;
                // Scroll loads append results, so onPreExecute adds a loading row instead of
                // clearing the list.
                restartMode = false;

                // Params in order: the URL with the page number as its last path segment, the
                // device id, the stored CRM token and the keyword. doInBackground reads them by
                // these indexes.
                new GetCRMSearchResult().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/search/" + loadPage, UniversalVariable.android_device_id, crmData.onFindCRMToken(), current_query);
            }

        } else {
            cfpAdapter.loading_status = false;
        }

        // Installed again on every scroll callback. A position for which cfpAdapter.getItem
        // returns -1 spans all the grid's columns (two); every other position takes one column.
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

            @Override
            public int getSpanSize(int pos){
                return (cfpAdapter.getItem(pos) == -1) ? glManager.getSpanCount() : 1;
            }
        });

    }

    @Override
    public void onCRMProItemClick(View view, int pos){

        // Detail values are read back from the bound row views, not from the list. The image URL
        // comes from the image's content description, the description from the price view's, and
        // the category from the title's.
        ImageView imageView_crm_pro_view = view.findViewById(R.id.imageView_crm_pro_view);
        TextView textView_crm_order_title = view.findViewById(R.id.textView_crm_order_title);
        TextView textView_crm_pro_price = view.findViewById(R.id.textView_crm_pro_price);

        Intent crm_pro_intent = new Intent(CRMProSearchList.this, CRMProductDetails.class);

        crm_pro_intent.putExtra("intent_crm_pro_url", imageView_crm_pro_view.getContentDescription().toString());
        crm_pro_intent.putExtra("intent_crm_pro_title", textView_crm_order_title.getText().toString());
        crm_pro_intent.putExtra("intent_crm_pro_price", textView_crm_pro_price.getText().toString());
        crm_pro_intent.putExtra("intent_crm_pro_desc", textView_crm_pro_price.getContentDescription().toString());
        crm_pro_intent.putExtra("intent_crm_pro_cat", textView_crm_order_title.getContentDescription().toString());
        // The id and thumbnail are read from view tags, so the adapter must set those tags when it
        // binds the row.
        crm_pro_intent.putExtra("intent_crm_pro_id", textView_crm_order_title.getTag().toString());
        crm_pro_intent.putExtra("intent_crm_pro_thumbnail", imageView_crm_pro_view.getTag().toString());

        // The result comes back in onActivityResult under REQUEST_CRM_NEXT_PAGE.
        startActivityForResult(crm_pro_intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);

    }

    @Override
    public void onRefresh(){
        // The spinner shows for a fixed 2000 ms before the reload starts. The reload then shows
        // its own progress bar because restartMode is true.
        layout_swipe_refresh.setRefreshing(true);

        new Handler().postDelayed(() -> {
            layout_swipe_refresh.setRefreshing(false);
            restartMode = true;
            onLoadContent(current_query);
        }, 2000);

    }

    /**
     * Resets paging before fetching page 1: loadPage goes to 1, paging is turned back on,
     * item_limit goes to 0, and the old list is emptied so new results do not add to it. The
     * disconnected layout is hidden first, so if the device is still offline, onSetNoWifiNotice
     * shows that layout again rather than the dialog.
     */
    void onLoadContent(String current_query){
        loadPage = 1;
        isPageContinueLoaded = true;
        item_limit = 0;

        // The adapter is created only when the first non-empty page arrives, so before that there
        // is nothing to notify.
        if(cfpAdapter != null){
            crm_pro_searched_list.clear();
            cfpAdapter.notifyDataSetChanged();
        }

        if(layout_disconnected.getVisibility() == VISIBLE)
            layout_disconnected.setVisibility(GONE);

        if(CheckNetworkStatus.isNetworkAvailable(CRMProSearchList.this)){
            new GetCRMSearchResult().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/search/1", UniversalVariable.android_device_id, crmData.onFindCRMToken(), current_query);
        } else {
            onSetNoWifiNotice();
        }

    }

    /**
     * Hides the results and the header. The first call shows the disconnected layout; a call made
     * while that layout is already visible shows a notice dialog instead.
     */
    void onSetNoWifiNotice(){
        layout_swipe_refresh.setVisibility(GONE);
        textView_menu_header.setVisibility(GONE);

        if(layout_disconnected.getVisibility() == GONE){
            layout_disconnected.setVisibility(VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }

    }

    /**
     * Runs one search request. onPreExecute shows a loading state on the main thread,
     * doInBackground posts the form and returns the body or an "Exception: " string, and
     * onPostExecute removes the loading state and merges the rows.
     */
    private class GetCRMSearchResult extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // Refresh case: the full progress bar shows, leftover layouts are hidden, and the list
            // is emptied before new results arrive.
            if(restartMode){

                progressBar_loading.setVisibility(VISIBLE);

                if(layout_no_data.getVisibility() == VISIBLE)
                    layout_no_data.setVisibility(GONE);

                if(layout_disconnected.getVisibility() == VISIBLE)
                    layout_disconnected.setVisibility(GONE);

                if(cfpAdapter != null){
                    if(crm_pro_searched_list.size() > 0){
                        crm_pro_searched_list.clear();
                        cfpAdapter.notifyDataSetChanged();
                    }
                }

            } else {

                // If rows are already shown, a null row is appended as an in-list loading item,
                // and onPostExecute later removes the last entry as that row. With no adapter or
                // no rows, the full-screen progress bar is used instead.
                if(cfpAdapter != null){

                    if(crm_pro_searched_list.size() > 0){

                        crm_pro_searched_list.add(null);
                        handler = new Handler();

                        // The insert notification is posted through the handler, so it runs on a
                        // later main-thread pass instead of inside the current callback.
                        Runnable loading_scroll = () -> cfpAdapter.notifyItemInserted(crm_pro_searched_list.size() - 1);

                        handler.post(loading_scroll);

                    } else {
                        progressBar_loading.setVisibility(VISIBLE);
                    }

                } else {
                    progressBar_loading.setVisibility(VISIBLE);
                }

            }

        }

        @Override
        protected String doInBackground(String... params){

            try {
                MCrypt crypt = new MCrypt();

                // The body is URL-encoded form data. payload holds the hex of MCrypt's encryption
                // of a fixed string, followed by device_id, token and keyword from params[1] to
                // params[3].
                String string_data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(crypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                string_data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                string_data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                string_data += "&" + URLEncoder.encode("keyword", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");

                URL url = new URL(params[0]);
                URLConnection urlConn = url.openConnection();
                // Both timeouts use UniversalVariable.second_15, so a stalled server ends in an
                // exception string once either limit passes.
                urlConn.setConnectTimeout(UniversalVariable.second_15);
                urlConn.setReadTimeout(UniversalVariable.second_15);

                // doOutput must be set before getOutputStream; without it URLConnection throws,
                // and the request ends in the catch below.
                urlConn.setDoOutput(true);
                try (OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream())) {
                    wr.write(string_data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which does not affect JSON parsing.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {
                    String line;

                    while((line = reader.readLine()) != null)
                        sb.append(line);
                }

                // A body that is the literal "null" becomes "", which onPostExecute treats like an
                // empty response.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e){
                e.printStackTrace();
                // Every failure becomes a string starting with "Exception", including network and
                // encoding errors. onPostExecute checks for that prefix.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // Undoes the loading state from onPreExecute. If rows are present, the trailing
            // loading row is removed and its old index, which equals the new size, is passed on.
            // For example, 11 entries with the null last become 10, and index 10 is reported
            // removed. Otherwise the progress bar is hidden.
            if(cfpAdapter != null){

                if(crm_pro_searched_list.size() > 0){
                    crm_pro_searched_list.remove(crm_pro_searched_list.size() - 1);
                    cfpAdapter.notifyItemRemoved(crm_pro_searched_list.size());
                    cfpAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(GONE);
                }

            } else {
                progressBar_loading.setVisibility(GONE);
            }

            searchView_keyword.clearFocus();

            // An empty body stops further paging but leaves the current list and layouts as they
            // are.
            if(result.trim().isEmpty()){

                Toast.makeText(CRMProSearchList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;

            } else {

                // A failed request is shown the same way as having no network, and paging stops.
                if(result.startsWith("Exception")){

                    onSetNoWifiNotice();
                    isPageContinueLoaded = false;

                } else {

                    try {

                        if(layout_swipe_refresh.getVisibility() == GONE)
                            layout_swipe_refresh.setVisibility(VISIBLE);

                        JSONObject job_result = new JSONObject(result);

                        // A status of "1" means success, and the rows then come from "data".
                        if (job_result.getString("status").equals("1")) {
                            JSONArray jar_list = job_result.getJSONArray("data");

                            if(jar_list.length() > 0){
                                isPageContinueLoaded = true;

                                if(layout_no_data.getVisibility() == VISIBLE)
                                    layout_no_data.setVisibility(GONE);

                                // getString throws JSONException for any missing field, so parsing
                                // jumps to the catch block and keeps the rows added so far.
                                for(int i = 0; i < jar_list.length(); i++){
                                    JSONObject jo_list = jar_list.getJSONObject(i);

                                    HashMap<String, String> crm_pro_searched_map = new HashMap<>();
                                    crm_pro_searched_map.put("currency", jo_list.getString("currency"));
                                    crm_pro_searched_map.put("id", jo_list.getString("id"));
                                    crm_pro_searched_map.put("title", jo_list.getString("title"));
                                    crm_pro_searched_map.put("price", jo_list.getString("price"));
                                    crm_pro_searched_map.put("details", jo_list.getString("details"));
                                    crm_pro_searched_map.put("image", jo_list.getString("image"));
                                    crm_pro_searched_map.put("thumbnail", jo_list.getString("thumbnail"));
                                    crm_pro_searched_map.put("category", jo_list.getString("category"));
                                    crm_pro_searched_map.put("subcategory", jo_list.getString("subcategory"));

                                    crm_pro_searched_list.add(crm_pro_searched_map);
                                }

                                // The adapter is built once, on the first rows, and holds the
                                // list, so later pages only need a notification.
                                // onSetProductListAction connects the adapter's scroll and click
                                // callbacks to this activity.
                                if(cfpAdapter != null){ // Update the same list
                                    cfpAdapter.notifyDataSetChanged();
                                } else { // Create new list
                                    cfpAdapter = new CRMFullProductAdapter(CRMProSearchList.this, crm_pro_searched_list);
                                    recyclerView_item_list.setAdapter(cfpAdapter);

                                    onSetProductListAction(cfpAdapter);
                                }

                                item_limit += crm_pro_searched_list.size();

                                if(textView_menu_header.getVisibility() == GONE)
                                    textView_menu_header.setVisibility(VISIBLE);

                                // The total counts every row loaded so far across all pages, not a
                                // figure sent by the server.
                                textView_menu_header.setText("Search Result (Total: " + crm_pro_searched_list.size() + ")");

                            } else {

                                // An empty first page shows the no-data layout. An empty later
                                // page keeps the rows already listed.
                                if(crm_pro_searched_list.size() <= 0){

                                    layout_no_data.setVisibility(VISIBLE);

                                    if(layout_swipe_refresh.getVisibility() == VISIBLE)
                                        layout_swipe_refresh.setVisibility(GONE);

                                    crm_pro_searched_list.clear();

                                    if(cfpAdapter != null)
                                        cfpAdapter.notifyDataSetChanged();

                                    textView_menu_header.setVisibility(GONE);

                                }

                                isPageContinueLoaded = false;
                                // Undoes the increment made for this request, so an empty page 3
                                // leaves loadPage at 2.
                                loadPage--;
                            }

                        } else {
                            // A status other than "1" is read as an error object; a missing "data"
                            // or "token_expired" key throws a JSONException, which shows the
                            // data-exception toast.
                            JSONObject jo_error = job_result.getJSONObject("data");
                            String token_expired = jo_error.getString("token_expired");
                            if(token_expired.equals("1"))
                                arc.onReturnJSONForTokenFailed(CRMProSearchList.this, job_result);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the bad field stay listed, and the user is told the
                        // data could not be loaded.
                        if(cfpAdapter != null)
                            cfpAdapter.notifyDataSetChanged();
                        Toast.makeText(CRMProSearchList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }

    }

    /**
     * Called only where the adapter is created, so the listener is attached once per adapter.
     */
    void onSetProductListAction(CRMFullProductAdapter cfpAdapter){
        cfpAdapter.setCRMProductItemsListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code is handled. Result codes other than the three checked here are
        // ignored.
        if(requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE){

            if(resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                arc.onReturnActivityForTokenFailed(CRMProSearchList.this);
            } else if(resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST){
                arc.onReturnActivityForViewOrderList(CRMProSearchList.this);
            } else if(resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL){
                arc.onReturnBackFromPayPal(CRMProSearchList.this);
            }

        }

    }

    /**
     * This activity registered itself with noticeDialog in onCreate, so cancelling the notice
     * dialog lands here and leaves the screen unchanged.
     */
    @Override
    public void onCancelHandleListener(){
        // Do nothing now.
    }

}
