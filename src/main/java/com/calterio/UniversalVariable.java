/*
 * Application subclass whose onCreate fills process-wide static settings: device identifiers, the
 * primary color, and two lists of native page tags and titles. Other static fields hold
 * configuration and state that other code reads and writes directly. A lifecycle observer
 * registered in onCreate keeps app_state at 1 while the app is in the foreground and 0 otherwise.
 * Fields set in onCreate keep their defaults (empty, 0 or null) until it runs.
 */
package com.calterio;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calterio.SMSAuth.AppSignatureHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UniversalVariable extends Application {

    /**
     * Durations whose values are the named number of seconds times 1000.
     */
    public static final int second_10 = 10000;
    public static final int second_15 = 15000;
    public static final int second_20 = 20000;

    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    public static String device_id = "";
    public static String android_device_id = "";
    public static final String base_url = "https://m.samplemotors.example";
    public static final String dir_name = "/samplemotors";
    public static String company_id = "20988";
    public static final String post_mode = "v2";
    public static String mobile_logo_path = "";
    public static String new_company_id = "730024";

    public static List<String> intent_menu_list;

    public static String crm_sign_up_switch = "";
    public static String crm_order_menu_switch = "";
    public static int crm_mode = 0;
    public static String crm_payment_url = "";
    public static String crm_user_id = "";
    public static String phone_prefix = "";

    public static int  default_color;
    /**
     * Set to 1 on foreground and 0 on background by the observer below; starts at 0.
     */
    public static int app_state = 0;

    public static ArrayList<String> host_list;
    public static ArrayList<String> payment_method;
    public static String banned_phone = "";
    public static String phone_verified_state = "";
    public static final String shake_url = "open.samplemotors.app://shakecampaigns";
    public static String shake_account = "";
    public static List<String> intent_url_list;

    public static final String STRING_KEY = "STRING_KEY_PLACEHOLDER";

    public static final String TAG_RECENT_SEARCH_VIEW = "rsl_1";
    public static final String TAG_SEARCH_VIEW = "sl_1";
    public static final String TAG_NOTIFICATION = "nl_1";
    public static final String TAG_LOCATION_PAGE = "ll_1";
    public static final String TAG_TIMELINE_PAGE = "tl_1";
    public static final String TAG_NEWS_LIST = "ln_1";
    public static final String TAG_NEWS_LIST_2 = "ln_2";
    public static final String TAG_LUCKY_CAM = "sc_1";
    public static final String TAG_RECENT_INQUIRY = "ril_1";
    public static final String TAG_CONTACT_US = "cu_1";
    public static final String TAG_PHOTO_ALBUM = "pg_1";
    public static final String TAG_VIDEO_LIST = "vl_1";
    public static final String TAG_CRM_MANAGE = "dlogin_1";
    public static final String TAG_DOWNLOAD_LIST = "dl_1";
    public static final String TAG_ALL_SERVICES_LIST = "as_1";
    public static final String TAG_CAREER_LIST = "cl_1";
    /**
     * Positive result codes, so they cannot collide with Activity.RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_VERIFIED_FAILED = 999;
    public static final int RESULT_VERIFIED_BACK_TO_BEGINNING = 9999;
    public static final String TAG_MORE_TYPE_1 = "ml_1";
    public static final String TAG_MORE_TYPE_2 = "ml_2";
    public static final String TAG_MORE_TYPE_3 = "ml_3";
    public static final String TAG_MORE_TYPE_4 = "ml_4";
    public static final String TAG_CONTACT_DIALOG = "more_func";

    public static String status_bar_color_in_browser = "";
    public static String slider_status = "";
    public static String online_banking_desc = "";
    public static String store_identifier = "";
    public static String highlight_component = "";

    public static final String channelId = "samplemotors_app";
    public static final String channelName = "samplemotors.example";

    // native page tags, paired by index with the native_page_title string array
    String[] url_list = {TAG_TIMELINE_PAGE, TAG_LOCATION_PAGE, TAG_NOTIFICATION, TAG_SEARCH_VIEW, TAG_RECENT_SEARCH_VIEW,
                                TAG_RECENT_INQUIRY, TAG_NEWS_LIST, TAG_NEWS_LIST_2, TAG_LUCKY_CAM, TAG_CONTACT_US, TAG_PHOTO_ALBUM, TAG_CRM_MANAGE,
                                TAG_ALL_SERVICES_LIST, TAG_DOWNLOAD_LIST,
                                TAG_CAREER_LIST, TAG_VIDEO_LIST};

    AppLifeCycleObserver alcObserver;

    AppSignatureHelper appSignature;

    @Override
    public void onCreate() {
        super.onCreate();
        // get device id
        android_device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Build.DEVICE is the hardware design name, shared by every unit of a model, so unlike
        // ANDROID_ID above it does not single out one device.
        device_id = Build.DEVICE;

        // Read once here, so default_color is 0 until onCreate runs.
        default_color = ContextCompat.getColor(this, R.color.colorPrimary);

        alcObserver = new AppLifeCycleObserver();
        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
        // after the last one stops, so app_state tracks the whole app rather than one screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(alcObserver);

        appSignature = new AppSignatureHelper(this);
        Log.i("AppApplication", "appSignatures "+ appSignature.getAppSignatures().toString());

        // Created here, so these lists are null until onCreate runs; payment_method starts empty.
        payment_method = new ArrayList<>();
        intent_url_list = new ArrayList<>();
        intent_menu_list = new ArrayList<>();

        // Tags and titles are appended in array order, so index i of intent_url_list lines up with
        // index i of intent_menu_list only while url_list and the native_page_title resource keep
        // the same order.
        Collections.addAll(intent_url_list, url_list);
        Collections.addAll(intent_menu_list, getResources().getStringArray(R.array.native_page_title));
    }

    /**
     * Inner, non-static class, so each instance holds a reference to this Application.
     */
    class AppLifeCycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onEnterForeground() {
            Log.i("status", "started");
            app_state = 1;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onEnterBackground() {
            Log.i("status", "backgrounded");
            app_state = 0;
        }

    }
}
