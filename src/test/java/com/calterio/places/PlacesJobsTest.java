/*
 * Robolectric tests for the branch locator, contact and enquiry, notification list, product search
 * and recent-search screens, run against BackendServer with the seed reloaded before each test.
 * Screens are reached in two ways: open() starts IntentFragActivity with the extras another screen
 * would pass, and tab() hosts the FragLocate-built fragment in a ViewPager inside a bare
 * FragmentActivity. row() idles the main looper and lays the window out at 720×1280 before it asks
 * the RecyclerView for a holder, while count() reads the adapter size. Server replies arrive
 * asynchronously, so tests poll with Wait.until before they read rows.
 */
package com.calterio.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calterio.Adapter.FragmentAdapter;
import com.calterio.FragmentActivity.FragmentDistribution.FragLocate;
import com.calterio.R;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stub.BackendServer;

/** Branches, contact and enquiry, notifications, product search and the recent lists (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /**
     * start() returns at once when the server already runs in this JVM, including when another
     * class-loader copy started it. reset() reloads the seed through the running copy and clears
     * stub.data.* properties, so every test begins from the same branches, products and
     * notifications.
     */
    @Before
    public void server() {
        BackendServer.start();
        BackendServer.reset();
    }

    /** The screen as MoreMenuIntent / another screen opens it: IntentFragActivity with these extras. */
    private static Activity open(Intent extras) {
        // Only the extras are copied from the given intent onto one aimed at IntentFragActivity,
        // so callers build a bare Intent holding just the extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class).putExtras(extras);
        return Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
    }

    /** The screen as MainActivity's tab: FragLocate builds it, FragmentAdapter pages it. */
    private static Activity tab(String id, String title) {
        // A plain FragmentActivity stands in for the app's main screen; the pager is given a
        // generated id before the adapter adds fragments into it.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        pager.setId(View.generateViewId());
        a.setContentView(pager);
        pager.setAdapter(new FragmentAdapter(a.getSupportFragmentManager(),
                new FragLocate(a).onSetFragmentToTab(Collections.singletonList(id), Collections.singletonList(title))));
        layout(a);
        return a;
    }

    private static void layout(Activity a) {
        // Posted tasks, such as list updates after a reply, run here before measuring; otherwise
        // the RecyclerView could lay out stale data.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The window is measured and laid out at exactly 720×1280 px, because list rows get view
        // holders only after a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static View row(Activity a, int position) {
        layout(a);
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        // Rows that do not fit in the 720×1280 window have no holder, so this throws a
        // NullPointerException for them; the tests read only the first few rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        // Returns 0 while no adapter is set yet, so Wait.until conditions can be polled safely
        // before the list loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void locateListsBranchesWithDistanceAndTapOpensBranchContact() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission grant and a fixed last-known GPS fix let the screen compute distances;
        // the tab test leaves both out to check the no-location case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.1579);
        here.setLongitude(101.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity a = open(new Intent().putExtra("data_type", "location_intent").putExtra("intent_mode", 1)
                .putExtra(IntentFragActivity.INTENT_LOCATE_US_TITLE, "Our Branches"));
        // The seed has three branches; the list is filled only after the server replies.
        Wait.until(() -> count(a) == 3);
        assertEquals("Our Branches", ((TextView) a.findViewById(R.id.textView_bar_title)).getText().toString());

        View hq = row(a, 0), penang = row(a, 2);
        assertEquals("Calterio Trading HQ", text(hq, R.id.textView_com_title));
        assertEquals("8 Jalan Sample, 50450 Kuala Lumpur", text(hq, R.id.textView_address));
        // The HQ label is visible only for the row flagged as HQ. The phone shows in the view with
        // id textView_bank_slip_screenshot_title.
        assertEquals(View.VISIBLE, hq.findViewById(R.id.textView_hq_state).getVisibility());
        assertEquals("03-2141 8800", text(hq, R.id.textView_bank_slip_screenshot_title));
        // Distance from the fixed location above to the HQ's coordinates, shown with two decimals
        // and " km".
        assertEquals("12.48 km", text(hq, R.id.textView_distance));
        // For the third row, both the HQ label and the phone view are gone.
        assertEquals(View.GONE, penang.findViewById(R.id.textView_hq_state).getVisibility());
        assertEquals(View.GONE, penang.findViewById(R.id.textView_bank_slip_screenshot_title).getVisibility());

        // Tapping the second branch reopens IntentFragActivity in contact mode, with the branch id
        // passed as the string "2" and intent_mode 1.
        row(a, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("contact_us", next.getStringExtra("data_type"));
        assertEquals(1, next.getIntExtra("intent_mode", 0));
        assertEquals("2", next.getStringExtra("branch_id_intent"));
    }

    @Test
    public void locateTabWithoutLocationShowsNoDistance() {
        Activity a = tab("ll_1", "Locate");
        Wait.until(() -> count(a) == 3);
        // The bar title comes from the string resource, not from the "Locate" title passed to the
        // tab.
        assertEquals(a.getString(R.string.locate_us_title), ((TextView) a.findViewById(R.id.textView_bar_title)).getText().toString());
        // With no permission granted and no location set, the distance view is hidden.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.textView_distance).getVisibility());
    }

    @Test
    public void contactTabShowsCompanyWithCallAndEmail() {
        Activity a = tab("cu_1", "Contact");
        TextView name = a.findViewById(R.id.textView_contact_name);
        // The name is filled asynchronously. With no branch id, the server answers with the
        // company's own contact details.
        Wait.until(() -> name.getText().length() > 0);
        assertEquals("Calterio Trading", name.getText().toString());

        a.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number is passed into the tel: URI as given, with its space and dash kept.
        assertEquals("tel:03-2141 8800", call.getData().toString());
        a.findViewById(R.id.button_email).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hello@calterio.example", mail.getData().toString());
    }

    @Test
    public void branchEnquiryRefusesMissingMessageThenIsSentAndKept() {
        // A branch id makes the contact screen show that branch instead of the company.
        Activity a = open(new Intent().putExtra("data_type", "contact_us").putExtra("intent_mode", 1)
                .putExtra("branch_id_intent", "2"));
        TextView name = a.findViewById(R.id.textView_contact_name);
        Wait.until(() -> name.getText().length() > 0);
        assertEquals("Calterio Shah Alam", name.getText().toString());

        EditText message = a.findViewById(R.id.editText_enquiry);
        ((EditText) a.findViewById(R.id.editText_name)).setText("Tan Ah Kow");
        ((EditText) a.findViewById(R.id.editText_email)).setText("tan@example.com");
        Button submit = a.findViewById(R.id.button_submit_enquiry);
        // The first click has no message: the field gets an error and the button stays enabled, so
        // the user can retry.
        submit.performClick();
        assertNotNull(message.getError());
        assertTrue(submit.isEnabled());

        message.setText("Do you deliver to Klang?");
        submit.performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // After a successful send, the toast text comes from a string resource and the message
        // field is cleared.
        assertEquals(a.getString(R.string.enquiry_sent_notice), ShadowToast.getTextOfLatestToast());
        assertEquals("", message.getText().toString());
        // The sent enquiry is kept locally in RECORD_PREF under "record_2". Only its content is
        // checked, not its format.
        String kept = a.getSharedPreferences("RECORD_PREF", Context.MODE_PRIVATE).getString("record_2", "");
        assertTrue(kept, kept.contains("Calterio Shah Alam") && kept.contains("Do you deliver to Klang?"));
    }

    @Test
    public void notificationTabListsMessagesAndTapOpensLink() {
        Activity a = tab("nl_1", "Notifications");
        // The server lists notifications newest first by id, so row 0 is the most recent one.
        Wait.until(() -> count(a) == 3);
        View newest = row(a, 0);
        assertEquals("Shake and Win", text(newest, R.id.textView_row_title));
        assertEquals("Shake your phone to win a mesh chair.", text(newest, R.id.textView_row_desc));

        newest.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentLoadWebView.class.getName(), next.getComponent().getClassName());
        // Tapping a notification opens ContentLoadWebView with the notification's url.
        assertEquals("https://m.samplemotors.example/shake", next.getStringExtra("intent_url"));
    }

    @Test
    public void searchRunsPassedQueryRefusesEmptyAndKeepsEachSearch() {
        // A query passed in intent_query is searched as soon as the screen opens.
        Activity a = open(new Intent().putExtra("data_type", "search_pro_intent").putExtra("intent_query", "chair"));
        Wait.until(() -> count(a) > 0);
        assertEquals(3, count(a));
        assertEquals("Ergonomic Mesh Chair", text(row(a, 0), R.id.textView_row_title));

        EditText keyword = a.findViewById(R.id.editText_search_keyword);
        // A keyword of only spaces counts as empty: the field gets an error.
        keyword.setText("  ");
        a.findViewById(R.id.button_search).performClick();
        assertNotNull(keyword.getError());

        keyword.setText("desk");
        a.findViewById(R.id.button_search).performClick();
        // The count is 3 for both "chair" and "desk", so the wait also checks the first title; the
        // count alone would pass before the new results arrived.
        Wait.until(() -> count(a) == 3 && text(row(a, 0), R.id.textView_row_title).equals("LED Desk Lamp"));
        // Searches are kept under "record_1", newest first. If "desk" is missing, its index is -1
        // and the second check fails; if "chair" is missing, "desk" at 0 or more is not less than
        // -1, so the first check fails.
        String kept = a.getSharedPreferences("RECORD_PREF", Context.MODE_PRIVATE).getString("record_1", "");
        assertTrue(kept, kept.indexOf("desk") < kept.indexOf("chair") && kept.indexOf("desk") >= 0);
    }

    @Test
    public void recentSearchesNewestFirstAndTapSearchesAgain() {
        // Two searches with no starting query are recorded before the record list is opened in the
        // same test.
        Activity search = open(new Intent().putExtra("data_type", "search_pro_intent"));
        EditText keyword = search.findViewById(R.id.editText_search_keyword);
        keyword.setText("printer");
        search.findViewById(R.id.button_search).performClick();
        keyword.setText("lamp");
        search.findViewById(R.id.button_search).performClick();

        Activity a = open(new Intent().putExtra("data_type", "record_list_intent").putExtra("record_list", 1)
                .putExtra("record_title", "Recent Searches"));
        // There is no Wait.until here: the record list is expected to be filled once setup and one
        // layout have run.
        layout(a);
        assertEquals("Recent Searches", ((TextView) a.findViewById(R.id.textView_bar_title)).getText().toString());
        assertEquals(2, count(a));
        // Records are listed newest first, so "lamp" comes before "printer".
        assertEquals("lamp", text(row(a, 0), R.id.textView_row_title));
        assertEquals("printer", text(row(a, 1), R.id.textView_row_title));

        // Tapping a record opens the search screen again, with that keyword as intent_query.
        row(a, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("search_pro_intent", next.getStringExtra("data_type"));
        assertEquals("printer", next.getStringExtra("intent_query"));
    }
}
