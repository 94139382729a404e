/*
 * Shows one lucky-draw campaign page with its banner, title, dates, description and play button,
 * and runs shake-to-draw rounds against a server. GetLatestChancesTask loads the chance counts
 * once the view exists and the page is first seen, and again on later resumes. Its result fills
 * chances, remained_chances and prac_chances and rebuilds the shake dialog. The play button arms
 * isShaking; an accelerometer shake then posts ShakeToDrawTask, whose response fills the dialog,
 * updates the play button and, for prize or no-luck results, re-arms shaking two seconds later.
 * The play button's text doubles as state: "Refresh" after a failed load, "Ended" once play stops.
 * A won prize leads to RedeemPage, and the share button renders an off-screen view to an image for
 * ContactDialog.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CircularImageView;
import com.calterio.Helper.CustomTypefaceSpan;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.MCrypt;
import com.calterio.Helper.ShakeDetector;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.ContactDialog;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.PostFailedDialog;
import com.calterio.R;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for every tappable view on the page and in the shake dialog, as the
 * shake callback registered with ShakeDetector, and as the cancel handler that NoticeDialog calls
 * back.
 */
public class FragCampaign extends Fragment implements View.OnClickListener, ShakeDetector.OnShakeListener, NoticeDialog.onSetCancelAction {
    /**
     * Set once the fragment first becomes visible to the user; together with mViewCreated it gates
     * the first chances load, and onDestroyView clears both so a rebuilt view loads again.
     */
    private boolean                    mUserSeen = false;
    private boolean                    mViewCreated = false;
    public  static final String        BUNDLE_CAM_ID = "lc_id";
    public  static final String        BUNDLE_PIC_URL = "lc_details_pic";
    public  static final String        BUNDLE_TITLE = "lc_details_title";
    public  static final String        BUNDLE_DATE = "lc_details_date";
    public  static final String        BUNDLE_DESC = "lc_details_desc";
    public  static final String        BUNDLE_DELIVERY_OPTIONS = "delivery_list_intent";
    /**
     * Campaign values read from the fragment arguments in onCreateView; cam_id is part of both
     * request URLs.
     */
    String                             full_desc, full_date, title, pic_url, cam_id;
    /**
     * Winner contact values come from the shake response and are passed to RedeemPage only when
     * non-null; delivery_array_string is passed on as given in the arguments.
     */
    String                             name, email, phone, address, delivery_array_string = "";
    /**
     * remained_chances and chances hold server strings, or "-" when the chances response fails the
     * digit check; an empty or "-" remained_chances makes the play button report the campaign as
     * unavailable.
     */
    String                             remained_chances = "", result_type;
    String                             prize_image, prize_title, won_moment, winner_id;
    ImageView                          imageView_campaign_banner, imageView_sticker, imageView_close, imageView_share_app_logo;
    Button                             button_chances, button_redeem, button_share;
    TextView                           textView_message, textView_message_2, title_dialog, textView_cam_date, textView_full_description, textView_activity_title, textView_remaining_title;
    TextView                           textView_cam_date_title, textView_prize_name, textView_countdown_indicator, textView_app_download_message, textView_sticker_cam_date, textView_sticker_cam_title;
    ProgressBar                        progress_bar_processing;
    AppCompatTextView                  textView_chances_availability, imageView_circle_icon;
    AppCompatButton                    button_play_lucky_draw;
    LinearLayout                       layout_campaign_time_info, layout_chance_button, layout_countdown;
    LinearLayout                       layout_shake_phone, layout_shake_result, layout_draw_success, layout_result_failed;
    private SensorManager              mSensorManager;
    private Sensor                     mAccelerometer;
    ShakeDetector                      shakeDetector;
    public Dialog                      dialog;
    CircularImageView                  circular_image_prize;
    MediaPlayer                        mp;
    public final String                TAG_CURRENT_CHANCES = "chances";
    public final String                TAG_REMAINING_CHANCES = "remaining";
    public final String                TAG_ACTIVE = "active";
    public final String                TAG_PHONE_VERIFIED = "phone_verified";
    public final String                TAG_BANNED_PHONE = "banned_phone";
    public static final String         TAG_PRIZE_TITLE = "prize_title";
    public static final String         TAG_PRIZE_IMAGE = "prize_image";
    public static final String         TAG_SHAKE_PHONE = "winner_phone";
    public static final String         TAG_SHAKE_ADDRESS = "winner_address";
    public static final String         TAG_SHAKE_EMAIL = "winner_email";
    public static final String         TAG_PRIZE_WON_MOMENT = "winner_lucky_moment";
    public static final String         TAG_RESULT_TYPE = "result_type";
    public static final String         TAG_PRIZE_WINNER_ID = "winner_id";
    public static final String         TAG_PRIZE_WINNER_NAME = "winner_name";
    public static final String         TAG_INITIAL_REMAINING_CHANCES = "remaining_chances";
    public static final String         TAG_TOTAL_CHANCES = "total_chances";
    Context                            context;
    Typeface                           typefaceIco;
    /**
     * Static, so it is shared by every instance of this fragment. It makes the first onResume skip
     * the chances load, which the first-sight path does instead, and onActivityResult sets it
     * again so the resume after returning from RedeemPage does not reload.
     */
    public static boolean              isFirstSeen = true;
    List<Image>                        campaign_image_list;
    onSwitchTab                        onSwitchTab;
    String                             theme_color, chances = "";
    View                               viewShare;
    ScrollView                         layout_scrollView;
    ContactDialog                      contactDialog;
    SpannableString                    ssPlay;
    NoticeDialog                       noticeDialog;
    RelativeLayout                     layout_loading;
    Handler                            handler;
    /**
     * Whole number of remaining chances parsed from remained_chances; onShake starts a draw only
     * while it is above zero. For example "2.5" gives 2.
     */
    int                                prac_chances = 0;
    /**
     * ratio_in_round scales a 1200-wide reference to the screen width, and height is the matching
     * height for 630, so images keep a 1200:630 shape. On a 1080-pixel screen the ratio is about
     * 1.111 and height is 567.
     */
    double                             ratio_in_round, height;
    CountDownTimer                     countDownTimer;
    /**
     * Request code for RedeemPage, matched in onActivityResult.
     */
    final int                          RESULT_CHECK_REDEEM_STATE = 8555;
    /**
     * Arming flag checked by onShake: the play button sets it, ShakeToDrawTask clears it while a
     * draw runs, and a Handler sets it again two seconds after a prize or no-luck result.
     */
    boolean                            isShaking = false;
    PostFailedDialog                   pfDialog;
    /**
     * Time of the last toast shown by onGenerateDialog, in elapsedRealtime milliseconds; zero lets
     * the first toast through once the device has been up for five seconds.
     */
    long                               mLastClickTime = 0;
    /**
     * Callback the host sets through onSetSwitchAction; tapping the time row or the chances row
     * calls it.
     */
    public interface                   onSwitchTab{ void                    onSwitchToGameSession(); }

