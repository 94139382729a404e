/*
 * Shows the cart for the stored token and keeps the server copy in step with it. Each server call
 * is an AsyncTask: doInBackground posts a form with an encrypted payload, the device id and the
 * token, then returns the raw body or an "Exception: " text. onPostExecute reads the JSON on the
 * UI thread. CartListTask rebuilds the shared state: crm_cart_list (which the adapter also shows),
 * quantityBasedOnID, total_item_added_in_cart and total_price. Adapter callbacks and the remove
 * tasks then keep that state current. Checkout passes the rows and the total text to CRMCheckOut,
 * and the result code that comes back decides where to navigate.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calterio.PublicClassCall.CustomItemDivider;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMCartListAdapter;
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
 * Serves as the click listener for its own views, the adapter's row-action listener, the
 * swipe-refresh listener and the notice dialog's cancel listener; onCreate and onSetAdapterAction
 * register each role.
 */
public class CRMCartList extends AppCompatActivity implements View.OnClickListener, CRMCartListAdapter.onClickCRMItemAction
        , SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    /**
     * Hidden when a load is tried while offline, and made visible again by
     * CartListTask.onPreExecute.
     */
    LinearLayout layout_cart_list;
    /**
     * The total bar is set INVISIBLE while a load runs, so it keeps its space, and VISIBLE again
     * when the load returns.
     */
    RelativeLayout layout_total_cart_list_view, layout_no_item_added_to_cart, layout_disconnected;
    TextView textView_back_action;
    TextView textView_bar_title; //title_bar
    ImageView imageView_more_menu;
    TextView textView_menu_in_words;
    TextView textView_back_to_main;
    TextView textView_total_amount, textView_cart_icon;
    Button button_add_to_cart, button_retry;
    SwipeRefreshLayout layout_swipe_cart;
    RecyclerView recyclerView_my_cart;
    CRMCartListAdapter cclAdapter;
    RecyclerView.ItemDecoration itemDecoration;
    LinearLayoutManager llManager;
    ImageView progress_bar_cart_list;

    Typeface typefaceFA, typefaceOldIco, typefaceIC;
    /**
     * One map per cart row with the keys currency, quantity, id, title, image, thumbnail and
     * price, all kept as strings. The adapter is built on this same list, so rows are changed here
     * and then announced with notify calls.
     */
    ArrayList<HashMap<String, String>> crm_cart_list;
    /**
     * Entries of the form "id=quantity" in row order, rebuilt by each load and by
     * onUpdateTotalQuantityAndPrice. Splitting on "=" and joining with "," later only works if
     * neither the id nor the quantity contains those characters.
     */
    ArrayList<String> quantityBasedOnID;
    /**
     * Sum of all row quantities, shown in the title as "My Cart (n)"; a single removal subtracts
     * from it, and zero or less switches to the empty-cart state.
     */
    int total_item_added_in_cart = 0;
    /**
     * Sum of quantity times unit price across rows whose price is not "-", shown with the currency
     * in textView_total_amount.
     */
    double total_price = 0;
    SavedCRMData saved_crm_data;
    String token_string;
    ActivityRequestCode arc;
    NoticeDialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_my_cart);
        layout_cart_list = findViewById(R.id.layout_cart_list);
        layout_total_cart_list_view = findViewById(R.id.layout_total_cart_list_view);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        textView_menu_in_words = findViewById(R.id.textView_menu_in_words);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_total_amount = findViewById(R.id.textView_total_amount);
        button_add_to_cart = findViewById(R.id.button_add_to_cart);
        layout_swipe_cart = findViewById(R.id.layout_swipe_cart);
        recyclerView_my_cart = findViewById(R.id.recyclerView_my_cart);
        layout_no_item_added_to_cart = findViewById(R.id.layout_no_item_added_to_cart);
        textView_cart_icon = findViewById(R.id.textView_cart_icon);
        progress_bar_cart_list = findViewById(R.id.progress_bar_cart_list);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);

        // The spinner cycles through the four given colours; all four are red, so it keeps one
        // colour.
        layout_swipe_cart.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        // With canScrollVertically returning false, the RecyclerView never scrolls by itself, so
        // all rows are laid out and any scrolling has to come from the layout around it.
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_my_cart.setLayoutManager(llManager);
        itemDecoration = new CustomItemDivider(ContextCompat.getDrawable(CRMCartList.this, R.drawable.fine_line_divider));
        recyclerView_my_cart.addItemDecoration(itemDecoration);
        Utils.darkStatusBar(CRMCartList.this, R.color.olive_3D4958);

        // Both lists must exist before onRunCartList, because CartListTask.onPreExecute reads
        // their sizes.
        crm_cart_list = new ArrayList<>();
        quantityBasedOnID = new ArrayList<>();
        typefaceFA = FontManager.getTypeface(CRMCartList.this, "fontawesome-webfont.ttf");
        typefaceOldIco = FontManager.getTypeface(CRMCartList.this, "icofont.ttf");
        typefaceIC = FontManager.getTypeface(CRMCartList.this, "latest-icofont.ttf");

        textView_back_to_main.setTypeface(typefaceFA);
        textView_cart_icon.setTypeface(typefaceOldIco);
        // Clear and checkout start disabled at half opacity, and only a load that returns at least
        // one row enables them.
        textView_menu_in_words.setText("Clear");
        textView_bar_title.setText("My Cart (0)"); //default
        textView_menu_in_words.setAlpha(0.5f);
        textView_menu_in_words.setEnabled(false);
        button_add_to_cart.setAlpha(0.5f);
        button_add_to_cart.setEnabled(false);
        textView_back_action.setText(getResources().getString(R.string.fa_home_ico));
        textView_back_action.setTypeface(typefaceIC);
        imageView_more_menu.setVisibility(View.GONE);
        textView_menu_in_words.setVisibility(View.VISIBLE);
        saved_crm_data = new SavedCRMData(CRMCartList.this);
        // The token is read once here, and every request this screen makes uses this copy.
        token_string = saved_crm_data.onFindCRMToken();
        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(CRMCartList.this);
        // The dialog calls onCancelHandleListener when it is cancelled; that method is empty, so
        // dismissing a notice only closes it.
        noticeDialog.onGetCancelActionInterface(this); //cancel listener interface
        onRunCartList();

        textView_back_to_main.setOnClickListener(this);
        textView_menu_in_words.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        button_add_to_cart.setOnClickListener(this);
        layout_swipe_cart.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
    }

    /**
     * Starts a full reload when the network is up, passing the URL, device id and token as
     * strings[0..2]. When offline, the first attempt shows the disconnected layout, and a later
     * attempt while it is still shown (for example pressing retry) opens the notice dialog
     * instead; the cart container is hidden in both cases.
     */
    void onRunCartList() {
        if (CheckNetworkStatus.isNetworkAvailable(CRMCartList.this)) {
            String curr_url = "https://api.shopfront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/cart";
            new CartListTask().execute(curr_url, UniversalVariable.android_device_id, token_string);
        } else {
            if (layout_disconnected.getVisibility() == View.GONE) {
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                onRunNoInternetDialog();
            }
            layout_cart_list.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the shared notice dialog with the connection-check text, used by every action that
     * finds no network.
     */
    void onRunNoInternetDialog() {
        String notice_message = getResources().getString(R.string.check_connection);
        noticeDialog.onSetNoticeDialogTitle("Notice", notice_message);
    }

    @Override
    public void onClick(View view) {
        // The home button finishes without setting a result, so the caller sees the default
        // cancelled result; the back action sets CRM_RETURN_CANCELLED explicitly.
        if (view == textView_back_to_main) {
            finish();
        } else if (view == textView_back_action) {
            Intent intent = new Intent();
            setResult(ActivityRequestCode.CRM_RETURN_CANCELLED, intent);
            finish();
        } else if (view == textView_menu_in_words) {
            if (CheckNetworkStatus.isNetworkAvailable(CRMCartList.this)) {
                String curr_url = "https://api.shopfront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/removeAllFromCart";
                new RemoveAllItemTask().execute(curr_url, UniversalVariable.android_device_id, token_string);
            } else {
                onRunNoInternetDialog();
            }
        } else if (view == button_add_to_cart) {
            Intent intent = new Intent(CRMCartList.this, CRMCheckOut.class);
            intent.putExtra(CRMCheckOut.INTENT_CART_LIST, crm_cart_list);
            intent.putExtra(CRMCheckOut.INTENT_CART_TOTAL, textView_total_amount.getText().toString());
            // The result code from CRMCheckOut is handled in onActivityResult.
            startActivityForResult(intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        } else if (view == button_retry) {
            onRunCartList();
        }
    }

    @Override
    public void onClickDeleteAction(View mainView, int itemPosition) {
        TextView crm_pro_title_id = mainView.findViewById(R.id.crm_pro_title);
        EditText selected_quantity = mainView.findViewById(R.id.editText_quantity_input_in_cart);
        if (CheckNetworkStatus.isNetworkAvailable(CRMCartList.this)) {
            String curr_url = "https://api.shopfront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/removeFromCart";
            new RemoveSingleItemTask().execute(curr_url, UniversalVariable.android_device_id, token_string
                    , crm_pro_title_id.getContentDescription().toString(), String.valueOf(itemPosition), selected_quantity.getText().toString().trim());
        } else {
            onRunNoInternetDialog();
        }
    }

    @Override
    public void onAmendQuantityOnEdit(int position) {
        total_item_added_in_cart = 0;
        for (int i = 0; i < cclAdapter.getItemCount(); i++) {
            total_item_added_in_cart += Integer.valueOf(cclAdapter.onGetProductQuantity(i));
        }

        onShowRealTimeQuantity(total_item_added_in_cart);
        onUpdateTotalQuantityAndPrice(1);
    }

    /**
     * Sets the title count only; it does not touch total_item_added_in_cart.
     */
    void onShowRealTimeQuantity(int quantity_on_item) {
        textView_bar_title.setText("My Cart (" + quantity_on_item + ")");
    }

    /**
     * Resets everything to the empty-cart state after a successful "remove all", when a single
     * removal brings the count to zero or below, and when a reload finds the cart empty after an
     * earlier load. Clear and checkout are disabled again,
     * because they only make sense with rows present.
     */
    void onZeroItemInCart() {
        // Clearing quantityBasedOnID here keeps a later onUpdateTotalQuantityAndPrice from seeing
        // entries for rows that are gone.
        if (quantityBasedOnID.size() > 0) {
            quantityBasedOnID.clear();
        }
        textView_total_amount.setText("-");
        textView_bar_title.setText("My Cart (0)"); //default
        total_price = 0;
        crm_cart_list.clear();
        // cclAdapter must already exist here. This path is only reached after a successful load
        // has created it, and the empty reload checks for it first.
        cclAdapter.notifyDataSetChanged();
        layout_no_item_added_to_cart.setVisibility(View.VISIBLE);
        recyclerView_my_cart.setVisibility(View.GONE);
        textView_menu_in_words.setEnabled(false);
        textView_menu_in_words.setAlpha(0.5f);
        button_add_to_cart.setEnabled(false);
        button_add_to_cart.setAlpha(0.5f);
    }

    @Override
    public void onRefresh() {
        layout_swipe_cart.setRefreshing(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_swipe_cart.setRefreshing(false);
                onRunCartList();
            }
        }, 1000);
    }

    /**
     * Runs once, when the first successful load creates the adapter, so row deletes and quantity
     * edits call back into this activity.
     */
    void onSetAdapterAction(CRMCartListAdapter cclAdapter) {
        cclAdapter.onSetItemCartFunction(CRMCartList.this);
    }

    /**
     * Rebuilds quantityBasedOnID and total_price from the adapter rows. Type 1, after a quantity
     * edit, also schedules an upload; type 0, after a removal the server already made, only
     * recomputes locally. Example: rows (id 7, qty 2, price "10.50") and (id 9, qty 1, price "-")
     * give the total 21.00, the entries "7=2" and "9=1", and the joined strings "7,9," and "2,1,".
     */
    private void onUpdateTotalQuantityAndPrice(final int type) {
        if (quantityBasedOnID.size() > 0) {
            quantityBasedOnID.clear();
        }
        total_price = 0;
        for (int i = 0; i < cclAdapter.getItemCount(); i++) {
            // Debug output of index, id and quantity for each row; it has no effect on the result.
            String display_message = i + " " + cclAdapter.onGetProductID(i) + " " + cclAdapter.onGetProductQuantity(i);
            System.out.println("show" + display_message);
            quantityBasedOnID.add(cclAdapter.onGetProductID(i) + "=" + cclAdapter.onGetProductQuantity(i));
            // A "-" price still adds an id=quantity entry but adds nothing to the money total.
            if (!cclAdapter.onGetProductPriceEach(i).equals("-")) {
                // onGetProductPriceEach has already removed the thousands separators, as the
                // load step does itself before parsing.
                total_price += Integer.valueOf(cclAdapter.onGetProductQuantity(i))
                        * Double.parseDouble(cclAdapter.onGetProductPriceEach(i));
            }
            // "%,.2f" uses the default locale's grouping and two decimals; in an English locale
            // 1234.5 shows as "1,234.50". The text is reset on each pass, so after the last pass
            // it shows the full sum.
            textView_total_amount.setText(cclAdapter.onGetProductPriceCurrency() + " "
                    + String.format("%,.2f", total_price));
            // Joins the ids and the quantities into two parallel comma lists with a trailing
            // comma. String.split drops the trailing empty part, so UpdateCartTask reads exactly
            // one entry per row.
            StringBuilder product_id_for_sort = new StringBuilder();
            StringBuilder product_quantity_for_sort = new StringBuilder();
            for (String str_for_sort : quantityBasedOnID) {
                String[] string_split_for_sort = str_for_sort.split("=");
                product_id_for_sort.append(string_split_for_sort[0]).append(",");
                product_quantity_for_sort.append(string_split_for_sort[1]).append(",");
            }
            String final_product_id_for_sort = product_id_for_sort.toString();
            String final_product_quantity_for_sort = product_quantity_for_sort.toString();
            Log.i("sorting_in_cart", "id:" + final_product_id_for_sort + "\n" + "sort_num:" + final_product_quantity_for_sort);

            // The upload is posted to a Handler on the UI thread after 1.5 seconds, and the
            // network check runs only when it fires. The Runnable captures the joined strings as
            // they stood when it was posted.
            if (type == 1) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CheckNetworkStatus.isNetworkAvailable(CRMCartList.this)) {
                            String curr_url = "https://api.shopfront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/updateCartQuantity";
                            new UpdateCartTask().execute(curr_url, UniversalVariable.android_device_id, token_string
                                    , final_product_id_for_sort, final_product_quantity_for_sort);
                        } else {
                            onRunNoInternetDialog();
                        }
                    }
                }, 1500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                arc.onReturnActivityForTokenFailed(CRMCartList.this);
            } else if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED) {
                arc.onReturnActivityForBackToDashBoard(CRMCartList.this);
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                arc.onReturnActivityForViewOrderList(CRMCartList.this);
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                arc.onReturnBackFromPayPal(CRMCartList.this);
            }
        }
    }

    @Override
    public void onCancelHandleListener() {
    }

    /**
     * Fetches the whole cart and rebuilds every piece of shared state from the reply; it is used
     * on first open, on retry and on swipe refresh.
     */
    private class CartListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (layout_total_cart_list_view.getVisibility() == View.VISIBLE) {
                layout_total_cart_list_view.setVisibility(View.INVISIBLE);
            }
            if (layout_cart_list.getVisibility() == View.GONE) {
                layout_cart_list.setVisibility(View.VISIBLE);
            }
            progress_bar_cart_list.setVisibility(View.VISIBLE);
            if (layout_no_item_added_to_cart.getVisibility() == View.VISIBLE) {
                layout_no_item_added_to_cart.setVisibility(View.GONE);
            }
            if (recyclerView_my_cart.getVisibility() == View.GONE) {
                recyclerView_my_cart.setVisibility(View.VISIBLE);
            }
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }
            // Before the first successful load no adapter exists and the list is still empty, so
            // there is nothing to clear or notify.
            if (cclAdapter != null) {
                if (crm_cart_list.size() > 0) {
                    crm_cart_list.clear();
                    cclAdapter.notifyDataSetChanged();
                }
            }
            total_item_added_in_cart = 0;
            total_price = 0;
            if (quantityBasedOnID.size() > 0) {
                quantityBasedOnID.clear();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String payload_string = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                String device_id_string = "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8"); //android device id
                String self_token = "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8"); //self token
                String data =
                        payload_string + device_id_string + self_token;

                URL url = new URL(strings[0]); //url from doInBackground
                URLConnection conn = url.openConnection();
                // URLConnection timeouts are in milliseconds; connecting and each read both wait
                // up to UniversalVariable.second_15.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true); //must set it true to run the next statement
                // For an HTTP URL, writing through getOutputStream sends the request as a POST.
                // The try-with-resources closes the writer before the response is read.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        //append data one by one to the string builder
                        sb.append(line);
                    }
                }
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("crm_cart_list", s);
            progress_bar_cart_list.setVisibility(View.GONE);
            if (layout_total_cart_list_view.getVisibility() == View.INVISIBLE) {
                layout_total_cart_list_view.setVisibility(View.VISIBLE);
            }
            if (s.trim().isEmpty()) {
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else {
                if (s.startsWith("Exception")) {
                    Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    layout_disconnected.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Status "1" means success with "data" holding the row array; any other
                        // status expects "data" to be an object carrying token_expired.
                        if (jsonObject.getString("status").equals("1")) {
                            /*successful run*/
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // A non-empty array enables clear and checkout and fills the list.
                            if (jsonArray.length() > 0) {
                                textView_menu_in_words.setEnabled(true);
                                textView_menu_in_words.setAlpha(1f);
                                button_add_to_cart.setEnabled(true);
                                button_add_to_cart.setAlpha(1f);
                                if (recyclerView_my_cart.getVisibility() == View.GONE) {
                                    recyclerView_my_cart.setVisibility(View.VISIBLE);
                                }
                                // Each field is copied as a string. The quantity is parsed as an
                                // int and the price is parsed as a double once its commas are
                                // removed. For example, quantity "3" with price "1,250.00" adds 3
                                // to the count and 3750.0 to the total. A missing key throws
                                // JSONException, which shows the data toast, and rows added before
                                // it stay in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject_each = jsonArray.getJSONObject(i);
                                    HashMap<String, String> add_to_list = new HashMap<>();
                                    add_to_list.put("currency", jsonObject_each.getString("currency"));
                                    add_to_list.put("quantity", jsonObject_each.getString("quantity"));
                                    add_to_list.put("id", jsonObject_each.getString("id"));
                                    add_to_list.put("title", jsonObject_each.getString("title"));
                                    add_to_list.put("image", jsonObject_each.getString("image"));
                                    add_to_list.put("thumbnail", jsonObject_each.getString("thumbnail"));
                                    add_to_list.put("price", jsonObject_each.getString("price"));
                                    crm_cart_list.add(add_to_list);
                                    total_item_added_in_cart += Integer.valueOf(jsonObject_each.getString("quantity")); //get integer
                                    // onPreExecute cleared this list, so index i always equals its
                                    // current size and the add keeps row order.
                                    quantityBasedOnID.add(i, jsonObject_each.getString("id") + "=" + jsonObject_each.getString("quantity"));
                                    total_price += Integer.valueOf(jsonObject_each.getString("quantity"))
                                            * Double.parseDouble(jsonObject_each.getString("price").replaceAll(",", ""));
                                }

                                // The adapter holds crm_cart_list itself, so after the first load
                                // a reload only needs notifyDataSetChanged.
                                if (cclAdapter != null) {
                                    cclAdapter.notifyDataSetChanged();
                                } else {
                                    cclAdapter = new CRMCartListAdapter(CRMCartList.this, crm_cart_list);
                                    recyclerView_my_cart.setAdapter(cclAdapter);
                                    onSetAdapterAction(cclAdapter);
                                }
                                onShowRealTimeQuantity(total_item_added_in_cart);
                                // The currency prefix is read from the adapter once the rows are
                                // in place.
                                textView_total_amount.setText(cclAdapter.onGetProductPriceCurrency() + " "
                                        + String.format("%,.2f", total_price));
                            } else {
                                // An empty array shows the empty-cart view; the adapter check
                                // keeps onZeroItemInCart from touching an adapter that was never
                                // created.
                                textView_bar_title.setText("My Cart (0)");
                                layout_no_item_added_to_cart.setVisibility(View.VISIBLE);
                                recyclerView_my_cart.setVisibility(View.GONE);
                                // A reload that finds the cart emptied drops the old total and
                                // disables clear and checkout again.
                                if (cclAdapter != null) onZeroItemInCart();
                            }
                        } else {
                            // For this task a failure status without token_expired "1" shows
                            // nothing; a missing token_expired key ends in the data toast.
                            JSONObject jsonMessage = jsonObject.getJSONObject("data");
                            if (jsonMessage.getString("token_expired").equals("1")) {
                                arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the current quantity of every row. Local totals are already updated before it runs, so
     * a success is only logged and a failure only shows a message.
     */
    private class UpdateCartTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The form starts with the same payload, device_id and token fields as every other
                // request.
                StringBuilder param = new StringBuilder();
                MCrypt mCrypt = new MCrypt();
                String payload_string = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                param.append(payload_string);
                param.append("&").append(URLEncoder.encode("device_id", "UTF-8"))
                        .append("=").append(URLEncoder.encode(strings[1], "UTF-8")); //android device id
                param.append("&").append(URLEncoder.encode("token", "UTF-8"))
                        .append("=").append(URLEncoder.encode(strings[2], "UTF-8")); //self-token

                // "7,9," splits to ["7","9"] and becomes product_id[0]=7&product_id[1]=9. The
                // quantities use the same indices, so the two lists must be built in the same row
                // order, as onUpdateTotalQuantityAndPrice does.
                String[] sorted_string = strings[3].split(",");
                for (int j = 0; j < sorted_string.length; j++) {
                    param.append("&").append(URLEncoder.encode("product_id[" + j + "]", "UTF-8"))
                            .append("=").append(URLEncoder.encode(sorted_string[j], "UTF-8"));
                }
                String[] sorted_num_string = strings[4].split(",");
                for (int j = 0; j < sorted_num_string.length; j++) {
                    param.append("&").append(URLEncoder.encode("product_quantity[" + j + "]", "UTF-8"))
                            .append("=").append(URLEncoder.encode(sorted_num_string[j], "UTF-8"));
                }

                URL url = new URL(strings[0]); //url from doInBackground
                URLConnection conn = url.openConnection();
                // Same millisecond timeouts as the other requests.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true); //must set it true to run the next statement
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(param.toString());
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        //append data one by one to the string builder
                        sb.append(line);
                    }
                }
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A network failure and an empty reply both show the connection toast here, unlike the
            // load task.
            if (s.trim().isEmpty() || s.startsWith("Exception")) {
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("status").equals("1")) {
                        /*successful run*/
                        Log.i("status", "success");
                    } else {
                        JSONObject jsonMessage = jsonObject.getJSONObject("data");
                        if (jsonMessage.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                        } else {
                            Toast.makeText(CRMCartList.this, jsonMessage.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("status", "json_failed");
                }
            }
        }
    }

    /**
     * The row position and quantity come in through doInBackground's arguments and are kept in
     * fields so that onPostExecute, which only receives the body, can update the right row.
     */
    private class RemoveSingleItemTask extends AsyncTask<String, Void, String> {
        String selected_position = "";
        String selected_quantity = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String payload_string = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                String device_id_string = "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8"); //android device id
                String self_token = "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8"); //self token

                // Only the product id goes to the server; the position and quantity are used
                // locally.
                String product_id = "&" + URLEncoder.encode("product_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8"); //selected item product id

                selected_position = strings[4]; /*get selected position*/
                selected_quantity = strings[5]; /*get selected quantity*/

                String data =
                        payload_string + device_id_string + self_token + product_id;

                URL url = new URL(strings[0]); //url from doInBackground
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true); //must set it true to run the next statement
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        //append data one by one to the string builder
                        sb.append(line);
                    }
                }
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.trim().isEmpty() || s.startsWith("Exception")) {
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("status").equals("1")) {
                        /*successful run*/
                        total_item_added_in_cart -= Integer.parseInt(selected_quantity);
                        if (total_item_added_in_cart <= 0) {
                            onZeroItemInCart();
                        } else {
                            onShowRealTimeQuantity(total_item_added_in_cart);
                            // parseInt returns an int, so this calls ArrayList.remove(int index)
                            // and removes by position, not by value.
                            crm_cart_list.remove(Integer.parseInt(selected_position)); //remove from main list
                            cclAdapter.notifyItemRemoved(Integer.parseInt(selected_position)); //remove from adapter's list
                            // Rebinds the rows from the removed position to the end so they pick
                            // up their new positions. For example, with 4 rows and a removal at 1,
                            // 3 rows remain and the range is start 1 with count 2.
                            cclAdapter.notifyItemRangeChanged(Integer.parseInt(selected_position), cclAdapter.getItemCount() - Integer.parseInt(selected_position)); //rearrange the list to keep updated
                            // Type 0 recomputes the total and the id=quantity entries without
                            // sending quantities again, since the server has already removed the
                            // row.
                            onUpdateTotalQuantityAndPrice(0); //update total price without pushing data to server
                        }
                    } else {
                        JSONObject jsonMessage = jsonObject.getJSONObject("data");
                        if (jsonMessage.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                        } else {
                            Toast.makeText(CRMCartList.this, jsonMessage.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Empties the whole cart on the server; the progress image shows while it runs.
     */
    private class RemoveAllItemTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cart_list.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String payload_string = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_SECRET")), "UTF-8");
                String device_id_string = "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8"); //android device id
                String self_token = "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8"); //self token
                String data =
                        payload_string + device_id_string + self_token;

                URL url = new URL(strings[0]); //url from doInBackground
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true); //must set it true to run the next statement
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        //append data one by one to the string builder
                        sb.append(line);
                    }
                }
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress image is hidden first, so it goes away whatever the reply.
            progress_bar_cart_list.setVisibility(View.GONE);
            Log.i("remove_all", s);
            if (s.trim().isEmpty() || s.startsWith("Exception")) {
                Toast.makeText(CRMCartList.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("status").equals("1")) {
                        /*successful run*/
                        onZeroItemInCart();
                    } else {
                        JSONObject jsonMessage = jsonObject.getJSONObject("data");
                        if (jsonMessage.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMCartList.this, jsonObject);
                        } else {
                            Toast.makeText(CRMCartList.this, jsonMessage.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMCartList.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
