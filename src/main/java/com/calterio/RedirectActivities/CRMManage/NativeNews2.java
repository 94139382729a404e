/*
 * Shows a paged news list fetched by HTTP POST, either the public feed or, when the arguments
 * carry "crm_news", a CRM feed that also sends a device id and a saved token, and opens
 * NewsFullDetail when a row is tapped. onCreateView reads the arguments, picks the header colors
 * and title, and wires the views; the first onResume then loads page 1 through onRunMainTask. Each
 * CRMNewsListTask posts an encrypted payload, and its onPostExecute parses the JSON into
 * crm_news_list, creating CRMNewsAdapter on the first page with rows and only notifying it
 * afterwards. Later pages start from the adapter's scroll callback, while swipe-refresh and the
 * retry button set isPageRefresh so the next task clears the list first. loadPage, item_limit and
 * isPageContinueLoaded are shared by all these paths to track paging.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.ContactDialog;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMNewsAdapter;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.NewsFullDetail;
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

public class NativeNews2 extends Fragment implements View.OnClickListener, CRMNewsAdapter.OnNewsListItemAction,
        SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    /**
     * Kept from onAttach and used for network checks, dialogs, toasts and string lookups,
     * including in onPostExecute, which can run after the fragment has detached.
     */
    private Context context;
    /**
     * Makes onRunMainTask run on the first onResume only, so returning from the detail screen
     * keeps the loaded list and scroll position.
     */
    private boolean mUserSeen = false;

    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    ImageView imageView_more_menu;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    Button button_retry;

    /**
     * Shared with the adapter, which receives this same list. Each row maps id, date, thumbnail,
     * picture, desc, title, postby and url to strings; a null entry is the loading footer.
     */
    private ArrayList<HashMap<String, String>> crm_news_list;
    private CRMNewsAdapter crmNewsAdapter;

    Bundle bundle;
    ActivityRequestCode arc;
    NoticeDialog noticeDialog;
    private ContactDialog contactDialog;
    Typeface typefaceFA;

    static final String INTENT_CRM_TOKEN = "intent_crm_token";
    private static final String INTENT_NEWS_MODE = "intent_crm_news_mode";
    /**
     * frag_mode comes from INTENT_NEWS_MODE, and a nonzero value selects the tab title. item_limit
     * is the list size after the last page with rows, and the scroll callback compares it with the
     * adapter count.
     */
    private int frag_mode = 0,item_limit = 0;
    /**
     * news_mode "0" selects the public endpoint. Any value read from "crm_news" selects the CRM
     * endpoint, and "1" also selects the olive colors and adds the author extras on click.
     */
    private String tab_news_title = "", token_string = "", page_title = "",news_mode = "0";

    /**
     * Page number appended to the URL. onRunMainTask resets it to 1, each scroll load increments
     * it, and a page that comes back with an empty data array decrements it again.
     */
    private int loadPage = 1;
    /**
     * isPageContinueLoaded becomes false after an empty or failed response and blocks scroll
     * loads. isPageRefresh tells onPreExecute to clear the list and show the full progress bar
     * instead of a footer row.
     */
    private boolean isPageContinueLoaded = true, isPageRefresh = false;
    private int shown_color = 0, shown_line_color = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!mUserSeen){
            mUserSeen = true;
            onRunMainTask();
        }
    }

    /**
     * Restarts from page 1. The public call passes only the URL, while the CRM call also passes
     * the device id and token, which doInBackground detects through params.length > 1. Without a
     * network, only the disconnected layout is shown.
     */
    private void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;
            if(news_mode.equals("0")) {
                new CRMNewsListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id +
                        "/newses/" + loadPage);
            }else{
                new CRMNewsListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id +
                        "/crm/newses/" + loadPage,UniversalVariable.android_device_id,token_string);
            }

        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input has to
     * arrive through getArguments.
     */
    public NativeNews2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.plain_list, container, false);

        bundle = getArguments();

        if (bundle != null) {

            // With INTENT_NEWS_MODE present, the fragment acts as a tab: only frag_mode and the
            // tab title are read, so news_mode stays "0" and the public feed is used.
            if(bundle.containsKey(INTENT_NEWS_MODE)){
                frag_mode = getArguments().getInt(INTENT_NEWS_MODE);
                if(bundle.containsKey(("news_title_intent_2"))){
                    tab_news_title = getArguments().getString("news_title_intent_2");
                }
            }else{
                // news_title_intent_2 holds the page title
                if(bundle.containsKey(("news_title_intent_2"))){
                    page_title = bundle.getString("news_title_intent_2");
                }else if(bundle.containsKey("intent_frag_news_tab_title")){
                    // FragLocate's tab ln_2 passes its title under this key
                    page_title = bundle.getString("intent_frag_news_tab_title");
                }

                if(bundle.containsKey(("crm_news"))){
                    // The CRM token comes from SavedCRMData, not from the arguments, and is sent
                    // with every CRM page request.
                    token_string = new SavedCRMData(context).onFindCRMToken();
                    news_mode = bundle.getString("crm_news");

                }
            }
        }

        layout_content = view.findViewById(R.id.layout_content);
        RelativeLayout header_menu = view.findViewById(R.id.layout_header_menu);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        // The contact dialog needs an activity. It is built only when one is attached, and the
        // more-menu click relies on it.
        if(getActivity() != null) {
            contactDialog = new ContactDialog(getActivity(),context);
        }

        // Cancel events from the notice dialog come back to onCancelHandleListener, which does
        // nothing.
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(this);

        // The CRM feed uses fixed olive colors. The public feed uses MainActivity.theme_color when
        // it is set. shown_color is a color int (the adapter paints it as it is); shown_line_color
        // is a color resource id.
        if(news_mode.equals("1")){
            if(getActivity() != null) {
                Utils.darkStatusBar(getActivity(),R.color.olive_3D4958);
                header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));

                shown_color = ContextCompat.getColor(context, R.color.olive_3D4958);
                shown_line_color =  R.color.indigo_4A5CE3;
            }else{
                Utils.darkStatusBar(getActivity(),R.color.colorPrimary);
                header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color =  R.color.grey_666666;
            }
        }else {
            // theme_color must be a string Color.parseColor accepts, such as "#RRGGBB". A null or
            // blank value falls back to colorPrimary.
            if(MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
                Utils.darkenStatusBar(getActivity(), Color.parseColor(MainActivity.theme_color));
                header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

                shown_color = Color.parseColor(MainActivity.theme_color);
                shown_line_color =  R.color.grey_666666;
            }else{
                Utils.darkStatusBar(getActivity(),R.color.colorPrimary);
                header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

                shown_color = ContextCompat.getColor(context, R.color.colorPrimary);
                shown_line_color =  R.color.grey_666666;
            }
        }

        // The back action text is drawn with the typeface FontManager returns for
        // fontawesome-webfont.ttf.
        typefaceFA = FontManager.getTypeface(context,"fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);

        // frag_mode 0 shows page_title, and any other value shows tab_news_title. Either one falls
        // back to latest_news_title when it is blank.
        if (frag_mode == 0) {
            if(!page_title.trim().isEmpty()) {
                textView_bar_title.setText(page_title);
            }else{
                textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
            }
        }else {

            if(!tab_news_title.trim().isEmpty()) {
                textView_bar_title.setText(tab_news_title);
            }else{
                textView_bar_title.setText(getResources().getString(R.string.latest_news_title));
            }

            if(frag_mode == 0){
                textView_back_action.setVisibility(View.GONE);
            }else{
                textView_back_action.setVisibility(View.VISIBLE);
            }
        }

        // The list starts empty. The adapter is made only when a page first brings rows, so
        // crmNewsAdapter stays null until then and every use checks it.
        crm_news_list = new ArrayList<>();
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView_item_list.setLayoutManager(itemLayoutManager);

        arc = new ActivityRequestCode();

        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Back finishes the whole host activity instead of popping this fragment.
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == imageView_more_menu) {
            contactDialog.onDialogShow();
        } else if (v == button_retry) {
            // isPageRefresh makes the next onPreExecute hide the disconnected and no-data layouts
            // and empty the list before page 1 is fetched.
            if(CheckNetworkStatus.isNetworkAvailable(context)) {
                isPageRefresh = true;
                onRunMainTask();
            }else{
                onNoWifiLayoutVisible();
            }
        }
    }

    /**
     * Builds the detail intent from the clicked row's views. The id, date, big picture and url are
     * read from content descriptions, and the title, description and author from the view text, so
     * the adapter must have set those descriptions.
     */
    @Override
    public void onCRMNewsItemClick(View view, int pos) {

        TextView textView_date_card = view.findViewById(R.id.textView_date_card);
        TextView textView_crm_product_desc = view.findViewById(R.id.textView_crm_product_desc);
        TextView textView_crm_news_post_title = view.findViewById(R.id.textView_crm_news_post_title);
        TextView textView_crm_news_post_author = view.findViewById(R.id.textView_crm_news_post_author);
        ImageView imageView_crm_news_image = view.findViewById(R.id.imageView_crm_news_image);

        Intent i_newsFullDetail = new Intent(context, NewsFullDetail.class);
        i_newsFullDetail.putExtra("intent_news_id", textView_crm_product_desc.getContentDescription().toString());
        i_newsFullDetail.putExtra("intent_news_title", textView_crm_news_post_title.getText().toString());
        i_newsFullDetail.putExtra("intent_news_date", textView_date_card.getContentDescription().toString());
        i_newsFullDetail.putExtra("intent_news_big_pic", imageView_crm_news_image.getContentDescription().toString());
        i_newsFullDetail.putExtra("intent_news_desc", textView_crm_product_desc.getText().toString());
        i_newsFullDetail.putExtra("intent_news_url", textView_crm_news_post_title.getContentDescription().toString());

        // Only the CRM feed in mode "1" sends the author and the news mode to the detail screen.
        if(news_mode.equals("1")) {
            i_newsFullDetail.putExtra("intent_news_authors", textView_crm_news_post_author.getText().toString());
            i_newsFullDetail.putExtra("intent_news_mode", "1");
        }

        startActivity(i_newsFullDetail);
    }

    /**
     * Called by the adapter when scrolling reaches the end. If the adapter holds more rows than
     * item_limit, no page starts and loading_status is cleared. Otherwise, with item_limit 20 and
     * 20 rows, page 3 is requested without refresh (unless paging was stopped), so its rows are
     * appended.
     */
    @Override
    public void onCRMFullNewsScroll() {
        if (item_limit < crmNewsAdapter.getItemCount()) {
            crmNewsAdapter.loading_status = false;
        } else {
            if (isPageContinueLoaded) {
                loadPage++;
                isPageRefresh = false;
                if(news_mode.equals("0")) {
                    new CRMNewsListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id +
                            "/newses/" + loadPage);
                }else{
                    new CRMNewsListTask().execute("https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id +
                            "/crm/newses/" + loadPage,UniversalVariable.android_device_id,token_string);
                }
            }
        }
    }

    /**
     * The spinner stays for 2 seconds through a Handler on the current thread's looper. Then it is
     * hidden and page 1 is reloaded as a refresh.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    /**
     * Registers this fragment for the adapter's click and scroll callbacks. It is called once,
     * right after the adapter is created.
     */
    private void onSetAdapterAction(CRMNewsAdapter crmNewsAdapter) {
        crmNewsAdapter.setOnNewsListItemAction(this);
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * The first call hides the content and shows the disconnected layout. If that layout is
     * already showing, the check_connection message is passed to the notice dialog instead.
     */
    private void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() == View.VISIBLE) {
            layout_content.setVisibility(View.GONE);
        }
        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread. Only the callbacks touch views and the list.
     */
    private class CRMNewsListTask extends AsyncTask<String, Void, String> {
        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refresh path: a full-screen progress bar is shown, the state layouts are hidden, and
            // old rows are dropped so page 1 replaces them.
            if(isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }
                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }
                if (crmNewsAdapter != null && crm_news_list.size() > 0) {
                    crm_news_list.clear();
                    crmNewsAdapter.notifyDataSetChanged();
                }
            }else {
                // Scroll path: with rows present, a footer row is shown; with none yet, the
                // progress bar is shown.
                if(crmNewsAdapter != null){
                    if (crm_news_list.size() > 0) {
                        // A null entry adds a footer row for "loading more". onPostExecute removes
                        // the last entry when it is null, so this footer must be the last item.
                        crm_news_list.add(null);
                        // The notify call is posted to the handler instead of being made at once.
                        // The position passed is the footer's, the last index.
                        new Handler().post(() -> crmNewsAdapter.notifyItemInserted(crm_news_list.size() - 1));
                    } else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                // A fixed string is encrypted by MCrypt and hex-encoded. The result is sent as the
                // form field "payload" on every request.
                MCrypt mCrypt = new MCrypt();
                String from_string = "PAYLOAD_SECRET_PLACEHOLDER";
                String encrypt_token = MCrypt.bytesToHex(mCrypt.encrypt(from_string));

                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(encrypt_token, "UTF-8");

                // CRM calls pass three parameters (URL, device id, token) and public calls pass
                // one, so params[2] is read only when more than one is present.
                if(params.length > 1 ){
                    data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                            + URLEncoder.encode(params[1], "UTF-8");
                    data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                            + URLEncoder.encode(params[2], "UTF-8");
                }

                // setDoOutput turns an HTTP connection into a POST. Connecting and reading each
                // give up after 15 seconds, which lands in the catch below.
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setDoOutput(true);
                // The form body is written and the writer closed before the response stream is
                // opened.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which is enough for a JSON body.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                }
                // A literal "null" body becomes an empty string, which onPostExecute treats as no
                // data.
                return sb.toString().equals("null") ? "" : sb.toString();

            } catch (Exception exception) {
                exception.printStackTrace();
                // Failures are returned as text, not thrown. onPostExecute recognises them by the
                // "Exception" prefix.
                return "Exception: " + exception.getMessage();
            }

        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("news_list", s);
            // After a scroll load, the footer row is removed. After a first load or refresh (empty
            // list), the full progress bar is hidden instead.
            if (crmNewsAdapter != null) {
                if (crm_news_list.size() > 0) {
                    // Removes the footer placeholder added in onPreExecute (a refresh that came
                    // while this page loaded has cleared it, so a real last row is kept), then
                    // clears the adapter flag so more scroll loads can start.
                    if (crm_news_list.get(crm_news_list.size() - 1) == null) {
                        crm_news_list.remove(crm_news_list.size() - 1);
                        crmNewsAdapter.notifyItemRemoved(crm_news_list.size());
                    }
                    crmNewsAdapter.loading_status = false;
                } else {
                    // An empty list here means the progress bar path was taken in onPreExecute.
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // The empty and error results stop further paging until a refresh or retry resets the
            // state through the next task. The fragment may already be detached when the request
            // ends, so its strings are read through the kept context.
            if (s.trim().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if(s.startsWith("Exception")){
                Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                // The disconnected layout with its retry button is the way back after a failed
                // request.
                layout_disconnected.setVisibility(View.VISIBLE);
                isPageContinueLoaded = false;
            } else {
                try {

                    if (layout_content.getVisibility() == View.GONE) {
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    // Expected success shape: status "1" with a data array of news objects. Any
                    // other status carries a data object holding token_expired.
                    JSONObject jsonObject = new JSONObject(s);
                    String result_status = jsonObject.getString("status");

                    if (result_status.equals("1")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray.length() > 0) {
                            // Paging is enabled again after any page that brings rows.
                            isPageContinueLoaded = true;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);
                                HashMap<String, String> temp = new HashMap<>();

                                // These six keys are required. A missing one throws JSONException,
                                // which ends the loop, keeps rows already added and shows the
                                // data_exception toast.
                                temp.put("id", object.getString("id"));
                                temp.put("date", object.getString("date"));
                                temp.put("thumbnail", object.getString("thumbnail"));
                                temp.put("picture", object.getString("picture"));

                                // The flag overload of Html.fromHtml exists from API 24, the first
                                // level above M. Both branches turn the HTML into plain text.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    temp.put("desc", Html.fromHtml(object.getString("desc"), Html.FROM_HTML_MODE_LEGACY).toString());
                                    temp.put("title", Html.fromHtml(object.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                }else{
                                    temp.put("desc", Html.fromHtml(object.getString("desc")).toString());
                                    temp.put("title", Html.fromHtml(object.getString("title")).toString());
                                }

                                // postby and url are optional and default to empty strings, so the
                                // adapter and click handler always find both keys.
                                if (object.has("postby")) {
                                    temp.put("postby", object.getString("postby"));
                                } else {
                                    temp.put("postby", "");
                                }

                                if (object.has("url")) {
                                    temp.put("url", object.getString("url"));
                                } else {
                                    temp.put("url", "");
                                }

                                crm_news_list.add(temp);
                            }

                            // Later pages only notify. The first page creates the adapter, gives
                            // it the date colors and registers this fragment as its listener.
                            if (crmNewsAdapter != null) {
                                crmNewsAdapter.notifyDataSetChanged();
                            } else {
                                crmNewsAdapter = new CRMNewsAdapter(context, crm_news_list);
                                recyclerView_item_list.setAdapter(crmNewsAdapter);
                                crmNewsAdapter.onSetColorForDate(shown_color,shown_line_color);
                                onSetAdapterAction(crmNewsAdapter);
                            }

                            // The full list size: after two pages of 10 rows item_limit is 20.
                            item_limit = crm_news_list.size();
                        }else{
                            // An empty data array on the first load shows the no-data layout and
                            // hides the refresh layout. Later pages keep their rows. loadPage
                            // drops back, so reaching the end at page 3 returns it to 2 and the
                            // next scroll asks for page 3 again.
                            if(crm_news_list.size() == 0){
                                layout_no_data.setVisibility(View.VISIBLE);
                                if(layout_refresh.getVisibility() == View.VISIBLE){
                                    layout_refresh.setVisibility(View.GONE);
                                }
                            }
                            loadPage--;
                        }
                    }else{
                        // When token_expired is "1", the host is cast to IntentFragActivity and
                        // its onSetIntentResult is called, so this fragment must be hosted there.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if(dataObj.getString("token_expired").equals("1")){
                            if(getActivity() != null) {
                                ((IntentFragActivity) getActivity()).onSetIntentResult();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The content layout was already made visible before parsing, so a parse error
                    // leaves it showing along with the toast.
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
