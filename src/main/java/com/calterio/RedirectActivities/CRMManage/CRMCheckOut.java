/*
 * Builds an order confirmation screen from a cart passed in the launching intent, shows the saved
 * CRM profile, lets the user pick a payment method by tab and submits the order over HTTP.
 * onCreate reads the cart and total from the extras, adds each cart map to order_list for the
 * adapter and joins ids and quantities into comma-separated strings. onClick hands these, with the
 * address, note, payment method and shown total, to CRMOrderConfirmTask, which posts a
 * form-encoded body off the main thread. On status "1" a thank-you dialog opens; an expired token
 * goes to ActivityRequestCode; anything else shows a toast. Tab callbacks keep payment_method in
 * step with the chosen tab and open the online banking dialog for position 1.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.CustomItemDivider;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderListAdapter;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, tab and dialog-button listener, so each handler below tells its
 * sources apart by comparing the view against fields set in onCreate, or by tab position.
 */
public class CRMCheckOut extends AppCompatActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, NoticeWithChoicesDialog.onSetButtonClickAction, NoticeDialog.onSetCancelAction{
    /**
     * Extra key under which the caller puts the cart as a serializable ArrayList of HashMaps;
     * onCreate casts it back without a type check.
     */
    public static final String INTENT_CART_LIST = "cart_list";
    /**
     * Extra key for the total, which is shown as text and later sent unchanged as total_amount.
     */
    public static final String INTENT_CART_TOTAL = "total";

    RelativeLayout header_layout;
    ImageView imageView_more_menu;
    Button button_add_to_cart, button_dismiss_notice_dialog, button_menu_2_dialog;
    RecyclerView recyclerView_all_items_in_cart;
    CRMOrderListAdapter olAdapter;
    EditText editText_crm_pro_delivery_address, editText_crm_ordered_pro_desc;
    ProgressBar progressBar_loading_post;
    TabLayout tab_selecting_payment_method;
    TextView textView_back_action, textView_bar_title, textView_back_to_main, textView_directional_board;
    TextView textView_company_title, textView_email_address, textView_contact_number, textView_total_amount;

    /**
     * order_list feeds the adapter and cart_list holds the maps from the intent; after onCreate
     * both lists hold the same map objects.
     */
    ArrayList<HashMap<String, String>> order_list, cart_list;
    /**
     * Comma-joined ids and quantities in cart order, each followed by a trailing comma. For
     * example, ids 5 and 9 give "5,9,", which the task splits back into product_id[0] and
     * product_id[1], because String.split drops the trailing empty field.
     */
    StringBuilder pro_id_string, pro_qty;

    Typeface typefaceFA;
    Bundle bundle;
    Dialog dialogAfterCheckOut;

