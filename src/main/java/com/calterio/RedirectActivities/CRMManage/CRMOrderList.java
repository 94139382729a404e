/*
 * Shows a paged list of the merchant's CRM orders, loads each page from the server in the
 * background and lets the user open one order's details. onRunMainTask resets paging and asks for
 * page 1, and later pages are asked for from the adapter's scroll callback. Both go through
 * CRMOrderListTask, which posts a form and parses the JSON reply into maps in full_order_list, the
 * list the adapter also reads. The adapter is made only when the first non-empty page arrives.
 * isPageRefresh decides whether a request replaces the rows shown or appends to them.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import com.calterio.PublicClassCall.CustomItemDivider;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderFullListAdapter;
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

public class CRMOrderList extends AppCompatActivity implements CRMOrderFullListAdapter.onFullOrderAction,
                View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    /**
     * layout_content holds the list, layout_no_data shows when page 1 is empty, and
     * layout_disconnected shows when there is no network or a request throws.
     */
    RelativeLayout layout_content, layout_header_menu, layout_no_data, layout_disconnected;
    TextView textView_back_action,
            textView_bar_title, textView_font_sign, textView_data_plain;
    ImageView imageView_more_menu;
    Button button_retry;
    SwipeRefreshLayout layout_refresh;
    RecyclerView recyclerView_item_list;
    ProgressBar progressBar_loading;

    NoticeDialog noticeDialog;

    Typeface typefaceFA, typefaceICO;
    SavedCRMData scData;
    ContactDialog contactDialog;

    /**
     * Backing list shared with the adapter, one map per order with string values. A null entry
     * stands for the loading footer while a next page is fetched.
     */
    ArrayList<HashMap<String,String>> full_order_list;
    LinearLayoutManager llManager;
    CRMOrderFullListAdapter oflAdapter;

    /**
     * Made anew on each load-more request and used only to post the footer's insert notification.
     */
    Handler handler;
    /**
     * Page number of the last request. It is incremented before a load-more request and restored
     * if that page comes back empty or fails.
     */
    int loadPage = 1;
    /**
     * Reset to true in onRunMainTask and checked before a next page is asked for.
     */
    boolean isPageContinueLoaded = true;
    /**
     * When true, onPreExecute clears the shown rows and uses the full-screen progress bar. When
     * false, it appends a footer row to the existing list.
     */
    boolean isPageRefresh = false;

    ActivityRequestCode arc;

    /**
     * Reset to 0 in onRunMainTask and raised after every non-empty page in onPostExecute.
     */
    int item_limit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_list);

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

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(this, "icofont.ttf");

        scData = new SavedCRMData(this);

        contactDialog = new ContactDialog(this, this);

        full_order_list = new ArrayList<>();

        textView_font_sign.setText(getResources().getString(R.string.fa_order_file_ico));
        textView_data_plain.setText("No order yet");
        textView_font_sign.setTextSize(35f);
        textView_font_sign.setTypeface(typefaceICO);
        textView_font_sign.setTextColor(ContextCompat.getColor(this, R.color.no_data_icon));
        textView_data_plain.setTextColor(ContextCompat.getColor(this, R.color.no_data_icon));

        Utils.darkStatusBar(this, R.color.olive_3D4958);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        textView_back_action.setTypeface(typefaceFA);
        // Uses the second entry of the CRM menu titles as this screen's title.
        textView_bar_title.setText(getResources().getStringArray(R.array.crm_menu_array)[1]);
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        CustomItemDivider dividerItemDecoration = new CustomItemDivider(
                ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_item_list.addItemDecoration(dividerItemDecoration);

        arc = new ActivityRequestCode();

        noticeDialog = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);

        // The first load starts before the listeners below are set. With isPageRefresh false and
        // no adapter yet, onPreExecute shows the central progress bar.
        onRunMainTask();

        textView_back_action.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry.setOnClickListener(this);
    }

    /**
     * Needs scData to hold a token and UniversalVariable to hold the company and device ids. The
     * three task arguments are the URL, the device id and the token, in the order doInBackground
     * reads them.
     */
    void onRunMainTask(){
        if(CheckNetworkStatus.isNetworkAvailable(this)){
            loadPage = 1;
            item_limit = 0;
            isPageContinueLoaded = true;
            new CRMOrderListTask().execute("https://crm-host.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/order/"+loadPage, UniversalVariable.android_device_id,
                    scData.onFindCRMToken());
        }else{
            onNoWifiLayoutVisible();
        }
    }

    /**
     * The first call swaps the content for the disconnected layout. If that layout already shows,
     * for example after a failed retry, a notice dialog tells the user to check the connection
     * instead.
     */
    void onNoWifiLayoutVisible(){
        if(layout_content.getVisibility() == View.VISIBLE){
            layout_content.setVisibility(View.GONE);
        }
        if(layout_disconnected.getVisibility() == View.GONE){
            layout_disconnected.setVisibility(View.VISIBLE);
        }else{
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Builds the details request from the tapped row's views. The series number and the
     * description come from the content descriptions of two of those views, not from their text.
     * The result comes back to onActivityResult under REQUEST_CRM_NEXT_PAGE.
     */
    @Override
    public void onClickAction(View view, int position) {
        TextView order_id = view.findViewById(R.id.textView_order_id);
        TextView order_date = view.findViewById(R.id.date_value_text);
        TextView order_total = view.findViewById(R.id.total_amount_value_text);
        TextView order_in_number = view.findViewById(R.id.textView_order_in_number);
        Intent intent = new Intent(this, CRMOrderDetails.class);
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_ID, order_id.getText().toString());
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_DATE, order_date.getText().toString());
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_GRAND_TOTAL, order_total.getText().toString());
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_ID_IN_NUMBER, order_in_number.getText().toString());
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_ID_SERIES_NUMBER, order_in_number.getContentDescription().toString());
        intent.putExtra(CRMOrderDetails.INTENT_ORDER_DESC, order_date.getContentDescription().toString());
        startActivityForResult(intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
    }

    /**
     * Called by the adapter on scroll. It loads the next page once the last visible row is the one
     * before the final item. Example: first visible 5 and 10 rows on screen with 16 items gives
     * 5+10 = 15 = 16-1, so page loadPage+1 is requested.
     */
    @Override
    public void onScrollAction() {
        if(llManager.findFirstVisibleItemPosition()+llManager.getChildCount() == oflAdapter.getItemCount()-1){
            if(CheckNetworkStatus.isNetworkAvailable(this)){
                if(isPageContinueLoaded){
                    isPageRefresh = false;
                    loadPage++;
                    new CRMOrderListTask().execute("https://crm-host.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/order/"+loadPage,
                            UniversalVariable.android_device_id, scData.onFindCRMToken());
                }
            }else{
                Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }else{
            // Any other scroll position clears the adapter's loading flag.
            oflAdapter.loading_status = false;
        }
    }

    @Override
    public void onClick(View v) {
        if(v == textView_back_action){
            finish();
        }else if(v == imageView_more_menu){
            contactDialog.onDialogShow();
        }else if(v == button_retry){
            // Retry reloads page 1 as a refresh does, so the rows already shown are replaced.
            isPageRefresh = true;
            onRunMainTask();
        }
    }

    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    /**
     * Registers this activity as the adapter's row-click and scroll callback. Until this runs,
     * neither onClickAction nor onScrollAction is called.
     */
    void onSetAdapterAction(CRMOrderFullListAdapter oflAdapter){
        oflAdapter.onSetFullOrderListFunction(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE){
            // A token failure reported by the details screen is handed to ActivityRequestCode. A
            // return from PayPal reloads page 1 so that the order statuses shown are current.
            if(resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED){
                arc.onReturnActivityForTokenFailed(this);
            }else if(resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL){
                isPageRefresh = true;
                onRunMainTask();
            }
        }
    }

    @Override
    public void onBackPressed() {
        arc.onReturnBackFromPayPal(this);
    }

    private class CRMOrderListTask extends AsyncTask<String, Void, String>{

        /**
         * Runs on the UI thread before the request. It prepares the screen for either a refresh or
         * a next page, so the reply in onPostExecute finds the list in the state it expects.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isPageRefresh){
                progressBar_loading.setVisibility(View.VISIBLE);
                if(layout_disconnected.getVisibility() == View.VISIBLE){
                    layout_disconnected.setVisibility(View.GONE);
                }
                if(layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                // The old rows are dropped before the reply arrives, so a refresh never mixes old
                // and new pages.
                if(oflAdapter != null && full_order_list.size() > 0){
                    full_order_list.clear();
                    oflAdapter.notifyDataSetChanged();
                }
            }else{
                if(oflAdapter != null){
                    if(full_order_list.size() > 0){
                        // null entry acts as the loading-more footer
                        full_order_list.add(null);
                        // The row is added to the list at once, but the adapter is told later
                        // through the main looper. That moves the insert notification out of the
                        // scroll callback that started this load.
                        handler = new Handler();
                        Runnable runnable = () -> oflAdapter.notifyItemInserted(full_order_list.size() - 1);
                        handler.post(runnable);
                    }else{
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else{
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder jsonResults = new StringBuilder();
            try{
                MCrypt mCrypt = new MCrypt();
                // The body is form-encoded: payload (the hex of an encrypted fixed value),
                // device_id from strings[1] and token from strings[2].
                String data = URLEncoder.encode("payload", "UTF-8") + "=" +
                        URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_CRM_PAYLOAD_SECRET")), "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" +
                        URLEncoder.encode(strings[1], "UTF-8");

                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" +
                        URLEncoder.encode(strings[2], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                // Connect and read each give up after 15 seconds. A timeout goes to the catch
                // below and becomes the "Exception" string.
                conn.setConnectTimeout(15*1000);
                conn.setReadTimeout(15*1000);
                // Turning on output makes the connection send the form as a POST body.
                conn.setDoOutput(true);

                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write( data );
                    wr.flush();
                }

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;

                    while((line = reader.readLine()) != null) {
                        jsonResults.append(line);
                    }
                }
                String jsResults_data = jsonResults.toString();
                // A bare JSON null reply is turned into an empty string, so it is handled like an
                // empty response.
                if(jsResults_data.equals("null")){
                    jsResults_data = "";
                }

                return jsResults_data;
            }catch(Exception e){
                e.printStackTrace();
                return "Exception: " +  (e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.i("crm_order", s);

            // On a next-page load the last element is the null footer added in onPreExecute.
            // Example: 20 rows plus footer gives size 21, element 20 is removed and position 20 is
            // notified. With no rows or no adapter, only the central progress bar is hidden.
            if(oflAdapter != null){
                if(full_order_list.size() > 0){
                    full_order_list.remove(full_order_list.size()-1);
                    oflAdapter.notifyItemRemoved(full_order_list.size());
                    oflAdapter.loading_status = false;
                }else{
                    progressBar_loading.setVisibility(View.GONE);
                }
            }else{
                progressBar_loading.setVisibility(View.GONE);
            }

            if(s.trim().isEmpty()){
                Toast.makeText(CRMOrderList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                // A failed page undoes the increment as an empty page does, so it is asked for again.
                loadPage--;
            }else{
                // A thrown request shows the disconnected layout over the content and undoes the
                // page increment, so scrolling asks for the same page again.
                if(s.startsWith("Exception")){
                    Toast.makeText(CRMOrderList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_disconnected.setVisibility(View.VISIBLE);
                    loadPage--;
                }else{
                    try{
                        JSONObject base = new JSONObject(s);
                        // Status "1" means data is an array of orders. Any other status means data
                        // is an object that may carry token_expired.
                        if(base.getString("status").equals("1")){
                            JSONArray data = base.getJSONArray("data");
                            if(data.length() > 0){
                                if(layout_content.getVisibility() == View.GONE){
                                    layout_content.setVisibility(View.VISIBLE);
                                }

                                if(layout_refresh.getVisibility() == View.GONE){
                                    layout_refresh.setVisibility(View.VISIBLE);
                                }

                                if(layout_disconnected.getVisibility() == View.VISIBLE){
                                    layout_disconnected.setVisibility(View.GONE);
                                }

                                // Every listed field must be present. A missing key throws
                                // JSONException, which stops the loop; orders already added stay
                                // in the list.
                                for(int i = 0; i < data.length(); i++){
                                    JSONObject object = data.getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("id", object.getString("id"));
                                    hashMap.put("order_id", object.getString("order_id"));
                                    hashMap.put("currency", object.getString("currency"));
                                    hashMap.put("total_amount", object.getString("total_amount"));
                                    hashMap.put("status", object.getString("status"));
                                    hashMap.put("date_added", object.getString("date_added"));
                                    hashMap.put("order_subject", object.getString("order_subject"));
                                    hashMap.put("bank_slip", object.getString("bank_slip"));
                                    hashMap.put("paypal", object.getString("paypal"));
                                    hashMap.put("total_item", object.getString("total_item"));
                                    hashMap.put("show_onlinebanking", object.getString("show_onlinebanking"));
                                    hashMap.put("show_paypal", object.getString("show_paypal"));
                                    // The HTML order description is stored as plain text. From
                                    // Android N the flag form of fromHtml is used, and the older
                                    // single-argument form below that.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        hashMap.put("order_desc", Html.fromHtml(object.getString("order_desc"), Html.FROM_HTML_MODE_LEGACY).toString());
                                    }else{
                                        hashMap.put("order_desc", Html.fromHtml(object.getString("order_desc")).toString());
                                    }

                                    full_order_list.add(hashMap);
                                }

                                // The adapter is made from the first non-empty page and kept
                                // afterwards. Later pages only notify it, since it reads the same
                                // list.
                                if(oflAdapter == null){
                                    oflAdapter = new CRMOrderFullListAdapter(CRMOrderList.this, full_order_list);
                                    recyclerView_item_list.setAdapter(oflAdapter);
                                    onSetAdapterAction(oflAdapter);
                                }else{
                                    oflAdapter.notifyDataSetChanged();
                                }
                                // The whole list size is added each time, not just this page.
                                // Example: two pages of 10 give 10, then 10+20 = 30.
                                item_limit = item_limit + full_order_list.size();

                            }else{
                                // An empty first page shows the no-data layout and hides the list.
                                // An empty later page just ends paging at the last page that had
                                // data.
                                if(full_order_list.size() == 0){
                                    layout_no_data.setVisibility(View.VISIBLE);
                                    if(layout_refresh.getVisibility() == View.VISIBLE){
                                        layout_refresh.setVisibility(View.GONE);
                                    }
                                }
                                // Undoes the increment, so the next scroll asks for the same page
                                // again.
                                loadPage--;
                            }
                        }else{
                            // The page is undone before the failure is inspected. An expired token
                            // passes the whole reply to ActivityRequestCode.
                            loadPage--;
                            JSONObject message = base.getJSONObject("data");
                            if(message.getString("token_expired").equals("1")){
                                arc.onReturnJSONForTokenFailed(CRMOrderList.this, base);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(CRMOrderList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Cancelling the notice dialog takes no action on this screen.
     */
    @Override
    public void onCancelHandleListener() {

    }
}