    /**
     * Keeps the context for all later work, including network checks, toasts and resource lookups
     * done before the view is created.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Reacts only to the first change to visible; later visibility changes do nothing until
     * onDestroyView clears mUserSeen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    /**
     * Marks the view as ready, so whichever of this and setUserVisibleHint comes second triggers
     * the chances load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    /**
     * Resets both first-sight flags so a later view creation followed by visibility loads chances
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * Runs the chances load only when the view exists and the page has been seen; with only one
     * flag set it does nothing.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onLoadChancesInfo();
        }
    }

    /**
     * Starts GetLatestChancesTask for this campaign when a network is available. Otherwise it
     * toasts and sets the play button to "Refresh", which onClick reads as the cue to retry this
     * load instead of arming a shake.
     */
    void                    onLoadChancesInfo(){
        if(CheckNetworkStatus.isNetworkAvailable(context))
        {
            // call AsynTask to perform network operation on separate thread
            new GetLatestChancesTask().execute("https://www.api-host.example/customer/native_api/v2/merchant/"+ UniversalVariable.company_id+"/shake_campaign/"+cam_id+"/details");
        }else{
            Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            button_play_lucky_draw.setText("Refresh");
        }
    }

    /**
     * Builds the page from the fragment arguments and wires up the listeners, the shake detector,
     * the dialogs and the shake sound; chances are loaded later, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.frag_main_campaign, container, false);

        //fragment arguments
        if(getArguments()!=null){
            // Missing arguments leave these fields null; a null pic_url hides the banner and skips
            // the sticker image below.
            pic_url = getArguments().getString(BUNDLE_PIC_URL);
            title = getArguments().getString(BUNDLE_TITLE);
            full_date = getArguments().getString(BUNDLE_DATE);
            full_desc = getArguments().getString(BUNDLE_DESC);
            cam_id = getArguments().getString(BUNDLE_CAM_ID);
            // The theme color is read under its own key rather than a BUNDLE_ constant; a null or
            // blank value makes the circle use UniversalVariable.default_color.
            theme_color = getArguments().getString("all_frag_color");
            delivery_array_string = getArguments().getString(BUNDLE_DELIVERY_OPTIONS);
        }

        //initialize imageDialogViewHelper values
        campaign_image_list = new ArrayList<>();
        // Single-image list that ImageDialogViewHelper opens at index 0 when the banner is tapped.
        Image media = new Image(title, pic_url);
        campaign_image_list.add(media);

        //initialize view
        layout_scrollView = view.findViewById(R.id.layout_scrollView);
        layout_campaign_time_info = view.findViewById(R.id.layout_campaign_time_info);
        layout_chance_button = view.findViewById(R.id.layout_chance_button);
        imageView_campaign_banner = view.findViewById(R.id.imageView_campaign_banner);
        imageView_circle_icon = view.findViewById(R.id.imageView_circle_icon);
        textView_cam_date_title = view.findViewById(R.id.textView_cam_date_title);
        textView_cam_date = view.findViewById(R.id.textView_cam_date);
        textView_chances_availability = view.findViewById(R.id.textView_chances_availability);
        textView_activity_title = view.findViewById(R.id.textView_activity_title);
        textView_full_description = view.findViewById(R.id.textView_full_description);
        button_play_lucky_draw = view.findViewById(R.id.button_play_lucky_draw);
        layout_loading = view.findViewById(R.id.layout_loading);

        // Leaves 80 density-independent pixels of space below the scroll content, converted to
        // pixels; for example 240 px at density 3.
        layout_scrollView.setPadding(0,0,0,(int)(80*getResources().getDisplayMetrics().density));
        viewShare = view.findViewById(R.id.view_share_layout);
        imageView_share_app_logo = view.findViewById(R.id.imageView_share_app_logo);
        imageView_sticker = view.findViewById(R.id.imageView_sticker);
        textView_sticker_cam_title = view.findViewById(R.id.textView_sticker_cam_title);
        textView_sticker_cam_date = view.findViewById(R.id.textView_sticker_cam_date);
        button_share = view.findViewById(R.id.button_share);
        textView_app_download_message = view.findViewById(R.id.textView_app_download_message);
        layout_countdown = view.findViewById(R.id.layout_countdown);
        textView_countdown_indicator = view.findViewById(R.id.textView_countdown_indicator);

        //all value initialize
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // notice dialog
        noticeDialog = new NoticeDialog(context);
        // Registers this fragment as the cancel handler, so the dialog's negative button ends in
        // onCancelHandleListener.
        onSetCancelTakeAction(noticeDialog);

        //fragment position frame
        Drawable circle = ContextCompat.getDrawable(context,R.drawable.circle_shape);
        // The drawable is tinted with SRC_IN, which keeps its shape and replaces its color with
        // the theme color or the default.
        if(circle!=null){
            if(theme_color!=null && !theme_color.trim().isEmpty()) {
                circle.setColorFilter(new PorterDuffColorFilter(Color.parseColor(theme_color), PorterDuff.Mode.SRC_IN));
            }else{
                circle.setColorFilter(new PorterDuffColorFilter(UniversalVariable.default_color, PorterDuff.Mode.SRC_IN));
            }
            imageView_circle_icon.setBackgroundDrawable(circle);
        }

        imageView_circle_icon.setTypeface(typefaceIco);

        //poster preview
        double screen_width = context.getResources().getDisplayMetrics().widthPixels;
        // Dividing the integer 1200 by a double keeps the division in floating point, so the ratio
        // is not truncated.
        ratio_in_round = 1200/screen_width;
        height = 630/ratio_in_round;

        // A blank or missing URL hides the banner; otherwise Picasso loads it at screen width by
        // the computed height, and the URL is stored as the content description.
        if(pic_url==null || pic_url.trim().isEmpty()){
            imageView_campaign_banner.setVisibility(View.GONE);
        }else
        {
            imageView_campaign_banner.setVisibility(View.VISIBLE);
            Picasso.get().load(pic_url).resize(context.getResources().getDisplayMetrics().widthPixels, (int) Math.round(height)).centerInside().into(imageView_campaign_banner);
            imageView_campaign_banner.setContentDescription(pic_url);
        }

        //campaign title
        textView_activity_title.setText(title);
        // Drops the first two characters of the date string, while the share sticker below drops
        // only the first; for "abcd" this shows "cd" and the sticker shows "bcd".
        textView_cam_date.setText(full_date.substring(2));

        //button play
        ssPlay = new SpannableString(context.getResources().getString(R.string.fa_play_ico)+" Start To Play");
        // Applies the icon font to index 0 only, so the play glyph from fa_play_ico is expected to
        // be one char, leaving the rest in the normal font. ssPlay is kept so a later load can
        // restore this label after "Refresh".
        ssPlay.setSpan(new CustomTypefaceSpan("", typefaceIco), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button_play_lucky_draw.setText(ssPlay);

        //campaign description
        textView_full_description.setText(full_desc);

        //button behavior
        button_share.setOnClickListener(this);
        // All these clicks arrive in onClick, which tells them apart by view identity.
        button_play_lucky_draw.setOnClickListener(this);
        layout_campaign_time_info.setOnClickListener(this);
        layout_chance_button.setOnClickListener(this);
        imageView_campaign_banner.setOnClickListener(this);

        //loading shake detector
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The detector is created here but only receives accelerometer events between onResume and
        // onPause.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        shakeDetector.setOnShakeListener(this);

        if (pic_url != null && !pic_url.trim().isEmpty()) {
            // The sticker copy of the banner sits in the off-screen share view that
            // onRedirectInsStory renders to a bitmap.
            Picasso.get().load(pic_url)
                    .resize(context.getResources().getDisplayMetrics().widthPixels, (int) Math.round(height))
                    .placeholder(R.drawable.image_placeholder)
                    .into(imageView_sticker);
        }

        textView_sticker_cam_title.setText(title);
        textView_sticker_cam_date.setText(full_date.substring(1));

        //posting failed if no internet
        pfDialog = new PostFailedDialog(context);

        // Voice on shake
        mp = MediaPlayer.create(context, R.raw.shake);

        return view;
    }

    /**
     * Registers the shake detector at UI rate on each resume. The first resume, tracked by the
     * static isFirstSeen, skips the load that the first-sight path performs; later resumes reload
     * chances.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(shakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI); // motion detector
        if(isFirstSeen){
            isFirstSeen = false;
        }else{
            onLoadChancesInfo();
        }
    }

    /**
     * Unregisters the detector so shakes are not delivered while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(shakeDetector); // no motion detector
    }

    /**
     * Cancels any running countdown so its onFinish does not start a chances load after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        stopCountdown();
    }

    /**
     * Starts a draw only when the force exceeds 2, at least one whole chance remains and the play
     * button has armed shaking. ShakeToDrawTask disarms the flag at once, so repeated shakes
     * during a request do not start another.
     */
    @Override
    public void onShake(int force) {
        if(force > 2 && prac_chances > 0 && isShaking){
            if(CheckNetworkStatus.isNetworkAvailable(context)){
                new ShakeToDrawTask ().execute("https://www.api-host.example/customer/native_api/v2/merchant/"+ UniversalVariable.company_id+"/shake_campaign/"+cam_id+"/shake");
            }else{
                // Without a network the post-failed dialog is shown with mode 1, and isShaking
                // stays armed for a later shake.
                pfDialog.onSetDialogMsgNTitle(1);
            }
        }
    }

