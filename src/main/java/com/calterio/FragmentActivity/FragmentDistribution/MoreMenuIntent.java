/*
 * Routes a menu selection either to a screen inside the app or to something outside it.
 * onClassIntent maps known feature ids to IntentFragActivity launches, told apart by a "data_type"
 * extra plus a title or mode extras. Any other id is parsed as a URL: https addresses open in
 * ContentLoadWebView, and other protocols raise a confirmation dialog. The class is that dialog's
 * button listener, and url_opening carries the address from onClassIntent to actionButtonRight,
 * which hands it to a browser. onClassUrlIntent separately handles dial, email and app links,
 * passing each app link to ExternalAppRedirect with a package name and a store link.
 */
package com.calterio.FragmentActivity.FragmentDistribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calterio.PublicClassCall.ContactDialog;
import com.calterio.PublicClassCall.ExternalAppRedirect;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.R;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementing the dialog's callback interface lets the single dialog built in the constructor
 * report its two button presses back to this instance.
 */
public class MoreMenuIntent implements NoticeWithChoicesDialog.onSetButtonClickAction{

    private Context context;
    private Activity activity;
    private NoticeWithChoicesDialog dialog;
    /**
     * Starts empty and is filled only by the default branch of onClassIntent. actionButtonRight
     * reads whatever value was stored last.
     */
    private String url_opening = "";
    private ExternalAppRedirect eaRedirect;

    /**
     * The dialog is built and configured once here and reused for every non-https link. The
     * ExternalAppRedirect helper is likewise shared by all onClassUrlIntent calls.
     */
    public MoreMenuIntent(Activity activity, Context context){
        this.activity = activity;
        this.context = context;

        eaRedirect = new ExternalAppRedirect(activity, context);

        dialog = new NoticeWithChoicesDialog(context);
        dialog.onSetNoticeDialogTitle("Notice", "The following page will be directed to browser, would you like to open it now?", "No", "Yes");
        dialog.onSetButtonAction(this);
    }

