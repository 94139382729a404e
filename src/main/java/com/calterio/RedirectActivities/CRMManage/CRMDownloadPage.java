/*
 * Shows a list of downloadable CRM files, fetched page by page from the merchant portal and
 * displayed in a RecyclerView. onCreate reads an optional title and product id from the intent
 * extras and the saved token, sets up the views, then calls onRunMainTask, which resets paging and
 * starts CRMDownloadListTask for page 1. The adapter calls back into onCRMFullProductScroll to
 * fetch later pages and into onCRMProItemClick to open a file's URL. The task and the activity
 * share crm_download_list, crmdAdapter and the paging fields. isPageRefresh must be set before
 * each execute, because onPreExecute reads it to choose between clearing the list and appending a
 * loading placeholder.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.ContactDialog;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMDownloadAdapter;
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

public class CRMDownloadPage extends AppCompatActivity
        implements View.OnClickListener,
        CRMDownloadAdapter.OnDownloadItemSetAction,
        SwipeRefreshLayout.OnRefreshListener,
        NoticeDialog.onSetCancelAction {
    /**
     * Extras keys. A title replaces the default bar title, and a non-empty product id switches
     * every request to the product-specific download endpoint.
     */
    public static final String INTENT_CRM_DOWNLOAD_PAGE_TITLE = "intent_crm_download_page_title";
    public static final String INTENT_CRM_PRO_ID = "intent_crm_pro_id";
    ActivityRequestCode arc;
    SavedCRMData scd;
    /**
     * Read once in onCreate and sent as the token field of every request.
     */
    String token_string = "";
    String page_title = "";
    String pro_id = "";
    //Pagination Setup
    int loadPage = 1;
    /**
     * Cleared when the response is empty or an exception occurs, and set again by any non-empty
     * page. While it is false, scroll loads are skipped.
     */
    boolean isPageContinueLoaded = true;
    /**
     * Starts false, so the first load from onCreate takes the scroll branch of onPreExecute. That
     * branch shows the full-screen progress bar because no adapter exists yet.
     */
    boolean isPageRefresh = false;
    /**
     * List size after the last successful page. onCRMFullProductScroll compares it with the
     * adapter's item count.
     */
    int item_limit = 0;
    //Instantiate View
    RelativeLayout layout_content;
    RelativeLayout layout_header_menu;
    RelativeLayout layout_no_data;
    RelativeLayout layout_disconnected;
    SwipeRefreshLayout layout_refresh;
    TextView textView_data_plain;
    TextView textView_back_action;
    TextView textView_bar_title;
    TextView textView_font_sign;
    ImageView imageView_more_menu;
    Button button_retry;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;
    CRMDownloadAdapter crmdAdapter;
    /**
     * Each row maps the keys category, id, title, size and url to strings. A null entry is the
     * loading row added during a scroll load.
     */
    ArrayList<HashMap<String, String>> crm_download_list;
    LinearLayoutManager llManager;
    Typeface typefaceFA;
    Bundle bundle;
    Handler handler;
    NoticeDialog dialogNotice;
    ContactDialog contactDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);
        //Bundle value from previous page
        bundle = getIntent().getExtras();
        // When extras are missing, page_title and pro_id stay empty, so the default title and the
        // all-downloads endpoint are used.
        if (bundle != null) {
            if (bundle.containsKey(INTENT_CRM_DOWNLOAD_PAGE_TITLE))
                page_title = bundle.getString(INTENT_CRM_DOWNLOAD_PAGE_TITLE);
            if (bundle.containsKey(INTENT_CRM_PRO_ID))
                pro_id = bundle.getString(INTENT_CRM_PRO_ID);
        }
        contactDialog = new ContactDialog(CRMDownloadPage.this, this);
        //Get Saved Token from SharedPref
        scd = new SavedCRMData(this);
        token_string = scd.onFindCRMToken();
        //Instantiate no internet dialog
        dialogNotice = new NoticeDialog(this);
        dialogNotice.onGetCancelActionInterface(this);
        //Instantiate View
        layout_content = findViewById(R.id.layout_content);
        layout_header_menu = findViewById(R.id.layout_header_menu);
        layout_no_data = findViewById(R.id.layout_no_data);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_font_sign = findViewById(R.id.textView_font_sign);
        textView_data_plain = findViewById(R.id.textView_data_plain);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        layout_refresh = findViewById(R.id.layout_refresh);
        recyclerView_item_list = findViewById(R.id.recyclerView_item_list);
        button_retry = findViewById(R.id.button_retry);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        //Function for page loading indicator
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);
        //Run On Load Setup
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        //Set up typeface
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        textView_back_action.setTypeface(typefaceFA);
        //Set Title Name For Action Bar
        if (!page_title.trim().isEmpty()) {
            textView_bar_title.setText(page_title);
        } else {
            // With no title passed, entry 5 of crm_menu_array is used as the bar title.
            textView_bar_title.setText(getResources().getStringArray(R.array.crm_menu_array)[5]);
        }
        //Instantiate Variable
        crm_download_list = new ArrayList<>();
        arc = new ActivityRequestCode();
        //Set default text
        textView_font_sign.setText(getResources().getString(R.string.fa_download));
        textView_font_sign.setTypeface(typefaceFA);
        textView_data_plain.setText("No Download Available");
        //Set layout manager
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        //Run Main Download Task
        onRunMainTask();
        //Set Up Event Listener
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);
    }

    /**
     * Needs the network. It resets paging to page 1 and requests ".../crm/download/1", or
     * ".../crm/product/<pro_id>/download/1" when pro_id is set. The three execute arguments are
     * the URL, the device id and the token, in the order doInBackground reads strings[0..2].
     */
    void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(CRMDownloadPage.this)) {
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            if (pro_id.trim().isEmpty()) {
                new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                                UniversalVariable.company_id + "/crm/download/1",
                        UniversalVariable.android_device_id,
                        token_string);
            } else {
                new CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                                UniversalVariable.company_id + "/crm/product/" +
                                pro_id + "/download/1",
                        UniversalVariable.android_device_id,
                        token_string);
            }
        } else {
            // Offline: the first call hides the content and shows the disconnected layout. If that
            // layout is already visible, as on a Retry while still offline, a notice dialog is
            // shown instead.
            if (layout_content.getVisibility() == View.VISIBLE) {
                layout_content.setVisibility(View.GONE);
            }
            if (layout_disconnected.getVisibility() == View.GONE) {
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                dialogNotice.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            finish();
        } else if (v == button_retry) {
            // Setting isPageRefresh makes onPreExecute clear the list before the reload, so no
            // rows are duplicated.
            isPageRefresh = true;
            onRunMainTask();
        } else if (v == imageView_more_menu) {
            contactDialog.onDialogShow();
        }
    }

    @Override
    public void onCRMFullProductScroll() {
        // Requests the next page only when the adapter reports no more items than item_limit. For
        // example, after page 1 with 10 rows, item_limit is 10 and the count is 10, so page 2 is
        // requested. Otherwise it only resets the adapter's loading_status flag.
        if (item_limit >= crmdAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                // Incremented before the URL is built. Going from 1 to 2 requests
                // ".../crm/download/2".
                loadPage++;
                // Kept false so onPreExecute appends a placeholder row instead of clearing the
                // list.
                isPageRefresh = false;
                if (pro_id.trim().isEmpty()) {
                    new CRMDownloadPage.CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                                    UniversalVariable.company_id + "/crm/download/" +
                                    loadPage,
                            UniversalVariable.android_device_id,
                            token_string);
                } else {
                    new CRMDownloadPage.CRMDownloadListTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" +
                                    UniversalVariable.company_id + "/crm/product/" +
                                    pro_id + "/download/" +
                                    loadPage,
                            UniversalVariable.android_device_id,
                            token_string);
                }
            }
        } else {
            crmdAdapter.loading_status = false;
        }
    }

    @Override
    public void onCRMProItemClick(View view, int position) {
        // The file's URL is read from the content description of the row's textView_file_name.
        TextView textView_file_name = view.findViewById(R.id.textView_file_name);
        //Show pdf file on button click
        if (textView_file_name.getContentDescription().toString().endsWith("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(textView_file_name.getContentDescription().toString()), "application/pdf");
            // Keeps the chosen viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(Intent.createChooser(intent, "Choose file reader application"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(CRMDownloadPage.this, "PDF file is not found", Toast.LENGTH_SHORT).show();
                intent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
                startActivity(intent);
            }
        } else {
            // Non-PDF files are handed to any app that handles ACTION_VIEW for the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(textView_file_name.getContentDescription().toString()));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Shows the swipe spinner for 2 seconds, then hides it and reloads page 1. Because
        // isPageRefresh is true, the reload shows progressBar_loading and clears the list.
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    /**
     * Registers this activity as the adapter's item callback. It is called once, when the adapter
     * is first created in onPostExecute.
     */
    void onSetDownloadAdapterAction(CRMDownloadAdapter cdAdapter) {
        cdAdapter.setOnDownloadItemSetAction(this);
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * The parameters are the URL, device id and token. The result is the response body, "" for an
     * empty or literal "null" body, or "Exception: ..." on any failure. onPostExecute branches on
     * these three forms.
     */
    private class CRMDownloadListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On a refresh or retry, the disconnected and no-data layouts are hidden and the old
            // rows are removed before the new page arrives.
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE)
                    layout_disconnected.setVisibility(View.GONE);
                if (layout_no_data.getVisibility() == View.VISIBLE)
                    layout_no_data.setVisibility(View.GONE);
                if (crmdAdapter != null && crm_download_list.size() > 0) {
                    crm_download_list.clear();
                    crmdAdapter.notifyDataSetChanged();
                }
            } else {//Item Scroll
                // For a scroll load, a null entry stands for the loading row. onPostExecute
                // removes the last entry when it is this placeholder.
                if (crmdAdapter != null) {
                    if (crm_download_list.size() > 0) {
                        //Add loading placeholder item
                        crm_download_list.add(null);
                        // The insert notification is posted to the main thread's queue, so it runs
                        // after the current callback returns.
                        handler = new Handler();
                        final Runnable r = () -> crmdAdapter.notifyItemInserted(crm_download_list.size() - 1);
                        handler.post(r);
                    } else {
                        // With an adapter but no rows, there is nothing to append a placeholder
                        // to, so the full-screen progress bar is used instead.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The body is form-encoded as payload=<hex of the MCrypt-encrypted fixed
            // string>&device_id=<strings[1]>&token=<strings[2]>.
            try {
                //Store encrypted String
                StringBuilder sbb = new StringBuilder();
                //Get Plain text
                String marketPlace = "YOUR_PAYLOAD_SECRET";
                //Encrypt
                MCrypt mcrypt = new MCrypt();
                //Convert encrypted data to text
                String text = sbb.append(MCrypt.bytesToHex(mcrypt.encrypt(marketPlace))).toString();
                //Insert Encrypted Text to Url Parameter
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8");
                //Get Device Unique ID for limit single device access
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                //Add saved token
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                //Calling URL
                URL url = new URL(strings[0]);

                URLConnection conn = url.openConnection();
                // The same UniversalVariable.second_15 value bounds both connecting and reading. A
                // timeout is caught below as an exception result.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                // Requesting output makes the URL connection send the form data as a POST body.
                conn.setDoOutput(true);
                //Set up writer to send String
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }
                //Get Data From Server
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators. This is enough for the single JSON object
                // parsed in onPostExecute.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    //Get return value and convert to String
                    String line;
                    //Looping For Get Data
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                // A literal "null" body is mapped to "", so onPostExecute treats it as an empty
                // response.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including bad URLs, timeouts and HTTP errors raised by
                // getInputStream, becomes a string that onPostExecute detects with
                // startsWith("Exception").
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("crm_download", s);
            // A null last entry is the placeholder appended for a scroll load. On a refresh the
            // list was cleared, so only the full-screen spinner needs hiding; a refresh that came
            // while a scroll load ran leaves no placeholder, and the real last row stays.
            if (crmdAdapter != null) {
                if (crm_download_list.size() > 0) {
                    if (crm_download_list.get(crm_download_list.size() - 1) == null) {
                        crm_download_list.remove(crm_download_list.size() - 1);
                        // After removal, the size equals the placeholder's old index. With 11
                        // entries and the null at index 10, removal leaves size 10, and
                        // notifyItemRemoved(10) is called.
                        crmdAdapter.notifyItemRemoved(crm_download_list.size());
                    }
                    // Clearing the flag lets the adapter report the next scroll to the end.
                    crmdAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }
            // An empty response stops further scroll loads and leaves the current rows unchanged.
            if (s.trim().isEmpty()) {
                Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else {
                // Any transport failure shows the disconnected layout, where button_retry restarts
                // from page 1, and stops paging.
                if (s.startsWith("Exception")) {
                    Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    isPageContinueLoaded = false;
                    layout_disconnected.setVisibility(View.VISIBLE);
                } else {
                    try {
                        //Get Main Object
                        JSONObject obj = new JSONObject(s);
                        // Status "1" carries a "data" array of rows. Any other status carries a
                        // "data" object, which is checked for token expiry.
                        if (obj.getString("status").equals("1")) {
                            //Get inside array object
                            JSONArray obj_array = obj.getJSONArray("data");
                            // On a non-empty page, the content is made visible and the rows are
                            // appended. The adapter is created and attached on the first
                            // successful page and only notified on later pages.
                            if (obj_array.length() >= 1) {
                                isPageContinueLoaded = true;
                                if (layout_content.getVisibility() == View.GONE)
                                    layout_content.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.GONE)
                                    layout_refresh.setVisibility(View.VISIBLE);
                                // Every element needs all five keys. A missing key throws
                                // JSONException into the catch below, and rows already added in
                                // this loop stay in the list.
                                for (int i = 0; i < obj_array.length(); i++) {
                                    JSONObject get_obj = obj_array.getJSONObject(i);
                                    HashMap<String, String> hm = new HashMap<>();
                                    hm.put("category", get_obj.getString("category"));
                                    hm.put("id", get_obj.getString("id"));
                                    hm.put("title", get_obj.getString("title"));
                                    hm.put("size", get_obj.getString("size"));
                                    hm.put("url", get_obj.getString("url"));
                                    crm_download_list.add(hm);
                                }
                                if (crmdAdapter != null) {
                                    crmdAdapter.notifyDataSetChanged();
                                } else {
                                    crmdAdapter = new CRMDownloadAdapter(CRMDownloadPage.this, crm_download_list);
                                    recyclerView_item_list.setAdapter(crmdAdapter);
                                    //set CRM Download Adapter
                                    onSetDownloadAdapterAction(crmdAdapter);
                                }
                                // Records the list size for the next scroll check. For example,
                                // two pages of 10 rows give 20.
                                item_limit = crm_download_list.size();
                            } else {
                                // An empty page shows the no-data layout only when the list has no
                                // rows, which happens on the first page. loadPage is stepped back,
                                // so after an empty page 3 the next scroll request asks for page 3
                                // again.
                                if (crm_download_list.size() == 0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                    if (layout_refresh.getVisibility() == View.VISIBLE)
                                        layout_refresh.setVisibility(View.GONE);
                                }
                                loadPage--;
                            }
                        } else {
                            //Get Inside Object
                            JSONObject data_object = obj.getJSONObject("data");
                            //Check token status
                            if (data_object.getString("token_expired").equals("1"))
                                arc.onReturnJSONForTokenFailed(CRMDownloadPage.this, obj);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, a missing key, or a "data" value of the wrong type ends
                        // here with the data_exception toast.
                        e.printStackTrace();
                        Toast.makeText(CRMDownloadPage.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
