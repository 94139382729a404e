/*
 * Runs a CRM customer dashboard inside a fragment. It checks a stored session token with the
 * server; when there is no token, or the server refuses it, it shows a login, sign-up or
 * password-reset sheet, and otherwise it fills an account header, a cart badge, a menu grid and a
 * horizontal strip of latest products. Each server call is an AsyncTask that posts a URL-encoded
 * form carrying an encrypted payload and the device id, then parses a JSON reply that counts as
 * success only when "status" equals "1". The session and the profile live in the SharedPreferences
 * file CRM_PREF: a successful sign-in writes them, and a refused status check or a logout clears
 * them. Work starts on the first onResume, which needs the views and preferences set up in
 * onCreateView; later refreshes come from onActivityResult, the retry button and a successful
 * sign-in.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.GridDividerItemDecoration;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.EmailValidation;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMMenuAdapter;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMProductPreviewAdapter;
import com.calterio.RedirectActivities.IntentFragActivity;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the click listener for the views wired in onCreateView, the item listener
 * for both adapters, the button callback for the logout confirmation and the cancel callback for
 * the notice dialog. Each handler therefore branches on the view, position or button it receives,
 * and not on separate listener objects.
 */
public class CRMDashboard extends Fragment implements View.OnClickListener, CRMProductPreviewAdapter.OnItemClickListener, CRMMenuAdapter.OnItemClickListener, NoticeWithChoicesDialog.onSetButtonClickAction, NoticeDialog.onSetCancelAction {
    /**
     * JSON key in the dashboard data object whose value is copied into
     * UniversalVariable.crm_user_id when a status check succeeds.
     */
    private static final String TAG_CRM_USER_ID = "user_id";
    /**
     * Serves three roles at once: a key in the stored profile, a field of the JSON data object,
     * and a form field name in the sign-up request. Renaming it changes all three.
     */
    private final String TAG_PERSON_IN_CHARGE = "person_in_charge";
    /**
     * Form field name under which the enquiry text is posted by CRMEnquiryTask.
     */
    private final String TAG_MSG = "message";
    /**
     * Name of the private preferences file that holds the session token and the cached profile.
     * Clearing it, as logout and a refused status check do, removes every key at once.
     */
    public static final String CRM_PREF = "CRM_LOG_PREF";
    /**
     * Preference key of the session token. getAccountStatus treats any non-blank value as a
     * session to verify and a blank or missing value as logged out.
     */
    public static final String TAG_CRM_TOKEN = "crm_token";
    /**
     * These keys name fields in the server's data object and also the stored profile entries.
     * setLatestDataInLocal copies each from the one to the other, and the account page intent
     * reads them back out of the preferences.
     */
    public static final String TAG_COMPANY_NAME = "company_name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_CONTACT = "contact";
    public static final String TAG_ADDRESS = "address";
    /**
     * Argument key for a boolean. When it is false, closing the login sheet finishes the host
     * activity. When it is true, closing it leaves the activity open and sets
     * UniversalVariable.crm_mode to 0.
     */
    public static final String BUNDLE_LOAD_CRM_MODE = "intent_source_mode";
    /**
     * Set in onAttach and used by every view, dialog, toast and preference call. onCreateView and
     * all later callbacks depend on it being non-null.
     */
    private Context context;
    /**
     * The four bottom sheets are built once in onCreateView and shown and dismissed repeatedly.
     * Their child views are looked up through the dialogs, so each field keeps pointing at the
     * same view for the fragment's lifetime.
     */
    private BottomSheetDialog dialog_crm_login;
    private BottomSheetDialog dialog_crm_signUp;
    private BottomSheetDialog dialog_crm_menu;
    private BottomSheetDialog dialog_crm_msg;
    /**
     * Plain dialog for the password-reset request. onClick shows it and button_cancel dismisses
     * it.
     */
    private Dialog dialog_password_forgot;
    private TextView textView_sign_up_action;
    private TextView textView_reminding_sign_up;
    private TextView textView_back_to_previous;
    private TextView textView_forgot_password;
    private TextView textView_close_sign_up;
    private RelativeLayout layout_crm_account;
    private EditText editText_crm_name;
    private EditText editText_crm_password;
    private EditText editText_crm_email;
    private EditText editText_com_name;
    private EditText editText_com_address;
    private EditText editText_com_email;
    private EditText editText_person_in_charge;
    private EditText editText_com_contact_num;
    private AppCompatButton button_crm_sign_in;
    private AppCompatButton button_submit_request;
    private AppCompatButton button_cancel;
    private AppCompatButton button_signing_up;
    private Button button_cancel_in_menu;
    private Button button_change_pass;
    private Button button_logout;
    private ProgressBar progressBar_loading_post_sign_in;
    private ProgressBar progressBar_loading_post_forgot_pass;
    private ProgressBar progressBar_loading_post_sign_up;
    private EmailValidation emailCheck;
    private NoticeDialog noticeDialogWithoutExit;
    private NoticeWithChoicesDialog nwcDialog;
    private SharedPreferences sp_crm_token;
    private TextView textView_welcome_user;
    private TextView textView_com_full_title;
    private TextView textView_com_full_email;
    private TextView textView_view_more;
    private TextView textView_call_us;
    private TextView textView_email_us;
    private TextView textView_share_apps_url;
    private TextView textView_latest_pro_title;
    private TextView textView_cart_quantity_now;
    private ProgressBar progressBar_pro_preview_load;
    private RecyclerView recyclerView_list_crm_hot_products;
    private RecyclerView recyclerView_list_product_menu;
    private Button btn_crm_send_msg;
    private Button btn_crm_message_list;
    private Button btn_crm_cart_list;
    private Button btn_login;
    private EditText editText_name;
    private EditText editText_company_name;
    private EditText editText_email;
    private EditText editText_contact_number;
    private EditText editText_subject;
    private EditText editText_enquiry;
    private EditText editText_verification_code;
    /**
     * number_hint shows the four-digit code that the enquiry form asks the user to type back.
     * onSetRandomVerifiedCode replaces it, and button_submit_enquiry compares the input against
     * it.
     */
    private TextView number_hint, no_preview_list_text;
    private Button button_submit_enquiry;
    private ImageView imageView_close;
    private ProgressBar progressBar_loading_post_enquiry_form;

    Typeface typefaceFA;
    private Typeface typefaceNewIco;
    /**
     * Animated image that is visible while a status check or sign-in is pending, and also while
     * the login sheet is open outside the main tab.
     */
    private ImageView loader;
    /**
     * Shown whenever a request fails to connect. CRMStatusTask, CRMSignInTask and
     * CRMProductPreviewTask hide it again when they start.
     */
    RelativeLayout layout_disconnected;
    Button button_retry;
    TextView textView_back_action, textView_bar_title;
    ImageView imageView_more_menu;
    /**
     * Created lazily by the first onSetMenuGridList call. It stays null until the first status
     * reply that is neither empty nor an exception.
     */
    private CRMMenuAdapter cmAdapter;
    /**
     * crm_menu_list is passed to CRMMenuAdapter and crm_product_preview_list to
     * CRMProductPreviewAdapter. Every later clear or add is followed by notifyDataSetChanged so
     * the lists and the grids stay in step.
     */
    private ArrayList<HashMap<String, String>> crm_menu_list, crm_product_preview_list;
    /**
     * more_menu_array holds icon strings and more_menu_string holds titles. They are paired by
     * index, so entry i of the one belongs with entry i of the other.
     */
    private String[] more_menu_array;
    private String[] more_menu_string;
    private CRMProductPreviewAdapter crmppAdapter;
    /**
     * Source of the enquiry verification code.
     */
    private Random random;
    /**
     * Replaced by a fresh NoticeDialog on every setMessageDialog call.
     */
    NoticeDialog noticeDialog;
    /**
     * Titles sent by the server for the product, download and news sections. They stay empty until
     * a status check succeeds. They are used to rename menu entries, and they are passed as intent
     * extras only when non-blank.
     */
    private String product_list_title = "", download_list_title = "", news_list_title = "";
    /**
     * Read once from the arguments in onCreateView. It decides whether leaving the login sheet
     * finishes the activity and whether the login sheet opens by itself.
     */
    private boolean loadFromMainTab = false;
    Bundle bundle;
    /**
     * Latches after the first onResume, so the status check does not repeat each time the user
     * returns from a page opened with startActivityForResult. Those returns are handled by
     * onActivityResult instead.
     */
    private boolean mUserSeen = false;

