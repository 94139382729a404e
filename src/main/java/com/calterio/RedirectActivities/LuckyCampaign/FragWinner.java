/*
 * Shows one campaign's paged list, either winners or prizes, inside a fragment, and fetches each
 * page by POSTing a form to a per-campaign URL that ends in the page number. The first page loads
 * only once the view exists and the fragment has been shown to the user. Later pages are requested
 * through the adapters' load-more callback, and pull-to-refresh or the retry button start again
 * from page 1. Two AsyncTasks share the fragment's paging fields, item lists and image list. Each
 * task shows a loader in onPreExecute and drops a trailing row before parsing the JSON in
 * onPostExecute.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.MCrypt;
import com.calterio.R;
import com.calterio.RedirectActivities.LuckyCampaign.LCAdapter.PrizeListAdapter;
import com.calterio.RedirectActivities.LuckyCampaign.LCAdapter.WinnerListAdapter;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for item clicks and load-more calls from both adapters, so each callback branches on
 * list_mode. onClick reacts only to button_retry, and onRefresh handles the pull gesture.
 */
public class FragWinner extends Fragment implements WinnerListAdapter.onSessionClick, View.OnClickListener, WinnerListAdapter.OnLoadMoreListener, PrizeListAdapter.onSessionClick,PrizeListAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Argument key; any non-null value under it selects the prize list, and a missing or null
     * value selects the winner list.
     */
    public static final String INTENT_LIST_MODE = "list_mode";
    /**
     * Argument key for the campaign id, which is placed in the path of every request URL.
     */
    public static final String INTENT_WINNER_LIST_CAM_ID = "cam_id";
    /**
     * Both flags must be true before the first load runs; onDestroyView clears both so a recreated
     * view waits for both again.
     */
    private boolean mUserSeen = false, mViewCreated = false;
    RelativeLayout layout_header_menu,layout_no_data, layout_disconnected;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    TextView textView_font_sign, textView_data_plain;
    Context context;
    Typeface typefaceIco;
    LinearLayoutManager llManager;
    WinnerListAdapter wlAdapter;
    PrizeListAdapter plAdapter;
    DividerItemDecoration diDecoration;
    /**
     * Each row is a map of string fields; a null entry marks the loading footer row that a page
     * request adds before it starts.
     */
    ArrayList<HashMap<String, String>> winnerList;
    ArrayList<HashMap<String, String>> prizeList;
    /**
     * Filled in the same order as the item rows, one Image per parsed item, so a row position in
     * onItemClick selects that row's image.
     */
    List<Image> campaign_image_list;
    /**
     * list_mode stays null unless the argument was given, and null means winner mode everywhere in
     * this class.
     */
    String cam_id, list_mode;
    ProgressBar progressBar_loading;
    Button button_retry;
    /**
     * Reassigned by each onPreExecute so adapter notifications can be posted and run after that
     * callback returns.
     */
    Handler handler;

    /**
     * Page number of the last requested page. ScrollMore increments it before a request and an
     * empty page decrements it, so the same number is asked for again on the next scroll; e.g.
     * page 3 comes back empty, so loadPage goes 3 then 2, and the next scroll requests 3 again.
     */
    int loadPage = 1;
    /**
     * Set false after an empty body or a failed request so ScrollMore stops requesting; a
     * non-empty page or onRestartAction sets it true again.
     */
    public boolean isPageContinueLoaded = true;
    /**
     * True when the next request starts over from page 1, telling onPreExecute to clear rows
     * instead of adding a footer row.
     */
    public boolean restartMode = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for inflation, resources, toasts and adapter construction in the methods below and
        // in both tasks.
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible counts; later visibility changes do not
        // reload until onDestroyView resets mUserSeen.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If the user has already seen the fragment, the first load starts here; otherwise
        // setUserVisibleHint starts it later.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Called when fragment creates its layout and becomes visible.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    void onLoadMainContent(){
        // When offline no request is made and the disconnected panel is shown instead.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            // The first request always asks for page 1 and does not read loadPage, so loadPage
            // must already be 1 here.
            if(list_mode == null){
                new ShowAllWinnerTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/winners/1");
            }else{
                new PrizeListTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/prizes/1");
            }
        }else{
            onRunDisconnectView();
        }
    }

    /**
     * Resets paging to page 1 and clears the images so positions start at 0 again. The item rows
     * themselves are cleared by the task's onPreExecute, which reads restartMode.
     */
    public void onRestartAction(){
        restartMode = true;
        loadPage = 1;
        isPageContinueLoaded = true;
        // campaign_image_list is created in onCreateView, so this must run only after the view has
        // been created.
        if(campaign_image_list.size() > 0){
            campaign_image_list.clear();
        }
        onLoadMainContent();
    }

    /**
     * Hides the list and shows the retry panel; button_retry later reverses both visibilities.
     */
    void onRunDisconnectView(){
        Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        if(layout_refresh.getVisibility() == View.VISIBLE){
            layout_refresh.setVisibility(View.GONE);
        }
        if(layout_disconnected.getVisibility() == View.GONE){
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);
        // Without arguments both cam_id and list_mode stay null, which selects winner mode.
        if(getArguments() != null){
            cam_id = getArguments().getString(INTENT_WINNER_LIST_CAM_ID);
            list_mode = getArguments().getString(INTENT_LIST_MODE);
        }
        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        textView_data_plain = view.findViewById(R.id.textView_data_plain);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        button_retry = view.findViewById(R.id.button_retry);

        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        //refresh
        layout_refresh.setColorSchemeColors(Color.RED,Color.RED,Color.RED,Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // The header is hidden and the no-data panel is prepared with an icon glyph from the icon
        // font plus the no-data text.
        layout_header_menu.setVisibility(View.GONE);
        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);

        //line separator
        diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // SRC_IN keeps the drawable's shape and replaces its color with the grey tint; if the
        // drawable is not found, no divider is added.
        Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.line_divider);
        if(dividerDrawable != null){
            dividerDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_f3f4f4),
                    PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(dividerDrawable);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        winnerList = new ArrayList<HashMap<String, String>>();
        prizeList = new ArrayList<HashMap<String, String>>();
        campaign_image_list = new ArrayList<>();
        // A new view gets new lists, so the first page makes new adapters for them and its list.
        wlAdapter = null;
        plAdapter = null;

        button_retry.setOnClickListener(this);

        // The listener only logs the paging state; the next page is requested through the
        // adapter's ScrollMore callback.
        recyclerView_item_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i("more", String.valueOf(loadPage) + " is page continue : " + String.valueOf(isPageContinueLoaded) );
            }
        });


        return view;
    }

    /**
     * Called once, right after the prize adapter is created, so clicks and load-more calls reach
     * this fragment.
     */
    private void onSetPrizeUpdateInfo(PrizeListAdapter pAdapter) {
        pAdapter.onSetItemClickListener(this);
        pAdapter.setOnLoadMoreListener(this);
    }

    /**
     * Called once, right after the winner adapter is created, with the same wiring as for the
     * prize adapter.
     */
    private void onSetItemClickAction(WinnerListAdapter sAdapter) {
        sAdapter.onSetItemClickListener(this);
        sAdapter.setOnLoadMoreListener(this);
    }


    @Override
    public void onItemClick(View v, int pos) {
        // pos is the clicked row's position; the dialog opens at that index in
        // campaign_image_list, which holds the images in the same order as the rows.
        ImageDialogViewHelper imageHelper = new ImageDialogViewHelper(context,campaign_image_list, pos);
        imageHelper.show();
    }

    @Override
    public void onClick(View view) {
        if(view == button_retry){
            // The retry restores the list and restarts from page 1 only when online; otherwise it
            // shows a toast and keeps the panel.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_refresh.setVisibility(View.VISIBLE);
                layout_disconnected.setVisibility(View.GONE);
                onRestartAction();
            }else{
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void ScrollMore() {
        if(list_mode == null) {
            // A page is requested once the last visible position reaches the second-to-last item;
            // e.g. first visible 10 with 8 children and 19 items gives 18 >= 18, so the next page
            // loads.
            if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() >= wlAdapter.getItemCount() - 1) {
                if (isPageContinueLoaded) {
                    // Incremented before the request; the task's onPostExecute decrements it again
                    // if the page comes back empty.
                    loadPage += 1;
                    // Makes onPreExecute add a footer row below existing rows instead of clearing
                    // them.
                    restartMode = false;
                    new ShowAllWinnerTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/winners/" + loadPage);

                } else {
                    // Resetting loading_status lets the adapter call ScrollMore again on later
                    // scrolls; here there are no more pages.
                    wlAdapter.loading_status = false;
                }
            } else {
                // Not near the end yet, so the adapter's loading flag is released and no request
                // is made.
                wlAdapter.loading_status = false;
            }
        }else{
            // Same end-of-list test as winner mode, measured against the prize adapter.
            if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() >= plAdapter.getItemCount() - 1) {
                if (isPageContinueLoaded) {
                    loadPage += 1;
                    restartMode = false;
                    new PrizeListTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + cam_id + "/prizes/" + loadPage);

                } else {
                    plAdapter.loading_status = false;
                }
            } else {
                plAdapter.loading_status = false;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner shows for 2000 ms, then is hidden and the restart begins; the
        // request then shows progressBar_loading itself.
        layout_refresh.setRefreshing(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_refresh.setRefreshing(false);
                onRestartAction();
            }
        }, 2000);
    }


    /**
     * Fetches one prize page from the URL in url[0] and appends the parsed rows to prizeList.
     */
    private class PrizeListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no adapter yet, this is the first page of the view, so only the centered
            // progress bar is shown.
            if (plAdapter != null) {
                if (prizeList.size() > 0) {
                    // A restart with rows already shown clears them and posts a full refresh to
                    // the adapter.
                    if(restartMode){
                        prizeList.clear();
                        handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                plAdapter.notifyDataSetChanged();
                            }
                        };
                        handler.post(r);
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }else {
                        // A later page adds a null footer row and posts the insert notification so
                        // it runs after this callback returns.
                        prizeList.add(null);
                        handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                plAdapter.notifyItemInserted(prizeList.size() - 1);
                            }
                        };
                        handler.post(r);
                    }
                }else{
                    // An adapter with no rows has no footer position to use, so the centered
                    // progress bar is shown instead.
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }else{
                progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                MCrypt mcrypt = new MCrypt();
                // Form body with two fields: payload, the hex form of MCrypt's encryption of a
                // fixed string, and the device id, both URL-encoded as UTF-8.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URL getData = new URL(url[0]);

                URLConnection conn = getData.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                // Enabling output makes the connection send the written body as a POST.
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Response lines are joined with no separator, which suits a single JSON document.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                // A body of exactly "null" becomes empty, which onPostExecute treats as no more
                // pages.
                if(sb.toString().equals("null")){
                    return "";
                }else{
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text starting with "Exception", and onPostExecute
                // checks for that prefix instead of catching.
                return "Exception: " + e.getMessage();
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("prize_list", result);
            progressBar_loading.setVisibility(View.GONE);
            // With an adapter and rows, the last row is taken to be the footer, so it is removed
            // and the adapter's loading flag is released.
            if (plAdapter != null) {
                if (prizeList.size() > 0) {
                    prizeList.remove(prizeList.size() - 1);
                    plAdapter.notifyItemRemoved(prizeList.size());
                    plAdapter.loading_status = false;
                }else{
                    progressBar_loading.setVisibility(View.GONE);
                }
            }else{
                progressBar_loading.setVisibility(View.GONE);
            }
            // An empty body stops paging without a message; a failure shows the disconnected panel
            // and also stops paging.
            if (result.trim().isEmpty()) {
                isPageContinueLoaded = false;
            }else if(result.startsWith("Exception")) {
                onRunDisconnectView();
                isPageContinueLoaded = false;
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "1" means success; a string in "data" means no items, and otherwise
                    // "data" must be an array.
                    if (jsonObject.getString("status").equals("1")) {
                        if (jsonObject.get("data") instanceof String) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                // A non-empty page allows further load-more requests.
                                isPageContinueLoaded = true;
                                if (layout_no_data.getVisibility() == View.VISIBLE) {
                                    layout_no_data.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> userMap = new HashMap<String, String>();
                                    JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                    userMap.put("id", jsonChildNode.getString("id"));

                                    // On API 24 and above the legacy mode flag is passed; older
                                    // versions use the one-argument call. Either way markup is
                                    // turned into plain text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        userMap.put("name", Html.fromHtml(jsonChildNode.getString("name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                    } else {
                                        userMap.put("name", Html.fromHtml(jsonChildNode.getString("name")).toString());
                                    }

                                    userMap.put("total_prize", jsonChildNode.getString("total_prize"));
                                    userMap.put("remaining", jsonChildNode.getString("remaining"));
                                    userMap.put("prize_image", jsonChildNode.getString("prize_image"));
                                    prizeList.add(userMap);

                                    // The image title is parsed with the one-argument call on
                                    // every version, and each image is appended right after its
                                    // row so positions stay aligned.
                                    Image campaign_image = new Image(Html.fromHtml(jsonChildNode.getString("name")).toString(), jsonChildNode.getString("prize_image"));
                                    campaign_image_list.add(campaign_image);
                                }

                                // The adapter is created on the first non-empty page of a view
                                // only. Later pages reuse it and just notify it of the change.
                                if(plAdapter != null){
                                    plAdapter.notifyDataSetChanged();
                                }else{
                                    plAdapter = new PrizeListAdapter(context, prizeList);
                                    recyclerView_item_list.setAdapter(plAdapter);
                                    onSetPrizeUpdateInfo(plAdapter);
                                }
                            }else{
                                // An empty page shows the no-data panel only when nothing was
                                // loaded before, then rolls loadPage back by one.
                                if(prizeList.size() <= 0){
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                                loadPage -= 1;
                            }
                        }

                    } else {
                        // Any status other than "1" shows the no-data panel and an error toast.
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Fetches one winner page from the URL in url[0] and appends the parsed rows to winnerList.
     */
    private class ShowAllWinnerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A restart shows the progress bar, hides both status panels and clears existing rows
            // directly, not through a posted runnable.
            if(restartMode){
                progressBar_loading.setVisibility(View.VISIBLE);

                if(layout_disconnected.getVisibility() == View.VISIBLE){
                    layout_disconnected.setVisibility(View.GONE);
                }
                if(layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                if(wlAdapter != null) {
                    if (winnerList.size() > 0) {
                        winnerList.clear();
                        wlAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                if (wlAdapter != null) {
                    if (winnerList.size() > 0) {
                        // A later page adds a null footer row and posts its insert notification,
                        // as in the prize task.
                        winnerList.add(null);
                        handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                wlAdapter.notifyItemInserted(winnerList.size() - 1);
                            }
                        };
                        handler.post(r);
                    }else{
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... url) {
            try {

                MCrypt mcrypt = new MCrypt();
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET")), "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URL getData = new URL(url[0]);
                URLConnection conn = getData.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                if(sb.toString().equals("null")){
                    return "";
                }else{
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same trailing-row removal as the prize task, before the result is examined.
            if (wlAdapter != null) {
                if (winnerList.size() > 0) {
                    winnerList.remove(winnerList.size() - 1);
                    wlAdapter.notifyItemRemoved(winnerList.size());
                    wlAdapter.loading_status = false;
                }else{
                    progressBar_loading.setVisibility(View.GONE);
                }
            }else{
                progressBar_loading.setVisibility(View.GONE);
            }
            if (result.trim().isEmpty()) {
                // Unlike the prize task, an empty body also shows a data-empty toast.
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            }else if(result.startsWith("Exception")){
                onRunDisconnectView();
                isPageContinueLoaded = false;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        if (jsonObject.get("data") instanceof String) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        }else{
                            // Shows the list again in case onRunDisconnectView hid it during an
                            // earlier failure.
                            if(layout_refresh.getVisibility() == View.GONE){
                                layout_refresh.setVisibility(View.VISIBLE);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // A non-empty page allows further load-more requests, and each item
                            // becomes a row plus a matching image.
                            if(jsonArray.length() > 0) {
                                isPageContinueLoaded = true;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> winnerMap = new HashMap<String, String>();
                                    JSONObject childNode = jsonArray.getJSONObject(i);
                                    winnerMap.put("id", childNode.getString("id"));

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        winnerMap.put("winner_name", Html.fromHtml(childNode.getString("winner_name"), Html.FROM_HTML_MODE_LEGACY).toString());
                                        winnerMap.put("prize_title", Html.fromHtml(childNode.getString("prize_title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                    } else {
                                        winnerMap.put("winner_name", Html.fromHtml(childNode.getString("winner_name")).toString());
                                        winnerMap.put("prize_title", Html.fromHtml(childNode.getString("prize_title")).toString());
                                    }
                                    // The image URL and date are copied as received, without HTML
                                    // parsing.
                                    winnerMap.put("prize_image", childNode.getString("prize_image"));
                                    winnerMap.put("date", childNode.getString("date"));
                                    winnerList.add(winnerMap);

                                    // The image title comes from the prize title, parsed with the
                                    // one-argument call on every version.
                                    Image campaign_image = new Image(Html.fromHtml(childNode.getString("prize_title")).toString(), childNode.getString("prize_image"));
                                    campaign_image_list.add(campaign_image);
                                }
                                // The adapter is created on the first non-empty page of a view
                                // only. Later pages reuse it and just notify it of the change.
                                if(wlAdapter != null){
                                    wlAdapter.notifyDataSetChanged();
                                }else {
                                    wlAdapter = new WinnerListAdapter(context, winnerList);
                                    recyclerView_item_list.setAdapter(wlAdapter);
                                    onSetItemClickAction(wlAdapter);
                                }
                            }else{
                                // An empty page shows the no-data panel only when no winners were
                                // loaded before, then rolls loadPage back so the same page is
                                // asked for next time.
                                if(winnerList.size() <= 0){
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }
                                loadPage -= 1;
                            }
                        }
                    } else {
                        // Any status other than "1" shows the no-data panel and an error toast.
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Bad JSON or a missing key shows only a toast; rows parsed before the failing
                    // one stay in the list but the adapter is not notified.
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