    /**
     * Stores the listener used by the time and chances rows; with none set, those taps do nothing.
     */
    public void             onSetSwitchAction(onSwitchTab switchListener){ // set action interface to achieve dynamic view
        this.onSwitchTab = switchListener;
    }

    /**
     * Creates a fresh Dialog on every chances load and repoints the dialog view fields to it, so
     * ShakeToDrawTask and onClick always work on the latest one. It must run before any shake,
     * since ShakeToDrawTask shows this dialog.
     */
    private void           onCreateShakeDialog(final Context context){
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.shake_phone_notice);
        // Width is the screen width less 235 px; for example 845 px on a 1080-pixel screen.
        dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels-235, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);

        //initialize view
        layout_shake_phone = dialog.findViewById(R.id.layout_shake_phone);
        layout_shake_result = dialog.findViewById(R.id.layout_shake_result);
        layout_draw_success = dialog.findViewById(R.id.layout_draw_success);
        layout_result_failed = dialog.findViewById(R.id.layout_result_failed);

        title_dialog = dialog.findViewById(R.id.title_dialog);
        textView_message = dialog.findViewById(R.id.textView_message);
        textView_message_2 = dialog.findViewById(R.id.textView_message_2);
        circular_image_prize = dialog.findViewById(R.id.circular_image_prize);
        textView_remaining_title = dialog.findViewById(R.id.textView_remaining_title);

        button_chances = dialog.findViewById(R.id.button_chances);
        imageView_close = dialog.findViewById(R.id.imageView_close);
        button_redeem = dialog.findViewById(R.id.button_redeem);

        textView_prize_name = dialog.findViewById(R.id.textView_prize_name);
        progress_bar_processing = dialog.findViewById(R.id.progress_bar_processing);

        // Shows remaining over total, such as "2/5", only when both counts are loaded and not "-";
        // otherwise "-".
        if (!chances.isEmpty() && !chances.equals("-") && !remained_chances.isEmpty() && !remained_chances.equals("-")){
            button_chances.setText(remained_chances+"/"+chances);
        } else{
            button_chances.setText("-");
        }

        // on touch behavior
        button_chances.setOnClickListener(this);
        imageView_close.setOnClickListener(this);
        button_redeem.setOnClickListener(this);
    }

    /**
     * Shows dialog_msg as a toast at most once every 5000 ms; a call within that window is dropped
     * silently, even with a different message. For example, calls at 10000 and 13000 ms show only
     * the first.
     */
    private void                onGenerateDialog(String dialog_msg) {
        // Mis-clicking prevention
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        Toast.makeText(context, dialog_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each branch compares v by reference with the fields; dialog views built later still match
     * because onCreateShakeDialog repoints the fields.
     */
    @Override
    public void onClick(View v) {
        if(v == button_play_lucky_draw){
            // The label doubles as state: "Refresh" means the last load failed, so this tap
            // retries the load instead of arming a shake.
            if(button_play_lucky_draw.getText().equals("Refresh")){
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    onLoadChancesInfo();
                }else{
                    onGenerateDialog(getResources().getString(R.string.check_connection));
                }
            }else{
                if(CheckNetworkStatus.isNetworkAvailable(context)){
                    // Checks run in order: counts not loaded, campaign ended, then whole chances.
                    // Only the last case with chances left arms isShaking; the others disarm it,
                    // except "Ended", which leaves it as is.
                    if (remained_chances.equals("-") || remained_chances.isEmpty()){
                        isShaking = false;
                        onGenerateDialog(getResources().getString(R.string.campaign_unavailable));
                    }else{
                        if(button_play_lucky_draw.getText().equals("Ended")){
                            onGenerateDialog("Campaign Ended");
                        }else{
                            if (prac_chances > 0){
                                isShaking = true;
                                onGenerateDialog(getResources().getString(R.string.shake_phone_action));
                            }else{
                                isShaking = false;
                                onGenerateDialog(getResources().getString(R.string.chances_all_up));
                            }
                        }
                    }
                }else{
                    isShaking = false;
                    onGenerateDialog(getResources().getString(R.string.check_connection));
                    button_play_lucky_draw.setText("Refresh");
                }
            }
        }
        else if(v == imageView_close){
            // Closing re-arms shaking only when button_chances carries the redeem label; otherwise
            // the flag stays as ShakeToDrawTask or its delayed Handler left it.
            if (button_chances.getText().equals(getResources().getString(R.string.btn_text_redeem))){
                isShaking = true;
            }
            dialog.dismiss();
        }else if(v == button_chances){
            dialog.dismiss();
        } else if (v == button_redeem){
            // The prize image URL travels through the content description set when the prize was
            // shown, and the date and titles are read back from the on-screen views.
            Intent intent = new Intent(context, RedeemPage.class);
            intent.putExtra("intent_id", winner_id);
            intent.putExtra("intent_image", circular_image_prize.getContentDescription().toString());
            intent.putExtra("intent_date", textView_cam_date.getText().toString());
            intent.putExtra("intent_prize_title",textView_prize_name.getText().toString());
            intent.putExtra("intent_title",textView_activity_title.getText().toString());
            if(name!=null){
                intent.putExtra("intent_user_name",name);
            }
            if(email!=null){
                intent.putExtra("intent_user_email",email);
            }
            if(phone!=null){
                intent.putExtra("intent_user_phone",phone);
            }
            if(address!=null){
                intent.putExtra("intent_user_address",address);
            }
            intent.putExtra("intent_redeem_options",delivery_array_string);
            intent.putExtra("redirect_to_form_mode","campaign");

            // The result comes back through onActivityResult under RESULT_CHECK_REDEEM_STATE.
            startActivityForResult(intent, RESULT_CHECK_REDEEM_STATE);
        }else if(v == imageView_campaign_banner){
            new ImageDialogViewHelper(context, campaign_image_list, 0).show();
        }else if(v == button_share){
            // Passes a deep-link string that onRedirectInsStory forwards unchanged to
            // ContactDialog.
            onRedirectInsStory("open.demoapp.example://shakecampaigns");
        }
        else if(v == layout_campaign_time_info || v == layout_chance_button){ // click icon or time zone to switch to the game session tab
            if(onSwitchTab!=null) { onSwitchTab.onSwitchToGameSession();}
        }
    }

    /**
     * Renders the hidden share view to a bitmap and writes it to the app's external cache. It then
     * opens ContactDialog with that file, the link, a hex color averaged from the bitmap, and a
     * text built from the app slogan and MainActivity.share_url.
     */
    public void        onRedirectInsStory(String link_url) {  // create Dialog Picture
        String share_url = MainActivity.share_url;
        String var_msg = String.format(getResources().getString(R.string.app_slogan), getResources().getString(R.string.app_name))+"\n"+share_url;
        String avg_hex_color = "#000000";
        textView_app_download_message.setText(String.format(context.getResources().getString(R.string.app_slogan), context.getResources().getString(R.string.app_name)));
        // Measuring with UNSPECIFIED lets the view take its natural size, with 600 and 400 only as
        // hints; laying it out at 0,0 then gives the drawing cache something to copy.
        viewShare.setDrawingCacheEnabled(true);
        viewShare.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.UNSPECIFIED),  View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.UNSPECIFIED));
        viewShare.layout(0, 0, viewShare.getMeasuredWidth(), viewShare.getMeasuredHeight());
        viewShare.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(viewShare.getDrawingCache());
        // The same file name is reused on every share, so each share overwrites the previous
        // image.
        File imageFile = new File(getActivity().getExternalCacheDir(), "shared_2018.png");
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // An exception while writing leaves avg_hex_color at the black default and is only
            // printed.
            int avg_color = calculateAverageColor(b);
            // Masking with 0xFFFFFF drops the alpha, so 0xFF3366CC becomes "#3366CC".
            avg_hex_color = String.format("#%06X", 0xFFFFFF & avg_color);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ContactDialog receives the activity as well as the context, the target package name, the
        // image file, the link, the color and the message.
        contactDialog = new ContactDialog(getActivity(), context, "com.instagram.android", imageFile, link_url, avg_hex_color, var_msg);
        contactDialog.onDialogShow();
    }

    /**
     * Samples pixels on a grid with steps of width/40 and height/40, sums the hue, saturation and
     * value of opaque, saturated samples, and divides each sum by 1600. For an 800 by 400 bitmap
     * the steps are 20 and 10, giving 40 by 40 = 1600 samples.
     */
    public int              calculateAverageColor(Bitmap bitmap) { // to calculate average color region
        float [] hsv = new float[3];
        float [] average_hsv = {0, 0, 0};
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // sample a 40 x 40 grid
        for (int i = 0; i < width; i += width/40) {
            for (int j = 0; j < height; j += height/40) {
                // pixelColor can be in the format 0xAARRGGBB
                int pixelColor = bitmap.getPixel(i, j);
                Color.colorToHSV(pixelColor, hsv);
                // Only samples with alpha above 200 and saturation of at least 0.10 count;
                // rejected ones are logged and add nothing to the sums.
                if(Color.alpha(pixelColor) > 200 && hsv[1] >= (float) 0.10) //color that alpha >200 & saturation higher than 0.1
                {
                    average_hsv[0] += hsv[0];
                    average_hsv[1] += hsv[1];
                    average_hsv[2] += hsv[2];
                }else {
                    Log.v("pixel", "Pixel rejected: Alpha "+Color.alpha(pixelColor)+", H: "+hsv[0]+", S:"+hsv[1]+", V:"+hsv[2]);
                }
            }
        }
        // Calculate average of each color component
        average_hsv[0] = average_hsv[0] / 1600;
        // The divisor stays 1600 whatever the number of accepted samples; with 400 accepted
        // samples each component is a quarter of their mean. Hue is averaged as a plain number.
        average_hsv[1] = average_hsv[1] / 1600;
        average_hsv[2] = average_hsv[2] / 1600;
        return Color.HSVToColor(average_hsv);
    }

    /**
     * Switches the dialog from the shaking panel to the result panel.
     */
    void                    onSetDefaultDialog(){
        layout_shake_phone.setVisibility(View.GONE);
        layout_shake_result.setVisibility(View.VISIBLE);
    }

    /**
     * Dims the play button, labels it "Ended" and paints it black. onClick and the chances task
     * both check that label, so a later load keeps the button ended and tapping it only toasts.
     */
    void                    onSetShakingButtonDisable(){
        button_play_lucky_draw.setAlpha(0.3f);
        button_play_lucky_draw.setText("Ended");
        Drawable bg = ContextCompat.getDrawable(context, R.drawable.border_slight_radius);
        if (bg != null) {
            bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.black), PorterDuff.Mode.SRC_IN));
            button_play_lucky_draw.setBackgroundDrawable(bg);
        }
    }

    /**
     * Cancels and clears the timer; the next chances load starts a timer only when none exists, so
     * it may then start a new one.
     */
    private void            stopCountdown() {
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Counts down millisInFuture milliseconds, ticking every second. For example, 5025000 ms
     * ticks as "01:23:45".
     */
    private void            startTimer(long millisInFuture) {
        // The timer is stored in countDownTimer so the chances load does not start a second one
        // while it runs.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) { // tick every second
            public void onTick(long millisUntilFinished) {
                // Hours are not wrapped at 24, so 90000000 ms shows "25:00:00".
                String timeLeftString = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                textView_countdown_indicator .setText(timeLeftString.toString());
            }
            public void onFinish() { //once time end, force load chances
                // onLoadChancesInfo only starts the task; its result arrives after this method has
                // cleared countDownTimer, so that load may start a new timer.
                onLoadChancesInfo();
                layout_countdown.setVisibility(View.GONE);
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Hands this fragment to the dialog as its cancel-action listener.
     */
    private void onSetCancelTakeAction(NoticeDialog noticeDialog1){ //notice dialog negative button click
        noticeDialog1.onGetCancelActionInterface(this);
    }

    /**
     * Clears member_status in MainActivity and LuckyCampaignList, then asks the host to return;
     * the host activity must be a LuckyCampAllEvents or the cast throws.
     */
    @Override
    public void onCancelHandleListener() { //reset member status and return from the campaign page
        MainActivity.member_status = "0";
        LuckyCampaignList.member_status = "0";
        if (getActivity() != null) { ((LuckyCampAllEvents)getActivity()).onReturnIntent();}
    }

    /**
     * After RedeemPage returns, the dialog goes back to its shaking panel and closes, and
     * isShaking is re-armed only when the loaded counts show a whole chance left. Setting
     * isFirstSeen makes the onResume that follows skip the chances reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULT_CHECK_REDEEM_STATE){
            layout_shake_phone.setVisibility(View.VISIBLE);
            layout_shake_result.setVisibility(View.GONE);
            dialog.dismiss();
            isFirstSeen = true;
            isShaking = !remained_chances.equals("-") && !remained_chances.isEmpty() && prac_chances > 0;
            // Both are RedeemPage result codes, and each makes the host return to a
            // different place. Any other code leaves the user on this page.
            if(resultCode == UniversalVariable.RESULT_VERIFIED_FAILED){
                if (getActivity() != null) { ((LuckyCampAllEvents)getActivity()).onReturnIntent();}
            } else if(resultCode == UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING) {
                if (getActivity() != null) { ((LuckyCampAllEvents)getActivity()).onReturnIntentFromRedeem(); }
            }
        }else if(requestCode==0){
            // Request code 0 only logs the returned intent.
            Log.i("result", String.valueOf(data));
        }
    }

    /**
     * POSTs the device identity to the campaign details endpoint and applies the response to the
     * counts, play button, countdown and shake dialog.
     */
    private class GetLatestChancesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The chances row is hidden while loading and shown again in onPostExecute whatever
            // the outcome.
            layout_loading.setVisibility(View.VISIBLE);
            layout_chance_button.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                MCrypt mcrypt = new MCrypt();
                // The form body carries the hex of an MCrypt-encrypted value as payload, plus the
                // device id, each URL-encoded.
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                String data = payload + "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                String urlString = params[0]; // URL to call

                URL url = new URL(urlString);
                URLConnection conn = url.openConnection();
                // 15-second connect and read timeouts; a timeout lands in the catch below.
                conn.setConnectTimeout (UniversalVariable.second_15);
                conn.setReadTimeout (UniversalVariable.second_15);
                // Enabling output and writing the body makes the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                InputStream inputReader = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputReader));
                StringBuilder responseOutput = new StringBuilder();
                String lines;
                // readLine strips line breaks, so a multi-line response is joined into one line.
                while ((lines = bufferedReader.readLine()) != null) {
                    responseOutput.append(lines);
                }

                // A literal "null" body becomes empty, and any failure becomes a string starting
                // with "Exception: "; onPostExecute uses these to tell the cases apart.
                return responseOutput.toString().equals("null") ? "" : responseOutput.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String results)
        {
            super.onPostExecute(results);
            // Empty results only log; the counts and the dialog keep their previous state.
            Log.i("check_list", results);
            layout_loading.setVisibility(View.GONE);
            layout_chance_button.setVisibility(View.VISIBLE);

            if(results.trim().isEmpty()) {
                Log.i("data", "empty");
            } else {
                if(results.startsWith("Exception")){
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    // "Refresh" makes the next play tap retry this load.
                    button_play_lucky_draw.setText("Refresh");
                }else{
                    try{
                        JSONObject jsonObj = new JSONObject(results.toString());    // return whole json data, key[status, data]
                        JSONObject jsonObj_data;
                        String status = jsonObj.getString("status");           // get json status
                        jsonObj_data = jsonObj.getJSONObject("data");   // return value of data     {campaign data}
                        // These account flags are read before status is checked, so a response
                        // without them throws JSONException and only the toast below appears.
                        UniversalVariable.shake_account = jsonObj_data.getString(TAG_ACTIVE);
                        UniversalVariable.phone_verified_state = jsonObj_data.getString(TAG_PHONE_VERIFIED);
                        UniversalVariable.banned_phone = jsonObj_data.getString(TAG_BANNED_PHONE);
                        // Status "1" updates the counts; any other status handles the account
                        // state in the else branch.
                        if(status.equals("1")){
                            if (jsonObj.get("data") instanceof String) {
                                Log.i("data", "empty");
                            } else {
                                // Only non-negative decimal strings such as "3" or "3.0" are
                                // accepted. Anything else sets both counts to "-".
                                if(jsonObj_data.getString(TAG_REMAINING_CHANCES).matches("\\d+(?:\\.\\d+)?") && jsonObj_data.getString(TAG_CURRENT_CHANCES).matches("\\d+(?:\\.\\d+)?") ){
                                    // With remaining "2" and current "5", the availability label
                                    // below reads "2/5".
                                    chances = jsonObj_data.getString(TAG_CURRENT_CHANCES);
                                    remained_chances = jsonObj_data.getString(TAG_REMAINING_CHANCES);
                                }else{
                                    chances = "-";
                                    remained_chances = "-";
                                }
                                //set label
                                if (button_play_lucky_draw.getText().equals("Refresh")){
                                    // Restores the play label kept in ssPlay after a failed load
                                    // had set "Refresh".
                                    button_play_lucky_draw.setText(ssPlay);
                                }

                                // The dialog is rebuilt after the counts are stored, so its
                                // chances button shows them.
                                onCreateShakeDialog(context);

                                // An ended button keeps its dimmed look; otherwise alpha is 1.0
                                // only when at least one whole chance remains.
                                if (!button_play_lucky_draw.getText().equals("Ended")){
                                    if (chances.isEmpty() || chances.equals("-") || remained_chances.isEmpty() || remained_chances.equals("-")){
                                        textView_chances_availability.setText("-");
                                        button_play_lucky_draw.setAlpha(0.3f);
                                    }else{
                                        textView_chances_availability.setText(remained_chances+"/"+chances);
                                        // remained_chances has passed the digit check above. A
                                        // value with a fraction such as "2.5" counts its whole
                                        // chances only.
                                        prac_chances = (int) Double.parseDouble(remained_chances);
                                        if (prac_chances > 0){
                                            button_play_lucky_draw.setAlpha(1.0f);
                                        }else{
                                            button_play_lucky_draw.setAlpha(0.3f);
                                        }
                                    }
                                }

                                // A countdown already running is left alone. An empty or "0" value
                                // hides the countdown row and a positive one starts the timer, for
                                // example "90.5" gives 90500 ms; a negative value leaves the row
                                // as it was.
                                if(countDownTimer==null){
                                    // remove countdown section if no value
                                    if(jsonObj_data.getString("countdown_sec").trim().isEmpty() || jsonObj_data.getString("countdown_sec").equals("0")){
                                        layout_countdown.setVisibility(View.GONE);
                                    } else if (Double.parseDouble(jsonObj_data.getString("countdown_sec")) > 0){ // countdown indicator
                                        long countdown_milli_seconds = (long) (Double.parseDouble(jsonObj_data.getString("countdown_sec")) * 1000);
                                        startTimer(countdown_milli_seconds);
                                        layout_countdown.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }else {
                            // For a status other than "1", an active account with a verified phone
                            // only logs; otherwise member status is cleared in both places and the
                            // notice dialog explains why.
                            if(UniversalVariable.shake_account.equals("1") ){
                                if (UniversalVariable.phone_verified_state.equals("1")){
                                    Log.i("result", "success");
                                }else{
                                    // phone not verified: account activated on another phone
                                    MainActivity.member_status = "0";
                                    LuckyCampaignList.member_status = "0";
                                    noticeDialog.onSetNoticeDialogTitle("",context.getResources().getString(R.string.activate_in_another_phone));
                                }
                            }else{
                                // not active state: inform that this phone had been banned
                                MainActivity.member_status = "0";
                                LuckyCampaignList.member_status = "0";
                                // The banned phone value is formatted into the notice string.
                                noticeDialog.onSetNoticeDialogTitle("",String.format(context.getResources().getString(R.string.banned_phone_notice), jsonObj_data.getString(TAG_BANNED_PHONE)));
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * POSTs the draw request, shows the shake dialog and plays the sound while it runs, and turns
     * the response into a prize, no-luck, invalid or other result in the dialog.
     */
    private class ShakeToDrawTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog was built by the last chances load. isShaking is cleared so further
            // shakes cannot start another draw until it is re-armed.
            dialog.show();
            layout_shake_phone.setVisibility(View.VISIBLE);
            layout_shake_result.setVisibility(View.GONE);
            mp.start();
            isShaking = false;
            // Resets the prize view to the placeholder so a previous prize image is not shown
            // during this draw.
            Picasso.get().load(R.drawable.image_placeholder).resize(context.getResources().getDisplayMetrics().widthPixels, (int) Math.round(height)).into(circular_image_prize);
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                MCrypt mcrypt = new MCrypt();
                String payload = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8");
                String data = payload + "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                String urlString = params[0]; // URL to call

                URL url = new URL(urlString);
                URLConnection conn = url.openConnection();
                // 10-second timeouts here, against 15 for the chances load; the request body is
                // built the same way.
                conn.setConnectTimeout (UniversalVariable.second_10);
                conn.setReadTimeout (UniversalVariable.second_10);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                InputStream inputReader = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputReader));
                StringBuilder responseOutput = new StringBuilder();
                String lines;
                while ((lines = bufferedReader.readLine()) != null) {
                    responseOutput.append(lines);
                }

                return responseOutput.toString().equals("null") ? "" : responseOutput.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String results)
        {
            super.onPostExecute(results);
            Log.i("shake_phone_string", results);

            // An empty response just closes the dialog, leaving isShaking cleared until the play
            // button arms it again.
            if(results.trim().isEmpty()) {
                onSetDefaultDialog();
                dialog.dismiss();
            } else {
                if(results.startsWith("Exception")){
                    onSetDefaultDialog();
                    // A failure shows the post-failed dialog with mode 0 and a toast, then closes
                    // the shake dialog.
                    pfDialog.onSetDialogMsgNTitle(0);
                    Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }else{
                    try {
                        JSONObject jsonObj = new JSONObject(results.toString());    // return whole json data, key[status, data]
                        JSONObject jsonObj_data = null;
                        String status = jsonObj.getString("status");
                        // The result panel is shown before branching, so every later branch fills
                        // it in.
                        onSetDefaultDialog();
                        if (status.equals("1")) {
                            if (jsonObj.get("data") instanceof String) { Log.i("data", "empty"); }
                            else {
                                jsonObj_data = jsonObj.getJSONObject("data");
                                // Every one of these fields is required; a missing key throws
                                // JSONException, which toasts and closes the dialog.
                                result_type = jsonObj_data.getString(TAG_RESULT_TYPE);
                                chances = jsonObj_data.getString(TAG_TOTAL_CHANCES);
                                remained_chances = jsonObj_data.getString(TAG_INITIAL_REMAINING_CHANCES);

                                email = jsonObj_data.getString(TAG_SHAKE_EMAIL);
                                phone = jsonObj_data.getString(TAG_SHAKE_PHONE);
                                address = jsonObj_data.getString(TAG_SHAKE_ADDRESS);
                                prize_image = jsonObj_data.getString(TAG_PRIZE_IMAGE);
                                prize_title = jsonObj_data.getString(TAG_PRIZE_TITLE);
                                won_moment = jsonObj_data.getString(TAG_PRIZE_WON_MOMENT);
                                name = jsonObj_data.getString(TAG_PRIZE_WINNER_NAME);
                                winner_id = jsonObj_data.getString(TAG_PRIZE_WINNER_ID);

                                // Result "1" shows the prize and "2" the no-luck panel; both then
                                // update the counts and re-arm shaking. Any other type ends play.
                                if (result_type.equals("1") || result_type.equals("2")){
                                    if (result_type.equals("1")) {
                                        layout_result_failed.setVisibility(View.GONE);
                                        layout_draw_success.setVisibility(View.VISIBLE);
                                        textView_prize_name.setText(prize_title);
                                        Picasso.get().load(prize_image).resize(circular_image_prize.getLayoutParams().width, circular_image_prize.getLayoutParams().height).centerInside().into(circular_image_prize);
                                        // The URL kept here is what the redeem tap sends as
                                        // intent_image.
                                        circular_image_prize.setContentDescription(prize_image);
                                    } else {
                                        layout_result_failed.setVisibility(View.VISIBLE);
                                        layout_draw_success.setVisibility(View.GONE);
                                        title_dialog.setText(context.getResources().getString(R.string.bad_luck_title));
                                        if(!remained_chances.trim().isEmpty()){
                                            // A non-numeric remained_chances such as "-" counts
                                            // as no chance left, as below.
                                            if (!remained_chances.matches("\\d+(?:\\.\\d+)?") || (int) Double.parseDouble(remained_chances) <= 0){
                                                // For example "0" gives the thank-you text, and "3"
                                                // gives the prize_no_luck_desc_2 string.
                                                textView_message_2.setText("Thank you for\nparticipation");
                                            }else{
                                                textView_message_2.setText(context.getResources().getString(R.string.prize_no_luck_desc_2));
                                            }
                                        }else{
                                            textView_message_2.setText("Error occurred");
                                        }
                                    }

                                    // An empty remained_chances leaves the counts and the buttons
                                    // untouched.
                                    if (!remained_chances.isEmpty()){
                                        if(remained_chances.matches("\\d+(?:\\.\\d+)?")){
                                            prac_chances = (int) Double.parseDouble(remained_chances);
                                        }else{
                                            prac_chances = 0;
                                        }
                                        textView_chances_availability.setText(remained_chances+"/"+chances);
                                        // With a whole chance left, the play button turns green
                                        // with "Just Keep Shaking!"; with none, button_chances
                                        // shows the quit text and the play button is ended.
                                        if (prac_chances>= 1) {
                                            button_chances.setText(remained_chances+"/"+chances);
                                            button_play_lucky_draw.setAlpha(1.0f);
                                            button_play_lucky_draw.setText("Just Keep Shaking!");
                                            Drawable bg = ContextCompat.getDrawable(context, R.drawable.border_slight_radius);
                                            if (bg != null) {
                                                bg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.operational_green), PorterDuff.Mode.SRC_IN));
                                                button_play_lucky_draw.setBackgroundDrawable(bg);
                                            }
                                        }else{
                                            button_chances.setText(context.getResources().getString(R.string.btn_quit_text));
                                            onSetShakingButtonDisable();
                                        }
                                    }

                                    handler = new Handler();
                                    // Re-arms shaking after 2000 ms; with prac_chances at zero,
                                    // onShake still ignores shakes, so the flag changes nothing
                                    // then.
                                    handler.postDelayed(new Runnable() { @Override public void run() { isShaking = true; } }, 2000);
                                }else{
                                    // Result "3" shows the invalid texts; any other type shows
                                    // result_message with its HTML removed. Both end play: the
                                    // button is ended, the remaining title is hidden and isShaking
                                    // is cleared.
                                    layout_result_failed.setVisibility(View.VISIBLE);
                                    layout_draw_success.setVisibility(View.GONE);
                                    if (result_type.equals("3")) {
                                        title_dialog.setText(context.getResources().getString(R.string.shake_invalid_title));
                                        textView_message.setText(context.getResources().getString(R.string.invalid_desc));
                                        textView_message_2.setVisibility(View.VISIBLE);
                                        textView_message_2.setText(context.getResources().getString(R.string.invalid_desc_2));
                                    } else {
                                        title_dialog.setText(context.getResources().getString(R.string.other_result_type_notice_text));
                                        // Html.fromHtml takes a mode flag from API 24 on; toString
                                        // drops any styling, so only the plain text is shown.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { textView_message.setText(Html.fromHtml(jsonObj_data.getString("result_message"), Html.FROM_HTML_MODE_LEGACY).toString()); } else { textView_message.setText(Html.fromHtml(jsonObj_data.getString("result_message")).toString()); }
                                        textView_message_2.setVisibility(View.INVISIBLE);
                                    }
                                    onSetShakingButtonDisable();
                                    textView_remaining_title.setVisibility(View.INVISIBLE);
                                    button_chances.setText(context.getResources().getString(R.string.button_done_text));
                                    isShaking = false;
                                }
                            }
                        } else {
                            // A failed status resets the panels and closes the dialog, then reads
                            // the account flags, which must be present under data, and shows the
                            // same notices as the chances load.
                            layout_shake_phone.setVisibility(View.VISIBLE);
                            layout_shake_result.setVisibility(View.GONE);
                            dialog.dismiss();
                            jsonObj_data = jsonObj.getJSONObject("data");
                            UniversalVariable.shake_account = jsonObj_data.getString(TAG_ACTIVE);
                            UniversalVariable.phone_verified_state = jsonObj_data.getString(TAG_PHONE_VERIFIED);
                            UniversalVariable.banned_phone = jsonObj_data.getString(TAG_BANNED_PHONE);

                            if(UniversalVariable.shake_account.equals("1") ){
                                if (UniversalVariable.phone_verified_state.equals("1")){
                                    Log.i("shake","status is normal");
                                }else{
                                    // phone not verified: account activated on another phone
                                    MainActivity.member_status = "0";
                                    LuckyCampaignList.member_status = "0";
                                    noticeDialog.onSetNoticeDialogTitle("",context.getResources().getString(R.string.activate_in_another_phone));
                                }
                            }else{
                                // not active state: inform that this phone had been banned
                                MainActivity.member_status = "0";
                                LuckyCampaignList.member_status = "0";
                                noticeDialog.onSetNoticeDialogTitle("",String.format(context.getResources().getString(R.string.banned_phone_notice), UniversalVariable.banned_phone));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            }
        }
    }
}
