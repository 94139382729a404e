/*
 * Hosts at most one full-screen page, chosen by a type string in the launching Intent's extras.
 * onCreate first copies the extras that the chosen type needs into fields. It then picks a status
 * bar style and adds the matching fragment to the layout_fragment container, with a fresh argument
 * bundle and a tag from the TAG_ constants. Callers put one of the TYPE_ values under
 * INTENT_DATA_TYPE, plus the INTENT_ or literal keys that type reads. onSetIntentResult closes the
 * screen with a failure result code for the caller.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calterio.FragmentActivity.FragmentLocate;
import com.calterio.FragmentActivity.TimelineFrag;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.StatusBarCustom;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMDashboard;
import com.calterio.RedirectActivities.CRMManage.NativeNews2;
import com.calterio.RedirectActivities.LuckyCampaign.FragShakeList;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;

/**
 * Extends the androidx FragmentActivity, which supplies the getSupportFragmentManager call used
 * below to place the page.
 */
public class IntentFragActivity extends FragmentActivity {

    /**
     * Extras of the launching Intent, kept in a field so the fragment switch can check
     * INTENT_NEWS_FROM_CRM. It is null when the Intent carried no extras, and that routes to the
     * default lucky campaign list.
     */
    Bundle bundle;
    /**
     * Value stored under INTENT_DATA_TYPE. It drives both switches, and on recreation it is read
     * again from the same extras so the CRM status bar color can be applied once more.
     */
    String data_type;
    /**
     * Begun once in onCreate. Each case that adds a fragment commits it, and a switch runs only
     * one case, so the transaction is committed at most once.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    /**
     * Set only by the TYPE_FRAG_CAM_LIST case. The default branch and the shake record case use
     * locals of the same class, so this field stays null in those paths.
     */
    LuckyCampaignList lcl;
    /**
     * Keys under which callers put values in the extras. Several are reused as argument keys for
     * the hosted fragment, so the fragment reads values under the same names the caller used.
     */
    public static final String INTENT_SERVICES_TITLE = "services_title_intent";
    public static final String INTENT_SERVICES_PAGE_MODE = "service_page_mode";
    public static final String INTENT_SERVICES_LIST_ID = "service_id_intent";
    public static final String INTENT_SERVICES_LIST_MODE = "service_list_mode";
    public static final String INTENT_SERVICES_GROUP_NAME = "service_under_group_name_intent";
    public static final String INTENT_NEWS_TITLE = "news_title_intent";
    public static final String INTENT_NEWS_TITLE_2 = "news_title_intent_2";
    public static final String INTENT_VIDEO_TITLE = "video_title_intent";
    public static final String INTENT_CAREER_TITLE = "career_title_intent";
    public static final String INTENT_DOWNLOAD_TITLE = "download_title_intent";
    public static final String INTENT_DOWNLOAD_PAGE_MODE = "download_page_mode";
    public static final String INTENT_DOWNLOAD_LIST_ID = "download_id_intent";
    public static final String INTENT_DOWNLOAD_LIST_MODE = "download_list_mode";
    public static final String INTENT_DOWNLOAD_GROUP_NAME = "download_under_group_name_intent";
    public static final String INTENT_GALLERY_TITLE = "gallery_title_intent";
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";
    public static final String INTENT_NEWS_FROM_CRM = "crm_news";
    public static final String INTENT_TIMELINE_MODE = "timeline_mode";
    /**
     * Shared by the contact-us and location cases. Contact-us stores it only when "intent_mode" is
     * 1, while location stores whatever getInt gives, which is 0 when the key is absent. Only the
     * value 1 changes what the location fragment receives.
     */
    int contact_us_intent_mode = 0;
    public static final String INTENT_LOCATE_US_TITLE = "locate_us_title_intent";
    public static final String INTENT_VIDEO_PAGE_MODE = "video_list_intent";
    public static final String INTENT_CAREER_PAGE_MODE = "career_list_intent";
    public static final String INTENT_CAM_COLOR_CODE = "color_intent";