    /**
     * The extra keys differ from the Bundle keys FragLocate uses for the same ids. For example,
     * "ln_1" sends "news_title_intent" here but "intent_frag_news_tab_title" there, so
     * IntentFragActivity must translate between them. "more_func" is the only id that opens a
     * dialog rather than an activity.
     */
    public void onClassIntent(String f_id, String title){
        switch (f_id){
            case "vl_1":
                Intent intent_video = new Intent(context, IntentFragActivity.class);
                intent_video.putExtra("data_type", "videos");
                intent_video.putExtra("video_title_intent", title);
                context.startActivity(intent_video);
                break;

            case "ln_1":
                Intent intent_news = new Intent(context, IntentFragActivity.class);
                intent_news.putExtra("data_type", "latest_news_intent");
                intent_news.putExtra("news_title_intent", title);
                context.startActivity(intent_news);
                break;

            case "ln_2":
                Intent intent_news_2 = new Intent(context, IntentFragActivity.class);
                intent_news_2.putExtra("data_type", "latest_news_intent_2");
                intent_news_2.putExtra("news_title_intent_2", title);
                context.startActivity(intent_news_2);
                break;

            case "ll_1":
                Intent intent_locate = new Intent(context, IntentFragActivity.class);
                intent_locate.putExtra("data_type", "location_intent");
                // Passes intent_mode 1, while FragLocate's tab version of contact and other
                // screens uses mode 0. The screen can therefore tell whether it was opened from
                // the menu.
                intent_locate.putExtra("intent_mode", 1);
                context.startActivity(intent_locate);
                break;

            case "cu_1":
                Intent intent_contact = new Intent(activity, IntentFragActivity.class);
                intent_contact.putExtra("data_type", "contact_us");
                context.startActivity(intent_contact);
                break;

            case "more_func":
                // A fresh ContactDialog is created on every selection, so it keeps no state
                // between menu taps.
                new ContactDialog(activity, context).onDialogShow();
                break;

            case "nl_1":
                Intent intent_notification = new Intent(context, IntentFragActivity.class);
                intent_notification.putExtra("data_type", "notification_intent");
                context.startActivity(intent_notification);
                break;

            case "dl_1":
                Intent intent_download = new Intent(context, IntentFragActivity.class);
                intent_download.putExtra("data_type", "downloads");
                intent_download.putExtra("download_title_intent", title);
                context.startActivity(intent_download);
                break;

            case "pg_1":
                Intent intent_gallery = new Intent(context, IntentFragActivity.class);
                intent_gallery.putExtra("data_type", "gallery_page");
                intent_gallery.putExtra("gallery_title_intent", title);
                context.startActivity(intent_gallery);
                break;

            case "cl_1":
                Intent intent_career = new Intent(context, IntentFragActivity.class);
                intent_career.putExtra("data_type", "careers");
                intent_career.putExtra("career_title_intent", title);
                context.startActivity(intent_career);
                break;

            case "tl_1":
                Intent intent_timeline = new Intent(activity, IntentFragActivity.class);
                intent_timeline.putExtra("data_type", "timeline_intent");
                intent_timeline.putExtra("timeline_mode", 1);
                context.startActivity(intent_timeline);
                break;

            case "sl_1":
                Intent intent_search = new Intent(context, IntentFragActivity.class);
                intent_search.putExtra("data_type", "search_pro_intent");
                context.startActivity(intent_search);
                break;

            case "as_1":
                Intent intent_service = new Intent(context, IntentFragActivity.class);
                intent_service.putExtra("data_type", "all_services");
                intent_service.putExtra("services_title_intent", title);
                context.startActivity(intent_service);
                break;

            case "ril_1":
                Intent intent_enquiry_list = new Intent(activity, IntentFragActivity.class);
                intent_enquiry_list.putExtra("data_type", "record_list_intent");
                // Uses the same 2 (enquiries) and 1 (searches, below) values and resource titles
                // as FragLocate, so both entry points show the same record list.
                intent_enquiry_list.putExtra("record_list", 2);
                intent_enquiry_list.putExtra("record_title", context.getResources().getString(R.string.recent_enquiry_title));
                context.startActivity(intent_enquiry_list);
                break;

            case "rsl_1":
                Intent intent_search_list = new Intent(activity, IntentFragActivity.class);
                intent_search_list.putExtra("data_type", "record_list_intent");
                intent_search_list.putExtra("record_list", 1);
                intent_search_list.putExtra("record_title", context.getResources().getString(R.string.recent_search_title));
                context.startActivity(intent_search_list);
                break;

            case "sc_1":
                Intent intent_shake = new Intent(activity, IntentFragActivity.class);
                intent_shake.putExtra("data_type", "shake_cam_list");
                context.startActivity(intent_shake);
                break;

            case "dlogin_1":
                Intent intent_dlogin = new Intent(context, IntentFragActivity.class);
                intent_dlogin.putExtra("data_type", "crm_page");
                context.startActivity(intent_dlogin);
                break;

            default:
                try{
                    // new URL throws MalformedURLException when the id has no recognised protocol.
                    // For example, an unknown id such as "xyz_9" reaches the catch block and shows
                    // "Data Error" instead of opening anything.
                    URL url = new URL(f_id);
                    // Only the https protocol opens inside the app. An http address, for instance,
                    // has protocol "http", fails this test and shows the browser confirmation
                    // dialog instead.
                    if(url.getProtocol().equals("https")){
                        Intent intent = new Intent(context, ContentLoadWebView.class);
                        intent.putExtra("intent_url", f_id);
                        intent.putExtra("intent_title", title);
                        context.startActivity(intent);
                    }else{
                        dialog.show();
                    }

                    // Stored in both the https and non-https paths, so that actionButtonRight has
                    // the address to open once the user confirms in the dialog.
                    url_opening = f_id;
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    Toast.makeText(context, "Data Error", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Tests run top to bottom and the first match wins. A string matching no test does nothing at
     * all. Prefix tests check schemes, while the later contains tests match anywhere in the
     * string, so an earlier branch takes any input that several tests would accept.
     */
    public void onClassUrlIntent(String f_id){
        if(f_id.startsWith("fb://")){
            //link facebook
            eaRedirect.onExternalAppRedirect(f_id, "com.facebook.katana", "market://details?id=com.facebook");
        }else if(f_id.startsWith("twitter://")){
            //link twitter
            eaRedirect.onExternalAppRedirect(f_id, "com.twitter.android", "market://details?id=com.twitter");
        }else if(f_id.startsWith("tel:")){
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(f_id));
            context.startActivity(intent);
        }else if(f_id.startsWith("mailto://")){
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse(f_id.replaceFirst("//","")));
            context.startActivity(i);
        }else if(f_id.startsWith("https://wa.me/")){
            //link whatsapp
            eaRedirect.onExternalAppRedirect(f_id, "com.whatsapp", "market://details?id=com.whatsapp");
        } else if(f_id.startsWith("waze://")){
            //link waze
            eaRedirect.onExternalAppRedirect(f_id, "com.waze", "market://details?id=com.waze");
        } else if(f_id.contains("tumblr.com")){
            //link tumblr
            eaRedirect.onExternalAppRedirect(f_id, "com.tumblr", "market://details?id=com.tumblr");
        } else if(f_id.contains("www.youtube.com")){
            //link youtube
            eaRedirect.onExternalAppRedirect(f_id, "com.google.android.youtube", "market://details?id=com.google.android.youtube");
        } else if(f_id.contains("www.instagram.com")){
            //link instagram
            eaRedirect.onExternalAppRedirect(f_id, "com.instagram.android", "market://details?id=com.instagram.android");
        } else if(f_id.contains("m.me")){
            //link messenger
            eaRedirect.onExternalAppRedirect(f_id, "com.facebook.orca", "market://details?id=com.facebook.orca");
        } else if(f_id.contains("maps.google.com/")){
            //link google maps
            eaRedirect.onExternalAppRedirect(f_id, "com.google.android.apps.maps", "market://details?id=com.google.android.apps.maps");
        }else if(f_id.contains("lazada.com")){
            //link lazada
            eaRedirect.onExternalAppRedirect(f_id, "com.lazada.android", "market://details?id=com.lazada.android");
        }else if(f_id.contains("shopee")){
            //link shopee
            eaRedirect.onExternalAppRedirect(f_id, "com.shopee.my", "market://details?id=com.shopee.my");
        }else if(f_id.contains("carousell")){
            //link carousell
            eaRedirect.onExternalAppRedirect(f_id, "com.thecarousell.Carousell", "market://details?id=com.thecarousell.Carousell");
        }
    }

    /**
     * Only closes the dialog. url_opening keeps its value, which a later onClassIntent call
     * overwrites.
     */
    @Override
    public void actionButtonLeft() {
        dialog.dismiss();
    }

    @Override
    public void actionButtonRight() {
        // Opens whatever url_opening holds at the time of the tap with ACTION_VIEW. If no
        // installed app can handle it, startActivity throws ActivityNotFoundException before the
        // dialog is dismissed.
        Intent intent_browser = new Intent(Intent.ACTION_VIEW);
        intent_browser.setData(Uri.parse(url_opening));
        context.startActivity(intent_browser);
        dialog.dismiss();
    }
}
