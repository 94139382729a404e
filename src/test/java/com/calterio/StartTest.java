/*
 * Drives the app's start the way the launcher does and checks what the loaded settings produce.
 * home() builds Splashscreen, waits with next() until it starts MainActivity and finishes, then
 * builds MainActivity from that very intent. layout() gives the window a fixed 720×1280 size,
 * because lists and pagers only create their children once laid out. selectTab() and tapMenu()
 * build on layout() to reach a tab's fragment or a visible menu row. The helpers are
 * package-visible static methods that PushTest and UserRun reuse.
 */
package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calterio.FragmentActivity.FragmentMore;
import com.calterio.FragmentActivity.FragmentMore4;
import com.calterio.FragmentActivity.FragmentWebView;
import com.calterio.FragmentActivity.TimelineFrag;
import com.calterio.RedirectActivities.CRMManage.NativeNews2;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        BackendServer.start();
        BackendServer.reset();
    }

    /** Waits for the activity the screen starts next. */
    static Intent next(Activity a) {
        // One-element array because the lambda cannot assign a local. The intent is kept as it is
        // tested, since getNextStartedActivity removes it from the queue and a second call would
        // not see it again.
        Intent[] n = new Intent[1];
        // Splashscreen starts MainActivity only after its background request answers. Wait.until
        // idles the main looper up to 400 times with 25 ms sleeps, about 10 s, before failing.
        Wait.until(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
        return n[0];
    }

    /** The launcher as the system starts it, then the home it opens with the settings. */
    static MainActivity home(Intent launch) {
        Splashscreen s = Robolectric.buildActivity(Splashscreen.class, launch).setup().get();
        Intent toHome = next(s);
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // The splash must finish itself, so Back from the home screen does not return to it.
        assertTrue(s.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
    }

    static MainActivity home() {
        // ACTION_MAIN aimed explicitly at Splashscreen, as the launcher would send it.
        return home(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
    }

    static void layout(Activity a) {
        // Runs posted work, such as adapter updates after a load, before measuring, so the layout
        // sees the current data.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // Nothing lays out the window by itself here. Without this step a RecyclerView binds no
        // rows and findViewHolderForAdapterPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static Fragment selectTab(MainActivity a, int index) {
        ((TabLayout) a.findViewById(R.id.tabLayout_home)).getTabAt(index).select();
        // Layout after selecting lets the pager create the page for the chosen index.
        layout(a);
        ViewPager pager = a.findViewById(R.id.viewPager_home);
        // Asks the adapter for the fragment at that position, which the tests then inspect through
        // its view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Taps the menu entry with this title as the user would (scrolled into view). */
    static void tapMenu(Activity a, View more, String title) {
        RecyclerView rv = more.findViewById(R.id.recyclerView_more_menu);
        int pos = 0;
        while (!MainActivity.more_menu_list.get(pos).getText_value().equals(title)) pos++;
        // Scroll first, then lay out again, so a row below the fold gets a view holder. Without
        // the second layout it stays unbound and the lookup returns null.
        rv.scrollToPosition(pos);
        layout(a);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        // Guards against the adapter position and the list order disagreeing before the click is
        // made.
        assertEquals(title, ((TextView) row.findViewById(R.id.textView_icon_menu)).getText().toString());
        row.performClick();
    }

    @Test
    public void startLoadsSettingsAndShowsTheirTabs() {
        MainActivity a = home();
        TabLayout tabs = a.findViewById(R.id.tabLayout_home);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        // Tab titles and their order come from the settings served at start.
        assertEquals(Arrays.asList("Home", "Services", "Promotions", "Members", "More"), titles);
        assertTrue(selectTab(a, 0) instanceof TimelineFrag);

        // The start copies setting values into static fields of MainActivity and
        // UniversalVariable, which the rest of the app reads.
        assertEquals("#C0392B", MainActivity.theme_color);
        assertEquals("Calterio Trading", MainActivity.com_name);
        assertEquals("https://m.samplemotors.example/app", MainActivity.share_url);
        assertEquals("1", MainActivity.member_status);
        assertEquals("https://www.samplemotors.example", UniversalVariable.host_list.get(2));
        assertEquals("1", UniversalVariable.crm_sign_up_switch);
        assertEquals("1", UniversalVariable.crm_order_menu_switch);
        assertTrue(UniversalVariable.mobile_logo_path.endsWith("/logo.png"));
        // A plain launch stops on the home screen and opens nothing further.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void moreMenuTapsReachTheirScreens() {
        MainActivity a = home();
        // ml_1: the grid; ln_2 opens the second news list with the entry's title
        Fragment grid = selectTab(a, 1);
        assertEquals(FragmentMore.class, grid.getClass());
        tapMenu(a, grid.getView(), "Press Releases");
        // The tap starts the next screen at once, so no waiting is needed here.
        Intent news = shadowOf(a).getNextStartedActivity();
        IntentFragActivity page = Robolectric.buildActivity(IntentFragActivity.class, news).setup().get();
        Fragment f = page.getSupportFragmentManager().findFragmentByTag(IntentFragActivity.TAG_FRAG_NEWS_LIST_2);
        assertTrue(f instanceof NativeNews2);
        assertEquals("Press Releases", ((TextView) f.getView().findViewById(R.id.textView_bar_title)).getText().toString());

        // ml_4: the list with the banners; an https entry opens in the in-app browser
        Fragment list = selectTab(a, 4);
        assertTrue(list instanceof FragmentMore4);
        // The banner pager holds three pages.
        assertEquals(3, ((ViewPager) list.getView().findViewById(R.id.viewPager_banner)).getAdapter().getCount());
        tapMenu(a, list.getView(), "Book a Test Drive");
        ContentLoadWebView web = Robolectric.buildActivity(ContentLoadWebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Book a Test Drive", web.getTitle().toString());
        // The first child of the activity's content root is the WebView. Its shadow records the
        // last URL it loaded without fetching anything.
        assertEquals("https://m.samplemotors.example/test-drive", shadowOf((WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void webTabLoadsItsUrl() {
        MainActivity a = home();
        Fragment tab = selectTab(a, 2);
        assertTrue(tab instanceof FragmentWebView);
        // This tab's root view is itself the WebView.
        assertEquals("https://m.samplemotors.example/promotions", shadowOf((WebView) tab.getView()).getLastLoadedUrl());
    }

    @Test
    public void startWithoutNetworkSaysSoAndRetryProceeds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored halfway through the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network reads as offline to the splash screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splashscreen s = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(s.getString(R.string.check_connection), ((TextView) s.findViewById(R.id.textView_splash_notice)).getText().toString());
        // Retrying while still offline keeps the notice up and starts nothing.
        s.findViewById(R.id.button_retry).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_disconnected).getVisibility());
        assertNull(shadowOf(s).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, retry hides the notice and proceeds to MainActivity.
        s.findViewById(R.id.button_retry).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
    }
}
