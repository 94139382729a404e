/*
 * Shows one CRM order's details and lets the customer act on it: upload a bank-slip photo as
 * payment proof, open an already uploaded slip, or send a payment enquiry. onCreate reads the
 * order fields from the launching Intent, binds the main views and two bottom-sheet forms, then
 * calls onRunMainTask, whose CRMOrderDetailsTask posts to the order-details endpoint, fills the
 * product list and decides which payment buttons and payment-method rows appear. The slip photo
 * comes either from the camera, followed by a crop step, or from a picker activity, and its file
 * path is kept in the slip ImageView's content description until SubmitBankSlipTask uploads it as
 * multipart form data. OrderEnquiryTask posts the enquiry form only after a four-digit on-screen
 * code is typed back. Each of the three tasks sends the device id and the token from SavedCRMData,
 * and a failure reply whose data.token_expired is "1" is passed to ActivityRequestCode.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PhotoProcess.BrowsePicForOne;
import com.calterio.PhotoProcess.CropAction;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.CustomItemDivider;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.SetOrderStatusColor;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMOrderListAdapter;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the main screen, both bottom sheets and the photo-source
 * dialog, takes NoticeDialog's cancel callback to close notices, and reloads the order on
 * swipe-to-refresh.
 */
public class CRMOrderDetails extends AppCompatActivity implements View.OnClickListener, NoticeDialog.onSetCancelAction, SwipeRefreshLayout.OnRefreshListener
{
    Bundle bundle;
    /**
     * The order fields start empty and keep that value only when the Intent carries no extras;
     * when extras exist, each field is replaced by bundle.getString for its key.
     */
    String order_id = "";
    String date_value = "";
    String total_value = "";
    String order_in_number = "";
    String order_series_number = "";
    String order_desc = "";
    Typeface typefaceFA, typefaceICO;
    Utils utils;

    ImageView imageView_more_menu, imageView_close, imageView_close_in_dialog_msg, imageView_bank_slip_screenshot;
    Button button_view_attachment, button_submit_bank_slip, button_submit_enquiry, button_retry;
    RelativeLayout header_layout, layout_disconnected;
    AppCompatButton button_action_1, button_action_default;
    TextView textView_back_action, textView_bar_title, textView_payment_method, textView_online_order_id, textView_online_order_date, textView_online_order_status, textView_crm_ordered_pro_desc,
            textView_company_title, textView_email_address, textView_contact_number, textView_delivery_address, textView_grant_total_amount, title_payment_method, textView_back_to_main,
            textView_select_catch_photo, textView_select_photo_from_library, textView_bank_slip_title, textView_send_main_title, textView_subject_title, number_hint;
    EditText editText_contact_number, editText_email, editText_name, editText_company_name, editText_subject, editText_enquiry, editText_verification_code;
    ProgressBar progress_bar_processing, progress_bar_uploading, progressBar_loading_post_enquiry_form;
    RecyclerView recyclerView_all_ordered_items;
    SwipeRefreshLayout layout_swipe_order_list;
    LinearLayoutManager llManager;
    RecyclerView.ItemDecoration decoration;
    ArrayList<HashMap<String, String>> ordered_list;
    CRMOrderListAdapter olAdapter;
    BottomSheetBehavior bsBehavior, bsMsgBehavior;
    BottomSheetDialog dialog, dialogMsg;
    private OkHttpClient client;
    SavedCRMData scd;
    SetOrderStatusColor sosc;
    LinearLayout layout_multiple_action, layout_order_content;
    AppCompatEditText editText_bank_name, editText_bank_acc, editText_payment_ref_no;
    View bottomSheetView, bottomMsgView;