    //DATA TYPE
    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    /**
     * Values accepted under INTENT_DATA_TYPE. TYPE_FRAG_CAM_LIST, TYPE_FRAG_SHAKE_RECORD,
     * TYPE_NOTIFICATION and TYPE_CRM_PAGE read no further extras, so the extras switch has no case
     * for them.
     */
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";
    public static final String TYPE_NATIVE_DOWNLOADS = "downloads";
    public static final String TYPE_NATIVE_SERVICES = "all_services";
    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String TYPE_LOCATION = "location_intent";
    public static final String TYPE_USER_CONTACT_US = "contact_us";
    public static final String TYPE_NATIVE_CAREERS = "careers";
    public static final String TYPE_NATIVE_VIDEOS = "videos";
    public static final String TYPE_LATEST_NEWS = "latest_news_intent";
    public static final String TYPE_LATEST_NEWS_2 = "latest_news_intent_2";
    public static final String TYPE_GALLERY_PAGE = "gallery_page";
    public static final String TYPE_NOTIFICATION = "notification_intent";
    public static final String TYPE_CRM_PAGE = "crm_page";
    /**
     * Although it sits among the type values, this is the extras key whose value is one of them;
     * for example, data_type = "videos" selects TYPE_NATIVE_VIDEOS.
     */
    public static final String INTENT_DATA_TYPE = "data_type";
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    /**
     * Tags given to each added fragment so it can be looked up with findFragmentByTag.
     * TYPE_FRAG_CAM_LIST and the default branch share TAG_FRAG_LUCKY_CAM_LIST.
     */
    public static final String TAG_FRAG_ALL_SERVICES = "frag_all_services";
    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String TAG_FRAG_NEWS_LIST_2 = "frag_latest_news_list_2";
    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";
    public static final String TAG_FRAG_VIDEOS = "frag_all_videos";
    public static final String TAG_FRAG_CAREERS = "frag_all_careers";
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";
    public static final String TAG_FRAG_LOCATION = "frag_location";
    public static final String TAG_FRAG_DOWNLOADS = "frag_all_downloads";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    public static final String TAG_FRAG_GALLERY_LIST = "frag_gallery_list";
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";
    public static final String TAG_FRAG_CRM_PAGE = "frag_crm_page";
    public static final String TAG_FRAG_RECORD = "frag_record";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";
    public static final String TAG_FRAG_SEARCH_PRO = "frag_search_product";
    /**
     * Starts empty so the contact-us case can trim it when no branch id was sent. It is filled
     * only when "intent_mode" is 1.
     */
    String branch_id_value = "";

    String news_title = "";
    String gallery_title = "";
    int timeline_mode = 0;
    String locate_us_alt_title = "";

    /**
     * Service values default to empty strings and mode 0. The extras switch overwrites each one
     * only when its key is present, so an absent key reaches the fragment as this default.
     */
    String clicked_service_id = "";
    String service_title_intent = "";
    int service_list_mode = 0;

    /**
     * Download values follow the same rule as the service values above and become
     * DownloadGroupNList's arguments.
     */
    String clicked_download_id = "";
    String download_title_intent = "";
    int download_list_mode = 0;

    String service_title = "";
    String career_title = "";
    String video_title = "";
    String download_title = "";


    //SHAKE
    String cam_id, cam_title;
    /**
     * Search text from the extra "intent_query". It stays null when absent, and then
     * SearchProducts is given no arguments at all.
     */
    String query_from_intent;

    /**
     * Read from INTENT_CAM_COLOR_CODE for every data type. It colors the status bar only when
     * MainActivity.theme_color is null, and it is passed to FragShakeList as "theme_color" even
     * when null.
     */
    String color_string;
    /**
     * Stays null when neither the global theme color nor a non-blank color string is available; in
     * that case no StatusBarCustom is created.
     */
    StatusBarCustom sbCustom;

    /**
     * Filled from the extra "record_list"; getInt yields 0 when the key is missing.
     */
    int list_mode;
    String record_mode_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.layout_fragment, the container that every branch below adds
        // into.
        setContentView(R.layout.layout_load_frag);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null when the key is absent, and the guard below turns that into
            // the no-type path.
            data_type = bundle.getString(INTENT_DATA_TYPE);

