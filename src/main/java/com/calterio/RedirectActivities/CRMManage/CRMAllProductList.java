/*
 * Shows a two-column, paged grid of CRM products loaded from the merchant API. The products come
 * either for one based_id passed in the launching intent or for all products, in an optional sort
 * order picked from a bottom-sheet dialog. onRunMainTask resets paging and starts
 * CRMAllProductTask, which posts the encrypted payload, device id, token and optional sort code as
 * form data. Its onPostExecute parses the JSON reply into HashMaps appended to crm_all_pro_list,
 * then creates or notifies CRMFullProductAdapter. Later pages are requested from
 * onCRMFullProductScroll, which the adapter calls back; both paths read and write the shared
 * paging state in loadPage, item_limit, isPageContinueLoaded and isPageRefresh. Results from the
 * search and details screens are routed through ActivityRequestCode.
 */
package com.calterio.RedirectActivities.CRMManage;

import static com.calterio.PublicClassCall.ActivityRequestCode.CRM_RETURN_TOKEN_FAILED;
import static com.calterio.PublicClassCall.ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST;
import static com.calterio.PublicClassCall.ActivityRequestCode.REQUEST_CRM_NEXT_PAGE;
import static com.calterio.PublicClassCall.ActivityRequestCode.RETURN_FROM_PAYPAL;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.NoticeDialog;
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

/**
 * This one instance receives every event on the screen: clicks on its own views and on the
 * sort-sheet rows, the adapter's scroll and item-click callbacks, pull-to-refresh and
 * NoticeDialog's cancel callback.
 */