    /**
     * Keeps the host context for the whole fragment lifetime.
     */
    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        this.context = context;
    }

    /**
     * Only the first resume of this fragment instance starts the network work. Later resumes do
     * nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mUserSeen) {
            mUserSeen = true;
            onRunMainTask();
        }
    }

    /**
     * With a network, it hands off to getAccountStatus with an empty mode, which either verifies
     * the stored token or shows the login entry point. Without a network, it swaps the account
     * layout for the disconnected layout. CRMSignInTask also calls it after a successful login, to
     * load the dashboard with the new token.
     */
    public void onRunMainTask() {
        if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
            getAccountStatus( sp_crm_token, "" );
        } else {
            layout_disconnected.setVisibility( View.VISIBLE );
            layout_crm_account.setVisibility( View.GONE );
        }
    }

    /**
     * Builds every view, sheet and dialog, styles them, and wires all listeners, but starts no
     * network work. onResume relies on this having run, because onRunMainTask reads sp_crm_token
     * and layout_disconnected, and both are set here.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = LayoutInflater.from( context ).inflate( R.layout.layout_crm_dashboard, container, false );

        // Without arguments, or without the key, loadFromMainTab keeps its default of false.
        bundle = getArguments();
        if ( bundle != null ) {
            if ( bundle.containsKey( BUNDLE_LOAD_CRM_MODE ) ) {
                loadFromMainTab = bundle.getBoolean( BUNDLE_LOAD_CRM_MODE );
            }
        }

        // Three icon fonts. Each is applied below to single icon characters through
        // CustomTypefaceSpan or setTypeface.
        typefaceFA = FontManager.getTypeface( context, "fontawesome-webfont.ttf" );
        Typeface typefaceIcoFont = FontManager.getTypeface( context, "icofont.ttf" );
        typefaceNewIco = FontManager.getTypeface( context, "latest-icofont.ttf" );

        layout_crm_account = rootView.findViewById( R.id.layout_crm_account );
        loader = rootView.findViewById( R.id.imageView_loader );
        layout_disconnected = rootView.findViewById( R.id.layout_disconnected );
        button_retry = rootView.findViewById( R.id.button_retry );
        btn_login = rootView.findViewById( R.id.btn_login );

        dialog_crm_login = new BottomSheetDialog( context );
        dialog_crm_signUp = new BottomSheetDialog( context );
        dialog_crm_menu = new BottomSheetDialog( context );
        dialog_crm_msg = new BottomSheetDialog( context );

        // This one drawable object becomes the background of the sign-in, reset and sign-up
        // buttons, so the single color filter set on it later tints all three.
        Drawable drawable = ContextCompat.getDrawable( context, R.drawable.border_slight_radius_in_5dp );
        // Glide plays the loader image resource into the loader view.
        Glide.with( context ).load( R.drawable.loader_white_blue ).into( loader );

        dialog_password_forgot = new Dialog( context );
        dialog_password_forgot.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog_password_forgot.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        dialog_password_forgot.setContentView( R.layout.layout_forgot_password );

        // Each sheet's layout is inflated without a parent. BottomSheetBehavior is then taken from
        // the container the dialog wraps it in, and that container exists only after
        // setContentView, so these two steps cannot be swapped.
        View view_crm_login = getLayoutInflater().inflate( R.layout.layout_crm_sign_in_page, null );
        dialog_crm_login.setContentView( view_crm_login );
        BottomSheetBehavior behavior_crm_login = BottomSheetBehavior.from( (View) view_crm_login.getParent() );
        // A peek height equal to the full screen height in pixels lets the sheet open at its full
        // content height instead of stopping part-way.
        behavior_crm_login.setPeekHeight( context.getResources().getDisplayMetrics().heightPixels );

        View view_crm_sign_up = getLayoutInflater().inflate( R.layout.layout_crm_sign_up, null );
        dialog_crm_signUp.setContentView( view_crm_sign_up );
        BottomSheetBehavior behavior_crm_sign_up = BottomSheetBehavior.from( (View) view_crm_sign_up.getParent() );
        behavior_crm_sign_up.setPeekHeight( context.getResources().getDisplayMetrics().heightPixels );

        View view_crm_menu = getLayoutInflater().inflate( R.layout.contact_bottom_dialog, null );
        dialog_crm_menu.setContentView( view_crm_menu );
        BottomSheetBehavior behavior_crm_menu = BottomSheetBehavior.from( (View) view_crm_menu.getParent() );
        behavior_crm_menu.setPeekHeight( context.getResources().getDisplayMetrics().heightPixels );

        View view_crm_msg = getLayoutInflater().inflate( R.layout.enquiry_form, null );
        dialog_crm_msg.setContentView( view_crm_msg );
        BottomSheetBehavior behavior_crm_msg = BottomSheetBehavior.from( (View) view_crm_msg.getParent() );
        behavior_crm_msg.setPeekHeight( context.getResources().getDisplayMetrics().heightPixels );

        // These lookups go through the dialog and succeed only because setContentView has already
        // attached each layout. Views that exist in only one sheet must be found on that sheet's
        // dialog.
        textView_back_to_previous = dialog_crm_login.findViewById( R.id.textView_back_to_previous );
        ImageView imageView_logo_preview = dialog_crm_login.findViewById( R.id.imageView_logo_preview );
        TextView textView_company_name = dialog_crm_login.findViewById( R.id.textView_company_name );
        TextView textView_logo_name = dialog_crm_login.findViewById( R.id.textView_logo_name );
        TextView textView_logo_lock = dialog_crm_login.findViewById( R.id.textView_logo_lock );
        editText_crm_name = dialog_crm_login.findViewById( R.id.editText_crm_name );
        editText_crm_password = dialog_crm_login.findViewById( R.id.editText_crm_password );
        textView_sign_up_action = dialog_crm_login.findViewById( R.id.textView_sign_up_action );
        TextView textView_sign_in_action = dialog_crm_login.findViewById( R.id.textView_sign_in_action );
        textView_forgot_password = dialog_crm_login.findViewById( R.id.textView_forgot_password );
        textView_reminding_sign_up = dialog_crm_login.findViewById( R.id.textView_reminding_sign_up );
        button_crm_sign_in = dialog_crm_login.findViewById( R.id.button_crm_sign_in );

        progressBar_loading_post_sign_in = dialog_crm_login.findViewById( R.id.progressBar_loading_post_sign_in );
        textView_close_sign_up = dialog_crm_signUp.findViewById( R.id.textView_close_sign_up );
        TextView textView_com_full_name = dialog_crm_signUp.findViewById( R.id.textView_com_full_name );
        TextView textView_logo_building = dialog_crm_signUp.findViewById( R.id.textView_logo_building );
        TextView textView_logo_signboard = dialog_crm_signUp.findViewById( R.id.textView_logo_signboard );
        TextView textView_logo_email = dialog_crm_signUp.findViewById( R.id.textView_logo_email );
        TextView textView_logo_group = dialog_crm_signUp.findViewById( R.id.textView_logo_group );
        TextView textView_logo_phone = dialog_crm_signUp.findViewById( R.id.textView_logo_phone );
        editText_com_name = dialog_crm_signUp.findViewById( R.id.editText_com_name );
        editText_com_address = dialog_crm_signUp.findViewById( R.id.editText_com_address );
        editText_com_email = dialog_crm_signUp.findViewById( R.id.editText_com_email );
        editText_person_in_charge = dialog_crm_signUp.findViewById( R.id.editText_person_in_charge );
        editText_com_contact_num = dialog_crm_signUp.findViewById( R.id.editText_com_contact_num );
        button_signing_up = dialog_crm_signUp.findViewById( R.id.button_signing_up );
        progressBar_loading_post_sign_up = dialog_crm_signUp.findViewById( R.id.progressBar_loading_post_sign_up );

        TextView textView_com_title = dialog_crm_menu.findViewById( R.id.textView_com_title );
        textView_call_us = dialog_crm_menu.findViewById( R.id.textView_call_us );
        textView_email_us = dialog_crm_menu.findViewById( R.id.textView_email_us );
        textView_share_apps_url = dialog_crm_menu.findViewById( R.id.textView_share_apps_url );
        button_cancel_in_menu = dialog_crm_menu.findViewById( R.id.button_cancel );

        imageView_close = dialog_crm_msg.findViewById( R.id.imageView_close );
        TextView textView_send_main_title = dialog_crm_msg.findViewById( R.id.textView_send_main_title );
        TextView textView_subject_title = dialog_crm_msg.findViewById( R.id.textView_subject_title );
        editText_name = dialog_crm_msg.findViewById( R.id.editText_bank_name );
        editText_company_name = dialog_crm_msg.findViewById( R.id.editText_bank_acc );
        editText_email = dialog_crm_msg.findViewById( R.id.editText_payment_ref_no );
        editText_contact_number = dialog_crm_msg.findViewById( R.id.editText_contact_number );
        editText_subject = dialog_crm_msg.findViewById( R.id.editText_subject );
        editText_enquiry = dialog_crm_msg.findViewById( R.id.editText_enquiry );
        editText_verification_code = dialog_crm_msg.findViewById( R.id.editText_verification_code );
        number_hint = dialog_crm_msg.findViewById( R.id.number_hint );
        button_submit_enquiry = dialog_crm_msg.findViewById( R.id.button_submit_enquiry );
        progressBar_loading_post_enquiry_form = dialog_crm_msg.findViewById( R.id.progressBar_loading_post_enquiry_form );

        textView_back_action = rootView.findViewById( R.id.textView_back_action );
        textView_bar_title = rootView.findViewById( R.id.textView_bar_title );
        imageView_more_menu = rootView.findViewById( R.id.imageView_more_menu );

        TextView textView_user_default_logo = rootView.findViewById( R.id.textView_user_default_logo );
        textView_welcome_user = rootView.findViewById( R.id.textView_welcome_user );
        textView_com_full_title = rootView.findViewById( R.id.textView_com_full_title );
        textView_com_full_email = rootView.findViewById( R.id.textView_com_full_email );
        button_change_pass = rootView.findViewById( R.id.button_change_pass );
        button_logout = rootView.findViewById( R.id.button_logout );

        textView_latest_pro_title = rootView.findViewById( R.id.textView_latest_pro_title );
        textView_view_more = rootView.findViewById( R.id.textView_view_more );
        progressBar_pro_preview_load = rootView.findViewById( R.id.progressBar_pro_preview_load );
        recyclerView_list_crm_hot_products = rootView.findViewById( R.id.recyclerView_list_crm_hot_products );
        no_preview_list_text = rootView.findViewById( R.id.no_preview_list_text );
        recyclerView_list_product_menu = rootView.findViewById( R.id.recyclerView_list_product_menu );

        btn_crm_send_msg = rootView.findViewById( R.id.btn_crm_send_msg );
        btn_crm_message_list = rootView.findViewById( R.id.btn_crm_message_list );
        textView_cart_quantity_now = rootView.findViewById( R.id.textView_cart_quantity_now );
        btn_crm_cart_list = rootView.findViewById( R.id.btn_crm_cart_list );

        // Both lists start empty. onSetMenuGridList fills the menu list, and CRMProductPreviewTask
        // fills the product list.
        crm_menu_list = new ArrayList<>();
        crm_product_preview_list = new ArrayList<>();
        random = new Random();

        // The subject row is made visible because button_submit_enquiry refuses to send when the
        // subject is blank.
        textView_subject_title.setVisibility( View.VISIBLE );
        editText_subject.setVisibility( View.VISIBLE );

        // Only when the switch value is non-blank and exactly "0" is the sign-up entry hidden. For
        // example, " 0 " passes the blank check but fails equals("0"), so sign-up stays visible.
        if ( !UniversalVariable.crm_sign_up_switch.trim().isEmpty() ) {
            if ( UniversalVariable.crm_sign_up_switch.equals( "0" ) ) {
                // sign up page will not display
                textView_sign_up_action.setVisibility( View.GONE );
                // Width 0 with weight 1 makes the sign-in text take the whole row left by the
                // hidden sign-up text. The height is 50 dp in pixels; at a density of 2.0 that is
                // 100 px.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( 0, (int) ( 50 * getResources().getDisplayMetrics().density ) );
                param.weight = ( 1 );
                textView_sign_in_action.setLayoutParams( param );
            }
        }

        // Company Name Title
        SpannableString spannableString = new SpannableString( String.format( context.getResources().getString( R.string.company_title_value ), MainActivity.com_name, "8.5.25" ) );
        // Both spans cover the first com_name.length() characters, so they mark the company name
        // only when company_title_value puts the name first.
        spannableString.setSpan( new StyleSpan( Typeface.BOLD ), 0, MainActivity.com_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString.setSpan( new ForegroundColorSpan( Color.BLACK ), 0, MainActivity.com_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        textView_com_title.setText( spannableString );

        // Menu String
        textView_call_us.setText( getResources().getString( R.string.acc_info_menu_string ) );
        textView_email_us.setText( getResources().getString( R.string.change_pass_menu_string ) );
        textView_share_apps_url.setText( getResources().getString( R.string.button_text_log_out ) );

        // Send Main Title
        SpannableString spannableString1 = new SpannableString( getResources().getString( R.string.send_us_a_message_title ) + " " + getResources().getString( R.string.fa_enquiry_send_ico ) );
        // All three spans cover only the last character, so the icon string appended after the
        // space must be one character for the icon to get the icon font, the 1.4 size and the
        // color.
        spannableString1.setSpan( new CustomTypefaceSpan( "", typefaceIcoFont ), spannableString1.length() - 1, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString1.setSpan( new RelativeSizeSpan( 1.4f ), spannableString1.length() - 1, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString1.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.deep_blue_424b55 ) ), spannableString1.length() - 1, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        textView_send_main_title.setText( spannableString1 );

        // Send Message
        SpannableString spannableString2 = new SpannableString( getResources().getString( R.string.fa_plane_send_ico ) + " " + getResources().getString( R.string.btn_send_message_text ) );
        // The icon comes first here, so the font and size spans cover index 0 to 1.
        spannableString2.setSpan( new CustomTypefaceSpan( "", typefaceIcoFont ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString2.setSpan( new RelativeSizeSpan( 1.2f ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        button_submit_enquiry.setText( spannableString2 );

        // Latest products scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false );
        recyclerView_list_crm_hot_products.setLayoutManager( linearLayoutManager );
        // Two columns. Vertical scrolling is turned off so the grid does not scroll on its own and
        // all rows are laid out.
        GridLayoutManager layoutManager = new GridLayoutManager( context, 2, LinearLayoutManager.VERTICAL, false ) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView_list_product_menu.setLayoutManager( layoutManager );
        // The divider decoration is told the same column count, 2, as the layout manager.
        GridDividerItemDecoration gv = new GridDividerItemDecoration( ContextCompat.getDrawable( context, R.drawable.line_divider ), 2 );
        recyclerView_list_product_menu.addItemDecoration( gv );

        // Six icon strings. onSetMenuGridList pairs each with the crm_menu_array title at the same
        // index, so the string array must hold at least six entries in the matching order.
        more_menu_array = new String[]{getResources().getString( R.string.fa_categories ), getResources().getString( R.string.fa_order_file_ico ),
                getResources().getString( R.string.fa_cube_ico ), getResources().getString( R.string.fa_search_ico ), getResources().getString( R.string.fa_gears ),
                getResources().getString( R.string.fa_download )};
        more_menu_string = getResources().getStringArray( R.array.crm_menu_array );

        // The last character of the layout's own text gets the icon font.
        SpannableString spannableString_view_more = new SpannableString( textView_view_more.getText().toString() );
        spannableString_view_more.setSpan( new CustomTypefaceSpan( "", typefaceFA ), spannableString_view_more.length() - 1, spannableString_view_more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        textView_view_more.setText( spannableString_view_more );

        // For the change-password, logout, send-message and messages buttons, the icon is the
        // first character, so the spans run from 0 to 1. The send and message labels put two
        // spaces after the icon.
        SpannableString spannableString4 = new SpannableString( getResources().getString( R.string.fa_key_ico ) + " " + getResources().getString( R.string.change_password_text ) );
        spannableString4.setSpan( new CustomTypefaceSpan( "", typefaceNewIco ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        button_change_pass.setText( spannableString4 );

        SpannableString spannableString5 = new SpannableString( getResources().getString( R.string.fa_logout_ico ) + " " + getResources().getString( R.string.button_text_log_out ) );
        spannableString5.setSpan( new CustomTypefaceSpan( "", typefaceNewIco ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        button_logout.setText( spannableString5 );

        SpannableString spannableString6 = new SpannableString( getResources().getString( R.string.fa_message_ico ) + "  " + getResources().getString( R.string.send_menu_title ) );
        spannableString6.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.indigo_4A5CE3 ) ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString6.setSpan( new CustomTypefaceSpan( "", typefaceNewIco ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        btn_crm_send_msg.setText( spannableString6 );

        SpannableString spannableString7 = new SpannableString( getResources().getString( R.string.fa_inbox_ico ) + "  " + getResources().getString( R.string.messages_title ) );
        spannableString7.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.indigo_4A5CE3 ) ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString7.setSpan( new RelativeSizeSpan( 1.3f ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannableString7.setSpan( new CustomTypefaceSpan( "", typefaceIcoFont ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        btn_crm_message_list.setText( spannableString7 );

        emailCheck = new EmailValidation();
        // Registering this fragment routes the notice's cancel action to onCancelHandleListener,
        // which dismisses it.
        noticeDialogWithoutExit = new NoticeDialog( context );
        noticeDialogWithoutExit.onGetCancelActionInterface( this );
        // The left button ("No") maps to actionButtonLeft and the right button ("Yes") to
        // actionButtonRight, which logs out.
        nwcDialog = new NoticeWithChoicesDialog( context );
        nwcDialog.onSetNoticeDialogTitle( "Logout", "Are you sure you want to logout", "No", "Yes" );
        nwcDialog.onSetButtonColor( ContextCompat.getColor( context, R.color.grey_333333 ), ContextCompat.getColor( context, R.color.grey_333333 ) );
        nwcDialog.onSetButtonAction( this );

        // The field now refers to this new dialog. The reset email field, buttons and progress bar
        // are found in it, and textView_forgot_password shows this instance.
        dialog_password_forgot = new Dialog( context );
        dialog_password_forgot.setContentView( R.layout.layout_forgot_password );
        TextView textView_logo_email_forgot_pass = dialog_password_forgot.findViewById( R.id.textView_logo_email_forgot_pass );
        editText_crm_email = dialog_password_forgot.findViewById( R.id.editText_crm_email );
        button_cancel = dialog_password_forgot.findViewById( R.id.button_cancel );
        button_submit_request = dialog_password_forgot.findViewById( R.id.button_submit_request );
        progressBar_loading_post_forgot_pass = dialog_password_forgot.findViewById( R.id.progressBar_loading_post_forgot_pass );

        // The login, sign-up and menu sheets share one callback that dismisses whichever sheet is
        // showing once it is swiped hidden. The message sheet gets no callback here.
        behavior_crm_login.setBottomSheetCallback( bottomSheetCallback );
        behavior_crm_sign_up.setBottomSheetCallback( bottomSheetCallback );
        behavior_crm_menu.setBottomSheetCallback( bottomSheetCallback );

        textView_back_to_previous.setTypeface( typefaceFA );
        textView_close_sign_up.setTypeface( typefaceFA );
        textView_logo_name.setTypeface( typefaceNewIco );
        textView_logo_lock.setTypeface( typefaceFA );
        textView_logo_building.setTypeface( typefaceFA );
        textView_logo_signboard.setTypeface( typefaceFA );
        textView_logo_email.setTypeface( typefaceIcoFont );
        textView_logo_group.setTypeface( typefaceNewIco );
        textView_logo_phone.setTypeface( typefaceIcoFont );
        textView_logo_email_forgot_pass.setTypeface( typefaceIcoFont );
        textView_back_action.setTypeface( typefaceFA );
        textView_user_default_logo.setTypeface( typefaceNewIco );
        textView_bar_title.setText( getResources().getString( R.string.dashboard_info_title ) );

        // The logo is loaded with Picasso only when a path is set. Otherwise the image view keeps
        // its layout default.
        if ( UniversalVariable.mobile_logo_path != null ) {
            Picasso.get().load( UniversalVariable.mobile_logo_path ).into( imageView_logo_preview );
        }
        if ( MainActivity.com_name != null ) {
            textView_company_name.setText( MainActivity.com_name );
            textView_com_full_name.setText( MainActivity.com_name );
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. When
        // theme_color is null, the app's primary color is used for the button tint and the sign-in
        // text.
        if ( MainActivity.theme_color != null ) {
            drawable.setColorFilter( new PorterDuffColorFilter( Color.parseColor( MainActivity.theme_color ), PorterDuff.Mode.SRC_IN ) );
            textView_sign_in_action.setTextColor( Color.parseColor( MainActivity.theme_color ) );
        } else {
            drawable.setColorFilter( new PorterDuffColorFilter( ContextCompat.getColor( context, R.color.colorPrimary ), PorterDuff.Mode.SRC_IN ) );
            textView_sign_in_action.setTextColor( ContextCompat.getColor( context, R.color.colorPrimary ) );
        }

        button_crm_sign_in.setBackgroundDrawable( drawable );
        button_submit_request.setBackgroundDrawable( drawable );
        button_signing_up.setBackgroundDrawable( drawable );

        // The preferences are opened here, before any task or click handler reads the token.
        sp_crm_token = context.getSharedPreferences( CRM_PREF, Context.MODE_PRIVATE );

        // When a company name is known, the enquiry form's company field is filled with it and
        // locked. CRMEnquiryTask's success path does not clear it.
        if ( MainActivity.com_name != null ) {
            if ( !MainActivity.com_name.trim().isEmpty() ) {
                editText_company_name.setText( MainActivity.com_name );
                editText_company_name.setEnabled( false );
            }
        }

        // Each of these views routes to onClick, which tells them apart by identity.
        textView_back_to_previous.setOnClickListener( this );
        textView_sign_up_action.setOnClickListener( this );
        textView_sign_in_action.setOnClickListener( this );
        textView_forgot_password.setOnClickListener( this );
        button_cancel.setOnClickListener( this );
        button_submit_request.setOnClickListener( this );
        textView_close_sign_up.setOnClickListener( this );
        textView_reminding_sign_up.setOnClickListener( this );
        button_crm_sign_in.setOnClickListener( this );
        button_signing_up.setOnClickListener( this );
        textView_back_action.setOnClickListener( this );
        imageView_more_menu.setOnClickListener( this );
        textView_view_more.setOnClickListener( this );
        textView_call_us.setOnClickListener( this );
        textView_email_us.setOnClickListener( this );
        textView_share_apps_url.setOnClickListener( this );
        button_cancel_in_menu.setOnClickListener( this );
        button_change_pass.setOnClickListener( this );
        button_logout.setOnClickListener( this );
        btn_crm_send_msg.setOnClickListener( this );
        btn_crm_message_list.setOnClickListener( this );
        btn_crm_cart_list.setOnClickListener( this );
        button_retry.setOnClickListener( this );
        imageView_close.setOnClickListener( this );
        button_submit_enquiry.setOnClickListener( this );
        btn_login.setOnClickListener( this );
        // Runs when the login sheet is cancelled, for example by back or an outside tap. It
        // restores the inline login button and hides the loader, then either finishes the activity
        // or resets crm_mode. The same steps run for the back arrow and for swiping the sheet
        // hidden.
        dialog_crm_login.setOnCancelListener(dialog -> {
            dialog.dismiss();
            btn_login.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            if ( !loadFromMainTab ) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                UniversalVariable.crm_mode = 0;
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the menu grid from more_menu_array and more_menu_string according to
     * crm_order_menu_switch, and sets the cart button's label to match. CRMStatusTask calls it on
     * every reply that is neither empty nor an exception, before parsing.
     */
    private void onSetMenuGridList() {
        // Emptying the list first keeps repeated calls from appending a second copy of the
        // entries.
        if ( cmAdapter != null ) {
            if ( crm_menu_list.size() > 0 ) {
                crm_menu_list.clear();
                cmAdapter.notifyDataSetChanged();
            }
        }

        // When the switch is null, no entries are added and the cart button keeps its label.
        if ( UniversalVariable.crm_order_menu_switch != null ) {
            if ( UniversalVariable.crm_order_menu_switch.equals( "0" ) ) {
                // hide
                for ( int i = 0; i < more_menu_array.length; i++ ) {
                    if ( i == 0 || ( i >= 2 && i <= 4 ) ) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put( "icon", more_menu_array[i] );
                        map.put( "title", more_menu_string[i] );
                        crm_menu_list.add( map );
                    }
                }

                // In this mode the cart button becomes a download button, and onClick sends it to
                // CRMDownloadPage.
                SpannableString spannableString6 = new SpannableString( getResources().getString( R.string.fa_download ) + "  " + getResources().getString( R.string.file_menu_title ) );
                spannableString6.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.indigo_4A5CE3 ) ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                spannableString6.setSpan( new CustomTypefaceSpan( "", typefaceFA ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                btn_crm_cart_list.setText( spannableString6 );
            } else {
                // Any other switch value adds all six entries in array order.
                for ( int i = 0; i < more_menu_array.length; i++ ) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put( "icon", more_menu_array[i] );
                    map.put( "title", more_menu_string[i] );
                    crm_menu_list.add( map );
                }
                // The cart icon is drawn 1.4 times larger and in the newer icon font.
                SpannableString spannableString6 = new SpannableString( getResources().getString( R.string.fa_shopping_cart_new_ico ) + "  " + getResources().getString( R.string.carts_title ) );
                spannableString6.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.indigo_4A5CE3 ) ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                spannableString6.setSpan( new RelativeSizeSpan( 1.4f ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                spannableString6.setSpan( new CustomTypefaceSpan( "", typefaceNewIco ), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                btn_crm_cart_list.setText( spannableString6 );
            }
        }

        // The adapter is created on the first call with the shared list; later calls only notify
        // it.
        if ( cmAdapter != null ) {
            cmAdapter.notifyDataSetChanged();
        } else {
            cmAdapter = new CRMMenuAdapter( context, crm_menu_list );
            recyclerView_list_product_menu.setAdapter( cmAdapter );
            cmAdapter.setOnItemClickListener( this );
        }
    }

    /**
     * Makes swipe-to-hide behave like closing the sheet that is open.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback
            = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged( @NonNull View bottomSheet, int newState ) {
            // The checks run in a fixed order. The sign-up sheet opens over the login sheet, so it
            // is tested first, and hiding it leaves the login sheet and the activity untouched.
            // Only the login branch restores the login button and finishes the activity or resets
            // crm_mode.
            if ( newState == BottomSheetBehavior.STATE_HIDDEN ) {
                if ( dialog_crm_signUp.isShowing() ) {
                    dialog_crm_signUp.dismiss();
                } else if ( dialog_crm_login.isShowing() ) {
                    dialog_crm_login.dismiss();
                    btn_login.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    if ( !loadFromMainTab ) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        UniversalVariable.crm_mode = 0;
                    }
                } else if ( dialog_crm_menu.isShowing() ) {
                    dialog_crm_menu.dismiss();
                } else if ( dialog_crm_msg.isShowing() ) {
                    dialog_crm_msg.dismiss();
                }
            }
        }

        @Override
        public void onSlide( @NonNull View bottomSheet, float slideOffset ) {

        }
    };

    /**
     * Builds a new NoticeDialog for each message and passes it the title and the text.
     */
    private void setMessageDialog( String message_title, String message ) {
        noticeDialog = new NoticeDialog( context );
        noticeDialog.onSetNoticeDialogTitle( message_title, message );
    }

    /**
     * Starts a status check when a token is stored; otherwise it shows the login entry point.
     * dialog_alter_mode is passed to CRMStatusTask and changes only the message shown when the
     * server refuses the token. onActivityResult passes "1" after a password change.
     */
    private void getAccountStatus( SharedPreferences sp_crm_token, String dialog_alter_mode ) {
        // A token made only of spaces counts as absent.
        if ( !sp_crm_token.getString( TAG_CRM_TOKEN, "" ).trim().isEmpty() ) {
            // The execute arguments are positional: input[0] is the URL, [1] the device id, [2]
            // the token and [3] the mode, matching the order CRMStatusTask reads them.
            new CRMStatusTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/dashboard",
                    UniversalVariable.android_device_id, sp_crm_token.getString( TAG_CRM_TOKEN, "" ), dialog_alter_mode );
        } else {
            // Outside the main tab, the login sheet opens at once. Inside it, only the inline
            // login button is offered.
            if ( !loadFromMainTab ) {
                dialog_crm_login.show();
                btn_login.setVisibility(View.GONE);
                loader.setVisibility(View.VISIBLE);
            } else {
                btn_login.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick( View v ) {
        // Same exit steps as cancelling the login sheet: restore the login button, hide the
        // loader, then finish the activity or reset crm_mode.
        if ( v == textView_back_to_previous ) {
            dialog_crm_login.dismiss();
            btn_login.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);
            if ( !loadFromMainTab ) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                UniversalVariable.crm_mode = 0;
            }
        } else if ( v == button_crm_sign_in ) {
            if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
                if ( editText_crm_name.getText().toString().trim().isEmpty() ) {
                    editText_crm_name.setError( getResources().getString( R.string.username_no_fill_notice ) );
                } else if ( editText_crm_password.getText().toString().trim().isEmpty() ) {
                    editText_crm_password.setError( getResources().getString( R.string.password_no_fill_notice ) );
                } else {
                    new CRMSignInTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/login",
                            UniversalVariable.android_device_id, editText_crm_name.getText().toString().trim(), editText_crm_password.getText().toString().trim() );
                }
            } else {
                layout_disconnected.setVisibility( View.VISIBLE );
            }
        } else if ( ( v == textView_sign_up_action ) || ( v == textView_reminding_sign_up ) ) {
            dialog_crm_signUp.show();
        } else if ( v == textView_forgot_password ) {
            dialog_password_forgot.show();
        } else if ( v == button_cancel ) {
            dialog_password_forgot.dismiss();
        } else if ( v == textView_close_sign_up ) {
            dialog_crm_signUp.dismiss();
        } else if ( v == button_signing_up ) {
            if ( editText_com_name.getText().toString().trim().isEmpty() || editText_com_email.getText().toString().trim().isEmpty() ) {
                setMessageDialog( getResources().getString( R.string.notice_issue_title ), "Please enter your company name and your email" );
            } else {
                if ( emailCheck.onCheckEmailValid( editText_com_email.getText().toString().trim() ) ) {
                    if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
                        new CRMSignUpTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/register",
                                UniversalVariable.android_device_id,
                                editText_com_name.getText().toString().trim(),
                                editText_com_address.getText().toString().trim(),
                                editText_com_email.getText().toString().trim(),
                                editText_person_in_charge.getText().toString().trim(),
                                editText_com_contact_num.getText().toString().trim() );
                    } else {
                        noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.check_connection ) );
                    }
                } else {
                    setMessageDialog( getResources().getString( R.string.notice_issue_title ), getResources().getString( R.string.email_in_no_valid_notice ) );
                }
            }
        } else if ( v == button_submit_request ) {
            if ( editText_crm_email.getText().toString().trim().isEmpty() ) {
                editText_crm_email.setError( getResources().getString( R.string.fill_in_uncompleted_notice ) );
            } else {
                if ( emailCheck.onCheckEmailValid( editText_crm_email.getText().toString().trim() ) ) {
                    if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
                        // The third entry of UniversalVariable.host_list is sent as the
                        // company_url field. host_list must hold at least three entries.
                        new CRMRequestPassTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/resetPassword",
                                UniversalVariable.android_device_id, UniversalVariable.host_list.get( 2 ).trim(), editText_crm_email.getText().toString().trim() );
                    } else {
                        noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.check_connection ) );
                    }
                } else {
                    setMessageDialog( getResources().getString( R.string.notice_issue_title ), getResources().getString( R.string.email_in_no_valid_notice ) );
                }
            }
        } else if ( v == textView_back_action ) {
            if ( !loadFromMainTab ) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                UniversalVariable.crm_mode = 0;
            }
        } else if ( v == imageView_more_menu ) {
            dialog_crm_menu.show();
        } else if ( v == textView_view_more ) {
            Intent intent = new Intent( context, CRMAllProductList.class );
            intent.putExtra( "intent_crm_token", sp_crm_token.getString( TAG_CRM_TOKEN, "" ) );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( v == textView_call_us || v == textView_email_us || v == button_change_pass ) {
            // Go to account information page
            Intent intent = new Intent( context, CRMAccChangePass.class );
            intent.putExtra( "crm_name", sp_crm_token.getString( TAG_COMPANY_NAME, "" ) );
            intent.putExtra( "crm_email", sp_crm_token.getString( TAG_EMAIL, "" ) );
            intent.putExtra( "crm_person_in_charge", sp_crm_token.getString( TAG_PERSON_IN_CHARGE, "" ) );
            intent.putExtra( "crm_mobile", sp_crm_token.getString( TAG_CONTACT, "" ) );
            intent.putExtra( "crm_address", sp_crm_token.getString( TAG_ADDRESS, "" ) );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
            dialog_crm_menu.dismiss();
        } else if ( v == textView_share_apps_url ) {
            onSetLogOutAccount();
            dialog_crm_menu.dismiss();
        } else if ( v == button_cancel_in_menu ) {
            dialog_crm_menu.dismiss();
        } else if ( v == button_logout ) {
            nwcDialog.show();
        } else if ( v == btn_crm_send_msg ) {
            dialog_crm_msg.show();
            onSetRandomVerifiedCode();
        } else if ( v == btn_crm_message_list ) {
            startActivityForResult( new Intent( context, CRMMessagePageLoader.class ), ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( v == btn_crm_cart_list ) {
            if ( UniversalVariable.crm_order_menu_switch.equals( "0" ) ) {
                // hide
                Intent intent = new Intent( context, CRMDownloadPage.class );
                if ( !download_list_title.trim().isEmpty() )
                    intent.putExtra( "intent_crm_download_page_title", download_list_title );
                startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
            } else {
                startActivityForResult( new Intent( context, CRMCartList.class ), ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
            }
        } else if ( v == button_retry ) {
            getAccountStatus( sp_crm_token, "" );
        } else if ( v == imageView_close ) {
            dialog_crm_msg.dismiss();
        } else if ( v == button_submit_enquiry ) {
            if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
                if ( editText_contact_number.getText().toString().trim().isEmpty() || editText_email.getText().toString().trim().isEmpty() || editText_enquiry.getText().toString().trim().isEmpty()
                        || editText_company_name.getText().toString().trim().isEmpty() || editText_name.getText().toString().trim().isEmpty() || editText_subject.getText().toString().trim().isEmpty() ) {
                    noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.fill_in_uncompleted_notice ) );
                } else {
                    // The trimmed input must equal the displayed code exactly. For example, "42"
                    // does not match "0042". A mismatch also replaces the code, so each attempt is
                    // checked against a new one.
                    if ( !editText_verification_code.getText().toString().trim().equals( number_hint.getText().toString() ) ) {
                        noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", "Verification Code is incorrect, please retry" );
                        onSetRandomVerifiedCode();
                    } else {
                        new CRMEnquiryTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/enquiry",
                                UniversalVariable.android_device_id, sp_crm_token.getString( TAG_CRM_TOKEN, "" ), editText_contact_number.getText().toString().trim(),
                                editText_email.getText().toString().trim(), editText_enquiry.getText().toString().trim(),
                                editText_company_name.getText().toString().trim(), editText_name.getText().toString().trim(), editText_subject.getText().toString().trim() );
                    }
                }
            } else {
                noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.check_connection ) );
            }
        } else if ( v == btn_login ) {
            if ( !dialog_crm_login.isShowing() ) {
                dialog_crm_login.show();
            }
        }
    }

    @Override
    public void actionButtonLeft() {
        nwcDialog.dismiss();
    }

    @Override
    public void actionButtonRight() {
        nwcDialog.dismiss();
        onSetLogOutAccount();
    }

    @Override
    public void onCRMPreProItemClick( View v, int position ) {
        ImageView im = v.findViewById( R.id.imageView_crm_product_preview );
        TextView title = v.findViewById( R.id.textView_crm_product_title );
        TextView price = v.findViewById( R.id.textView_crm_product_price );

        Intent intent = new Intent( context, CRMProductDetails.class );
        intent.putExtra( "intent_crm_pro_url", im.getContentDescription().toString() );
        intent.putExtra( "intent_crm_pro_title", title.getText().toString() );
        intent.putExtra( "intent_crm_pro_price", price.getText().toString() );
        intent.putExtra( "intent_crm_pro_desc", price.getContentDescription().toString() );
        intent.putExtra( "intent_crm_pro_cat", title.getContentDescription().toString() );
        intent.putExtra( "intent_crm_pro_id", title.getTag().toString() );
        intent.putExtra( "intent_crm_pro_thumbnail", im.getTag().toString() );
        startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
    }

    @Override
    public void onCRMMenuItemClick( View v, int position ) {
        TextView textView_icon_menu = v.findViewById( R.id.textView_icon_menu );
        if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[0] ) ) {
            Intent intent = new Intent( context, CRMProductAlbumLoader.class );
            intent.putExtra( "intent_crm_token", sp_crm_token.getString( TAG_CRM_TOKEN, "" ) );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[1] ) ) {
            startActivityForResult( new Intent( context, CRMOrderList.class ), ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[2] )
                || textView_icon_menu.getText().toString().equals( "All " + product_list_title ) ) {
            Intent intent = new Intent( context, CRMAllProductList.class );
            intent.putExtra( "intent_crm_token", sp_crm_token.getString( TAG_CRM_TOKEN, "" ) );
            if ( !product_list_title.trim().isEmpty() )
                intent.putExtra( "intent_crm_based_album_title", "All " + product_list_title );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[3] ) ) {
            startActivityForResult( new Intent( context, CRMProSearchList.class ), ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[4] )
                || textView_icon_menu.getText().toString().equals( news_list_title ) ) {
            // The news page opens through IntentFragActivity with a data type and a crm_news flag
            // of "1". The server's news title is added only when it is non-blank.
            Intent intent = new Intent( context, IntentFragActivity.class );
            intent.putExtra( "data_type", "latest_news_intent_2" );
            intent.putExtra( "crm_news", "1" );
            if ( !news_list_title.trim().isEmpty() )
                intent.putExtra( "news_title_intent_2", news_list_title );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        } else if ( textView_icon_menu.getText().toString().equals( getResources().getStringArray( R.array.crm_menu_array )[5] )
                || textView_icon_menu.getText().toString().equals( download_list_title ) ) {
            Intent intent = new Intent( context, CRMDownloadPage.class );
            if ( !download_list_title.trim().isEmpty() )
                intent.putExtra( "intent_crm_download_page_title", download_list_title );
            startActivityForResult( intent, ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
        }
    }

    @Override
    public void onCancelHandleListener() {
        if ( noticeDialogWithoutExit.isShowing() )
            noticeDialogWithoutExit.dismiss();
    }

    /**
     * Registers this fragment as the preview adapter's click target, so taps reach
     * onCRMPreProItemClick.
     */
    private void onSetAdapterClickAction( CRMProductPreviewAdapter crmppAdapter ) {
        crmppAdapter.setOnItemClickListener( this );
    }

    /**
     * Copies the profile fields of a server data object into the preferences, then refreshes the
     * welcome, company and email texts from them. Both the sign-in and status replies pass through
     * here.
     */
    private void setLatestDataInLocal( JSONObject dataObj ) {
        SharedPreferences.Editor sp_crm_token_edit = sp_crm_token.edit();
        try {
            // Each getString throws JSONException when its key is missing. Because apply comes
            // after all the puts, a missing field leaves the stored profile unchanged.
            sp_crm_token_edit.putString( "username", dataObj.getString( "username" ) );
            sp_crm_token_edit.putString( TAG_ADDRESS, dataObj.getString( TAG_ADDRESS ) );
            sp_crm_token_edit.putString( TAG_EMAIL, dataObj.getString( TAG_EMAIL ) );
            sp_crm_token_edit.putString( TAG_PERSON_IN_CHARGE, dataObj.getString( TAG_PERSON_IN_CHARGE ) );
            sp_crm_token_edit.putString( TAG_CONTACT, dataObj.getString( TAG_CONTACT ) );
            sp_crm_token_edit.putString( TAG_COMPANY_NAME, dataObj.getString( TAG_COMPANY_NAME ) );
            // The token is stored only when the reply carries one. Otherwise the stored token is
            // kept.
            if ( dataObj.has( "token" ) ) {
                sp_crm_token_edit.putString( TAG_CRM_TOKEN, dataObj.getString( "token" ) );
            }
            sp_crm_token_edit.apply();

            // Values are read back from the preferences rather than from the JSON. apply updates
            // the in-memory values at once, so these reads see the new data.
            textView_welcome_user.setText( String.format( getResources().getString( R.string.dashboard_greeting_text ), sp_crm_token.getString( "username", "" ) ) );
            textView_com_full_title.setText( sp_crm_token.getString( TAG_COMPANY_NAME, "" ) );
            textView_com_full_email.setText( sp_crm_token.getString( TAG_EMAIL, "" ) );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * random.nextInt(9999) yields 0 to 9998, and %04d pads it to four digits, so 42 becomes
     * "0042". The code field is emptied first so an old entry cannot match the new code.
     */
    private void onSetRandomVerifiedCode() {
        editText_verification_code.setText( "" );
        String number_input = String.format( "%04d", random.nextInt( 9999 ) );
        number_hint.setText( number_input );
    }

    /**
     * Loads the latest products with the stored token. Without a network it shows the disconnected
     * layout, hides the empty-list text and shows a notice. Only a successful CRMStatusTask calls
     * it.
     */
    private void onSetPreviewProductList() {
        if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
            new CRMProductPreviewTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/getLatestProduct",
                    UniversalVariable.android_device_id, sp_crm_token.getString( TAG_CRM_TOKEN, "" ) );
        } else {
            layout_disconnected.setVisibility( View.VISIBLE );
            no_preview_list_text.setVisibility( View.GONE );
            noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.check_connection ) );
        }
    }

    /**
     * Sends the logout request with the stored token. The preferences are cleared only after the
     * server confirms, in CRMLogOutTask, and a missing network only shows a notice.
     */
    private void onSetLogOutAccount() {
        if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
            new CRMLogOutTask().execute( "https://www.crm-service.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/logout",
                    UniversalVariable.android_device_id, sp_crm_token.getString( TAG_CRM_TOKEN, "" ) );
        } else {
            noticeDialogWithoutExit.onSetNoticeDialogTitle( "Notice", getResources().getString( R.string.check_connection ) );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( cmAdapter != null ) {
            if ( crm_menu_list.size() > 0 ) {
                crm_menu_list.clear();
                cmAdapter.notifyDataSetChanged();
            }
        }
        if ( requestCode == ActivityRequestCode.REQUEST_CRM_NEXT_PAGE ) {
            // Failure, cancel, plain back and PayPal return codes all lead to a fresh status
            // check, so a token refused on another page is noticed here. Without a network,
            // nothing is reloaded.
            if ( resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED || resultCode == Activity.RESULT_CANCELED
                    || resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED || resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL ) {
                if ( CheckNetworkStatus.isNetworkAvailable( context ) ) {
                    getAccountStatus( sp_crm_token, "" );
                }
            } else if ( resultCode == ActivityRequestCode.CRM_RETURN_CHANGE_PASS_SUCCESSFUL ) {
                if (CheckNetworkStatus.isNetworkAvailable(context))
                    getAccountStatus( sp_crm_token, "1" );
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                startActivityForResult( new Intent( context, CRMOrderList.class ), ActivityRequestCode.REQUEST_CRM_NEXT_PAGE );
            }
        }
    }

    /**
     * Verifies the stored token and loads the dashboard data. On status "1" it caches the profile,
     * shows the account, starts the product preview, sets the cart badge, and copies payment
     * settings and the user id into UniversalVariable. On any other status it clears the
     * preferences and brings back the login entry point.
     */
    private class CRMStatusTask extends AsyncTask<String, Void, String> {
        /**
         * Filled from input[3] on the background thread and read in onPostExecute. It stays ""
         * when the task gets only three arguments.
         */
        String dialog_alter_mode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader shows while the check runs, and any earlier disconnected screen is
            // hidden.
            loader.setVisibility( View.VISIBLE );
            if ( layout_disconnected.getVisibility() == View.VISIBLE ) {
                layout_disconnected.setVisibility( View.GONE );
            }
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                data += "&" + URLEncoder.encode( "token", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                // The mode argument is optional: getAccountStatus always passes it, but the length
                // check lets the task run with three arguments.
                if ( input.length > 3 ) {
                    dialog_alter_mode = input[3];
                }

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                // setDoOutput makes URLConnection send the body, which turns the request into a
                // POST.
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                // Lines are joined with no separator. That does not matter for JSON, but line
                // breaks inside string values are lost.
                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                // A literal "null" reply is turned into "", which onPostExecute reports as empty
                // data.
                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            // The response can carry the session token, so only its size is logged
            Log.i( "crm_status", "response length: " + dataString.length() );
            loader.setVisibility( View.GONE );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                // The menu is rebuilt before parsing, so cmAdapter exists when the titles are
                // renamed further down.
                onSetMenuGridList();
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    // The data object is required even when the status is not "1", since its
                    // message is what the user sees. A reply without it goes to the data_exception
                    // toast.
                    JSONObject dataObj = jsonObj.getJSONObject( "data" );
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        setLatestDataInLocal( dataObj );
                        layout_crm_account.setVisibility( View.VISIBLE );
                        onSetPreviewProductList();
                        // The badge is hidden when the switch is "0" or the count is zero or less.
                        // Otherwise "999+" becomes 1000, and any count above 999 is shown with "+"
                        // appended, so that case shows "1000+", while 12 shows "12".
                        int get_item_amount = 0;
                        if ( UniversalVariable.crm_order_menu_switch.equals( "0" ) ) {
                            textView_cart_quantity_now.setVisibility( View.GONE );
                        } else {
                            if ( dataObj.getString( "total_item" ).equals( "999+" ) ) {
                                get_item_amount = 1000;
                            } else {
                                get_item_amount = Integer.parseInt( dataObj.getString( "total_item" ) );
                            }
                            if ( get_item_amount <= 0 ) {
                                textView_cart_quantity_now.setVisibility( View.GONE );
                            } else {
                                textView_cart_quantity_now.setVisibility( View.VISIBLE );
                                if ( get_item_amount > 999 ) {
                                    textView_cart_quantity_now.setText( get_item_amount + "+" );
                                } else {
                                    textView_cart_quantity_now.setText( String.valueOf( get_item_amount ) );
                                }
                            }
                        }

                        // The payment list in UniversalVariable is emptied and refilled in server
                        // order, one string per array element.
                        JSONArray payment_array = dataObj.getJSONArray( "payment_method" );
                        if ( UniversalVariable.payment_method != null ) {
                            if ( UniversalVariable.payment_method.size() > 0 ) {
                                UniversalVariable.payment_method.clear();
                            }
                        }
                        for ( int i = 0; i < payment_array.length(); i++ ) {
                            String payment_method = payment_array.get( i ).toString();
                            UniversalVariable.payment_method.add( payment_method );
                        }

                        product_list_title = dataObj.getString( "product_name" );
                        download_list_title = dataObj.getString( "download_name" );
                        news_list_title = dataObj.getString( "news_name" );

                        // Only element 1 of payment_desc is used. Its HTML is turned into plain
                        // text, with the legacy mode flag on Android N and later, where the
                        // one-argument fromHtml is deprecated. An array with fewer than two
                        // elements throws JSONException.
                        JSONArray payment_desc_array = dataObj.getJSONArray( "payment_desc" );
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                            UniversalVariable.online_banking_desc = Html.fromHtml( payment_desc_array.getString( 1 ), Html.FROM_HTML_MODE_LEGACY ).toString();
                        } else {
                            UniversalVariable.online_banking_desc = Html.fromHtml( payment_desc_array.getString( 1 ) ).toString();
                        }

                        // Without a payment_link field, the payment URL is reset to "", so a link
                        // from an earlier session does not remain.
                        if (dataObj.has("payment_link")) {
                            UniversalVariable.crm_payment_url = dataObj.getString("payment_link");
                        } else {
                            UniversalVariable.crm_payment_url = "";
                        }

                        UniversalVariable.crm_user_id = dataObj.getString( TAG_CRM_USER_ID );

                        // Rename the product, news and download entries with the titles from the server
                        if ( cmAdapter != null ) {
                            // Four or fewer entries means the reduced menu built for switch "0".
                            // There, position 1 holds the product entry and position 3 the news
                            // entry, with no download entry. In the full six-entry menu they sit
                            // at 2 and 4, and download at 5.
                            if ( crm_menu_list.size() <= 4 ) {
                                cmAdapter.onUpdateMenuTitle( 1, "All " + product_list_title );
                                cmAdapter.onUpdateMenuTitle( 3, news_list_title );
                            } else {
                                cmAdapter.onUpdateMenuTitle( 2, "All " + product_list_title );
                                cmAdapter.onUpdateMenuTitle( 4, news_list_title );
                                cmAdapter.onUpdateMenuTitle( 5, download_list_title );
                            }
                        }

                        // Heads the preview strip with the server's product name, for example
                        // "Latest Items".
                        textView_latest_pro_title.setText( "Latest " + product_list_title );
                    } else {
                        // Any status other than "1" clears every stored CRM preference, including
                        // the token. The next getAccountStatus then goes to the login path. As
                        // there, the login sheet opens outside the main tab, and inside it the
                        // inline login button is shown again.
                        if ( !loadFromMainTab )
                            dialog_crm_login.show();
                        else
                            btn_login.setVisibility( View.VISIBLE );
                        // Clearing the whole file also removes the cached profile, so the account
                        // screens fall back to empty values until the next login.
                        sp_crm_token.edit().clear().apply();
                        layout_crm_account.setVisibility( View.GONE );
                        // Mode "1" comes only from a password change, and replaces the server's
                        // message with one that asks for a fresh login.
                        if ( !dialog_alter_mode.trim().isEmpty() ) {
                            setMessageDialog( getResources().getString( R.string.other_result_type_notice_text ), "Please login again with the newly changed password" );
                        } else {
                            setMessageDialog( getResources().getString( R.string.other_result_type_notice_text ), dataObj.getString( "message" ) );
                        }
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Posts the user name and password. On success, it caches the profile and token, closes the
     * login sheet and runs onRunMainTask, which starts a status check with the new token.
     */
    private class CRMSignInTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader.setVisibility( View.VISIBLE );
            if ( layout_disconnected.getVisibility() == View.VISIBLE ) {
                layout_disconnected.setVisibility( View.GONE );
            }
            // The sign-in button stays disabled until the reply arrives, so one tap sends one
            // request.
            progressBar_loading_post_sign_in.setVisibility( View.VISIBLE );
            button_crm_sign_in.setEnabled( false );
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                // input[2] is the user name and input[3] the password, both trimmed by onClick.
                data += "&" + URLEncoder.encode( "username", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                data += "&" + URLEncoder.encode( "password", "UTF-8" ) + "=" + URLEncoder.encode( input[3], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            // The login response carries the session token, so only its size is logged
            Log.i( "crm_login", "response length: " + dataString.length() );
            // The busy state is undone before the reply is examined, so the button works again
            // after any outcome. The account layout is made visible on every outcome too.
            progressBar_loading_post_sign_in.setVisibility( View.GONE );
            button_crm_sign_in.setEnabled( true );
            loader.setVisibility( View.GONE );
            layout_crm_account.setVisibility( View.VISIBLE );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    JSONObject dataObj = jsonObj.getJSONObject( "data" );
                    // Only status "1" logs in. Any other status shows the server's message and
                    // leaves the login sheet open for another try.
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        setLatestDataInLocal( dataObj );
                        dialog_crm_login.dismiss();
                        if ( btn_login.getVisibility() == View.VISIBLE ) {
                            btn_login.setVisibility( View.GONE );
                        }
                        if ( layout_crm_account.getVisibility() == View.GONE ) {
                            layout_crm_account.setVisibility( View.VISIBLE );
                        }
                        // The token was just stored by setLatestDataInLocal, so getAccountStatus
                        // now takes the verification path instead of showing the login sheet
                        // again.
                        onRunMainTask();
                    } else {
                        Toast.makeText( context, dataObj.getString( "message" ), Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Posts a registration request. On success, it shows the server's message as a notice and
     * closes the sign-up sheet. It does not log the user in.
     */
    private class CRMSignUpTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_sign_up.setVisibility( View.VISIBLE );
            button_signing_up.setEnabled( false );
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                // Fields by position: [2] company name, [3] address, [4] email, [5] person in
                // charge, [6] contact number, the same order onClick passes them.
                data += "&" + URLEncoder.encode( "company_name", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                data += "&" + URLEncoder.encode( "address", "UTF-8" ) + "=" + URLEncoder.encode( input[3], "UTF-8" );

                data += "&" + URLEncoder.encode( "email", "UTF-8" ) + "=" + URLEncoder.encode( input[4], "UTF-8" );

                data += "&" + URLEncoder.encode( TAG_PERSON_IN_CHARGE, "UTF-8" ) + "=" + URLEncoder.encode( input[5], "UTF-8" );

                data += "&" + URLEncoder.encode( "contact", "UTF-8" ) + "=" + URLEncoder.encode( input[6], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            Log.i( "crm_sign_up", dataString );
            progressBar_loading_post_sign_up.setVisibility( View.GONE );
            button_signing_up.setEnabled( true );
            loader.setVisibility( View.GONE );
            layout_crm_account.setVisibility( View.VISIBLE );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    JSONObject dataObj = jsonObj.getJSONObject( "data" );
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        // The server's message may contain HTML, so it is reduced to plain text
                        // before display. Two fromHtml calls cover API levels before and after
                        // Android N.
                        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                            setMessageDialog( "Registration Successful", Html.fromHtml( dataObj.getString( "message" ) ).toString() );
                        } else {
                            setMessageDialog( "Registration Successful", Html.fromHtml( dataObj.getString( "message" ), Html.FROM_HTML_MODE_LEGACY ).toString() );
                        }
                        dialog_crm_signUp.dismiss();
                    } else {
                        Toast.makeText( context, dataObj.getString( "message" ), Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Asks the server to send a password-reset email. On success it shows a confirmation notice
     * and closes the reset dialog; otherwise it shows the server's message.
     */
    private class CRMRequestPassTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_forgot_pass.setVisibility( View.VISIBLE );
            button_submit_request.setEnabled( false );
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                // input[2] is the host entry taken from UniversalVariable.host_list and input[3]
                // the email address.
                data += "&" + URLEncoder.encode( "company_url", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                data += "&" + URLEncoder.encode( "email_address", "UTF-8" ) + "=" + URLEncoder.encode( input[3], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            Log.i( "forget_pass_request", dataString );
            progressBar_loading_post_forgot_pass.setVisibility( View.GONE );
            button_submit_request.setEnabled( true );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    JSONObject dataObj = jsonObj.getJSONObject( "data" );
                    // The confirmation's title and text both come from string resources, not from
                    // the reply.
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        setMessageDialog( getResources().getString( R.string.logout_success_title ), getResources().getString( R.string.verify_email_ok ) );
                        dialog_password_forgot.dismiss();
                    } else {
                        Toast.makeText( context, dataObj.getString( "message" ), Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Ends the session on the server. Only after the server confirms are the local preferences
     * cleared and the login sheet shown.
     */
    private class CRMLogOutTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                data += "&" + URLEncoder.encode( "token", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            Log.i( "log_out_string", dataString );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    JSONObject dataObj = jsonObj.getJSONObject( "data" );
                    // On success, the account layout hides, the loader shows and the login sheet
                    // opens whatever loadFromMainTab is, so cancelling it then follows the usual
                    // finish-or-reset path.
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        layout_crm_account.setVisibility( View.GONE );
                        loader.setVisibility( View.VISIBLE );
                        sp_crm_token.edit().clear().apply();// Remove all shared preference of token
                        dialog_crm_login.show();
                    } else {
                        Toast.makeText( context, dataObj.getString( "message" ), Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Loads the latest products into the horizontal strip. The list is emptied when the request
     * starts, so a failed request leaves the strip empty instead of stale.
     */
    private class CRMProductPreviewTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_pro_preview_load.setVisibility( View.VISIBLE );
            if ( layout_disconnected.getVisibility() == View.VISIBLE ) {
                layout_disconnected.setVisibility( View.GONE );
            }
            // Clearing needs an existing adapter. Before the first successful load the list is
            // still empty, so nothing is lost.
            if ( crmppAdapter != null ) {
                if ( crm_product_preview_list.size() > 0 ) {
                    crm_product_preview_list.clear();
                    crmppAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                data += "&" + URLEncoder.encode( "token", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            Log.i( "latest_pro", dataString );
            progressBar_pro_preview_load.setVisibility( View.GONE );
            loader.setVisibility( View.GONE );
            layout_crm_account.setVisibility( View.VISIBLE );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
                layout_disconnected.setVisibility( View.VISIBLE );
            } else {
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    // Here data must be an array, unlike the other replies. It is read before the
                    // status is checked, so a non-array data field ends in the data_exception
                    // toast whatever the status.
                    JSONArray dataArray = jsonObj.getJSONArray( "data" );
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        if ( layout_crm_account.getVisibility() == View.GONE ) {
                            layout_crm_account.setVisibility( View.VISIBLE );
                        }
                        // An empty array swaps the strip for the no-preview text. A non-empty one
                        // does the reverse.
                        if ( dataArray.length() > 0 ) {
                            if ( no_preview_list_text.getVisibility() == View.VISIBLE ) {
                                no_preview_list_text.setVisibility( View.GONE );
                            }
                            if ( recyclerView_list_crm_hot_products.getVisibility() == View.GONE ) {
                                recyclerView_list_crm_hot_products.setVisibility( View.VISIBLE );
                            }
                            // Each product must have all nine fields as strings. A missing one
                            // throws JSONException, which stops the loop and leaves only the
                            // products read so far in the list.
                            for ( int i = 0; i < dataArray.length(); i++ ) {
                                JSONObject productObj = dataArray.getJSONObject( i );
                                HashMap<String, String> productMap = new HashMap<>();
                                productMap.put( "title", productObj.getString( "title" ) );
                                productMap.put( "currency", productObj.getString( "currency" ) );
                                productMap.put( "price", productObj.getString( "price" ) );
                                productMap.put( "thumbnail", productObj.getString( "thumbnail" ) );
                                productMap.put( "id", productObj.getString( "id" ) );
                                productMap.put( "details", productObj.getString( "details" ) );
                                productMap.put( "image", productObj.getString( "image" ) );
                                productMap.put( "category", productObj.getString( "category" ) );
                                productMap.put( "subcategory", productObj.getString( "subcategory" ) );
                                crm_product_preview_list.add( productMap );
                            }
                            // The adapter is created on the first non-empty result and then
                            // reused. Its click target is set once, at creation.
                            if ( crmppAdapter != null ) {
                                crmppAdapter.notifyDataSetChanged();
                            } else {
                                crmppAdapter = new CRMProductPreviewAdapter( context, crm_product_preview_list );
                                recyclerView_list_crm_hot_products.setAdapter( crmppAdapter );
                                onSetAdapterClickAction( crmppAdapter );
                            }
                        } else {
                            no_preview_list_text.setVisibility( View.VISIBLE );
                            recyclerView_list_crm_hot_products.setVisibility( View.GONE );
                        }
                    } else {
                        Toast.makeText( context, "No Products", Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }

    /**
     * Posts the enquiry form with the session token. On success it clears the form and closes the
     * sheet; otherwise it shows data.message. A new verification code is set after every reply.
     */
    private class CRMEnquiryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post_enquiry_form.setVisibility( View.VISIBLE );
            button_submit_enquiry.setEnabled( false );
        }

        @Override
        protected String doInBackground( String... input ) {
            String link;
            String data = "";
            BufferedReader br;
            StringBuilder sb = new StringBuilder();
            try {
                MCrypt mcrypt = new MCrypt();
                String token = "YOUR_CRM_PAYLOAD_TOKEN";

                String encrypted_token = MCrypt.bytesToHex( mcrypt.encrypt( token ) );

                data = URLEncoder.encode( "payload", "UTF-8" ) + "=" + URLEncoder.encode( encrypted_token, "UTF-8" );

                data += "&" + URLEncoder.encode( "device_id", "UTF-8" ) + "=" + URLEncoder.encode( input[1], "UTF-8" );

                // Fields by position: [2] token, [3] contact number, [4] email, [5] enquiry text,
                // [6] company name, [7] name, [8] subject, as passed from onClick.
                data += "&" + URLEncoder.encode( "token", "UTF-8" ) + "=" + URLEncoder.encode( input[2], "UTF-8" );

                data += "&" + URLEncoder.encode( "contact_no", "UTF-8" ) + "=" + URLEncoder.encode( input[3], "UTF-8" );

                data += "&" + URLEncoder.encode( "email", "UTF-8" ) + "=" + URLEncoder.encode( input[4], "UTF-8" );

                data += "&" + URLEncoder.encode( TAG_MSG, "UTF-8" ) + "=" + URLEncoder.encode( input[5], "UTF-8" );

                data += "&" + URLEncoder.encode( "company_name", "UTF-8" ) + "=" + URLEncoder.encode( input[6], "UTF-8" );

                data += "&" + URLEncoder.encode( "name", "UTF-8" ) + "=" + URLEncoder.encode( input[7], "UTF-8" );

                data += "&" + URLEncoder.encode( "subject", "UTF-8" ) + "=" + URLEncoder.encode( input[8], "UTF-8" );

                link = input[0];
                URL url = new URL( link );
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout( UniversalVariable.second_15 );
                conn.setReadTimeout( UniversalVariable.second_15 );
                conn.setDoOutput( true );
                OutputStreamWriter wr = new OutputStreamWriter( conn.getOutputStream() );
                wr.write( data );
                wr.flush();
                br = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
                String line;

                while ( ( line = br.readLine() ) != null ) {
                    sb.append( line );
                }

                if ( sb.toString().equals( "null" ) ) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute( String dataString ) {
            super.onPostExecute( dataString );
            progressBar_loading_post_enquiry_form.setVisibility( View.GONE );
            button_submit_enquiry.setEnabled( true );
            if ( dataString.trim().isEmpty() ) {
                Toast.makeText( context, getResources().getString( R.string.data_empty ), Toast.LENGTH_SHORT ).show();
            } else if ( dataString.startsWith( "Exception" ) ) {
                Toast.makeText( context, getResources().getString( R.string.check_connection ), Toast.LENGTH_SHORT ).show();
            } else {
                Log.i( "enquiry", dataString );
                try {
                    JSONObject jsonObj = new JSONObject( dataString );
                    // Success needs only the status field. The company name is not cleared, since
                    // it may be filled in and locked from MainActivity.com_name.
                    if ( jsonObj.getString( "status" ).equals( "1" ) ) {
                        editText_contact_number.setText( "" );
                        editText_email.setText( "" );
                        editText_name.setText( "" );
                        editText_enquiry.setText( "" );
                        editText_subject.setText( "" );
                        Toast.makeText( context, "Sent Successfully", Toast.LENGTH_SHORT ).show();
                        dialog_crm_msg.dismiss();
                    } else {
                        // On failure the error text is data.message, as CRMProductDetails and
                        // CRMOrderDetails read it from the same endpoint.
                        Toast.makeText( context, jsonObj.getJSONObject( "data" ).getString( "message" ), Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                    Toast.makeText( context, getResources().getString( R.string.data_exception ), Toast.LENGTH_SHORT ).show();
                }
            }
            // Runs after every outcome, including empty or failed replies, so each new submit is
            // checked against a fresh code.
            onSetRandomVerifiedCode();
        }
    }
}