            // The same non-blank test gates the fragment switch. A whitespace-only type such as "
            // " therefore skips both switches and falls to the lucky campaign default.
            if (bundle.containsKey(INTENT_DATA_TYPE) && data_type != null && !data_type.trim().isEmpty()) {

                // This switch only copies extras into fields and creates no fragment. A type
                // without a case keeps every field at its default.
                switch (data_type) {


                    case TYPE_NATIVE_VIDEOS:
                        video_title = bundle.getString(INTENT_VIDEO_TITLE);
                        break;

                    case TYPE_LATEST_NEWS:
                        news_title = bundle.getString(INTENT_NEWS_TITLE);
                        break;
                    case TYPE_LATEST_NEWS_2:
                        news_title = bundle.getString(INTENT_NEWS_TITLE_2);
                        break;

                    case TYPE_GALLERY_PAGE:
                        gallery_title = bundle.getString(INTENT_GALLERY_TITLE);
                        break;

                    case TYPE_TIMELINE:
                        // Mode 0 is used when the key is missing.
                        timeline_mode = bundle.getInt(INTENT_TIMELINE_MODE, 0);
                        break;

                    case TYPE_USER_CONTACT_US:
                        // getInt returns 0 for a missing key, so unless "intent_mode" is 1 the
                        // branch id is ignored. ContactUsNative then gets no arguments.
                        if (bundle.getInt("intent_mode") == 1) {
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                            branch_id_value = bundle.getString("branch_id_intent");
                        }
                        break;

                    case TYPE_NATIVE_CAREERS:
                        career_title = bundle.getString(INTENT_CAREER_TITLE);
                        break;
                    case TYPE_LOCATION:
                        // Unlike contact-us, the mode is stored even when it is 0. The alternative
                        // title is read only when its key exists, so the empty default survives
                        // otherwise.
                        contact_us_intent_mode = bundle.getInt("intent_mode");
                        if (bundle.containsKey(INTENT_LOCATE_US_TITLE)) {
                            locate_us_alt_title = bundle.getString(INTENT_LOCATE_US_TITLE);
                        }
                        break;

                    case TYPE_NATIVE_SERVICES:
                        if (bundle.containsKey(INTENT_SERVICES_LIST_ID)) {
                            clicked_service_id = bundle.getString(INTENT_SERVICES_LIST_ID);
                        }

                        if (bundle.containsKey(INTENT_SERVICES_LIST_MODE)) {
                            // The current value is passed as the fallback, so a key that holds no
                            // int leaves the mode at 0.
                            service_list_mode = bundle.getInt(INTENT_SERVICES_LIST_MODE, service_list_mode);
                        }

                        if (bundle.containsKey(INTENT_SERVICES_GROUP_NAME)) {
                            service_title_intent = bundle.getString(INTENT_SERVICES_GROUP_NAME);
                        }

                        if (bundle.containsKey(INTENT_SERVICES_TITLE)) {
                            service_title = bundle.getString(INTENT_SERVICES_TITLE);
                        }
                        break;

                    case TYPE_NATIVE_DOWNLOADS:
                        if (bundle.containsKey(INTENT_DOWNLOAD_LIST_ID)) {
                            clicked_download_id = bundle.getString(INTENT_DOWNLOAD_LIST_ID);
                        }

                        if (bundle.containsKey(INTENT_DOWNLOAD_LIST_MODE)) {
                            download_list_mode = bundle.getInt(INTENT_DOWNLOAD_LIST_MODE, download_list_mode);
                        }

                        if (bundle.containsKey(INTENT_DOWNLOAD_GROUP_NAME)) {
                            download_title_intent = bundle.getString(INTENT_DOWNLOAD_GROUP_NAME);
                        }

                        if (bundle.containsKey(INTENT_DOWNLOAD_TITLE)) {
                            download_title = bundle.getString(INTENT_DOWNLOAD_TITLE);
                        }
                        break;

                    case TYPE_USER_SHAKE_RECORD_LIST:
                        // Either value may be null when missing; both are forwarded unchanged to
                        // FragShakeList.
                        cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                        cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                        break;

                    case TYPE_SEARCH_PRO:
                        query_from_intent = bundle.getString("intent_query");
                        break;

                    //MISC
                    case TYPE_RECORD_LIST:
                        // Both values are packed into a new bundle under these same keys when the
                        // record page is built.
                        list_mode = bundle.getInt("record_list");
                        record_mode_title = bundle.getString("record_title");
                        break;
                }

            }
            // This sits outside the type check, so a color is picked up even when data_type is
            // absent or blank.
            if (bundle.containsKey(INTENT_CAM_COLOR_CODE)) {
                color_string = bundle.getString(INTENT_CAM_COLOR_CODE);
            }
        }

        // The global theme color wins. For example, with theme_color set and a color in the
        // extras, the one-argument constructor is used and the extra color plays no part in the
        // status bar.
        if (MainActivity.theme_color != null) {
            sbCustom = new StatusBarCustom(this);
        } else if (color_string != null && !color_string.trim().isEmpty()) {
            sbCustom = new StatusBarCustom(this, color_string);
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // When recreated (after a rotation, for example) the fragment manager has already restored
        // the screen, so none is added over it; the restored one is told it is seen, as the added
        // ones are, and the CRM page keeps its status bar color.
        // Otherwise the same guard as the extras pass. When there are no extras, or the data type
        // is missing or blank, the else branch shows the lucky campaign list. A data type that
        // matches no case adds nothing, so the container stays empty.
        if (savedInstanceState != null) {
            // The fragment is found by container id because its tag depends on which type was
            // shown.
            Fragment restored = fragmentManager.findFragmentById(R.id.layout_fragment);
            if (restored != null) restored.setUserVisibleHint(true);
            if (TYPE_CRM_PAGE.equals(data_type)) Utils.darkStatusBar(this, R.color.olive_3D4958);
        } else if (bundle != null && bundle.containsKey(INTENT_DATA_TYPE) && data_type != null && !data_type.trim().isEmpty()) {
            switch (data_type) {
                case TYPE_RECORD_LIST:
                    // Arguments for the record page repeat the two values read earlier, so 0 and
                    // null pass through when the extras lacked them.
                    Bundle record_list_bundle = new Bundle();

                    record_list_bundle.putInt("record_list", list_mode);
                    record_list_bundle.putString("record_title", record_mode_title);

                    RecordGetListPage rglp = new RecordGetListPage();
                    rglp.setArguments(record_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, rglp, TAG_FRAG_RECORD).commit();
                    break;

                case TYPE_NATIVE_SERVICES:
                    ServiceGroupNList sgl = new ServiceGroupNList();
                    Bundle service_bundle = new Bundle();
                    service_bundle.putString(INTENT_SERVICES_LIST_ID, clicked_service_id);
                    // Page mode 1 is set for every services launch from here. The other values
                    // come from the extras switch; sending only the type gives id "", list mode 0,
                    // group name "" and title "".
                    service_bundle.putInt(INTENT_SERVICES_PAGE_MODE, 1);
                    service_bundle.putInt(INTENT_SERVICES_LIST_MODE, service_list_mode);
                    service_bundle.putString(INTENT_SERVICES_GROUP_NAME, service_title_intent);
                    service_bundle.putString(INTENT_SERVICES_TITLE, service_title);
                    sgl.setArguments(service_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, sgl, TAG_FRAG_ALL_SERVICES).commit();
                    // The hint is set on the instance right after commit. commit schedules the
                    // transaction instead of running it at once, so the fragment carries the hint
                    // before it is attached.
                    sgl.setUserVisibleHint(true);
                    break;


                case TYPE_LATEST_NEWS:
                    NativeNewsList nnl = new NativeNewsList();
                    Bundle news_list_bundle = new Bundle();
                    news_list_bundle.putString("intent_frag_news_tab_title", news_title);
                    news_list_bundle.putInt("intent_frag_news", 1);
                    nnl.setArguments(news_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, nnl, TAG_FRAG_NEWS_LIST).commit();
                    nnl.setUserVisibleHint(true);
                    break;

                case TYPE_LATEST_NEWS_2:
                    NativeNews2 nnl2 = new NativeNews2();
                    Bundle news_list_bundle2 = new Bundle();
                    news_list_bundle2.putString("intent_frag_news_tab_title", news_title);
                    news_list_bundle2.putInt("intent_frag_news", 1);
                    // Only the presence of the CRM key matters; its value is never read, and the
                    // fragment always receives the string "1".
                    if (bundle.containsKey(INTENT_NEWS_FROM_CRM)) {
                        news_list_bundle2.putString(INTENT_NEWS_FROM_CRM, "1");
                    }
                    nnl2.setArguments(news_list_bundle2);
                    fragmentTransaction.add(R.id.layout_fragment, nnl2, TAG_FRAG_NEWS_LIST_2).commit();
                    // No visibility hint is set in this case, unlike the first news case. The
                    // gallery, record, CRM and search cases likewise set none.
                    break;

                case TYPE_GALLERY_PAGE:
                    NativeGalleryList ngl = new NativeGalleryList();
                    Bundle gallery_list_bundle = new Bundle();
                    gallery_list_bundle.putInt("intent_frag_gallery", 1);
                    gallery_list_bundle.putString("intent_gallery_title", gallery_title);
                    ngl.setArguments(gallery_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, ngl, TAG_FRAG_GALLERY_LIST).commit();
                    break;

                case TYPE_TIMELINE:
                    TimelineFrag tf = new TimelineFrag();
                    Bundle timeline_bundle = new Bundle();
                    // The mode read earlier is forwarded, defaulting to 0.
                    timeline_bundle.putInt(INTENT_TIMELINE_MODE, timeline_mode);
                    tf.setArguments(timeline_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, tf, TAG_FRAG_TIMELINE).commit();
                    tf.setUserVisibleHint(true);
                    break;

                case TYPE_NATIVE_VIDEOS:
                    VideoList vl = new VideoList();
                    Bundle video_list_bundle = new Bundle();
                    // Page mode 1 and the title are forwarded; a missing title reaches VideoList
                    // as null.
                    video_list_bundle.putInt(INTENT_VIDEO_PAGE_MODE, 1);
                    video_list_bundle.putString(INTENT_VIDEO_TITLE, video_title);
                    vl.setArguments(video_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, vl, TAG_FRAG_VIDEOS).commit();
                    vl.setUserVisibleHint(true);
                    break;

                case TYPE_NATIVE_CAREERS:
                    JobVacancyList cl = new JobVacancyList();
                    Bundle career_list_bundle = new Bundle();
                    // Follows the video pattern: page mode 1 plus the title, which may be null.
                    career_list_bundle.putInt(INTENT_CAREER_PAGE_MODE, 1);
                    career_list_bundle.putString(INTENT_CAREER_TITLE, career_title);
                    cl.setArguments(career_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, cl, TAG_FRAG_CAREERS).commit();
                    cl.setUserVisibleHint(true);
                    break;

                case TYPE_LOCATION:
                    FragmentLocate fl = new FragmentLocate();
                    // With intent_mode 1 and the title "Branches", the arguments carry mode 1 and
                    // that alternative name. A blank title leaves the name out, and any other mode
                    // gives FragmentLocate no arguments.
                    if (contact_us_intent_mode == 1) {
                        Bundle locate_from_intent_bundle = new Bundle();
                        locate_from_intent_bundle.putInt("intent_mode", 1);
                        if (!locate_us_alt_title.trim().isEmpty()) {
                            locate_from_intent_bundle.putString("intent_locate_alt_name", locate_us_alt_title);
                        }
                        fl.setArguments(locate_from_intent_bundle);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, fl, TAG_FRAG_LOCATION).commit();
                    fl.setUserVisibleHint(true);
                    break;

                case TYPE_USER_CONTACT_US:
                    ContactUsNative contact_us_native = new ContactUsNative();
                    // A non-empty branch id means mode 1 was sent, because the id is read only in
                    // that case. Arguments are therefore built only for branch-specific launches.
                    if (!branch_id_value.trim().isEmpty()) {
                        Bundle c_bundle = new Bundle();
                        c_bundle.putString("branch_id_intent", branch_id_value);
                        c_bundle.putInt("intent_mode", 1);
                        contact_us_native.setArguments(c_bundle);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, contact_us_native, TAG_FRAG_CONTACT_US).commit();
                    contact_us_native.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_CAM_LIST:
                    // Kept in the lcl field, unlike the other two LuckyCampaignList instances in
                    // this method.
                    lcl = new LuckyCampaignList();
                    fragmentTransaction.add(R.id.layout_fragment, lcl, TAG_FRAG_LUCKY_CAM_LIST).commit();
                    lcl.setUserVisibleHint(true);
                    break;

                case TYPE_USER_SHAKE_RECORD_LIST:
                    FragShakeList flsl = new FragShakeList();
                    Bundle camBundle = new Bundle();
                    camBundle.putString("intent_shake", cam_id);
                    camBundle.putString("intent_record_cam_title", cam_title);
                    // color_string may be null here when the extras had no color.
                    camBundle.putString("theme_color", color_string);
                    flsl.setArguments(camBundle);
                    fragmentTransaction.add(R.id.layout_fragment, flsl, TAG_FRAG_USER_RECORDS_LIST).commit();
                    flsl.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_SHAKE_RECORD:
                    LuckyCampaignList lcl_ = new LuckyCampaignList();
                    Bundle b = new Bundle();
                    // Same class as the campaign list, switched to records by this mode string and
                    // added under its own tag.
                    b.putString("intent_shake_mode", "shake_record");
                    lcl_.setArguments(b);
                    fragmentTransaction.add(R.id.layout_fragment, lcl_, TAG_FRAG_LUCKY_CAM_RECORDS_LIST).commit();
                    lcl_.setUserVisibleHint(true);
                    break;

                case TYPE_NATIVE_DOWNLOADS:
                    DownloadGroupNList downloadGroup = new DownloadGroupNList();
                    Bundle download_bundle = new Bundle();
                    // Values read under the download keys are written back under the same keys,
                    // with page mode fixed at 1.
                    download_bundle.putString(INTENT_DOWNLOAD_LIST_ID, clicked_download_id);
                    download_bundle.putInt(INTENT_DOWNLOAD_PAGE_MODE, 1);
                    download_bundle.putInt(INTENT_DOWNLOAD_LIST_MODE, download_list_mode);
                    download_bundle.putString(INTENT_DOWNLOAD_GROUP_NAME, download_title_intent);
                    download_bundle.putString(INTENT_DOWNLOAD_TITLE, download_title);
                    downloadGroup.setArguments(download_bundle);
                    fragmentTransaction.add(R.id.layout_fragment, downloadGroup, TAG_FRAG_DOWNLOADS).commit();
                    downloadGroup.setUserVisibleHint(true);
                    break;

                case TYPE_NOTIFICATION:
                    NotificationList nl = new NotificationList();
                    fragmentTransaction.add(R.id.layout_fragment, nl, TAG_FRAG_NOTIFICATION).commit();
                    nl.setUserVisibleHint(true);
                    break;

                case TYPE_CRM_PAGE:
                    CRMDashboard cd = new CRMDashboard();
                    fragmentTransaction.add(R.id.layout_fragment, cd, TAG_FRAG_CRM_PAGE).commit();
                    // The dark status bar is applied after the StatusBarCustom setup above, and
                    // the recreation branch applies it again, so this page keeps its color after
                    // rotation.
                    Utils.darkStatusBar(this, R.color.olive_3D4958);
                    break;

                case TYPE_SEARCH_PRO:
                    SearchProducts searchProducts = new SearchProducts();
                    // The argument bundle is created only when a query was sent, so the fragment
                    // sees null arguments otherwise.
                    if (query_from_intent != null) {
                        Bundle args = new Bundle();
                        args.putString("intent_query", query_from_intent);
                        searchProducts.setArguments(args);
                    }
                    fragmentTransaction.add(R.id.layout_fragment, searchProducts, TAG_FRAG_SEARCH_PRO).commit();
                    break;
            }

        } else {
            // Reached with no extras, or with a missing or blank data type. It shows the campaign
            // list with no arguments, under the same tag as TYPE_FRAG_CAM_LIST.
            LuckyCampaignList lcl_ = new LuckyCampaignList();
            fragmentTransaction.add(R.id.layout_fragment, lcl_, TAG_FRAG_LUCKY_CAM_LIST).commit();
            lcl_.setUserVisibleHint(true);
        }


    }

    /**
     * Returns CRM_RETURN_TOKEN_FAILED with an empty Intent to an activity that started this one
     * for a result, then closes this screen. setResult comes before finish so the code is set when
     * the result is delivered.
     */
    public void onSetIntentResult() {
        Intent intent = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, intent);
        finish();
    }
}
