/*
 * Reads the settings JSON from the launching intent and copies its fields into public statics here
 * and in UniversalVariable. It then colours the tab bar and builds one fragment per tab id through
 * FragLocate. onSetSettings must fill theme_color and the tab lists before the colour is parsed
 * and the fragments are made. A missing key or a value of the wrong type ends the screen with a
 * toast. Each list is replaced by a new instance, not cleared, so any holder of an older list
 * keeps the old contents. Push extras are acted on only on a fresh start.
 */
package com.calterio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calterio.Adapter.FragmentAdapter;
import com.calterio.DataObj.MenuIconClass;
import com.calterio.FragmentActivity.Adapter.AdvertiseAdapter;
import com.calterio.FragmentActivity.FragmentDistribution.FragLocate;
import com.calterio.PublicClassCall.StatusBarCustom;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.Services.MyFcmListenerService;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home: one tab per entry of the app settings' tab list, built by FragLocate and paged by
 * FragmentAdapter. Splashscreen passes the settings (the reply's "data" object) as INTENT_SETTINGS;
 * they fill the statics below and the UniversalVariable fields other screens read. Push extras
 * handed on by Splashscreen are acted on after the tabs are up.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The value stored under this key is the settings JSON as a string, and onCreate parses it
     * with new JSONObject.
     */
    public static final String INTENT_SETTINGS = "intent_settings";

    /**
     * Push types: "1" opens the pushed link, "2" (MyFcmListenerService's default) the notification
     * list; any other type ("0": a push without data) only opens the home.
     */
    public static final String PUSH_TYPE_LINK = "1";
    public static final String PUSH_TYPE_NOTIFICATION = "2";

    /**
     * "#RRGGBB"; null until the settings are read.
     */
    public static String theme_color;
    public static String com_name;
    public static String share_url;
    public static String member_status;
    /**
     * These two start as empty strings, unlike the other statics, so code that reads them before
     * the settings arrive gets "" rather than null.
     */
    public static String contact_phone = "";
    public static String contact_email = "";

    /**
     * Tab ids (UniversalVariable TAG_* values, or a page URL) and titles, index-aligned with the
     * tabs.
     */
    public static ArrayList<String> tab_id_list = new ArrayList<>();
    public static ArrayList<String> tab_title_list = new ArrayList<>();
    /**
     * The "more" tabs' menu items and banners.
     */
    public static ArrayList<MenuIconClass> more_menu_list = new ArrayList<>();
    /**
     * Each map holds the image, link and title under AdvertiseAdapter's TAG_ADVERTISE_* keys.
     */
    public static ArrayList<HashMap<String, String>> banner_list = new ArrayList<>();

    ViewPager viewPager_home;
    TabLayout tabLayout_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager_home = findViewById(R.id.viewPager_home);
        tabLayout_home = findViewById(R.id.tabLayout_home);

        try {
            // getString, getJSONArray and getJSONObject throw JSONException on a missing key, so
            // settings that lack any of the keys read below end up in the catch.
            onSetSettings(new JSONObject(getIntent().getStringExtra(INTENT_SETTINGS)));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            // The return keeps the rest of onCreate from running on settings that are missing or
            // only partly copied into the statics.
            finish();
            return;
        }

        new StatusBarCustom(this);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB". Any other form throws
        // IllegalArgumentException here, outside the try.
        int color = Color.parseColor(theme_color);
        tabLayout_home.setSelectedTabIndicatorColor(color);
        // Unselected tabs are grey and the selected tab takes the theme colour.
        tabLayout_home.setTabTextColors(ContextCompat.getColor(this, R.color.grey_707F8B), color);

        List<Fragment> fragments = new FragLocate(this).onSetFragmentToTab(tab_id_list, tab_title_list);
        viewPager_home.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
        tabLayout_home.setupWithViewPager(viewPager_home);
        // FragmentAdapter has no page titles, so the tabs are named here.
        for (int i = 0; i < tabLayout_home.getTabCount(); i++) {
            // tab_title_list.get(i) throws IndexOutOfBoundsException if there are more tabs than
            // titles.
            tabLayout_home.getTabAt(i).setText(tab_title_list.get(i));
        }

        if (savedInstanceState == null) {
            // After recreation the push has already been acted on, so skipping it avoids opening
            // the link or the notification list a second time.
            onPushIntent();
        }
    }

    /**
     * Every key is required. A failure part-way leaves the fields assigned before it updated and
     * the ones after it holding their earlier values.
     */
    private void onSetSettings(JSONObject data) throws JSONException {
        theme_color = data.getString("theme_color");
        com_name = data.getString("com_name");
        share_url = data.getString("share_url");
        member_status = data.getString("member_status");
        contact_phone = data.getString("contact_phone");
        contact_email = data.getString("contact_email");

        UniversalVariable.mobile_logo_path = data.getString("mobile_logo_path");
        UniversalVariable.crm_sign_up_switch = data.getString("crm_sign_up_switch");
        UniversalVariable.crm_order_menu_switch = data.getString("crm_order_menu_switch");
        // host_list is replaced rather than appended to, so hosts from an earlier settings read do
        // not pile up.
        UniversalVariable.host_list = new ArrayList<>();
        JSONArray host_array = data.getJSONArray("host_list");
        for (int i = 0; i < host_array.length(); i++) {
            UniversalVariable.host_list.add(host_array.getString(i));
        }

        tab_id_list = new ArrayList<>();
        tab_title_list = new ArrayList<>();
        JSONArray tab_array = data.getJSONArray("tab_list");
        for (int i = 0; i < tab_array.length(); i++) {
            JSONObject tab = tab_array.getJSONObject(i);
            // The id and title are added together, so the two lists stay the same length and
            // index-aligned.
            tab_id_list.add(tab.getString("id"));
            tab_title_list.add(tab.getString("title"));
        }

        more_menu_list = new ArrayList<>();
        JSONArray menu_array = data.getJSONArray("more_menu");
        for (int i = 0; i < menu_array.length(); i++) {
            JSONObject menu = menu_array.getJSONObject(i);
            MenuIconClass mic = new MenuIconClass();
            mic.setText_value(menu.getString("title"));
            mic.setImage_file(menu.getString("icon"));
            mic.setIntent_link(menu.getString("link"));
            more_menu_list.add(mic);
        }

        banner_list = new ArrayList<>();
        JSONArray banner_array = data.getJSONArray("banner_list");
        for (int i = 0; i < banner_array.length(); i++) {
            JSONObject banner = banner_array.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            map.put(AdvertiseAdapter.TAG_ADVERTISE_IMAGE, banner.getString("image"));
            map.put(AdvertiseAdapter.TAG_ADVERTISE_LINK, banner.getString("url"));
            map.put(AdvertiseAdapter.TAG_ADVERTISE_TITLE, banner.getString("title"));
            banner_list.add(map);
        }
    }

    /**
     * Opens what a tapped push notification points at, as its type says.
     */
    private void onPushIntent() {
        String push_type = getIntent().getStringExtra(MyFcmListenerService.INTENT_DATA_TYPE);
        String push_url = getIntent().getStringExtra(MyFcmListenerService.INTENT_PUSH_URL);
        // A link push whose URL is missing or blank opens nothing, because its type also fails the
        // notification check below.
        if (PUSH_TYPE_LINK.equals(push_type) && push_url != null && !push_url.trim().isEmpty()) {
            Intent intent = new Intent(this, ContentLoadWebView.class);
            intent.putExtra(ContentLoadWebView.INTENT_URL, push_url);
            startActivity(intent);
        } else if (PUSH_TYPE_NOTIFICATION.equals(push_type)) {
            Intent intent = new Intent(this, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_NOTIFICATION);
            startActivity(intent);
        }
    }
}
