/*
 * Shows one product whose details arrive as Intent extras, and offers a quantity sheet for adding
 * it to a cart or checking it out, or an enquiry form, depending on a global switch and on the
 * price text. onCreate reads the extras, styles the texts and builds both bottom-sheet dialogs. It
 * routes every tap to the single onClick dispatcher, and only then calls onRunFirstTask to fetch
 * extra product images. CRMMoreImagesTask fills two lists that the slider adapter and the
 * full-screen image viewer also hold. It then starts either ProcessAndGetImagesTask or
 * SingleImageProcessTask, which size the slider or the single image from the first bitmap's aspect
 * ratio. The three POST tasks build form-encoded bodies the same way and read results the same
 * way: empty means no data, an "Exception" prefix means a connection problem, JSON status "1"
 * means success, and otherwise the token_expired flag decides the next step.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calterio.Helper.AutoScrollViewPager;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.CustomEditText;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.PublicClassCall.RoundedTransformation;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMSubImagesAdapter;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMProductDetails extends AppCompatActivity implements View.OnClickListener, NoticeWithChoicesDialog.onSetButtonClickAction, View.OnLongClickListener,
        CustomEditText.onSetBackAction, ViewPager.OnPageChangeListener, TextWatcher, NoticeDialog.onSetCancelAction {

    /**
     * Keys for the extras read in onCreate; every value is read as a String, and callers need to
     * send price and thumbnail because onCreate calls methods on both.
     */
    public static final String INTENT_CRM_PRO_CAT = "intent_crm_pro_cat";
    public static final String INTENT_CRM_PRO_DESC = "intent_crm_pro_desc";
    public static final String INTENT_CRM_PRO_ID = "intent_crm_pro_id";
    public static final String INTENT_CRM_PRO_IMAGE_URL = "intent_crm_pro_url";
    public static final String INTENT_CRM_PRO_PRICE = "intent_crm_pro_price";
    public static final String INTENT_CRM_PRO_THUMBNAIL = "intent_crm_pro_thumbnail";
    public static final String INTENT_CRM_PRO_TITLE = "intent_crm_pro_title";

    /**
     * Hidden while the device is offline and shown again when the image fetch starts.
     */
    ScrollView scroll_view_crm_details;
    ImageView imageView_crm_pro_url, imageView_close, imageView_crm_pro_preview;
    TextView textView_crm_add_to_cart, textView_crm_pro_full_name, textView_crm_pro_price_each, textView_crm_pro_category_title,
            textView_crm_pro_detail_title, textView_crm_pro_detail, textView_back_to_main, textView_crm_view_pro_download,
            textView_finalize_cart, textView_add_to_cart, textView_quit, textView_crm_pro_full_title, textView_crm_pro_price,
            textView_send_crm_message, textView_send_main_title, textView_subject_title, number_hint, textView_slider_indicator;
    RelativeLayout layout_images_slider;
    AutoScrollViewPager scroll_view_pager;
    /**
     * Product fields start as empty strings so they have a value when no extras bundle exists;
     * pro_id has no default and stays null in that case.
     */
    String pro_id, pro_image_url = "", pro_title = "", pro_price = "", pro_desc = "", pro_cat_name = "", pro_thumbnail = "";
    Bundle bundle;
    /**
     * Root views of the two inflated bottom-sheet layouts; their parents are the sheet containers
     * that the behaviors are taken from.
     */
    View bottomSheetView, bottomViewCrmMsg;
    //Quantity Dialog
    AppCompatTextView textView_add_quantity, textView_minus_quantity, textView_finalize_cart_in_dialog, textView_add_to_cart_in_dialog;
    /**
     * Quantity field in the cart sheet; a Back press on it reports through onSetBackClick.
     */
    CustomEditText editText_quantity_input;
    /**
     * dialog is the quantity sheet shared by the add-to-cart and finalize buttons; dialog_crm_msg
     * is the enquiry form sheet.
     */
    BottomSheetDialog dialog, dialog_crm_msg;
    BottomSheetBehavior bsBehavior, bsb_messaging;
    /**
     * Every short notice message on this screen, such as offline and validation warnings, is
     * passed to this dialog.
     */
    NoticeDialog noticeDialog;
    /**
     * Confirmation shown after a successful add to cart; its two buttons call actionButtonLeft and
     * actionButtonRight.
     */
    NoticeWithChoicesDialog noticeBuyItems;
    /**
     * Receives token-failure JSON and child-activity results.
     */
    ActivityRequestCode arc;
    ProgressBar progressBar_loading_post_add_to_shop, progressBar_loading_post_enquiry_form;
    /**
     * Last parsed quantity; the plus and minus buttons keep it between 1 and 9999, while typed
     * text is parsed as entered.
     */
    int quantity_value = 1;
    Button button_submit_enquiry;
    EditText editText_name, editText_company_name, editText_email, editText_contact_number, editText_subject, editText_enquiry, editText_verification_code;
    SavedCRMData scData;
    String token_string;
    Random random;
    /**
     * Holds the last generated code, but submission compares the typed code with number_hint's
     * text, not with this int.
     */
    int verified_code = 0;
    Typeface typefaceFA, typefaceIF, typefaceNewIF;
    RelativeLayout layout_disconnected;
    Button button_retry;
    /**
     * Created on the first slider load; later reloads refill its lists in place and notify it
     * instead.
     */
    CRMSubImagesAdapter csAdapter;
    /**
     * Both lists are filled together by CRMMoreImagesTask and handed by reference to the adapter
     * and image viewer, so they are cleared in place rather than replaced.
     */
    ArrayList<HashMap<String, String>> list_sub_images;
    List<Image> all_slider_img_list;
  
  
    /**
     * Order matters here: extras are read before the texts that use them, views are found before
     * listeners are set, and the network fetch runs last so its callbacks find every view ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_crm_product_details);
        // With no extras the string fields keep their empty defaults.
        bundle = getIntent().getExtras();
        if(bundle != null){
            pro_id = bundle.getString(INTENT_CRM_PRO_ID);
            pro_image_url = bundle.getString(INTENT_CRM_PRO_IMAGE_URL);
            pro_title = bundle.getString(INTENT_CRM_PRO_TITLE);
            pro_price = bundle.getString(INTENT_CRM_PRO_PRICE);
            pro_desc = bundle.getString(INTENT_CRM_PRO_DESC);
            pro_cat_name = bundle.getString(INTENT_CRM_PRO_CAT);
            pro_thumbnail = bundle.getString(INTENT_CRM_PRO_THUMBNAIL);
        }
        scData = new SavedCRMData(this);
        // The token is read once and reused for the image fetch and add to cart; enquiry
        // submission reads it again at send time.
        token_string = scData.onFindCRMToken();
        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);
        Utils.darkStatusBar(this, R.color.olive_3D4958);
        scroll_view_crm_details = findViewById(R.id.scroll_view_crm_details);
        imageView_crm_pro_url = findViewById(R.id.imageView_crm_pro_url);
        textView_crm_add_to_cart = findViewById(R.id.textView_crm_add_to_cart);
        textView_crm_pro_full_name = findViewById(R.id.textView_crm_pro_full_name);
        textView_crm_pro_price_each = findViewById(R.id.textView_crm_order_price_each);
        textView_crm_pro_category_title = findViewById(R.id.textView_crm_pro_category_title);
        textView_crm_pro_detail_title = findViewById(R.id.textView_crm_pro_detail_title);
        textView_crm_pro_detail = findViewById(R.id.textView_crm_pro_detail);
        textView_back_to_main = findViewById(R.id.textView_back_to_main);
        textView_crm_view_pro_download = findViewById(R.id.textView_crm_view_pro_download);
        textView_finalize_cart = findViewById(R.id.textView_finalize_cart);
        textView_add_to_cart = findViewById(R.id.button_add_to_cart);
        textView_send_crm_message = findViewById(R.id.textView_send_crm_message);
        layout_images_slider = findViewById(R.id.layout_images_slider);
        scroll_view_pager = findViewById(R.id.scroll_view_pager);
        textView_slider_indicator = findViewById(R.id.textView_slider_indicator);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        button_retry = findViewById(R.id.button_retry);
        // Icon glyphs kept in string resources render only with these asset fonts, which later
        // spans and typefaces apply.
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIF = FontManager.getTypeface(this, "icofont.ttf");
        typefaceNewIF = FontManager.getTypeface(this, "latest-icofont.ttf");
        textView_crm_pro_full_name.setText(pro_title);
        all_slider_img_list = new ArrayList<>();
        list_sub_images = new ArrayList<>();
        random = new Random();
        // One span instance is attached to two different strings below.
        TypefaceSpan font_helvetica_neue_medium = new TypefaceSpan("sans-serif-medium");
        // The price text is expected as a three-letter currency code, a space and an amount. For
        // "ABC 12.50" the spans from index 3 make " 12.50" orange, 1.4 times larger and medium
        // weight, while "ABC" stays plain. A price shorter than three characters would put the
        // span start past the end.
        SpannableString spanString_price = new SpannableString(pro_price);
        spanString_price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange_FF7227)), 3, spanString_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_price.setSpan(new RelativeSizeSpan(1.4f), 3, spanString_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_price.setSpan(font_helvetica_neue_medium, 3, spanString_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_crm_pro_price_each.setText(spanString_price);
        // The icon glyph is treated as one character at index 0; the medium font starts at index
        // 2, so it covers the second space and the title.
        SpannableString spanString_pp_title =  new SpannableString(getResources().getString(R.string.fa_info_square_ico) + "  " + getResources().getString(R.string.pro_detail_title));
        spanString_pp_title.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_pp_title.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_pp_title.setSpan(font_helvetica_neue_medium, 2, spanString_pp_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_crm_pro_detail_title.setText(spanString_pp_title);
        textView_crm_pro_detail.setText(pro_desc);
        textView_crm_pro_category_title.setText(pro_cat_name);
        textView_crm_add_to_cart.setTypeface(typefaceFA);
        textView_back_to_main.setTypeface(typefaceFA);
        textView_crm_view_pro_download.setTypeface(typefaceIF);
        // A null or blank switch leaves every button as the layout defines it. "1" with a real
        // price shows the cart and checkout buttons. "1" with a price ending in "-", or any other
        // switch value, shows only the enquiry button.
        if(UniversalVariable.crm_order_menu_switch != null && !UniversalVariable.crm_order_menu_switch.trim().isEmpty()){
            if(UniversalVariable.crm_order_menu_switch.equals("1")){
                if(pro_price.endsWith("-")){
                    textView_finalize_cart.setVisibility(View.GONE);
                    textView_add_to_cart.setVisibility(View.GONE);
                    textView_send_crm_message.setVisibility(View.VISIBLE);
                    textView_crm_add_to_cart.setVisibility(View.GONE);
                  
                }else{
                    textView_finalize_cart.setVisibility(View.VISIBLE);
                    textView_add_to_cart.setVisibility(View.VISIBLE);
                    textView_send_crm_message.setVisibility(View.GONE);
                    textView_crm_add_to_cart.setVisibility(View.VISIBLE);
                }
            }else{
                textView_finalize_cart.setVisibility(View.GONE);
                textView_add_to_cart.setVisibility(View.GONE);
                textView_send_crm_message.setVisibility(View.VISIBLE);
              
                textView_crm_add_to_cart.setVisibility(View.GONE);
            }
        }
        //Dialog Setting
        dialog = new BottomSheetDialog(this);
        // The layout is inflated without a parent; once setContentView wraps it, getParent returns
        // the sheet container that BottomSheetBehavior.from requires, so these three calls must
        // keep this order.
        bottomSheetView = getLayoutInflater().inflate(R.layout.dialog_add_crm_pro_to_cart, null);
        dialog.setContentView(bottomSheetView);
        bsBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // A peek height of the full screen height makes the sheet open fully expanded instead of
        // partly peeking.
        bsBehavior.setPeekHeight(displayMetrics.heightPixels);
        // The views are looked up through the dialog, which works only because its content view
        // was set just above.
        textView_quit = dialog.findViewById(R.id.textView_quit);
        imageView_crm_pro_preview = dialog.findViewById(R.id.imageView_crm_pro_preview);
        textView_crm_pro_full_title = dialog.findViewById(R.id.textView_crm_pro_full_title);
        textView_crm_pro_price = dialog.findViewById(R.id.textView_crm_pro_price);
        textView_minus_quantity = dialog.findViewById(R.id.textView_minus_quantity);
        editText_quantity_input = dialog.findViewById(R.id.editText_quantity_input);
        textView_add_quantity = dialog.findViewById(R.id.textView_add_quantity);
        textView_finalize_cart_in_dialog = dialog.findViewById(R.id.textView_finalize_cart_in_dialog);
        textView_add_to_cart_in_dialog = dialog.findViewById(R.id.textView_add_to_cart_in_dialog);
        progressBar_loading_post_add_to_shop = dialog.findViewById(R.id.progressBar_loading_post_add_to_shop);
        textView_quit.setTypeface(typefaceNewIF);
        textView_minus_quantity.setTypeface(typefaceIF);
        textView_add_quantity.setTypeface(typefaceIF);

        // The second sheet is built the same way and gets the same full-screen peek height.
        dialog_crm_msg = new BottomSheetDialog(this);
        bottomViewCrmMsg = getLayoutInflater().inflate(R.layout.enquiry_form, null);
        //Set content view for dialog
        dialog_crm_msg.setContentView(bottomViewCrmMsg);
        //Get bottom sheet behavior for dialog
        bsb_messaging = BottomSheetBehavior.from((View) bottomViewCrmMsg.getParent());
        bsb_messaging.setPeekHeight(displayMetrics.heightPixels);
        //Initialization for enquiry form
        imageView_close = dialog_crm_msg.findViewById(R.id.imageView_close);
        textView_send_main_title = dialog_crm_msg.findViewById(R.id.textView_send_main_title);
        textView_subject_title = dialog_crm_msg.findViewById(R.id.textView_subject_title);
        // The enquiry layout's ids are used as they stand; these assignments alone decide which
        // field holds the name, company name and email.
        editText_name = dialog_crm_msg.findViewById(R.id.editText_bank_name);
        editText_company_name = dialog_crm_msg.findViewById(R.id.editText_bank_acc);
        editText_email = dialog_crm_msg.findViewById(R.id.editText_payment_ref_no);
        editText_contact_number = dialog_crm_msg.findViewById(R.id.editText_contact_number);
        editText_subject = dialog_crm_msg.findViewById(R.id.editText_subject);
        editText_enquiry = dialog_crm_msg.findViewById(R.id.editText_enquiry);
        editText_verification_code = dialog_crm_msg.findViewById(R.id.editText_verification_code);
        number_hint = dialog_crm_msg.findViewById(R.id.number_hint);
        button_submit_enquiry = dialog_crm_msg.findViewById(R.id.button_submit_enquiry);
        progressBar_loading_post_enquiry_form = dialog_crm_msg.findViewById(R.id.progressBar_loading_post_enquiry_form);
        // The subject row is made visible explicitly, and submission requires a non-empty subject.
        textView_subject_title.setVisibility(View.VISIBLE);
        editText_subject.setVisibility(View.VISIBLE);
        // The icon goes at the end, so the three spans cover only the last character, which
        // assumes the glyph is a single char.
        SpannableString spanString_title =  new SpannableString(getResources().getString(R.string.send_us_a_message_title) + " "+ getResources().getString(R.string.fa_enquiry_send_ico));
        spanString_title.setSpan(new CustomTypefaceSpan("", typefaceIF), spanString_title.length() - 1, spanString_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_title.setSpan(new RelativeSizeSpan(1.4f), spanString_title.length() - 1, spanString_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.deep_blue_424b55)), spanString_title.length() - 1, spanString_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_send_main_title.setText(spanString_title);
        SpannableString spanString_send_button =  new SpannableString(getResources().getString(R.string.fa_plane_send_ico)+ " " + getResources().getString(R.string.btn_send_message_text));
        spanString_send_button.setSpan(new CustomTypefaceSpan("", typefaceIF), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString_send_button.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        button_submit_enquiry.setText(spanString_send_button);
        //Setup the data for enquiry form
        if(MainActivity.com_name != null && !MainActivity.com_name.trim().isEmpty()){
            editText_company_name.setText(MainActivity.com_name);
            editText_company_name.setEnabled(false);
        }
        editText_email.setText(scData.onFindEmailAddress());
        editText_contact_number.setText(scData.onFindContactNumber());
        // The subject is prefilled with the product title and stays editable.
        editText_subject.setText("I'm interesting in your product (" + pro_title + ")");
        // The thumbnail is preferred and drawn with the rounded transformation; an empty thumbnail
        // falls back to the full image without it. Both are cropped to the preview's layout size.
        if(!pro_thumbnail.trim().isEmpty()){
            Picasso.get()
                    .load(pro_thumbnail)
                    .resize(imageView_crm_pro_preview.getLayoutParams().width, imageView_crm_pro_preview.getLayoutParams().height)
                    .centerCrop()
                    .transform(new RoundedTransformation(12, 0))
                    .into(imageView_crm_pro_preview);
        }else{
            Picasso.get()
                    .load(pro_image_url)
                    .resize(imageView_crm_pro_preview.getLayoutParams().width, imageView_crm_pro_preview.getLayoutParams().height)
                    .centerCrop()
                    .into(imageView_crm_pro_preview);
        }
        textView_crm_pro_full_title.setText(pro_title);
        // Reuses the same spanned price so the sheet matches the page styling.
        textView_crm_pro_price.setText(spanString_price);
        // Quantity starts at 1, the lowest allowed value, so minus starts dimmed.
        textView_minus_quantity.setAlpha(0.5f);
        //Initialization
        noticeBuyItems = new NoticeWithChoicesDialog(this);
        //Setup the title and button text
        noticeBuyItems.onSetNoticeDialogTitle("Success", "Item added to cart successfully", "Continue", "View Cart");
        // Left and right colors go to the Continue and View Cart buttons in that order.
        noticeBuyItems.onSetButtonColor(ContextCompat.getColor(this, R.color.grey_414040), ContextCompat.getColor(this, R.color.indigo_4A5CE3));
        noticeBuyItems.onSetButtonAction(this);
        //Set bottom sheet callback
        BottomSheetBehavior.BottomSheetCallback bsCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    //Check if dialog is showing then close it
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }else{
                        dialog_crm_msg.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
        //Set bottom sheet callback to behavior
        bsBehavior.setBottomSheetCallback(bsCallback);
        bsb_messaging.setBottomSheetCallback(bsCallback);
        // onLongClick returns true, so long presses on the quantity field are consumed here.
        editText_quantity_input.setOnLongClickListener(this);
        textView_back_to_main.setOnClickListener(this);
        textView_crm_view_pro_download.setOnClickListener(this);
        textView_crm_add_to_cart.setOnClickListener(this);
        textView_finalize_cart.setOnClickListener(this);
        textView_add_to_cart.setOnClickListener(this);
        textView_send_crm_message.setOnClickListener(this);
        textView_quit.setOnClickListener(this);
        textView_minus_quantity.setOnClickListener(this);
        textView_add_quantity.setOnClickListener(this);
        textView_add_to_cart_in_dialog.setOnClickListener(this);
        // Back from the custom edit text restores an emptied quantity to 1.
        editText_quantity_input.onSetBackButtonAction(this);
        textView_finalize_cart_in_dialog.setOnClickListener(this);
        imageView_crm_pro_url.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        // The activity is the quantity TextWatcher, so afterTextChanged also runs after every
        // programmatic setText from the plus and minus buttons.
        editText_quantity_input.addTextChangedListener(this);

        // Started last, after every view and list it touches has been set up.
        onRunFirstTask();
    }
    /**
     * Also run by the retry button. Online, it posts URL, device id, token and product id in the
     * order CRMMoreImagesTask reads them as strings[0] to strings[3]. Offline, the first failure
     * swaps the details for the disconnected layout. A later failure while that layout is already
     * showing gives a notice instead.
     */
    void onRunFirstTask(){
        if(CheckNetworkStatus.isNetworkAvailable(this)){
            new CRMMoreImagesTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"
                            + UniversalVariable.company_id + "/crm/getSubImages",
                    UniversalVariable.android_device_id, token_string, pro_id);
        }else{
            if(scroll_view_crm_details.getVisibility() == View.VISIBLE){
                scroll_view_crm_details.setVisibility(View.GONE);
            }
            if (layout_disconnected.getVisibility() == View.GONE) {
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
           
        }
    }

    /**
     * Puts "1" back into an emptied quantity field with minus dimmed; the finalize path also calls
     * this before it parses the quantity.
     */
    @Override
    public void onSetBackClick() {
        if (editText_quantity_input.getText().toString().trim().isEmpty()) {
            editText_quantity_input.setText("1");
            textView_minus_quantity.setAlpha(0.5f);
            textView_add_quantity.setAlpha(1f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text dims both buttons and leaves quantity_value at its previous value. For "1" or "0"
     * only minus is dimmed, for "5" both are full, and for "9999" or more only plus is dimmed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String qty_input = s.toString();

        if(qty_input.length() > 0){
            quantity_value = Integer.valueOf(qty_input);
            if(quantity_value > 1){
                if(quantity_value >= 9999){
                    textView_add_quantity.setAlpha(0.5f);
                    textView_minus_quantity.setAlpha(1f);
                }else{
                    textView_add_quantity.setAlpha(1f);
                    textView_minus_quantity.setAlpha(1f);
                }
            }else{
                textView_minus_quantity.setAlpha(0.5f);

                textView_add_quantity.setAlpha(1f);
            }

        }else{
            textView_add_quantity.setAlpha(0.5f);
            textView_minus_quantity.setAlpha(0.5f);
        }

    }
    /**
     * Clearing the typed code first keeps an earlier entry from matching the new code.
     */
    private void onSetRandomVerifiedCode(){

        //Reset the verification code input
        editText_verification_code.setText("");
        // nextInt(9999) yields 0 to 9998, and %04d pads to four digits, so 42 is shown as "0042".
        verified_code = random.nextInt(9999);
        String randomString = String.format("%04d", verified_code);
        number_hint.setText(randomString);
    }
    /**
     * Called only when the adapter is first created, so the page listener is registered once.
     */
    void onSetSliderChangeAction(AutoScrollViewPager scroll_view_pager){
        scroll_view_pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so the first of four pages reads "1/4".
        textView_slider_indicator.setText(position + 1 + "/" + csAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Single dispatcher for every registered view; each branch compares view identity.
     */
    @Override
    public void onClick(View view) {

        if(view == textView_back_to_main){
            finish();
        }
        else if(view == textView_crm_view_pro_download){
            // The download page gets the title and product id; its result code is handled in
            // onActivityResult.
            Intent intent_download_page = new Intent(this, CRMDownloadPage.class);
            intent_download_page.putExtra("intent_crm_download_page_title", pro_title);
            intent_download_page.putExtra("intent_crm_pro_id", pro_id);
            startActivityForResult(intent_download_page, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        }
        else if(view == textView_finalize_cart){
            // Both buttons open the same quantity sheet and only swap which action button it
            // shows: finalize shows checkout, add shows add to cart.
            textView_add_to_cart_in_dialog.setVisibility(View.GONE);
            textView_finalize_cart_in_dialog.setVisibility(View.VISIBLE);
            dialog.show();
        }
        else if(view == textView_add_to_cart){
            textView_finalize_cart_in_dialog.setVisibility(View.GONE);
            textView_add_to_cart_in_dialog.setVisibility(View.VISIBLE);
            dialog.show();
        }
        else if(view == textView_send_crm_message){
            // Each opening of the form shows a fresh verification code.
            dialog_crm_msg.show();
            onSetRandomVerifiedCode();
        }
        else if(view == textView_quit){
            dialog.dismiss();
        }
        else if(view == textView_minus_quantity){
            // A non-empty field is parsed and lowered by one with a floor of 1; an empty one is
            // reset to 1.
            if(editText_quantity_input.getText() != null && !editText_quantity_input.getText().toString().trim().isEmpty()){
                quantity_value = Integer.parseInt(editText_quantity_input.getText().toString());
                onQuantityMinusInputVerification(quantity_value);
            }else{
                editText_quantity_input.setText("1");
                textView_minus_quantity.setAlpha(0.5f);
                textView_add_quantity.setAlpha(1f);
            }
            //Set cursor at last number
            editText_quantity_input.setSelection(editText_quantity_input.getText().length());
        }
        else if(view == textView_add_quantity){
            // A non-empty field is raised by one with a cap of 9999; an empty field jumps straight
            // to 9999.
            if(editText_quantity_input.getText() != null && !editText_quantity_input.getText().toString().trim().isEmpty()){
                quantity_value = Integer.parseInt(editText_quantity_input.getText().toString());
                onQuantityAddInputVerification(quantity_value);
            }else{
                editText_quantity_input.setText(String.valueOf(9999));
                textView_minus_quantity.setAlpha(1f);
                textView_add_quantity.setAlpha(0.5f);
            }
            //Set cursor at last number
            editText_quantity_input.setSelection(editText_quantity_input.getText().length());
        }
        else if(view == textView_add_to_cart_in_dialog){
            if(CheckNetworkStatus.isNetworkAvailable(this)){
                // Arguments follow AddToCartTask's strings[0] to strings[4]; the quantity is sent
                // as the raw field text.
                new AddToCartTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"
                                + UniversalVariable.company_id + "/crm/addToCart",
                        UniversalVariable.android_device_id, token_string, pro_id, editText_quantity_input.getText().toString());
            }else{
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        }
        else if(view == textView_crm_add_to_cart){
            Intent intent_cart_list = new Intent(this, CRMCartList.class);
            startActivityForResult(intent_cart_list, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        }
        else if(view == textView_finalize_cart_in_dialog){
            // An emptied quantity field is restored to 1 first, as Back does.
            onSetBackClick();
            // The displayed price is read back as plain text. For "ABC 1,250.00" the split gives
            // "ABC" and "1,250.00", commas are removed for 1250.0, a quantity of 3 gives 3750.0,
            // and %,.2f formats the total as "ABC 3,750.00".
            String priceText = textView_crm_pro_price_each.getText().toString();
            //Currency and amount are separated by a space
            String[] priceParts = priceText.split(" ");
            Double parsePrice = Double.parseDouble(priceParts[1].replaceAll(",", ""));
            double parseQty = Integer.parseInt(editText_quantity_input.getText().toString());
            Double totalPrice = parseQty * parsePrice;
            HashMap<String, String> map = new HashMap<>();
          
            // The map keeps the price with its commas; only the total is computed here.
            map.put("currency", priceParts[0]);
            map.put("quantity", editText_quantity_input.getText().toString());
            map.put("id", pro_id);
            map.put("title", pro_title);
            map.put("image", pro_image_url);
            map.put("thumbnail", pro_thumbnail);
            map.put("price", priceParts[1]);
            // Checkout receives a one-item cart list as a serializable extra, plus the formatted
            // total string.
            ArrayList<HashMap<String, String>> cart_list = new ArrayList<>();
            cart_list.add(map);
            Intent intent_crm_pro_checkout = new Intent(this, CRMCheckOut.class);
            intent_crm_pro_checkout.putExtra("cart_list", cart_list);
            intent_crm_pro_checkout.putExtra("total", priceParts[0] + " " + String.format("%,.2f", totalPrice));
            startActivityForResult(intent_crm_pro_checkout, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        }
        else if(view == imageView_crm_pro_url){
            // Index 0 is the main product image, which CRMMoreImagesTask always adds first; before
            // that task finishes the list is empty.
            new ImageDialogViewHelper(this, all_slider_img_list, 0).show();
        }
        else if(view == imageView_close){
            dialog_crm_msg.dismiss();
        }
        else if(view == button_submit_enquiry){

            if(CheckNetworkStatus.isNetworkAvailable(this)){
                // All six fields must be non-blank after trimming. The trimmed typed code must
                // then equal the hint text exactly, and a mismatch shows a notice and makes a new
                // code.
                if (!editText_contact_number.getText().toString().trim().isEmpty()
                        && !editText_email.getText().toString().trim().isEmpty()
                        && !editText_enquiry.getText().toString().trim().isEmpty()
                        && !editText_company_name.getText().toString().trim().isEmpty()
                        && !editText_name.getText().toString().trim().isEmpty()
                        && !editText_subject.getText().toString().trim().isEmpty()) {
                    if(!editText_verification_code.getText().toString().trim().equals(number_hint.getText().toString())){
                        noticeDialog.onSetNoticeDialogTitle("Notice", "Verification Code is incorrect, please retry");
                        onSetRandomVerifiedCode();
                    }else{

                        // Arguments follow CRMEnquiryTask's strings[0] to strings[8]; the token is
                        // read fresh from storage here rather than taken from token_string.
                        new CRMEnquiryTask().execute("https://www.shop-api.example/customer/native_api/v2/merchant/"
                                        + UniversalVariable.company_id + "/crm/enquiry",
                                UniversalVariable.android_device_id, scData.onFindCRMToken(), editText_contact_number.getText().toString().trim(),
                                editText_email.getText().toString().trim(), editText_enquiry.getText().toString().trim(), editText_company_name.getText().toString().trim(),
                                editText_name.getText().toString().trim(), editText_subject.getText().toString().trim());
                    }
                }else{
                    //Display warning message for user to complete form
                    noticeDialog.onSetNoticeDialogTitle("Notice",getResources().getString(R.string.fill_in_uncompleted_notice));
                }
            }else{
                noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
            }
        }
        else if(view == button_retry){
            // Reruns the first fetch, which clears and reloads the image lists.
            onRunFirstTask();
        }
    }

    /**
     * Floors at 1: from 1 it stays 1, from 2 it becomes 1 with minus dimmed, and from 5 it becomes
     * 4 with minus full. Plus is always re-enabled, since a lowered value is below the cap.
     */
    void onQuantityMinusInputVerification(int quantity_input){

        if(quantity_input <= 1){

            textView_minus_quantity.setAlpha(0.5f);
            quantity_input = 1;
        }else{
            quantity_input -= 1;
            if(quantity_input == 1){
                textView_minus_quantity.setAlpha(0.5f);
            }else{
                textView_minus_quantity.setAlpha(1f);
            }
        }
        textView_add_quantity.setAlpha(1f);
        // setText triggers afterTextChanged, which sets both alphas again from the new value.
        editText_quantity_input.setText(String.valueOf(quantity_input));
    }

    /**
     * Caps at 9999: 9998 becomes 9999 with plus dimmed, and 9999 or more is set to 9999. Minus is
     * always re-enabled.
     */
    void onQuantityAddInputVerification(int quantity_input){

        if(quantity_input >= 9999){

            textView_add_quantity.setAlpha(0.5f);
            quantity_input = 9999;
        }else{
            quantity_input += 1;
            if(quantity_input == 9999){
                textView_add_quantity.setAlpha(0.5f);
            }else{
                textView_add_quantity.setAlpha(1f);
            }
        }
        textView_minus_quantity.setAlpha(1f);
        editText_quantity_input.setText(String.valueOf(quantity_input));
    }


    /**
     * Continue only closes the confirmation and stays on this product.
     */
    @Override
    public void actionButtonLeft() {
        noticeBuyItems.dismiss();
    }

    /**
     * View Cart opens the cart list for a result, then closes the confirmation.
     */
    @Override
    public void actionButtonRight() {
        Intent intent = new Intent(this, CRMCartList.class);
        startActivityForResult(intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE);
        noticeBuyItems.dismiss();
    }
    @Override
    public boolean onLongClick(View view) {
        // Returning true marks the long press as handled.
        return true;
    }
    /**
     * Downloads the first slider image only to measure it, then sizes the pager to the screen
     * width with a matching height and sets up or refreshes the adapter.
     */
    private class ProcessAndGetImagesTask extends AsyncTask<String, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The cast requires an https URL; an http URL fails the cast and, like any error
                // here, yields null.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(strings[0]).openConnection();
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(httpsURLConnection.getInputStream());
                httpsURLConnection.disconnect();
                return bitmap;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null){
                // Scale keeps the aspect ratio: a 1200 by 800 bitmap on a 1080-pixel screen gives
                // a ratio of about 1.111 and a height of 720. A null bitmap leaves the pager's
                // size unchanged.
                double calculated_ratio = (double)bitmap.getWidth() / getResources().getDisplayMetrics().widthPixels;
                double bitmap_high = bitmap.getHeight();
                scroll_view_pager.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                scroll_view_pager.getLayoutParams().height = (int)Math.round(bitmap_high / calculated_ratio);
            }

            if (csAdapter != null) {
                // On a reload the adapter already holds the refilled lists, so it is only
                // notified.
                csAdapter.notifyDataSetChanged();

            } else {
                // The adapter gets the shared lists and the pager height computed just above.
                csAdapter = new CRMSubImagesAdapter(CRMProductDetails.this, list_sub_images, all_slider_img_list,
                        scroll_view_pager.getLayoutParams().height);
                scroll_view_pager.setAdapter(csAdapter);
                onSetSliderChangeAction(scroll_view_pager);
            }
            // The counter resets to the first page after every load.
            textView_slider_indicator.setText("1/" + csAdapter.getCount());
        }
    }
    /**
     * Same measuring step as the slider task, but for the single image view, followed by a Picasso
     * load into that view.
     */
    private class SingleImageProcessTask extends AsyncTask<String, Void, Bitmap>{

        URL image_url;
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                image_url = new URL(strings[0]);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) image_url.openConnection();
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(httpsURLConnection.getInputStream());
                httpsURLConnection.disconnect();
                return bitmap;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null){
                double calculated_ratio = (double)bitmap.getWidth() / getResources().getDisplayMetrics().widthPixels;
                double bitmap_high = bitmap.getHeight();
                imageView_crm_pro_url.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
                imageView_crm_pro_url.getLayoutParams().height = (int)Math.round(bitmap_high / calculated_ratio);
            }
            // Picasso loads the image again at the computed size with a placeholder; if measuring
            // failed, the view's existing layout size is used.
            Picasso.get()
                    .load(pro_image_url)
                    .placeholder(R.drawable.image_placeholder)
                    .resize(imageView_crm_pro_url.getLayoutParams().width, imageView_crm_pro_url.getLayoutParams().height)
                    .centerInside()
                    .into(imageView_crm_pro_url);
        }
    }

    /**
     * Posts the enquiry form and, whatever the outcome, refreshes the verification code.
     */
    private class CRMEnquiryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled while the request runs, so repeated taps cannot send
            // duplicates.
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The fixed string is encrypted with MCrypt and hex-encoded, then sent as the
                // first form field, "payload".
                MCrypt mCrypt = new MCrypt();
                String yekey = "YOUR_PAYLOAD_KEY";
                byte[] enbyte = mCrypt.encrypt(yekey);
                StringBuilder yekeyhex = new StringBuilder(MCrypt.bytesToHex(enbyte));

                // Each name and value is URL-encoded as UTF-8 and joined with "&"; strings[1] to
                // strings[8] map to the fields in the order onClick passes them.
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(yekeyhex.toString(), "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");

                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                data += "&" + URLEncoder.encode("contact_no", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(strings[4], "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "="
                        + URLEncoder.encode(strings[5], "UTF-8");
                data += "&" + URLEncoder.encode("company_name", "UTF-8") + "="
                        + URLEncoder.encode(strings[6], "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "="
                        + URLEncoder.encode(strings[7], "UTF-8");
                data += "&" + URLEncoder.encode("subject", "UTF-8") + "="
                        + URLEncoder.encode(strings[8], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                // Enabling output makes the request send a body; the body must be written before
                // the response is read.
                conn.setDoOutput(true);

                try (OutputStreamWriter wr = new OutputStreamWriter(conn
                        .getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                // Response lines are joined without newlines, so the JSON parses as one string.
                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                // A literal "null" body becomes empty so onPostExecute reports no data.
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception: " prefix is how onPostExecute tells a transport failure apart
                // from a server reply.
                return "Exception: " + e.getMessage();
            } // try and catch
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Progress is hidden and the button re-enabled before any branch, so every outcome
            // restores the form.
            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);
            if (result.trim().isEmpty()) { //If the result is no data
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) { //If an exception occurred next to display the warning message
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else { //If that is perfect to continue the following

                 Log.i("enquiry", result);

                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // On success the contact, email, name, enquiry and subject fields are cleared
                    // and the sheet closes; the company name stays. Other statuses read the data
                    // object: token_expired "1" passes the whole root JSON to arc, and otherwise
                    // the server message is shown. A missing key raises JSONException and shows
                    // data_exception.
                    if (jsonRootObject.getString("status").equals("1")) {
                        editText_contact_number.setText("");
                        editText_email.setText("");
                        editText_name.setText("");
                        editText_enquiry.setText("");
                        editText_subject.setText("");
                        Toast.makeText(CRMProductDetails.this, "Sent Successfully", Toast.LENGTH_SHORT).show();
                        dialog_crm_msg.dismiss();
                    } else {
                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                        if (jsonObject.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this, jsonRootObject);
                        } else {
                            Toast.makeText(CRMProductDetails.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }

                } // try
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                } // catch JSONException
            }

            // A new code after every result means a code is not used for a second submission.
            onSetRandomVerifiedCode();
        }
    }

    /**
     * Posts product id and quantity to the cart endpoint, then on success closes the quantity
     * sheet and shows the confirmation.
     */
    private class AddToCartTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_add_to_shop.setVisibility(View.VISIBLE);
            // The add button is disabled during the request and re-enabled in onPostExecute.
            textView_add_to_cart_in_dialog.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String yekey = "YOUR_PAYLOAD_KEY";
                byte[] enbyte = mCrypt.encrypt(yekey);
                StringBuilder yekeyhex = new StringBuilder(MCrypt.bytesToHex(enbyte));

                // Same payload and form encoding as the enquiry task; strings[3] and strings[4]
                // carry the product id and quantity.
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(yekeyhex.toString(), "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");

                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                data += "&" + URLEncoder.encode("product_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");
                data += "&" + URLEncoder.encode("product_quantity", "UTF-8") + "="
                        + URLEncoder.encode(strings[4], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);

                try (OutputStreamWriter wr = new OutputStreamWriter(conn
                        .getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            } // try and catch
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("crm_add_to_cart", result);
            progressBar_loading_post_add_to_shop.setVisibility(View.GONE);
            textView_add_to_cart_in_dialog.setEnabled(true);
            if (result.trim().isEmpty()) { //If the result is no data
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) { //If an exception occurred next to display the warning message
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else { //If that is perfect to continue the following

                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // Success closes the sheet before the confirmation appears; failure statuses
                    // follow the same token_expired and message rules as the enquiry task.
                    if (jsonRootObject.getString("status").equals("1")) {
                        dialog.dismiss();
                     
                        noticeBuyItems.show();
                    } else {
                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                        if (jsonObject.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this, jsonRootObject);
                        } else {
                            Toast.makeText(CRMProductDetails.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }

                } // try
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                } // catch JSONException
            }
        }
    }
  
    /**
     * Fetches the sub-image list, fills the shared lists, and picks slider or single-image
     * display.
     */
    private class CRMMoreImagesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A retry after being offline brings the details back and hides the disconnected
            // layout before the request starts.
            if (scroll_view_crm_details.getVisibility() == View.GONE) {
                scroll_view_crm_details.setVisibility(View.VISIBLE);
            }
            if (layout_disconnected.getVisibility() == View.VISIBLE) {
                layout_disconnected.setVisibility(View.GONE);
            }
            // On a reload both lists are cleared and the adapter notified, so old pages do not sit
            // beside the new ones.
            if (csAdapter != null) {
                if (list_sub_images.size() > 0) {
                    list_sub_images.clear();
                }
                if (all_slider_img_list.size() > 0) {
                    all_slider_img_list.clear();
                }
                csAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                MCrypt mCrypt = new MCrypt();
                String yekey = "YOUR_PAYLOAD_KEY";
                byte[] enbyte = mCrypt.encrypt(yekey);
                StringBuilder yekeyhex = new StringBuilder(MCrypt.bytesToHex(enbyte));

                // Same payload and form encoding as the other tasks; strings[3] is the product id.
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(yekeyhex.toString(), "UTF-8");

                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[1], "UTF-8");

                data += "&" + URLEncoder.encode("token", "UTF-8") + "="
                        + URLEncoder.encode(strings[2], "UTF-8");

                data += "&" + URLEncoder.encode("product_id", "UTF-8") + "="
                        + URLEncoder.encode(strings[3], "UTF-8");

                URL url = new URL(strings[0]);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);

                try (OutputStreamWriter wr = new OutputStreamWriter(conn
                        .getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            } // try and catch
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result.trim().isEmpty()) { //If the result is no data
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) { //If an exception occurred next to display the warning message
                Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

            } else { //If that is perfect to continue the following

                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // The main image always opens the viewer list. When the response has
                    // sub-images, the main image is also put first in the slider list, so three
                    // entries give four pages and "1/4". An empty array switches to the single
                    // image view. A failure status without token_expired "1" shows nothing here.
                    if (jsonRootObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                        Image image = new Image(pro_title, pro_image_url);
                        all_slider_img_list.add(image);

                        if(jsonArray.length() >= 1){
                            layout_images_slider.setVisibility(View.VISIBLE);
                            imageView_crm_pro_url.setVisibility(View.GONE);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("image", pro_image_url);
                            map.put("title", pro_title);
                            list_sub_images.add(map);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                map = new HashMap<>();
                                map.put("image", c.getString("image"));
                                map.put("title", c.getString("title"));

                                list_sub_images.add(map);
                                image = new Image(c.getString("title"), c.getString("image"));
                                all_slider_img_list.add(image);
                            }
                            // The slider is measured from its first entry, which is always the
                            // main product image.
                            new ProcessAndGetImagesTask().execute(list_sub_images.get(0).get("image"));
                        }else{
                            layout_images_slider.setVisibility(View.GONE);
                            imageView_crm_pro_url.setVisibility(View.VISIBLE);
                            // The single image view is sized and loaded from the main image URL.
                            new SingleImageProcessTask().execute(pro_image_url);
                        }
                    } else {
                        JSONObject jsonObject = jsonRootObject.getJSONObject("data");
                        if (jsonObject.getString("token_expired").equals("1")) {
                            arc.onReturnJSONForTokenFailed(CRMProductDetails.this, jsonRootObject);
                        }
                    }

                } // try
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CRMProductDetails.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                } // catch JSONException
            }
        }
    }

    /**
     * Only results for REQUEST_CRM_NEXT_PAGE are handled; each of the three result codes goes to
     * its own arc method, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE){
            if(resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED){
                arc.onReturnActivityForTokenFailed(this);
            }else if(resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST){
                arc.onReturnActivityForViewOrderList(this);
            }else if(resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL){
                arc.onReturnBackFromPayPal(this);
            }
        }
    }

    /**
     * Cancelling a notice needs no action on this screen, so the callback is left empty.
     */
    @Override
    public void onCancelHandleListener() {
    }
}