public class CRMAllProductList extends AppCompatActivity
        implements View.OnClickListener,
        CRMFullProductAdapter.CRMProductItemsListener,
        SwipeRefreshLayout.OnRefreshListener,
        NoticeDialog.onSetCancelAction {

    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    LinearLayout layout_footer_menu;
    SwipeRefreshLayout layout_refresh;
    TextView textView_bar_title, textView_back_action, textView_login,
            textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Button button_retry, btn_crm_back, btn_crm_back_to_dashboard, btn_crm_search, button_cancel;
    //RecyclerView variable
    RecyclerView recyclerView_item_list;
    GridLayoutManager glManager;
    CRMFullProductAdapter cfpAdapter;
    /**
     * Backing list shared with cfpAdapter, where each entry holds the string fields of one
     * product. While a further page loads, a null entry is appended as a loading row. The list is
     * changed in place and never replaced, so the adapter keeps seeing the same object.
     */
    ArrayList<HashMap<String, String>> crm_all_pro_list;
    //CRM Token & ID variable
    public static final String INTENT_CRM_TOKEN = "intent_crm_token";
    /**
     * Sent as the token form field on every request; replaced from the launching extras when a
     * Bundle is present.
     */
    String token_string = "";
    public static final String INTENT_CRM_BASED_ID = "intent_crm_based_album_id";
    /**
     * When non-empty, requests go to the per-id product endpoint instead of the all-products
     * endpoint.
     */
    String based_id = "";
    public static final String INTENT_CRM_BASED_TITLE = "intent_crm_based_album_title";
    /**
     * Optional title; when blank the bar shows the all_products_title string instead.
     */
    String page_title = "";
    //font type
    Typeface typefaceFA, typefaceIF;
    Bundle bundle;
    /**
     * One-based page number appended to the request URL. onRunMainTask resets it to 1, each scroll
     * load increments it, and it is stepped back by one when a page comes back empty.
     */
    int loadPage = 1;
    /**
     * Gates further page loads in onCRMFullProductScroll. It is cleared on empty or failed replies
     * and set again whenever a page returns products.
     */
    boolean isPageContinueLoaded = true;
    /**
     * Selects the loading UI in onPreExecute. True clears the list and shows the central progress
     * bar; false appends a loading row to the grid.
     */
    boolean isPageRefresh = false;
    Handler handler;
    /**
     * Compared with the adapter's item count to decide whether another page may be requested.
     * onRunMainTask resets it to 0, and it grows by the list size after each non-empty page.
     */
    int item_limit = 0;
    ProgressBar progressBar_loading;
    BottomSheetDialog dialog;
    View bottomSheetView;
    TextView textView_sort_the_latest, textView_sort_A_to_Z, textView_sort_Z_to_A, textView_sort_price_lth, textView_sort_price_htl;
    BottomSheetBehavior bsBehavior;
    /**
     * Current sort code, reused by retries, pull refresh and scroll loads. Empty means the default
     * order; "1" to "4" are the name and price orders shown in the title suffix.
     */
    String sort_mode = "";
    ActivityRequestCode arc;
    NoticeDialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list_w_sorting);
        //get data from past page
        bundle = getIntent().getExtras();
        // Extras are optional; without them the id and title stay empty and the all-products
        // endpoint is used.
        if (bundle != null) {
            // The token is read whenever extras exist, while the id and title are read only when
            // their keys are present.
            token_string = bundle.getString(INTENT_CRM_TOKEN);
            if (bundle.containsKey(INTENT_CRM_BASED_ID))
                based_id = bundle.getString(INTENT_CRM_BASED_ID);
            if (bundle.containsKey(INTENT_CRM_BASED_TITLE))
                page_title = bundle.getString(INTENT_CRM_BASED_TITLE);
        }
        //set variable
        layout_content = findViewById(R.id.layout_content);
        layout_header_menu = findViewById(R.id.layout_header_menu);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        textView_data_plain = findViewById(R.id.textView_data_plain);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        textView_login = findViewById(R.id.textView_login);
        layout_refresh = findViewById(R.id.layout_refresh);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        layout_footer_menu = findViewById(R.id.layout_footer_menu);
        btn_crm_back = findViewById(R.id.btn_crm_back);
        btn_crm_back_to_dashboard = findViewById(R.id.btn_crm_back_to_dashboard);
        btn_crm_search = findViewById(R.id.btn_crm_search);
        button_retry = findViewById(R.id.button_retry);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        //status bar color
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        //layout color
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        // Registers this activity so a pull gesture reaches onRefresh.
        layout_refresh.setOnRefreshListener(this);
        //typeface
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(this, "latest-icofont.ttf");
        //visibility control
        imageView_more_menu.setVisibility(View.GONE);
        textView_login.setVisibility(View.VISIBLE);
        textView_login.setText(getResources().getString(R.string.fa_filter_ico));
        textView_login.setTypeface(typefaceIF);
        textView_back_action.setTypeface(typefaceFA);
        //activity handler
        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);
        //set button drawable
        SpannableString backbtn = new SpannableString(getResources().getString(R.string.fa_left_back)
                + "  " + "Back");
        backbtn.setSpan(new CustomTypefaceSpan("", typefaceFA), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backbtn.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backbtn.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back.setText(backbtn);
        SpannableString backtohome = new SpannableString(getResources().getString(R.string.fa_home_ico)
                + "  " + "Dashboard");
        backtohome.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backtohome.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backtohome.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back_to_dashboard.setText(backtohome);
        SpannableString oppsearch = new SpannableString(getResources().getString(R.string.fa_search_new_ico) + "  " + "Search");
        oppsearch.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oppsearch.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.indigo_4A5CE3)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oppsearch.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_search.setText(oppsearch);
        //bottom sheet dialog show
        dialog = new BottomSheetDialog(this);
        bottomSheetView = getLayoutInflater().inflate(R.layout.item_sorting_bottom_dialog, null);
        dialog.setContentView(bottomSheetView);
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        // A peek height equal to the screen height makes the sheet open at full height rather than
        // partly.
        bsBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);
        textView_sort_the_latest = dialog.findViewById(R.id.textView_sort_the_latest);
        textView_sort_A_to_Z = dialog.findViewById(R.id.textView_sort_A_to_Z);
        textView_sort_Z_to_A = dialog.findViewById(R.id.textView_sort_Z_to_A);
        textView_sort_price_lth = dialog.findViewById(R.id.textView_sort_price_lth);
        textView_sort_price_htl = dialog.findViewById(R.id.textView_sort_price_htl);
        button_cancel = dialog.findViewById(R.id.button_cancel);
        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet away only hides it through the behaviour; dismissing here
                // closes the dialog itself as well.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        bsBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        //set title bar
        if (!page_title.trim().isEmpty())
            textView_bar_title.setText(page_title);
        else
            textView_bar_title.setText(getResources().getString(R.string.all_products_title));
        // Created before the first task runs, so onPreExecute and onPostExecute can read its size
        // even before any adapter exists.
        crm_all_pro_list = new ArrayList<>();
        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIF);
        textView_data_plain.setText("No products");
        // Two columns with vertical scrolling; onCRMFullProductScroll later installs a span lookup
        // on this same manager.
        glManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(glManager);
        //set action click
        textView_back_action.setOnClickListener(this);
        textView_login.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        btn_crm_back.setOnClickListener(this);
        btn_crm_back_to_dashboard.setOnClickListener(this);
        btn_crm_search.setOnClickListener(this);
        textView_sort_the_latest.setOnClickListener(this);
        textView_sort_A_to_Z.setOnClickListener(this);
        textView_sort_Z_to_A.setOnClickListener(this);
        textView_sort_price_lth.setOnClickListener(this);
        textView_sort_price_htl.setOnClickListener(this);
        button_cancel.setOnClickListener(this);
        //run main task
        onRunMainTask("");
    }

    //run main task
    void onRunMainTask(String sort_mode) {
        // A request starts only when a network is available. Otherwise the disconnected layout and
        // a notice dialog are shown, and the current list is left as it is.
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            // A new query always starts from page 1, with item_limit at zero and paging enabled,
            // so an earlier end-of-data state cannot block loading for the new sort.
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            // There are four request shapes: the per-id path or the all-products path, each with
            // or without a fourth sort argument. doInBackground adds the sort field only when that
            // fourth argument exists. For example, based_id "7" with sort "2" requests page 1 of
            // the per-id path with sort=2.
            if (!based_id.trim().isEmpty()) {
                if (sort_mode.trim().isEmpty()) {
                    new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/" + based_id + "/product/" + loadPage,
                            UniversalVariable.android_device_id,
                            token_string);
                } else {
                    new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/crm/" + based_id + "/product/" + loadPage,
                            UniversalVariable.android_device_id,
                            token_string, sort_mode);
                }
            } else {
                if (sort_mode.trim().isEmpty()) {
                    new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/crm/getAllProducts/" + loadPage,
                            UniversalVariable.android_device_id,
                            token_string);
                } else {
                    new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                    + UniversalVariable.company_id + "/crm/getAllProducts/" + loadPage,
                            UniversalVariable.android_device_id,
                            token_string, sort_mode);
                }
            }
        } else
            onNoWifiLayoutVisible();
        // Runs whether or not a request was started. It closes the sort sheet and sets the title
        // suffix from the parameter rather than the field, so "3" gives "(Price Lowest to
        // Highest)" and an empty or unknown code gives no suffix.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            if (!sort_mode.trim().isEmpty()) {
                switch (sort_mode) {
                    case "1":
                        onSetTitleSortMode("(Name A to Z)");
                        break;
                    case "2":
                        onSetTitleSortMode("(Name Z to A)");
                        break;
                    case "3":
                        onSetTitleSortMode("(Price Lowest to Highest)");
                        break;
                    case "4":
                        onSetTitleSortMode("(Price Highest to Lowest)");
                        break;
                    default:
                        onSetTitleSortMode("");
                        break;
                }
            } else
                onSetTitleSortMode("");
        }
    }

    /**
     * Appends the suffix after a space to page_title, or to the default title when page_title is
     * blank; an empty suffix leaves only the trailing space.
     */
    void onSetTitleSortMode(String title) {
        if (page_title.trim().isEmpty())
            textView_bar_title.setText(getResources().getString(R.string.all_products_title) + " " + title);
        else
            textView_bar_title.setText(page_title + " " + title);
    }



    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, sort-sheet rows included; a
        // view not held in any field gets no action.
        if (v == textView_back_action || v == btn_crm_back)
            finish();
        else if (v == textView_login) {
            dialog.show();
        } else if (v == button_retry) {
            // Retry sets isPageRefresh before running, so onPreExecute clears the grid and shows
            // the spinner instead of appending a loading row.
            if (CheckNetworkStatus.isNetworkAvailable(this)) {
                isPageRefresh = true;
                onRunMainTask(sort_mode);
            } else
                onNoWifiLayoutVisible();
        } else if (v == btn_crm_back_to_dashboard)
            arc.onReturnActivityForCancelledOnly(this);
        else if (v == btn_crm_search)
            startActivityForResult(new Intent(this, CRMProSearchList.class), REQUEST_CRM_NEXT_PAGE);
        else if (v == textView_sort_the_latest) {
            // Each sort row first stores its code in the field, so later scroll pages, retries and
            // pull refreshes keep the same order, and then reruns the query from page 1 with that
            // code.
            isPageRefresh = true;
            sort_mode = "";
            onRunMainTask("");
        } else if (v == textView_sort_A_to_Z) {
            isPageRefresh = true;
            sort_mode = "1";
            onRunMainTask("1");
        } else if (v == textView_sort_Z_to_A) {
            isPageRefresh = true;
            sort_mode = "2";
            onRunMainTask("2");
        } else if (v == textView_sort_price_lth) {
            isPageRefresh = true;
            sort_mode = "3";
            onRunMainTask("3");
        } else if (v == textView_sort_price_htl) {
            isPageRefresh = true;
            sort_mode = "4";
            onRunMainTask("4");
        } else if (v == button_cancel)
            dialog.dismiss();
    }

    /**
     * Runs one page request with params URL, device id, token and an optional sort code. The
     * result is the raw reply body, an empty string for a literal null reply, or text starting
     * with "Exception" on any failure. onPostExecute branches on these three forms.
     */
    private class CRMAllProductTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refresh mode hides the error and empty layouts and shows the central spinner. It
            // then empties the shared list with a full notify before any new rows arrive.
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);
                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);
                //RecyclerView populate
                if (cfpAdapter != null && crm_all_pro_list.size() > 0) {
                    crm_all_pro_list.clear();
                    cfpAdapter.notifyDataSetChanged();
                }
            } else {
                // In paging mode with rows already shown, a null placeholder row is appended and
                // its insert notification is posted to this thread's Handler. With no rows or no
                // adapter yet, the central spinner is shown instead.
                if (cfpAdapter != null) {
                    if (crm_all_pro_list.size() > 0) {
                        //add loading progress view
                        crm_all_pro_list.add(null);
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                cfpAdapter.notifyItemInserted(crm_all_pro_list.size() - 1);
                            }
                        };
                        handler.post(r);
                    } else
                        progressBar_loading.setVisibility(View.VISIBLE);
                } else
                    progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                String result;
                String inputLine;
                //encrypt value
                String keyStr = "PAYLOAD_SECRET_PLACEHOLDER";
                MCrypt mCrypt = new MCrypt();
                //data encryption on parameter value
                String encrypted = MCrypt.bytesToHex(mCrypt.encrypt(keyStr));
                // Builds a form-encoded body of payload, device_id, token and, only when a fourth
                // argument was passed, sort. Each name and value is URL-encoded as UTF-8.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                if (strings.length > 3)
                    data += "&" + URLEncoder.encode("sort", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");

                //init a connection to our require url
                URLConnection connection = url.openConnection();
                //set connection time-out (time limit) so it won't last longer than 15 seconds
                connection.setConnectTimeout(UniversalVariable.second_15);
                connection.setReadTimeout(UniversalVariable.second_15);

                //set connection output to true
                connection.setDoOutput(true);

                //to enable writing, we open an outputStream
                //write to connection
                try (OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream())) {
                    // The body has to be fully written before getInputStream is called; with
                    // doOutput set, the request goes out as a POST.
                    wr.write(data);
                    wr.flush();
                }
                //now read the reply from server
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, so the whole reply is parsed as one JSON
                // string.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    while ((inputLine = reader.readLine()) != null)
                        sb.append(inputLine);
                }
                result = sb.toString();
                // A literal "null" reply becomes an empty string, so onPostExecute reports empty
                // data instead of trying to parse it.
                if (result.equals("null"))
                    result = "";
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including timeouts and malformed URLs, is returned as a string
                // beginning with "Exception" instead of being thrown; onPostExecute recognises it
                // by that prefix.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Every reply is logged under the all_product tag, exception text included.
            Log.i("all_product", result);
            // Undoes the loading indicator chosen in onPreExecute. When rows exist, the last entry
            // (the null placeholder in paging mode) is removed and the adapter's loading_status is
            // cleared; otherwise the central spinner is hidden. Refresh mode has already emptied
            // the list, so it always reaches the spinner branch.
            if (cfpAdapter != null) {
                if (crm_all_pro_list.size() > 0) {
                    //remove loading progress view after finish
                    crm_all_pro_list.remove(crm_all_pro_list.size() - 1);
                    cfpAdapter.notifyItemRemoved(crm_all_pro_list.size());
                    cfpAdapter.loading_status = false;
                } else
                    progressBar_loading.setVisibility(View.GONE);
            } else
                progressBar_loading.setVisibility(View.GONE);
            // Empty reply: show a toast and stop further paging.
            if (result.trim().isEmpty()) {
                Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else {
                // Request failure: show the disconnected layout over whatever is already loaded
                // and stop paging.
                if (result.startsWith("Exception")) {
                    Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_disconnected.setVisibility(View.VISIBLE);
                    isPageContinueLoaded = false;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        // Status "1" carries a data array of products. Any other status carries a
                        // data object whose token_expired flag decides whether the token-failure
                        // flow runs.
                        if (status.equals("1")) {
                            JSONArray jsonArr = jsonObj.getJSONArray("data");
                            if (jsonArr.length() > 0) {
                                if (layout_content.getVisibility() == View.GONE)
                                    layout_content.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.GONE)
                                    layout_refresh.setVisibility(View.VISIBLE);
                                isPageContinueLoaded = true;
                                // Each of the nine keys is read with getString, so a product
                                // missing any of them throws JSONException and leads to the
                                // data_exception toast in the catch.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    // jsonObj is reused for each array element, since the outer
                                    // response object is no longer needed here.
                                    jsonObj = jsonArr.getJSONObject(i);
                                    HashMap<String, String> allLists = new HashMap<>();
                                    allLists.put("currency", jsonObj.getString("currency"));
                                    allLists.put("id", jsonObj.getString("id"));
                                    allLists.put("title", jsonObj.getString("title"));
                                    allLists.put("price", jsonObj.getString("price"));
                                    allLists.put("details", jsonObj.getString("details"));
                                    allLists.put("image", jsonObj.getString("image"));
                                    allLists.put("thumbnail", jsonObj.getString("thumbnail"));
                                    allLists.put("category", jsonObj.getString("category"));
                                    allLists.put("subcategory", jsonObj.getString("subcategory"));
                                    crm_all_pro_list.add(allLists);
                                }
                                // The adapter is created on the first non-empty page and bound to
                                // the shared list; later pages only notify it.
                                if (cfpAdapter != null)
                                    cfpAdapter.notifyDataSetChanged();
                                else {
                                    cfpAdapter = new CRMFullProductAdapter(CRMAllProductList.this, crm_all_pro_list);
                                    recyclerView_item_list.setAdapter(cfpAdapter);
                                    onSetAdapterAction(cfpAdapter);
                                }
                                // Adds the full list size after this page. With pages of 10 rows,
                                // item_limit is 10 after page 1 and 10 + 20 = 30 after page 2.
                                item_limit += crm_all_pro_list.size();
                            } else {
                                // An empty page on an empty list shows the no-data layout; on a
                                // populated list nothing visible changes.
                                if (crm_all_pro_list.size() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                    if (layout_refresh.getVisibility() == View.VISIBLE)
                                        layout_refresh.setVisibility(View.GONE);
                                }
                                // Steps loadPage back so the next scroll asks for the same page
                                // number again. For example, an empty page 4 leaves loadPage at 3,
                                // and the next scroll requests page 4 once more.
                                loadPage -= 1;
                            }
                        } else {
                            JSONObject json = jsonObj.getJSONObject("data");
                            String token_expired = json.getString("token_expired");
                            // Error statuses without an expired token show no message and leave
                            // the list as it is.
                            if (token_expired.equals("1")) {
                                arc.onReturnJSONForTokenFailed(CRMAllProductList.this, jsonObj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CRMAllProductList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Cancelling the notice dialog triggers nothing on this screen.
     */
    @Override
    public void onCancelHandleListener() {
    }

    /**
     * Called by the adapter while scrolling. When item_limit has reached the adapter's item count
     * and paging is allowed, it requests the next page in paging mode, using the same endpoint and
     * sort choice as onRunMainTask. When item_limit is below the count, it only clears the
     * adapter's loading_status.
     */
    @Override
    public void onCRMFullProductScroll() {
        // For example, item_limit 10 with an item count of 10 requests page 2; item_limit 10 with
        // a count of 11 fetches nothing.
        if (item_limit >= cfpAdapter.getItemCount()) {
            // Once paging has stopped, nothing is requested and loading_status is left unchanged.
            if (isPageContinueLoaded) {
                loadPage += 1;
                isPageRefresh = false;
                if (!based_id.trim().isEmpty()) {
                    if (sort_mode.trim().isEmpty())
                        new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/" + based_id + "/product/" + loadPage,
                                UniversalVariable.android_device_id,
                                token_string);
                    else
                        new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/" + based_id + "/product/" + loadPage,
                                UniversalVariable.android_device_id,
                                token_string, sort_mode);
                } else {
                    if (sort_mode.trim().isEmpty())
                        new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/getAllProducts/" + loadPage,
                                UniversalVariable.android_device_id,
                                token_string);
                    else
                        new CRMAllProductTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/getAllProducts/" + loadPage,
                                UniversalVariable.android_device_id,
                                token_string, sort_mode);
                }
            }
        } else
            cfpAdapter.loading_status = false;
        // Reinstalled on every scroll callback. Any position whose adapter getItem value is -1
        // spans all columns (two here); every other position takes one column.
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (cfpAdapter.getItem(position) == -1 ? glManager.getSpanCount() : 1);
            }
        });
    }

    /**
     * Builds the details intent from values the adapter placed on the tapped item's views. Besides
     * the visible title and price text, content descriptions and tags on the image, title and
     * price views carry the url, category, description, id and thumbnail. Each of those must be
     * set, because toString is called on all of them.
     */
    @Override
    public void onCRMProItemClick(View view, int position) {
        ImageView imgPhoto = view.findViewById(R.id.imageView_crm_pro_view);
        TextView textTitle = view.findViewById(R.id.textView_crm_order_title);
        TextView textPrice = view.findViewById(R.id.textView_crm_pro_price);
        Intent nextPage = new Intent(this, CRMProductDetails.class);
        nextPage.putExtra("intent_crm_pro_url", imgPhoto.getContentDescription().toString());
        nextPage.putExtra("intent_crm_pro_title", textTitle.getText().toString());
        nextPage.putExtra("intent_crm_pro_price", textPrice.getText().toString());
        nextPage.putExtra("intent_crm_pro_desc", textPrice.getContentDescription().toString());
        nextPage.putExtra("intent_crm_pro_cat", textTitle.getContentDescription().toString());
        nextPage.putExtra("intent_crm_pro_id", textTitle.getTag().toString());
        nextPage.putExtra("intent_crm_pro_thumbnail", imgPhoto.getTag().toString());
        startActivityForResult(nextPage, REQUEST_CRM_NEXT_PAGE);
    }

    /**
     * Shows the refresh indicator for a fixed 2000 ms, then hides it and reruns page 1 in refresh
     * mode with the current sort code.
     */
    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask(sort_mode);
        }, 2000);
    }

    //Method for Set Event Listeners
    void onSetAdapterAction(CRMFullProductAdapter crmAdapter) {
        // Registers this activity for the adapter's scroll and item-click callbacks; onPostExecute
        // calls this once, when it creates the adapter.
        crmAdapter.setCRMProductItemsListener(this);
    }

    /**
     * Hides the list, shows the disconnected layout and opens the notice dialog. The retry button
     * in that layout runs onRunMainTask again once a network is available.
     */
    void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() == View.VISIBLE)
            layout_content.setVisibility(View.GONE);
        if (layout_disconnected.getVisibility() == View.GONE)
            layout_disconnected.setVisibility(View.VISIBLE);
        noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
    }

    /**
     * Search and product details are both started with REQUEST_CRM_NEXT_PAGE, so their result
     * codes are handled together here. They are handed to ActivityRequestCode for token failure,
     * the order list or a return from PayPal, and any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CRM_NEXT_PAGE) {
            if (resultCode == CRM_RETURN_TOKEN_FAILED)
                arc.onReturnActivityForTokenFailed(this);
            else if (resultCode == REQUEST_CRM_GO_TO_ORDER_LIST)
                arc.onReturnActivityForViewOrderList(this);
            else if (resultCode == RETURN_FROM_PAYPAL)
                arc.onReturnBackFromPayPal(this);
        }
    }

}