    /**
     * Request code checked in onActivityResult.
     */
    final int REQUEST_TO_PAYPAL = 299;
    /**
     * payment_method holds the name sent with the order and stays empty when
     * UniversalVariable.payment_method is null.
     */
    String token_string, full_com_title, email, phone_num, order_total ="", address="", payment_method="";
    SavedCRMData scData;
    LinearLayoutManager llManager;
    RecyclerView.ItemDecoration diDecoration;
    ActivityRequestCode arc;
    NoticeDialog dialogNotice;
    NoticeWithChoicesDialog nwcDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_checkout);

        // Cart and total come only from the launching intent's extras.
        bundle = getIntent().getExtras();
        if(bundle != null){
            cart_list = (ArrayList<HashMap<String, String>>)bundle.getSerializable(INTENT_CART_LIST);
            order_total = bundle.getString(INTENT_CART_TOTAL);
        }

        header_layout = findViewById(R.id.header_layout);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        textView_company_title = findViewById(R.id.textView_company_title);
        textView_email_address = findViewById(R.id.textView_email_address);
        textView_contact_number = findViewById(R.id.textView_bank_slip_screenshot_title);
        tab_selecting_payment_method = findViewById(R.id.tab_selecting_payment_method);
        textView_directional_board = findViewById(R.id.textView_directional_board);
        editText_crm_pro_delivery_address = findViewById(R.id.editText_crm_pro_delivery_address);
        editText_crm_ordered_pro_desc = findViewById(R.id.editText_crm_ordered_pro_desc);
        recyclerView_all_items_in_cart = findViewById(R.id.recyclerView_all_items_in_cart);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_total_amount = findViewById(R.id.textView_total_amount);
        button_add_to_cart = findViewById(R.id.button_add_to_cart);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        //initialize required objects
        pro_id_string = new StringBuilder();
        pro_qty = new StringBuilder();
        order_list = new ArrayList<>();
        nwcDialog = new NoticeWithChoicesDialog(this);
        // The left button ("Copy") calls actionButtonLeft and the right button ("Done") calls
        // actionButtonRight, once onSetButtonAction is wired at the end of onCreate.
        nwcDialog.onSetNoticeDialogTitle("Online Banking", UniversalVariable.online_banking_desc, "Copy", "Done");
        nwcDialog.onSetButtonColor(ContextCompat.getColor(this, R.color.olive_3D4958), ContextCompat.getColor(this, R.color.olive_3D4958));
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        textView_back_to_main.setTypeface(typefaceFA);
        // canScrollVertically returns false, so the cart list itself never scrolls vertically.
        llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {return false;}
        };
        recyclerView_all_items_in_cart.setLayoutManager(llManager);
        textView_total_amount.setText(order_total);
        diDecoration = new CustomItemDivider(ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_all_items_in_cart.addItemDecoration(diDecoration);

        // Profile fields and the token come from saved CRM data; at submit time onClick reads the
        // token again instead of using token_string.
        scData = new SavedCRMData(this);
        token_string = scData.onFindCRMToken();
        full_com_title = scData.onFindFullCompanyName();
        email = scData.onFindEmailAddress();
        phone_num = scData.onFindContactNumber();
        address = scData.onFindAddress();

        textView_company_title.setText(full_com_title);
        textView_email_address.setText(email);
        textView_contact_number.setText(phone_num);

        arc = new ActivityRequestCode();
        dialogNotice = new NoticeDialog(this);
        // Cancel callbacks from this notice dialog land in onCancelHandleListener, which does
        // nothing.
        dialogNotice.onGetCancelActionInterface(this);

        //check if the address != empty
        if(!address.trim().isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                this.editText_crm_pro_delivery_address.setText(Html.fromHtml(address, Html.FROM_HTML_MODE_LEGACY).toString());
            else this.editText_crm_pro_delivery_address.setText(Html.fromHtml(address).toString());
        }

        // The field is editable only when the saved address is blank; a saved address is shown
        // read-only, so the user can't change it here.
        if(address.trim().isEmpty() && address.trim().length() <= 10) {
            this.editText_crm_pro_delivery_address.setEnabled(true);
        }else this.editText_crm_pro_delivery_address.setEnabled(false);

        //add a tab for each payment method except PayPal
        if(UniversalVariable.payment_method != null) {
            for (int i = 0; i < UniversalVariable.payment_method.size(); i++) {
                if (!(UniversalVariable.payment_method.get(i).toLowerCase().equals("PayPal".toLowerCase()))) {
                    tab_selecting_payment_method.addTab(tab_selecting_payment_method.newTab().setText(UniversalVariable.payment_method.get(i)));
                }
            }
            payment_method = UniversalVariable.payment_method.get(0);
        }

        Log.i("payment_method", ""+UniversalVariable.payment_method);

        //initialize settings
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        header_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        // The post-checkout dialog is built once here and is only shown after a successful order.
        onGenerateDialogAfterCheckOut();
        textView_directional_board.setTypeface(typefaceFA);

        textView_bar_title.setText("Order Confirmation");
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // Each cart map is put back with its own values and added to order_list. Ids and
        // quantities are appended in the same pass, so position i in both strings refers to the
        // same item.
        for(int i=0; i<cart_list.size(); i++){
            HashMap<String, String> item = cart_list.get(i);
            item.put("currency", cart_list.get(i).get("currency"));
            item.put("quantity", cart_list.get(i).get("quantity"));
            item.put("id", cart_list.get(i).get("id"));
            item.put("title", cart_list.get(i).get("title"));
            item.put("image", cart_list.get(i).get("image"));
            item.put("thumbnail", cart_list.get(i).get("thumbnail"));
            item.put("price", cart_list.get(i).get("price"));
            order_list.add(item);

            pro_id_string.append(cart_list.get(i).get("id")).append(",");
            pro_qty.append(cart_list.get(i).get("quantity")).append(",");
        }
        olAdapter = new CRMOrderListAdapter(this, order_list, 0);
        recyclerView_all_items_in_cart.setAdapter(olAdapter);
        button_add_to_cart.setOnClickListener(this);

        textView_back_to_main.setOnClickListener(this);
        tab_selecting_payment_method.addOnTabSelectedListener(this);
        nwcDialog.onSetButtonAction(this);
    }

    /**
     * Builds the thank-you dialog on the shared dialog_notice layout and makes its second button
     * visible. Both buttons reach onClick through the fields assigned here, so this must run
     * before any click on them can be matched.
     */
    void onGenerateDialogAfterCheckOut(){
        dialogAfterCheckOut = new Dialog(this);
        dialogAfterCheckOut.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAfterCheckOut.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAfterCheckOut.setContentView(R.layout.dialog_notice);

        TextView textView_dialog_title = dialogAfterCheckOut.findViewById(R.id.textView_dialog_title);
        TextView textView_dialog_message = dialogAfterCheckOut.findViewById(R.id.textView_dialog_message);
        View view_2nd_menu = dialogAfterCheckOut.findViewById(R.id.view_2nd_menu);
        button_dismiss_notice_dialog = dialogAfterCheckOut.findViewById(R.id.button_dismiss_notice_dialog);
        button_menu_2_dialog = dialogAfterCheckOut.findViewById(R.id.button_menu_2_dialog);

        textView_dialog_title.setTextColor(ContextCompat.getColor(this, R.color.indigo_4A5CE3));
        textView_dialog_title.setText("Thank You!");
        textView_dialog_message.setText("Your order has successfully submitted");
        view_2nd_menu.setVisibility(View.VISIBLE);
        button_menu_2_dialog.setVisibility(View.VISIBLE);
        button_dismiss_notice_dialog.setTextColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        button_menu_2_dialog.setTextColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        button_dismiss_notice_dialog.setText("Continue Shopping");
        button_menu_2_dialog.setText("View My Order");

        button_dismiss_notice_dialog.setTextSize(15.0f);
        button_menu_2_dialog.setTextSize(15.0f);
        button_dismiss_notice_dialog.setOnClickListener(this);
        button_menu_2_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no network, a notice dialog is shown. If the address is blank, a field error
        // appears and nothing is sent. Otherwise the task gets nine strings in a fixed order:
        // endpoint built from company_id, device id, token, ids, quantities, address, note,
        // payment method and total; doInBackground reads them by index.
        if(v == this.button_add_to_cart){
            if(CheckNetworkStatus.isNetworkAvailable(this)) {
                if(editText_crm_pro_delivery_address.getText().toString().trim().isEmpty()){
                    editText_crm_pro_delivery_address.setError("Please fill-in the address");
                }else{
                    new CRMOrderConfirmTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"+UniversalVariable.company_id+"/crm/makeOrder", UniversalVariable.android_device_id, scData.onFindCRMToken(), pro_id_string.toString(), pro_qty.toString(), editText_crm_pro_delivery_address.getText().toString(), editText_crm_ordered_pro_desc.getText().toString(), payment_method, textView_total_amount.getText().toString());
                }
            }else dialogNotice.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }else if(v == this.textView_back_to_main){
            finish();
        }else if(v == button_dismiss_notice_dialog){
            // "Continue Shopping" goes to the dashboard and "View My Order" goes to the order
            // list; both close the dialog first.
            dialogAfterCheckOut.dismiss();
            arc.onReturnActivityForBackToDashBoard(this);
        }else if(v == button_menu_2_dialog){
            dialogAfterCheckOut.dismiss();
            arc.onReturnActivityForViewOrderList(this);
        }
    }

    /**
     * onPreExecute shows the spinner and disables the submit button, so another tap can't start a
     * second post until onPostExecute enables it again.
     */
    private class CRMOrderConfirmTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CRMCheckOut.this.progressBar_loading_post.setVisibility(View.VISIBLE);
            CRMCheckOut.this.button_add_to_cart.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... param) {
            try{
                // The payload field is an encrypted constant turned into hex with
                // MCrypt.bytesToHex and sent with the other fields.
                MCrypt mc = new MCrypt();

                //encrypt the payload data
                String payload = MCrypt.bytesToHex(mc.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));

                //convert array to string
                StringBuilder data_String = new StringBuilder();

                // Builds an application/x-www-form-urlencoded body: each key and value is
                // URL-encoded as UTF-8, and pairs are joined with '&'.
                String data = URLEncoder.encode("payload", "UTF-8")+"="+URLEncoder.encode(payload, "UTF-8");
                data +="&"+URLEncoder.encode("device_id", "UTF-8")+"="+URLEncoder.encode(param[1], "UTF-8");
                data +="&"+URLEncoder.encode("token", "UTF-8")+"="+URLEncoder.encode(param[2], "UTF-8");

                //split for product_id
                String[] pro_code = param[3].split(",");
                // Indexed keys such as product_id[0] and product_id[1] carry the list; "5,9," runs
                // the loop twice. An empty string splits into one empty element, giving a single
                // empty product_id[0].
                for(int i=0; i<pro_code.length; i++){
                    data +="&"+URLEncoder.encode("product_id["+i+"]", "UTF-8")+"="+URLEncoder.encode(pro_code[i], "UTF-8");
                }

                //split for product_qty
                String[] pro_qty = param[4].split(",");
                // Quantities use the same indexing, so product_qty[i] pairs with product_id[i]
                // because both strings were built in one loop.
                for(int i=0; i<pro_qty.length; i++){
                    data +="&"+URLEncoder.encode("product_qty["+i+"]", "UTF-8")+"="+URLEncoder.encode(pro_qty[i], "UTF-8");
                }

                data +="&"+URLEncoder.encode("address", "UTF-8")+"="+URLEncoder.encode(param[5], "UTF-8");
                data +="&"+URLEncoder.encode("order_desc", "UTF-8")+"="+URLEncoder.encode(param[6], "UTF-8");
                data +="&"+URLEncoder.encode("payment_method", "UTF-8")+"="+URLEncoder.encode(param[7], "UTF-8");
                data +="&"+URLEncoder.encode("total_amount", "UTF-8")+"="+URLEncoder.encode(param[8], "UTF-8");

                data_String.append(data);

                // setDoOutput(true) makes URLConnection send a request body, which over HTTP means
                // a POST. Connect and read timeouts both use UniversalVariable.second_15.
                URL url = new URL(param[0]);
                URLConnection uc = url.openConnection();
                uc.setConnectTimeout(UniversalVariable.second_15);
                uc.setReadTimeout(UniversalVariable.second_15);
                uc.setDoOutput(true);

                // The body is written with the platform default charset; every character is
                // already URL-encoded ASCII, so the bytes sent don't depend on it.
                try (OutputStreamWriter writer = new OutputStreamWriter(uc.getOutputStream())) {
                    writer.write(data_String.toString());
                    writer.flush();
                }

                StringBuilder stringBuilder = new StringBuilder();
                // Response lines are joined without newlines, which doesn't affect JSON parsing.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()))) {
                    for (String line = null; (line = reader.readLine()) != null; ) {
                        stringBuilder.append(line);
                    }
                }

                //check the response is null in string, then must be replace the null
                return (stringBuilder.toString().equals("null")) ? "" : stringBuilder.toString();
            }catch (Exception e){
                // Any failure becomes a string starting with "Exception", which onPostExecute uses
                // to tell connection errors apart from server replies.
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread and enables submit again on every outcome. An empty result
            // shows the data_empty toast, a result starting with "Exception" shows the connection
            // toast, and anything else is parsed as JSON.
            Log.i("crm_order_confirm", result);
            CRMCheckOut.this.progressBar_loading_post.setVisibility(View.GONE);
            CRMCheckOut.this.button_add_to_cart.setEnabled(true);
            if (result.trim().isEmpty()) {
                Toast.makeText(CRMCheckOut.this, CRMCheckOut.this.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(CRMCheckOut.this, CRMCheckOut.this.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try{
                    JSONObject object = new JSONObject(result);
                    if(object.getString("status").equals("1")){
                        // Reading data.id throws JSONException when it is missing, so a status "1"
                        // reply without an id ends in the data_exception toast instead of the
                        // dialog.
                        object.getJSONObject("data").getString("id");
                        CRMCheckOut.this.dialogAfterCheckOut.show();
                    }else{
                        // For other statuses, data.token_expired equal to "1" passes the whole
                        // response to arc for token handling; otherwise data.message is shown. A
                        // missing key falls through to the data_exception toast.
                        JSONObject data_object = object.getJSONObject("data");
                        if(data_object.getString("token_expired").equals("1")){
                            arc.onReturnJSONForTokenFailed(CRMCheckOut.this, object);
                        }else Toast.makeText(CRMCheckOut.this, data_object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(CRMCheckOut.this, CRMCheckOut.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 1 opens the online banking dialog; any other position closes it if it is
        // showing. payment_method is then read from UniversalVariable.payment_method at the tab's
        // position.
        if(tab.getPosition() == 1){
            nwcDialog.show();
        }else{
            if(nwcDialog.isShowing()) nwcDialog.dismiss();
        }
        payment_method = UniversalVariable.payment_method.get(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    /**
     * Reselecting repeats the selection logic, so tapping the current tab again reopens the
     * banking dialog after it was dismissed.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if(tab.getPosition() == 1){
            nwcDialog.show();
        }else{
            if(nwcDialog.isShowing()) nwcDialog.dismiss();
         }
        payment_method = UniversalVariable.payment_method.get(tab.getPosition());
    }

    @Override
    public void actionButtonLeft() {
        // Copies UniversalVariable.online_banking_desc as plain text labelled online_pay_desc when
        // it isn't blank. If the clipboard service is null, nothing is copied and no toast
        // appears.
        if(!UniversalVariable.online_banking_desc.trim().isEmpty()){
            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("online_pay_desc", UniversalVariable.online_banking_desc);

            if(clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this, "You've copied the online banking description", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "Cannot copy the description", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancelHandleListener() {}

    @Override
    public void actionButtonRight() {
        // "Done" only closes the dialog; the selected tab and payment_method stay as they are.
        nwcDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled return for REQUEST_TO_PAYPAL is handled, by handing it to arc; every
        // other result is ignored.
        if(requestCode == REQUEST_TO_PAYPAL && resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED){
            arc.onReturnBackFromPayPal(this);
        }
    }
}
