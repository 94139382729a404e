/*
 * Builds the ordered list of fragments that fill a tabbed screen, from two parallel lists: feature
 * ids and tab titles. For each id a string switch picks a fragment class and, in most cases,
 * attaches an argument Bundle carrying that tab's title or fixed mode values. Any id that matches
 * no case gets a FragmentWebView, which is told the tab's position instead. The output list has
 * the same length and order as the id list, so position b in the result belongs to tab b. The
 * stored Context is read only to look up two string resources for the record-list tabs.
 */
package com.calterio.FragmentActivity.FragmentDistribution;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calterio.FragmentActivity.FragmentLocate;
import com.calterio.FragmentActivity.FragmentMore;
import com.calterio.FragmentActivity.FragmentMore2;
import com.calterio.FragmentActivity.FragmentMore3;
import com.calterio.FragmentActivity.FragmentMore4;
import com.calterio.FragmentActivity.FragmentWebView;
import com.calterio.FragmentActivity.TimelineFrag;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMDashboard;
import com.calterio.RedirectActivities.CRMManage.NativeNews2;
import com.calterio.RedirectActivities.ContactUsNative;
import com.calterio.RedirectActivities.DownloadGroupNList;
import com.calterio.RedirectActivities.JobVacancyList;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.calterio.RedirectActivities.NativeGalleryList;
import com.calterio.RedirectActivities.NativeNewsList;
import com.calterio.RedirectActivities.NotificationList;
import com.calterio.RedirectActivities.RecordGetListPage;
import com.calterio.RedirectActivities.SearchProducts;
import com.calterio.RedirectActivities.ServiceGroupNList;
import com.calterio.RedirectActivities.VideoList;

import java.util.ArrayList;
import java.util.List;

public class FragLocate {

    /**
     * Used only by the "ril_1" and "rsl_1" cases to resolve localized titles, so it must be able
     * to access the app's resources when onSetFragmentToTab runs.
     */
    private Context context;

    /**
     * Lets this exact address act as an id. It shares a case label with "pg_1", so it yields the
     * same gallery fragment instead of falling through to the web view default.
     */
    private static final String TAG_PHOTO_ALBUM_IN_URL = "https://m.calterio.com/index.php?ws=photoalbum";

    public FragLocate(Context context){
        this.context = context;
    }