    /**
     * Each request code is distinct, so onActivityResult and onRequestPermissionsResult can tell
     * which launch or permission prompt a result belongs to.
     */
    final int REQUEST_CHOOSE_PHOTO_FROM_STORAGE = 6099;
    final int REQUEST_BROWSE_PIC_CODE = 6100;
    final int REQUEST_CAMERA_PERMIT_CODE = 6101;
    final int REQUEST_CAMERA_CATCH_IMAGE = 6102;
    final int REQUEST_NEW_CROPPING = 6103;
    final int REQUEST_PAYPAL_ACCESS = 6104;
    Dialog dialogPickPhoto;
    ActivityRequestCode arc;
    /**
     * Path the camera is told to write its photo to; it is set before the camera starts and read
     * back when the camera result arrives, to hand the same file to the crop screen.
     */
    String selectedImagePath = "";
    /**
     * Set to true once a slip image has been turned into JPEG bytes, and it decides whether the
     * upload gets a file part. It is a field of the activity rather than of the task, so it stays
     * true across later uploads.
     */
    boolean picTranslated = false;
    Random random;
    /**
     * Last generated enquiry code, in the range 0 to 9998; the submit check compares against the
     * text shown in number_hint, not against this number.
     */
    int verified_code = 0;
    /**
     * Both notices report cancel through the same callback: noticeDialog is shown after a
     * successful slip upload and its cancel reloads the order and closes the slip sheet, while
     * noticeDialogWoExit only closes itself.
     */
    NoticeDialog noticeDialog, noticeDialogWoExit;
    /**
     * Extra keys a caller puts on the Intent for the order's date, description, total, id and its
     * two display numbers.
     */
    public static final String INTENT_ORDER_DATE = "order_date";
    public static final String INTENT_ORDER_DESC = "order_desc";
    public static final String INTENT_ORDER_GRAND_TOTAL = "order_total";
    public static final String INTENT_ORDER_ID = "order_id";
    public static final String INTENT_ORDER_ID_IN_NUMBER = "order_in_number";
    public static final String INTENT_ORDER_ID_SERIES_NUMBER = "series_number";
    /**
     * Keys read from the data object of the order-details reply.
     */
    final String TAG_BANK_SLIP = "bank_slip";
    final String TAG_PAYPAL = "paypal";
    final String TAG_IPAY88_VALUE = "ipay88";
    final String TAG_SHOW_ONLINEBANKING = "show_onlinebanking";
    final String TAG_SHOW_PAYPAL = "show_paypal";
    final String TAG_SHOW_IPAY88 = "show_ipay88";
    final String TAG_PRODUCT = "product";
    /**
     * Payment values from the last order-details reply. A show_* mode of "1" offers that method;
     * the PayPal and iPay88 modes are forced to "0" when their payment value is empty or missing.
     */
    String bank_slip = "", paypal = "", ipay88 = "", show_online_mode = "", show_paypal_mode = "", show_iPay88_mode = "";
    /**
     * Recomputed from the show_* modes on each successful load in which at least one payment
     * method is offered.
     */
    boolean button_1_visibility = true, button_2_visibility = true, button_3_visibility = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.layout_crm_order_sheet);

        // getExtras returns null when the Intent was started with no extras at all, which is why
        // the reads below are guarded.
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            order_id = bundle.getString(INTENT_ORDER_ID);
            date_value = bundle.getString(INTENT_ORDER_DATE);
            total_value = bundle.getString(INTENT_ORDER_GRAND_TOTAL);
            order_in_number = bundle.getString(INTENT_ORDER_ID_IN_NUMBER);
            order_series_number = bundle.getString(INTENT_ORDER_ID_SERIES_NUMBER);
            order_desc = bundle.getString(INTENT_ORDER_DESC);
        }

        layout_order_content = findViewById(R.id.layout_order_content);
        header_layout = findViewById(R.id.header_layout);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        layout_swipe_order_list = findViewById(R.id.layout_swipe_order_list);
        textView_online_order_id = findViewById(R.id.textView_online_order_id);
        textView_online_order_date = findViewById(R.id.textView_online_order_date);
        textView_online_order_status = findViewById(R.id.textView_online_order_status);
        textView_company_title = findViewById(R.id.textView_company_title);
        textView_email_address = findViewById(R.id.textView_email_address);
        textView_contact_number = findViewById(R.id.textView_bank_slip_screenshot_title);
        textView_delivery_address = findViewById(R.id.textView_delivery_address);
        recyclerView_all_ordered_items = findViewById(R.id.recyclerView_all_ordered_items);
        textView_grant_total_amount = findViewById(R.id.textView_grant_total_amount);
        textView_crm_ordered_pro_desc = findViewById(R.id.textView_crm_ordered_pro_desc);
        textView_payment_method = findViewById(R.id.textView_payment_method);
        title_payment_method = findViewById(R.id.title_payment_method);
        button_view_attachment = findViewById(R.id.button_view_attachment);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        layout_multiple_action = findViewById(R.id.layout_multiple_action);
        button_action_1 = findViewById(R.id.button_action_1);
        button_action_default = findViewById(R.id.button_action_default);
        progress_bar_processing = findViewById(R.id.progress_bar_processing);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);
        // The same red is passed four times so the refresh spinner keeps one colour through its
        // whole colour cycle.
        layout_swipe_order_list.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        // The FontAwesome face draws the back arrow; the icofont face is applied through spans to
        // single icon glyphs in the sheet titles and buttons.
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceICO = FontManager.getTypeface(this, "icofont.ttf");

        utils = new Utils();
        // One OkHttpClient is created here and reused by every bank-slip upload.
        client = new OkHttpClient();

        Utils.darkStatusBar(CRMOrderDetails.this, R.color.olive_3D4958);
        header_layout.setBackgroundColor(ContextCompat.getColor(CRMOrderDetails.this, R.color.olive_3D4958));
        textView_back_to_main.setTypeface(typefaceFA);
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);

        // Returning false from canScrollVertically stops the RecyclerView from scrolling its own
        // items.
        llManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };
        recyclerView_all_ordered_items.setLayoutManager(llManager);
        // Draws the fine line divider drawable between ordered items.
        decoration = new CustomItemDivider(ContextCompat.getDrawable(this, R.drawable.fine_line_divider));
        recyclerView_all_ordered_items.addItemDecoration(decoration);

        // Shared list backing the adapter; CRMOrderDetailsTask clears it before a reload and
        // appends to it after, so the adapter and the list stay one object.
        ordered_list = new ArrayList<>();
        scd = new SavedCRMData(CRMOrderDetails.this);
        sosc = new SetOrderStatusColor(CRMOrderDetails.this);

        // Built once here so the camera-or-library picker exists before the first tap on the slip
        // image.
        onGeneratePhotoPickingDialog();

        // Both notices register this activity as their cancel listener, and onCancelHandleListener
        // tells them apart by which one is showing.
        noticeDialog = new NoticeDialog(CRMOrderDetails.this);
        noticeDialog.onGetCancelActionInterface(CRMOrderDetails.this);
        noticeDialogWoExit = new NoticeDialog(CRMOrderDetails.this);
        noticeDialogWoExit.onGetCancelActionInterface(CRMOrderDetails.this);

        // For example, order_in_number "3" and order_id "A17" give the title "3 Order ID: A17".
        textView_bar_title.setText(order_in_number + " Order ID: " + order_id);
        textView_online_order_id.setText(order_series_number);
        textView_online_order_date.setText(date_value);
        textView_grant_total_amount.setText(total_value);
        textView_company_title.setText(scd.onFindFullCompanyName());
        textView_email_address.setText(scd.onFindEmailAddress());
        textView_contact_number.setText(scd.onFindContactNumber());

        // A description with only whitespace counts as empty and shows a bare "-"; otherwise it is
        // prefixed with "- ".
        if (!order_desc.trim().isEmpty())
            textView_crm_ordered_pro_desc.setText("- " + order_desc);
        else
            textView_crm_ordered_pro_desc.setText("-");

        // online payment
        dialog = new BottomSheetDialog(this);
        // The sheet is inflated without a parent; after setContentView the dialog places it in its
        // own container, and BottomSheetBehavior.from needs that container, so the order of these
        // three steps matters.
        bottomSheetView = getLayoutInflater().inflate(R.layout.layout_upload_bank_slip, null);
        dialog.setContentView(bottomSheetView);
        bsBehavior = BottomSheetBehavior.from((View)bottomSheetView.getParent());
        // The peek height is set to the full screen height so the sheet opens showing its whole
        // content instead of a partly visible strip.
        bsBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);

        // payment enquiry form
        dialogMsg = new BottomSheetDialog(this);
        bottomMsgView = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        dialogMsg.setContentView(bottomMsgView);
        bsMsgBehavior = BottomSheetBehavior.from((View)bottomMsgView.getParent());
        bsMsgBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);

        // One callback serves both sheets: when either is swiped fully hidden, the matching dialog
        // is dismissed so it does not stay open with its content off screen.
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    // The enquiry sheet is assumed to be the hidden one when it is showing;
                    // otherwise the bank-slip sheet is dismissed.
                    if (dialogMsg.isShowing())
                        dialogMsg.dismiss();
                    else
                        dialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {}
        };
        bsBehavior.addBottomSheetCallback(bottomSheetCallback);
        bsMsgBehavior.addBottomSheetCallback(bottomSheetCallback);

        arc = new ActivityRequestCode();
        random = new Random();

        // bank slip
        imageView_close = dialog.findViewById(R.id.imageView_close);
        imageView_bank_slip_screenshot = dialog.findViewById(R.id.imageView_bank_slip_screenshot);
        textView_bank_slip_title = dialog.findViewById(R.id.textView_bank_slip_title);
        editText_bank_name = dialog.findViewById(R.id.editText_bank_name);
        editText_bank_acc = dialog.findViewById(R.id.editText_bank_acc);
        editText_payment_ref_no = dialog.findViewById(R.id.editText_payment_ref_no);
        button_submit_bank_slip = dialog.findViewById(R.id.button_submit_bank_slip);
        progress_bar_uploading = dialog.findViewById(R.id.progress_bar_uploading);

        // enquiry form
        imageView_close_in_dialog_msg = dialogMsg.findViewById(R.id.imageView_close);
        textView_send_main_title = dialogMsg.findViewById(R.id.textView_send_main_title);
        textView_subject_title = dialogMsg.findViewById(R.id.textView_subject_title);
        // The enquiry layout reuses the slip layout's field IDs: editText_bank_name holds the
        // sender's name, editText_bank_acc the company name and editText_payment_ref_no the email.
        editText_name = dialogMsg.findViewById(R.id.editText_bank_name);
        editText_company_name = dialogMsg.findViewById(R.id.editText_bank_acc);
        editText_email = dialogMsg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialogMsg.findViewById(R.id.editText_contact_number);
        editText_subject = dialogMsg.findViewById(R.id.editText_subject);
        editText_enquiry = dialogMsg.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialogMsg.findViewById(R.id.editText_verification_code);
        number_hint = dialogMsg.findViewById(R.id.number_hint);
        button_submit_enquiry = dialogMsg.findViewById(R.id.button_submit_enquiry);
        progressBar_loading_post_enquiry_form = dialogMsg.findViewById(R.id.progressBar_loading_post_enquiry_form);

        // The subject row is made visible here, as this screen always sends a subject with the
        // enquiry.
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);

        // The company field stays editable when the saved contact number is null or the saved
        // email is blank; otherwise it is filled with the saved company name and locked.
        if (scd.onFindContactNumber() == null || scd.onFindEmailAddress().trim().isEmpty())
        {
            editText_company_name.setEnabled(true);
        }
        else
        {
            editText_company_name.setText(scd.onFindFullCompanyName());
            editText_company_name.setEnabled(false);
        }
        editText_email.setText(scd.onFindEmailAddress());
        editText_contact_number.setText(scd.onFindContactNumber());
        // The subject is prefilled with the order id, so the enquiry names its order unless the
        // user edits it.
        editText_subject.setText("Regrading the order (Order ID: "+order_id+")");

        // The icon string is appended last, so the typeface, 1.4x size and colour spans below
        // cover only the final character, from length minus one to length.
        SpannableString ss1 = new SpannableString(getResources().getString(R.string.send_us_a_message_title) +" "+getResources().getString(R.string.fa_enquiry_send_ico));
        ss1.setSpan(new CustomTypefaceSpan("", typefaceICO), ss1.length() - 1, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new RelativeSizeSpan(1.4f), ss1.length() - 1, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CRMOrderDetails.this, R.color.deep_blue_424b55)), ss1.length() - 1, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_send_main_title.setText(ss1);

        // Here the icon comes first, so the spans cover only the character range 0 to 1.
        SpannableString ss2 = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) +" "+ getResources().getString(R.string.btn_send_message_text));
        ss2.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_submit_enquiry.setText(ss2);

        // The notepad icon is the last character and gets the icon typeface, the same way as the
        // enquiry title.
        SpannableString ss3 = new SpannableString("Upload Bank Slip "+getResources().getString(R.string.fa_notepad_ico));
        ss3.setSpan(new CustomTypefaceSpan("", typefaceICO), ss3.length() - 1, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_bank_slip_title.setText(ss3);

        // The first character is the plane icon; the word Submit keeps the button's normal font.
        SpannableString ss4 = new SpannableString(getResources().getString(R.string.fa_plane_send_ico) +" Submit");
        ss4.setSpan(new CustomTypefaceSpan("", typefaceICO), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_submit_bank_slip.setText(ss4);

        // The saved address may contain HTML markup; fromHtml parses it and toString drops the
        // styling, leaving plain text. API 24 and above use the flag overload, older releases the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView_delivery_address.setText(Html.fromHtml(scd.onFindAddress(), Html.FROM_HTML_MODE_LEGACY).toString());
        else
            textView_delivery_address.setText(Html.fromHtml(scd.onFindAddress()).toString());

        // The first load starts before the listeners are set; the task runs in the background, so
        // its result still arrives after setup ends.
        onRunMainTask();

        // Every listener is the activity itself, and onClick tells the sources apart by comparing
        // view references.
        textView_back_to_main.setOnClickListener(this);
        button_action_1.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        imageView_bank_slip_screenshot.setOnClickListener(this);
        button_submit_bank_slip.setOnClickListener(this);
        button_view_attachment.setOnClickListener(this);
        button_action_default.setOnClickListener(this);
        imageView_close_in_dialog_msg.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        layout_swipe_order_list.setOnRefreshListener(this);
    }


    /* Run main task */
    void onRunMainTask()
    {
        if (CheckNetworkStatus.isNetworkAvailable(CRMOrderDetails.this))
        {
            CRMOrderDetailsTask Mtask = new CRMOrderDetailsTask();
            // Argument order is the one CRMOrderDetailsTask expects: index 0 the endpoint built
            // from the company id and order id, 1 the device id, 2 the saved CRM token.
            Mtask.execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/order/" + order_id + "/orderDetails",
                               UniversalVariable.android_device_id, scd.onFindCRMToken());
        }
        else
        {
            // The first offline attempt reveals the offline layout; when it is already visible,
            // such as after Retry while still offline, only a toast is shown.
            if (layout_disconnected.getVisibility() == View.GONE)
            {
                layout_disconnected.setVisibility(View.VISIBLE);
            }
            else
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

            layout_order_content.setVisibility(View.GONE);
        }
    }

    /* Custom dialog to pick the bank slip photo from camera or library */
    void onGeneratePhotoPickingDialog()
    {
        dialogPickPhoto = new Dialog(CRMOrderDetails.this);
        dialogPickPhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPickPhoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPickPhoto.setContentView(R.layout.dialog_select_image);

        textView_select_catch_photo = dialogPickPhoto.findViewById(R.id.textView_select_catch_photo);
        textView_select_photo_from_library = dialogPickPhoto.findViewById(R.id.textView_select_photo_from_library);

        textView_select_catch_photo.setOnClickListener(CRMOrderDetails.this);
        textView_select_photo_from_library.setOnClickListener(CRMOrderDetails.this);
    }

    @Override
    public void onClick(View v)
    {
        // Each branch matches one view by reference; a view not listed here does nothing.
        if (v == textView_back_to_main)
        {
            // The on-screen back arrow goes through the same ActivityRequestCode call as the
            // hardware back press.
            arc.onReturnBackFromPayPal(CRMOrderDetails.this);
        }
        else if (v == button_action_1)
        {
            dialog.show();
        }
        else if (v == imageView_close)
        {
            dialog.dismiss();
        }
        else if (v == imageView_bank_slip_screenshot)
        {
            dialogPickPhoto.show();
        }
        else if (v == button_submit_bank_slip)
        {
            // The slip path lives in the ImageView's content description, set in onActivityResult;
            // a null or blank value means no photo has been chosen yet.
            if (imageView_bank_slip_screenshot.getContentDescription() == null || imageView_bank_slip_screenshot.getContentDescription().toString().trim().isEmpty())
            {
                noticeDialogWoExit.onSetNoticeDialogTitle("Notice", "You haven't submitted bank slip yet");
            }
            else
            {
                boolean valid = true;
                // Both checks run before valid is read, so both error messages can show at once.
                // The payment reference number is optional and is not checked.
                if (editText_bank_name.getText().toString().trim().isEmpty())
                {
                    valid = false;
                    editText_bank_name.setError("Please fill up the bank name");
                }
                if (editText_bank_acc.getText().toString().trim().isEmpty())
                {
                    valid = false;
                    editText_bank_acc.setError("Please fill up the bank account number");
                }

                if (valid)
                {
                    if (CheckNetworkStatus.isNetworkAvailable(CRMOrderDetails.this))
                    {
                        SubmitBankSlipTask bankSlipTask = new SubmitBankSlipTask();
                        // Indices as SubmitBankSlipTask reads them: 0 URL, 1 image path, 2 device
                        // id, 3 token, 4 order id, 5 bank name, 6 account, 7 reference number.
                        bankSlipTask.execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/slip",
                                imageView_bank_slip_screenshot.getContentDescription().toString(), UniversalVariable.android_device_id,
                                scd.onFindCRMToken(), order_id, editText_bank_name.getText().toString().trim(), editText_bank_acc.getText().toString().trim(),
                                editText_payment_ref_no.getText().toString().trim());
                    }
                    else
                        noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
                }
            }
        }
        else if (v == textView_select_catch_photo)
        {
            // Runtime permission prompts exist only from API 23; older releases granted them at
            // install, so the action runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                CapturePicPermission();
            else
                CaptureImageAction();

            // The picker closes at once, whether the next step is a permission prompt or the
            // camera.
            dialogPickPhoto.dismiss();
        }
        else if (v == textView_select_photo_from_library)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                BrowsePicPermission();
            else
                BrowsePicAction();

            dialogPickPhoto.dismiss();
        }
        else if (v == button_view_attachment)
        {
            Intent ViewBankSlip = new Intent(CRMOrderDetails.this, ContentLoadWebView.class);
            ViewBankSlip.putExtra("intent_title", "");
            // The attachment URL is the bank_slip value that CRMOrderDetailsTask stored in this
            // button's content description.
            ViewBankSlip.putExtra("intent_url", button_view_attachment.getContentDescription().toString());
            startActivity(ViewBankSlip);
        }
        else if (v == button_action_default)
        {
            // A fresh code is generated each time the enquiry sheet opens, and any previous entry
            // in the code field is cleared.
            onSetRandomVerifiedCode();
            dialogMsg.show();
        }
        else if (v == imageView_close_in_dialog_msg)
        {
            dialogMsg.dismiss();
        }
        else if (v == button_submit_enquiry)
        {
            if (CheckNetworkStatus.isNetworkAvailable(CRMOrderDetails.this))
            {
                // All six fields must hold non-whitespace text before the code is even checked.
                if (editText_contact_number.getText().toString().trim().isEmpty() || editText_email.getText().toString().trim().isEmpty() ||
                        editText_enquiry.getText().toString().trim().isEmpty() || editText_company_name.getText().toString().trim().isEmpty() ||
                        editText_name.getText().toString().trim().isEmpty() || editText_subject.getText().toString().trim().isEmpty())
                {
                    noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.fill_in_uncompleted_notice));
                }
                else if (!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString()))
                {
                    Toast.makeText(this, "Verification Code is incorrect, please retry", Toast.LENGTH_SHORT).show();
                    onSetRandomVerifiedCode();
                }
                else
                {
                    OrderEnquiryTask task = new OrderEnquiryTask();
                    // Indices as OrderEnquiryTask reads them: 0 URL, 1 device id, 2 token, 3
                    // contact, 4 email, 5 enquiry text, 6 company, 7 name, 8 subject.
                    task.execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/enquiry",
                                      UniversalVariable.android_device_id, scd.onFindCRMToken(), editText_contact_number.getText().toString().trim(),
                                      editText_email.getText().toString().trim(), editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(),
                                      editText_name.getText().toString().trim(), editText_subject.getText().toString().trim());
                }
            }
            else
                noticeDialogWoExit.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
        else if (v == button_retry)
            onRunMainTask();
    }

    /**
     * checkSelfPermission returns 0 when granted and -1 when denied, so the sum is 0 only when all
     * three are granted. For example, camera granted with both storage denied gives 0 - 1 - 1 =
     * -2, and the prompt is shown.
     */
    private void CapturePicPermission()
    {
        // check permission which required
        if (ContextCompat.checkSelfPermission(CRMOrderDetails.this, Manifest.permission.CAMERA) +
                ContextCompat.checkSelfPermission(CRMOrderDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(CRMOrderDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(CRMOrderDetails.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CAMERA_PERMIT_CODE);
        }
        else
            CaptureImageAction();
    }

    public void CaptureImageAction()
    {
        // Ensures the app folder under external storage exists before the camera is told to write
        // into it; mkdir's result is not checked.
        File saveDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "/calterio/");

        if (!saveDir.exists())
        {
            saveDir.mkdir();
        }
        // The name is the current time in milliseconds followed by CAPTURE.jpg, so each capture
        // gets its own file.
        String currentPhotoPath = Environment.getExternalStorageDirectory() + File.separator + "/calterio" +
                                  File.separator + System.currentTimeMillis() + "CAPTURE.jpg";
        File photoFile = new File(currentPhotoPath);

        // Stored before the camera starts, because the camera result carries no path and the crop
        // step needs this one.
        selectedImagePath = photoFile.getPath();
        Intent cameraPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app handles image capture, and then only
        // a toast is shown.
        if (cameraPic.resolveActivity(getPackageManager()) != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                cameraPic.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(CRMOrderDetails.this,
                                "com.calterio.provider",
                                photoFile));
            }
            else
            {
                cameraPic.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }

            startActivityForResult(cameraPic, REQUEST_CAMERA_CATCH_IMAGE);
        }
        else
            Toast.makeText(CRMOrderDetails.this, "Capturing image failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same sum check as for the camera, with two permissions: both must be granted, 0 + 0, to skip
     * the prompt.
     */
    private void BrowsePicPermission()
    {
        // check permission which required
        if (ContextCompat.checkSelfPermission(CRMOrderDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(CRMOrderDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(CRMOrderDetails.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_BROWSE_PIC_CODE);
        }
        else
            BrowsePicAction();
    }

    /**
     * Opens the picker activity; its chosen path returns under the getCategory_Pic extra in
     * onActivityResult.
     */
    void BrowsePicAction()
    {
        Intent BrowsePic = new Intent(CRMOrderDetails.this, BrowsePicForOne.class);
        startActivityForResult(BrowsePic, REQUEST_CHOOSE_PHOTO_FROM_STORAGE);
    }

    /**
     * Clears the typed code and shows a new one, so an old entry never matches a new code.
     */
    private void onSetRandomVerifiedCode()
    {
        editText_verification_code.setText("");
        verified_code = random.nextInt(9999);

        // %04d pads to four digits, so 7 is shown as "0007" and the user must type all four
        // digits.
        String GeneratedCode = String.format("%04d", verified_code);

        number_hint.setText(GeneratedCode);
    }

    /**
     * noticeDialog is only shown after a successful slip upload, so closing it reloads the order
     * to show the new payment state and also closes the slip sheet; any other notice is just
     * dismissed.
     */
    @Override
    public void onCancelHandleListener()
    {
        if (noticeDialog.isShowing())
        {
            onRunMainTask();
            noticeDialog.dismiss();
            dialog.dismiss();
        }
        else
            noticeDialogWoExit.dismiss();
    }

    /**
     * The spinner stays on for one second, then the order is reloaded and the task's own progress
     * bar takes over.
     */
    @Override
    public void onRefresh()
    {
        layout_swipe_order_list.setRefreshing(true);

        (new Handler()).postDelayed(() -> {
            layout_swipe_order_list.setRefreshing(false);
            onRunMainTask();
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted or cancelled request comes back with no results: nothing to act on.
        if (grantResults.length == 0)
            return;

        // The storage request asks for read then write, so indices 0 and 1 are those two results,
        // and their sum is 0 only when both are granted.
        if (requestCode == REQUEST_BROWSE_PIC_CODE)
        {
            if (grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                BrowsePicAction();
            }
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(CRMOrderDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(CRMOrderDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Rationale is false for both permissions after a denial when the system will no
                // longer prompt, so the only path left is the app's settings page, offered here.
                AlertDialog ok_dialog = new AlertDialog.Builder(CRMOrderDetails.this).setMessage("Kindly allow Storage permission so that the app can process the picture")
                        .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                            // The package: URI with this app's package name opens that app's own
                            // details page in system settings.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", CRMOrderDetails.this.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        })
                        .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                            Toast.makeText(CRMOrderDetails.this,"Please allow Storage permission so that the app can process the picture", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }).create();
                ok_dialog.show();
            }
            else
            {
                // The user denied but may still be prompted, so a toast explaining the need is
                // enough.
                Toast.makeText(CRMOrderDetails.this,"Please allow Storage permission so that the app can process the picture", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == REQUEST_CAMERA_PERMIT_CODE)
        {
            // Indices follow the request order: 0 camera, 1 write, 2 read; the sum is 0 only when
            // all three are granted.
            if (grantResults[0] + grantResults[1] + grantResults[2] == PackageManager.PERMISSION_GRANTED)
            {
                CaptureImageAction();
            }
            else if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                // camera permission is not allowed
                if (ActivityCompat.shouldShowRequestPermissionRationale(CRMOrderDetails.this, Manifest.permission.CAMERA))
                    Toast.makeText(CRMOrderDetails.this, "Please allow Camera permission for taking photo", Toast.LENGTH_SHORT).show();
                else
                {
                    // No rationale for a denied camera permission means the system will not prompt
                    // again, so the user is sent to settings instead.
                    AlertDialog ok_dialog = new AlertDialog.Builder(CRMOrderDetails.this).setMessage("Camera permission is required to be approved for taking photo")
                                                        .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", CRMOrderDetails.this.getPackageName(), null));
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(intent);
                                                        })
                                                        .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                                                            Toast.makeText(CRMOrderDetails.this,"Please allow Camera permission for taking photo", Toast.LENGTH_SHORT).show();
                                                            dialog.dismiss();
                                                        }).create();
                    ok_dialog.show();
                }
            }
            else
            {
                // write or read external storage permission is not allowed
                if (!ActivityCompat.shouldShowRequestPermissionRationale(CRMOrderDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(CRMOrderDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    // Camera was granted but a storage permission was not; with no rationale for
                    // either, only the settings page can change it.
                    AlertDialog ok_dialog = new AlertDialog.Builder(CRMOrderDetails.this).setMessage("Storage permission is required for reading and saving photo")
                                            .setPositiveButton(getResources().getString(R.string.ok_text), (dialog, which) -> {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", CRMOrderDetails.this.getPackageName(), null));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            })
                                            .setNegativeButton(getResources().getString(R.string.permit_cancel), (dialog, which) -> {
                                                Toast.makeText(CRMOrderDetails.this,"Please allow Storage permission for saving and reading photo", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }).create();
                    ok_dialog.show();
                }
                else
                    Toast.makeText(CRMOrderDetails.this, "Please allow Storage permission for saving and reading photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker result: the activity returns the chosen file's path as a string extra, and a
        // cancelled pick leaves the current photo as it is.
        if (requestCode == REQUEST_CHOOSE_PHOTO_FROM_STORAGE)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                String getBackPicNamePath = data.getStringExtra("getCategory_Pic");
                File getPic = new File(getBackPicNamePath);
                Uri PlugInImgToAdapter = Uri.fromFile(getPic);

                // RGB_565 uses two bytes per pixel instead of four, halving the preview's memory;
                // fit with centerInside scales the whole slip into the view without cropping.
                Picasso.get()
                        .load(PlugInImgToAdapter)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageView_bank_slip_screenshot);

                // The path stored here is what the submit button checks and what
                // SubmitBankSlipTask reads the image from.
                imageView_bank_slip_screenshot.setContentDescription(getBackPicNamePath);
            }
        }
        else if (requestCode == REQUEST_CAMERA_CATCH_IMAGE)
        {
            // crop action
            if (resultCode == Activity.RESULT_OK)
            {
                // The camera result carries no data, so the crop screen is given the path saved in
                // selectedImagePath before capture.
                Intent ComeToCrop = new Intent(CRMOrderDetails.this, CropAction.class);
                ComeToCrop.putExtra("cropped_img_path", selectedImagePath);
                ComeToCrop.putExtra("cropped_img_position", -727379968);
                startActivityForResult(ComeToCrop, REQUEST_NEW_CROPPING);
            }
        }
        else if (requestCode == REQUEST_NEW_CROPPING)
        {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // The crop screen returns the path of its output under CropAction.SendBackPath,
                // and the preview is then loaded the same way as a picked photo.
                String getBackPicNamePath = data.getStringExtra(CropAction.SendBackPath);

                File getPic = new File(getBackPicNamePath);
                Uri PlugInImgToAdapter = Uri.fromFile(getPic);

                Picasso.get()
                        .load(PlugInImgToAdapter)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageView_bank_slip_screenshot);

                imageView_bank_slip_screenshot.setContentDescription(getBackPicNamePath);
            }
        }
        else if (requestCode == REQUEST_PAYPAL_ACCESS)
        {
            // A cancelled result for this request code reloads the order.
            if (resultCode == RESULT_CANCELED)
            {
                onRunMainTask();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling is replaced, because super is not called; back goes through
        // the same ActivityRequestCode call as the on-screen arrow.
        arc.onReturnBackFromPayPal(CRMOrderDetails.this);
    }

    /**
     * Posts the enquiry form as URL-encoded fields, then on the main thread reports the result,
     * clears the form on success and always draws a new verification code.
     */
    private class OrderEnquiryTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The button is disabled while the request runs so a second tap cannot post the same
            // enquiry twice.
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                MCrypt mcrypt = new MCrypt();

                // The fixed access key string is passed through MCrypt.encrypt and turned into hex
                // text, which is sent as the payload field.
                String encrypted = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_ACCESS_KEY"));
                // Each name and value is URL-encoded on its own and joined with = and &, giving a
                // body such as payload=...&device_id=...&token=....
                String ins_Payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("contact_no", "UTF-8") + "=" + URLEncoder.encode(strings[3], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(strings[4], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(strings[5], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(strings[6], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(strings[7], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("subject", "UTF-8") + "=" + URLEncoder.encode(strings[8], "UTF-8");

                URLConnection urlConn = new URL(strings[0]).openConnection();
                urlConn.setConnectTimeout(UniversalVariable.second_15);
                urlConn.setReadTimeout(UniversalVariable.second_15);
                // Enabling output makes the HTTP connection send the written body as a POST.
                urlConn.setDoOutput(true);

                // try-with-resources closes the writer, and the flush sends the body before the
                // response is read below.
                try (OutputStreamWriter writer = new OutputStreamWriter(urlConn.getOutputStream())) {
                    writer.write(ins_Payload);
                    writer.flush();
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are appended with no separator, so a reply split over lines is rejoined
                // into one string for JSON parsing.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null)
                    {
                        stringBuilder.append(line);
                    }
                }

                // A literal null body is turned into an empty string, so onPostExecute reports it
                // as empty data.
                return stringBuilder.toString().equals("null") ? "" : stringBuilder.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // The Exception prefix is what onPostExecute matches to show the connection toast
                // instead of parsing JSON.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // The progress bar and button are reset first, so every outcome below leaves the form
            // usable again.
            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);

            // Empty means either no body or a literal null; a string starting with Exception comes
            // from doInBackground's catch.
            if (s.trim().isEmpty())
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            else if (s.startsWith("Exception"))
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            else
            {
                Log.i("enquiry", s);
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "1" means success; any other status reads the data object to decide
                    // between a token failure and a server message.
                    if (jsonObject.getString("status").equals("1"))
                    {
                        // The company name is not cleared, so a locked, prefilled company stays in
                        // place for the next enquiry.
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");

                        Toast.makeText(CRMOrderDetails.this, "Sent Successfully", Toast.LENGTH_SHORT).show();

                        dialogMsg.dismiss();
                    }
                    else
                    {
                        // token false
                        JSONObject jsonDetailsObj = jsonObject.getJSONObject("data");
                        // A missing data object or token_expired key throws JSONException and ends
                        // in the data_exception toast.
                        if (jsonDetailsObj.getString("token_expired").equals("1"))
                        {
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObject);
                        }
                        else
                            Toast.makeText(CRMOrderDetails.this, jsonDetailsObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after every outcome, success or not, so the next submit always needs a newly
            // typed code.
            onSetRandomVerifiedCode();
        }
    }

    /**
     * Uploads the slip photo and bank details as multipart form data through the shared
     * OkHttpClient, then shows the server's message and resets the slip form on success.
     */
    private class SubmitBankSlipTask extends AsyncTask<String, Void, String>
    {
        /**
         * Hold the JPEG bytes and file-part name built in doInBackground for the multipart
         * request.
         */
        byte[] postEditImageBytes;
        String postEditPicName = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Disabling the submit button prevents a second upload while this one runs.
            progress_bar_uploading.setVisibility(View.VISIBLE);
            button_submit_bank_slip.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)new URL(strings[0]).openConnection();
                httpsURLConnection.setConnectTimeout(UniversalVariable.second_15);
                httpsURLConnection.setReadTimeout(UniversalVariable.second_15);
                httpsURLConnection.setRequestMethod("POST");

                httpsURLConnection.setRequestProperty("Connection", "Keep-Alive");
                // An empty path skips image encoding entirely, leaving the image bytes unset.
                if (strings[1].trim().isEmpty() || strings[1].equals(""))
                {
                    Log.v("No picture", " ~ ");
                }
                else
                {
                    postEditPicName = "_ImageFromAndroid.jpg";

                    // The Bitmap that utils.ShrinkBitmap returns for the path is compressed to
                    // JPEG at quality 100 into memory, and those bytes become the upload's file
                    // part.
                    Bitmap ImgFromCamera = utils.ShrinkBitmap(strings[1]);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ImgFromCamera.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    postEditImageBytes = stream.toByteArray();
                    picTranslated = true;
                }

                RequestBody requestBody;
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // The banking_slip file part is added only when picTranslated is true, with the
                // fixed file name and an image/jpeg media type.
                if (picTranslated)
                     builder.addFormDataPart("banking_slip", postEditPicName,
                            RequestBody.create(MediaType.parse("image/jpeg"), postEditImageBytes));

                MCrypt mcrypt = new MCrypt();
                // Same fixed-key payload as the other requests, sent here as a plain form field
                // instead of URL-encoded text.
                String encrypted = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_ACCESS_KEY"));
                builder.addFormDataPart("payload", encrypted);
                builder.addFormDataPart("device_id", strings[2]);
                builder.addFormDataPart("token", strings[3]);
                builder.addFormDataPart("order_id", strings[4]);
                builder.addFormDataPart("bank_name", strings[5]);
                builder.addFormDataPart("bank_account", strings[6]);
                builder.addFormDataPart("ref_no", strings[7]);

                requestBody = builder.build();

                // Using the same URL as the connection above, OkHttp sets the multipart boundary
                // and content type from the built body.
                Request request = new Request.Builder()
                        .url(strings[0])
                        .post(requestBody)
                        .build();

                // try-with-resources closes the response; a non-2xx status returns "", which
                // onPostExecute shows as empty data.
                try (Response response = client.newCall(request).execute())
                {
                    if (response.isSuccessful())
                        return response.body().string();
                    else
                    {
                        return "";
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // A network failure during the call returns the bare word Exception, which
                    // still matches the startsWith check in onPostExecute.
                    return "Exception";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // The uploading bar and button are reset first, so every branch below leaves the sheet
            // usable.
            progress_bar_uploading.setVisibility(View.GONE);
            button_submit_bank_slip.setEnabled(true);
            // A new enquiry code is drawn after each upload as well, so a code shown before the
            // upload no longer matches.
            onSetRandomVerifiedCode();
            Log.i("crm_bank_slip_status", s);

            // A reply of exactly "null" is checked here because this task, unlike the others, does
            // not turn it into "".
            if (s.trim().isEmpty())
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            else if (s.startsWith("Exception") || s.equals("null"))
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            else
            {
                try
                {
                    // The data object is read before the status check, so a reply without data
                    // fails with the data_exception toast even when its status is "1".
                    JSONObject jsonObj = new JSONObject(s);
                    // object
                    JSONObject jsonDetails = jsonObj.getJSONObject("data");

                    if (jsonObj.getString("status").equals("1"))
                    {
                        // Uses noticeDialog rather than noticeDialogWoExit, so closing this notice
                        // reloads the order and closes the slip sheet through
                        // onCancelHandleListener.
                        noticeDialog.onSetNoticeDialogTitle("Notice",jsonDetails.getString("message"));

                        editText_bank_acc.setText("");
                        editText_bank_name.setText("");

                        editText_payment_ref_no.setText("");
                        // The default image is resized to the view's layout-param size and
                        // centre-cropped, restoring the empty-slip look.
                        Picasso.get()
                                .load(R.drawable.add_product_default)
                                .resize(imageView_bank_slip_screenshot.getLayoutParams().width, imageView_bank_slip_screenshot.getLayoutParams().height)
                                .centerCrop()
                                .into(imageView_bank_slip_screenshot);
                        // The sent slip's path is dropped, so the next submit asks for a new photo.
                        imageView_bank_slip_screenshot.setContentDescription("");
                    }
                    else
                    {
                        // token false
                        if (jsonDetails.getString("token_expired").equals("1"))
                        {
                            // A token_expired of "1" hands the whole reply to ActivityRequestCode;
                            // any other failure shows the server's message.
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObj);
                        }
                        else
                            Toast.makeText(CRMOrderDetails.this, jsonDetails.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the order's details: posts device id and token, then fills the product list, the
     * status text, the payment buttons and the payment-method rows from the reply.
     */
    private class CRMOrderDetailsTask extends AsyncTask<String , Void , String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows the content and hides the offline layout up front, so a retry after being
            // offline shows the loading state at once.
            progress_bar_processing.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            layout_order_content.setVisibility(View.VISIBLE);

            // The reply's products are appended to ordered_list, so a reload clears the old items
            // first; otherwise each refresh would add a second copy.
            if (olAdapter != null && ordered_list.size() > 0)
            {
                ordered_list.clear();
                olAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                MCrypt mcrypt = new MCrypt();

                // Same URL-encoded form as the enquiry task, with only payload, device_id and
                // token.
                String encrypted = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_ACCESS_KEY"));
                String ins_Payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(strings[1], "UTF-8");
                ins_Payload += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(strings[2], "UTF-8");

                URLConnection urlConn = new URL(strings[0]).openConnection();
                urlConn.setConnectTimeout(UniversalVariable.second_15);
                urlConn.setReadTimeout(UniversalVariable.second_15);
                urlConn.setDoOutput(true);

                try (OutputStreamWriter writer = new OutputStreamWriter(urlConn.getOutputStream())) {
                    writer.write(ins_Payload);
                    writer.flush();
                }
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null)
                    {
                        stringBuilder.append(line);
                    }
                }
                // Lines are joined without separators, and a literal null body becomes "",
                // reported as empty data.
                return stringBuilder.toString().equals("null") ? "" : stringBuilder.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // The raw reply is logged under the order tag before any check, including the
            // Exception text.
            Log.i("order", s);

            progress_bar_processing.setVisibility(View.GONE);

            if (s.trim().isEmpty())
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            else if (s.startsWith("Exception"))
                Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            else
            {
                try
                {
                    // Main object
                    JSONObject jsonObj = new JSONObject(s);

                    // A status of "1" fills the screen; any other status only checks for an
                    // expired token and leaves the current content as it is.
                    if (jsonObj.getString("status").equals("1"))
                    {
                        // object
                        JSONObject jsonDetails = jsonObj.getJSONObject("data");

                        // The order's own status, inside data, is shown through
                        // SetOrderStatusColor, which differs from the reply's top-level status
                        // read above.
                        sosc.onSetStatusText(jsonDetails.getString("status"), textView_online_order_status);
                        // bank_slip and show_onlinebanking are required keys: a reply without them
                        // throws JSONException and shows the data_exception toast with the screen
                        // half filled.
                        bank_slip = jsonDetails.getString(TAG_BANK_SLIP);
                        // PayPal and iPay88 values and modes are optional; a missing value becomes
                        // "" and a missing mode becomes "0".
                        if (jsonDetails.has(TAG_PAYPAL))
                            paypal = jsonDetails.getString(TAG_PAYPAL);
                        else
                            paypal = "";

                        if (jsonDetails.has(TAG_IPAY88_VALUE))
                            ipay88 = jsonDetails.getString(TAG_IPAY88_VALUE);
                        else
                            ipay88 = "";

                        show_online_mode = jsonDetails.getString(TAG_SHOW_ONLINEBANKING);
                        if (jsonDetails.has(TAG_SHOW_PAYPAL))
                            show_paypal_mode = jsonDetails.getString(TAG_SHOW_PAYPAL);
                        else
                            show_paypal_mode = "0";

                        if (jsonDetails.has(TAG_SHOW_IPAY88))
                            show_iPay88_mode = jsonDetails.getString(TAG_SHOW_IPAY88);
                        else
                            show_iPay88_mode = "0";

                        // A method with no payment value is never offered: for example,
                        // show_paypal "1" with paypal "" ends with show_paypal_mode "0".
                        if (paypal.trim().isEmpty())
                            show_paypal_mode = "0";
                        if (ipay88.trim().isEmpty())
                            show_iPay88_mode = "0";

                        // array
                        JSONArray pro_array = jsonDetails.getJSONArray(TAG_PRODUCT);
                        // Each product becomes one map of strings in the adapter's list; id,
                        // currency, price, quantity and sub_total must exist, while the other keys
                        // are added only when present.
                        HashMap<String,String> hashMap;
                        for (int p = 0; p < pro_array.length(); p++)
                        {
                            JSONObject push_pro_array = pro_array.getJSONObject(p);
                            hashMap = new HashMap<>();

                            hashMap.put("id", push_pro_array.getString("id"));
                            hashMap.put("currency", push_pro_array.getString("currency"));
                            hashMap.put("price", push_pro_array.getString("price"));
                            hashMap.put("quantity", push_pro_array.getString("quantity"));
                            hashMap.put("sub_total", push_pro_array.getString("sub_total"));
                            if (push_pro_array.has("image"))
                                hashMap.put("image", push_pro_array.getString("image"));
                            if (push_pro_array.has("thumbnail"))
                                hashMap.put("thumbnail", push_pro_array.getString("thumbnail"));
                            if (push_pro_array.has("category"))
                                hashMap.put("category", push_pro_array.getString("category"));
                            if (push_pro_array.has("subcategory"))
                                hashMap.put("subcategory", push_pro_array.getString("subcategory"));

                            // Title and details may contain HTML, which is parsed and flattened to
                            // plain text, with the same API 24 split as the address.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                if (push_pro_array.has("title"))
                                    hashMap.put("title", Html.fromHtml(push_pro_array.getString("title"), Html.FROM_HTML_MODE_LEGACY).toString());
                                if (push_pro_array.has("details"))
                                    hashMap.put("details", Html.fromHtml(push_pro_array.getString("details"), Html.FROM_HTML_MODE_LEGACY).toString());
                            }
                            else
                            {
                                if (push_pro_array.has("title"))
                                    hashMap.put("title", Html.fromHtml(push_pro_array.getString("title")).toString());
                                if (push_pro_array.has("details"))
                                    hashMap.put("details", Html.fromHtml(push_pro_array.getString("details")).toString());
                            }

                            ordered_list.add(hashMap);
                        }

                        // The adapter is created once with the shared list; later loads only
                        // notify it, because the list object it holds is the same one.
                        if (olAdapter != null)
                        {
                            olAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            olAdapter = new CRMOrderListAdapter(CRMOrderDetails.this, ordered_list, 1);
                            recyclerView_all_ordered_items.setAdapter(olAdapter);
                        }

                        // When no method is offered, the single default button opens the enquiry
                        // sheet; otherwise the row of payment actions is shown instead.
                        if (show_online_mode.equals("0") && show_paypal_mode.equals("0") && show_iPay88_mode.equals("0"))
                        {
                            layout_multiple_action.setVisibility(View.GONE);
                            button_action_default.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            layout_multiple_action.setVisibility(View.VISIBLE);
                            button_action_default.setVisibility(View.GONE);

                            // Only the exact string "1" makes a method visible, so a value such as
                            // "2" hides it.
                            button_1_visibility = show_online_mode.equals("1");
                            button_2_visibility = show_paypal_mode.equals("1");
                            button_3_visibility = show_iPay88_mode.equals("1");

                            // online transfer
                            if (button_1_visibility)
                                button_action_1.setVisibility(View.VISIBLE);
                            else
                                button_action_1.setVisibility(View.GONE);
                        }

                        // bank slip attachment
                        if (bank_slip.trim().isEmpty() && paypal.trim().isEmpty())
                        {
                            // With neither a bank slip nor a PayPal value, the payment-method
                            // title, text and attachment button are all hidden.
                            textView_payment_method.setVisibility(View.GONE);
                            title_payment_method.setVisibility(View.GONE);
                            button_view_attachment.setVisibility(View.GONE);
                        }
                        else
                        {
                            textView_payment_method.setVisibility(View.VISIBLE);
                            title_payment_method.setVisibility(View.VISIBLE);

                            // bank slip
                            if (bank_slip.trim().isEmpty())
                            {
                                // An empty bank_slip here means the PayPal value is set, so PayPal
                                // is named and there is no attachment to open.
                                title_payment_method.setText("- PayPal");
                                button_view_attachment.setVisibility(View.GONE);
                                button_view_attachment.setContentDescription("-");
                            }
                            else
                            {
                                // The slip URL is kept in the attachment button's content
                                // description and read back when the button is tapped.
                                title_payment_method.setText("- Online Banking");
                                button_view_attachment.setVisibility(View.VISIBLE);
                                button_view_attachment.setContentDescription(bank_slip);
                            }
                        }
                    }
                    else
                    {
                        // object
                        JSONObject jsonDetailsObj = jsonObj.getJSONObject("data");
                        // token false
                        if (jsonDetailsObj.getString("token_expired").equals("1"))
                        {
                            // Failure replies hand an expired token to ActivityRequestCode; any
                            // other failure is silent here, and a missing data object or key still
                            // ends in the data_exception toast.
                            arc.onReturnJSONForTokenFailed(CRMOrderDetails.this, jsonObj);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Any missing key or malformed JSON ends here, after whatever fields were
                    // already set stay on screen.
                    e.printStackTrace();
                    Toast.makeText(CRMOrderDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