    /**
     * tab_title must have at least as many entries as f_id, because several cases call
     * tab_title.get(b) and a shorter list throws IndexOutOfBoundsException. An empty f_id gives an
     * empty list. A null entry makes the String switch throw NullPointerException. Duplicate ids
     * each produce their own new fragment instance.
     */
    public List<Fragment> onSetFragmentToTab(List<String> f_id, List<String> tab_title){
        List<Fragment> frag_arraylist = new ArrayList<>();
        for(int b = 0; b < f_id.size(); b++){
            Fragment fragment = null;
            // A String switch compares with equals, so matching is exact and case-sensitive. For
            // example, "PG_1" does not match "pg_1" and falls to the web view default.
            switch(f_id.get(b)){
                case "dlogin_1":
                    fragment = new CRMDashboard();
                    Bundle b_bundle3 = new Bundle();
                    // The dashboard receives only this boolean flag and no tab title. That differs
                    // from most list fragments here, which are given their tab's title.
                    b_bundle3.putBoolean("intent_source_mode", true);
                    fragment.setArguments(b_bundle3);
                    break;

                case "as_1":
                    fragment = new ServiceGroupNList();
                    Bundle b_bundle1 = new Bundle();
                    b_bundle1.putString("services_title_intent", tab_title.get(b));
                    fragment.setArguments(b_bundle1);
                    break;

                case "cu_1":
                    fragment = new ContactUsNative();
                    Bundle b_bundle = new Bundle();
                    // The contact fragment gets an int mode of 0 and a string "1", not the tab
                    // title. The menu launcher in MoreMenuIntent opens the same screen through
                    // IntentFragActivity instead.
                    b_bundle.putInt("intent_mode", 0);
                    b_bundle.putString("contact_intent", "1");
                    fragment.setArguments(b_bundle);
                    break;

                case "vl_1":
                    fragment = new VideoList();
                    Bundle b_bundle5 = new Bundle();
                    b_bundle5.putString("video_title_intent", tab_title.get(b));
                    fragment.setArguments(b_bundle5);
                    break;

                case "ln_1":
                    fragment = new NativeNewsList();
                    Bundle b_bundle9 = new Bundle();
                    // "ln_1" and "ln_2" send identical argument keys and values and differ only in
                    // the fragment class that reads them.
                    b_bundle9.putInt("intent_frag", 0);
                    b_bundle9.putString("intent_frag_news_tab_title", tab_title.get(b));
                    fragment.setArguments(b_bundle9);
                    break;

                case "ln_2":
                    fragment = new NativeNews2();
                    Bundle b_bundle8 = new Bundle();
                    b_bundle8.putInt("intent_frag", 0);
                    b_bundle8.putString("intent_frag_news_tab_title", tab_title.get(b));
                    fragment.setArguments(b_bundle8);
                    break;

                case "dl_1":
                    fragment = new DownloadGroupNList();
                    Bundle b_bundle6 = new Bundle();
                    b_bundle6.putString("download_title_intent", tab_title.get(b));
                    fragment.setArguments(b_bundle6);
                    break;

                case "tl_1":
                    fragment = new TimelineFrag();
                    break;

                case "sl_1":
                    fragment =  new SearchProducts();
                    break;

                // Stacked labels: both the photo-album address and "pg_1" run the gallery branch
                // below.
                case TAG_PHOTO_ALBUM_IN_URL:
                case "pg_1":
                    fragment = new NativeGalleryList();
                    Bundle b_bundle7 = new Bundle();
                    b_bundle7.putInt("intent_frag_gallery", 0);
                    b_bundle7.putString("intent_gallery_title", tab_title.get(b));
                    fragment.setArguments(b_bundle7);
                    break;

                case "cl_1":
                    fragment = new JobVacancyList();
                    Bundle b_bundle2 = new Bundle();
                    b_bundle2.putString("career_title_intent", tab_title.get(b));
                    fragment.setArguments(b_bundle2);
                    break;

                case "ll_1":
                    fragment = new FragmentLocate();
                    break;

                case "nl_1":
                    fragment = new NotificationList();
                    Bundle b_bundle4 = new Bundle();
                    b_bundle4.putInt("intent_frag_news", 0);
                    fragment.setArguments(b_bundle4);
                    break;

                case "ril_1":
                    fragment = new RecordGetListPage();
                    Bundle record_bundle1 = new Bundle();
                    // "ril_1" and "rsl_1" build the same RecordGetListPage class and differ only
                    // in this int (2 here, 1 below) and the resource title. MoreMenuIntent passes
                    // the same pair of numbers for these ids.
                    record_bundle1.putInt("record_list", 2);
                    record_bundle1.putString("record_title", context.getResources().getString(R.string.recent_enquiry_title));
                    fragment.setArguments(record_bundle1);
                    break;

                case "rsl_1":
                    fragment = new RecordGetListPage();
                    Bundle record_bundle2 = new Bundle();
                    record_bundle2.putInt("record_list", 1);

                    record_bundle2.putString("record_title", context.getResources().getString(R.string.recent_search_title));
                    fragment.setArguments(record_bundle2);
                    break;

                case "sc_1":
                    fragment = new LuckyCampaignList();
                    Bundle shake_cam_bundle = new Bundle();
                    // The mode is passed as the string "1", not an int, so the receiver must read
                    // it with getString.
                    shake_cam_bundle.putString("load_shake_mode", "1");
                    fragment.setArguments(shake_cam_bundle);
                    break;

                case "ml_1":
                    fragment = new FragmentMore();
                    break;

                case "ml_2":
                    fragment = new FragmentMore2();
                    break;

                case "ml_3":
                    fragment = new FragmentMore3();
                    break;

                case "ml_4":
                    fragment = new FragmentMore4();
                    break;

                // Any unmatched id ends up here, including real URLs other than the photo-album
                // one. The tab's position b, not the id, is passed via onFragmentID.
                default:
                    fragment = new FragmentWebView();
                    ((FragmentWebView) fragment).onFragmentID(b);
                    break;
            }

            // Every branch assigns a new instance, so no null is ever added here and list
            // positions stay aligned with the input ids.
            frag_arraylist.add(fragment);
        }

        return frag_arraylist;
    }
}
