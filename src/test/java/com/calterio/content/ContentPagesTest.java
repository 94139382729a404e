/*
 * Robolectric tests for content pages opened through IntentFragActivity with a data-type extra:
 * news, gallery, videos, careers, downloads and services, served by BackendServer. Each test opens
 * a page and waits, through list, for an exact row count. It reads rows through row, then clicks
 * into detail activities, dialogs or started intents and checks what they carry. Most tests end
 * with offlineThenRetry. That helper switches the shadowed network off and opens the same page
 * type again. It then checks the disconnected view, the toast on a failed retry, and loading once
 * the network is back.
 */
package com.calterio.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.NewsFullDetail;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.BackendServer;

/** The content pages of issue 6, each opened as MoreMenuIntent opens it (IntentFragActivity + its data_type). */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // These static fields on MainActivity get fixed values before each test, because the tests
        // open IntentFragActivity directly.
        MainActivity.theme_color = "#1E88E5";
        MainActivity.com_name = "Calterio Trading";
    }

    private static Activity open(String dataType, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                .putExtra(IntentFragActivity.INTENT_DATA_TYPE, dataType);
        // Extras come as key/value pairs: (INTENT_NEWS_TITLE, "What's New") adds one string extra.
        // An odd count makes extras[k + 1] throw ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return open(i);
    }

    private static Activity open(Intent i) {
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(IntentFragActivity.class, i).setup().get();
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.recyclerView_item_list);
        // The wait is for an exact count, not just a non-null adapter, so a partly filled list
        // does not pass. settle then lets the rows lay out.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        settle();
        return rv;
    }

    private static void settle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of shadow time, such as
        // layout passes posted after an adapter change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View row(RecyclerView rv, int position) {
        // A view holder exists only for a laid-out position, so the list scrolls there first. If
        // the position is still not laid out after settling, the holder is null and the next line
        // throws NullPointerException.
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void network(Context c, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi network. Offline sets the active network to
        // null.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Offline the page shows the disconnected view; retry still offline says so, retry online loads. */
    private static void offlineThenRetry(String dataType, String... extras) {
        // The network goes off before the page opens, so the page starts on the disconnected
        // layout.
        network(RuntimeEnvironment.getApplication(), false);
        Activity a = open(dataType, extras);
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_content).getVisibility());
        a.findViewById(R.id.button_retry).performClick();
        // A retry while still offline must leave the disconnected view and show this toast.
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        network(a, true);
        a.findViewById(R.id.button_retry).performClick();
        RecyclerView rv = a.findViewById(R.id.recyclerView_item_list);
        // Any non-zero row count is accepted here, because each page type has a different count.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void newsListPagesOpensFullDetailAndRetriesOffline() throws Exception {
        Activity a = open(IntentFragActivity.TYPE_LATEST_NEWS, IntentFragActivity.INTENT_NEWS_TITLE, "What's New");
        RecyclerView rv = list(a, 10);
        // The title passed as an extra appears in the bar, and a back action is shown.
        assertEquals("What's New", text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView_back_action).getVisibility());
        assertEquals("Recycling programme", text(row(rv, 0), R.id.textView_crm_news_post_title));
        // the eleventh public news item comes with page 2
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() != 11; i++) {
            // The list scrolls 200 pixels at a time, up to 100 times, until the count reaches 11.
            // The short sleep gives loading on other threads time between scrolls.
            rv.scrollBy(0, 200);
            settle();
            Thread.sleep(10);
        }
        // Beyond a count of 11, the test also waits for position 10 to have view type 1 before
        // reading its title.
        Wait.until(() -> rv.getAdapter().getItemCount() == 11 && rv.getAdapter().getItemViewType(10) == 1);
        assertEquals("Showroom renovation completed", text(row(rv, 10), R.id.textView_crm_news_post_title));

        // Clicking a row starts NewsFullDetail rather than changing this page.
        row(rv, 8).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsFullDetail.class.getName(), detail.getComponent().getClassName());
        // A NewsFullDetail built from that intent must show the title, date and description of the
        // eighth-index item.
        Activity d = Robolectric.buildActivity(NewsFullDetail.class, detail).setup().get();
        assertEquals("New printer range", text(d.getWindow().getDecorView(), R.id.textView_news_title));
        assertEquals("18 Jan 2024 11:00:00", text(d.getWindow().getDecorView(), R.id.textView_news_date));
        assertEquals("Laser printers for small offices.", text(d.getWindow().getDecorView(), R.id.textView_news_desc).trim());
        d.findViewById(R.id.button_news_url).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(ContentLoadWebView.class.getName(), web.getComponent().getClassName());
        // The news link reaches ContentLoadWebView in the intent_url extra.
        assertEquals("https://m.samplemotors.example/news/3", web.getStringExtra("intent_url"));

        // Runs in a fresh activity, after the network is switched off.
        offlineThenRetry(IntentFragActivity.TYPE_LATEST_NEWS);
    }

    @Test
    public void galleryOpensAnAlbumThenAPhotoAndShowsNoDataForAnEmptyAlbum() {
        Activity a = open(IntentFragActivity.TYPE_GALLERY_PAGE, IntentFragActivity.INTENT_GALLERY_TITLE, "Our Photos");
        RecyclerView rv = list(a, 3);
        TextView title = a.findViewById(R.id.textView_bar_title);
        assertEquals("Our Photos", title.getText().toString());
        assertEquals("Showroom Opening", text(row(rv, 0), R.id.textView_gallery_title));

        // Opening an album keeps the same activity. The bar title becomes the album name, and the
        // list is refilled with the album's three photos.
        row(rv, 0).performClick();
        Wait.until(() -> "Showroom Opening".equals(title.getText().toString()) && rv.getAdapter().getItemCount() == 3
                && "Front entrance".equals(text(row(rv, 0), R.id.textView_gallery_title)));
        row(rv, 1).performClick();
        // A photo opens an ImageDialogViewHelper dialog, not a new activity.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof ImageDialogViewHelper);
        assertTrue(viewer.isShowing());
        viewer.dismiss();

        // back from the photos returns to the albums, not out of the page
        a.findViewById(R.id.textView_back_action).performClick();
        assertFalse(a.isFinishing());
        // The test waits for the album list to return with its first title and all three rows.
        Wait.until(() -> "Our Photos".equals(title.getText().toString()) && rv.getAdapter().getItemCount() == 3
                && "Annual Dinner 2024".equals(text(row(rv, 2), R.id.textView_gallery_title)));
        row(rv, 2).performClick();
        // The third album has no photos, so the no-data layout shows and the adapter holds zero
        // rows.
        Wait.until(() -> a.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void videoListOpensTheVideoLinkAndRetriesOffline() {
        Activity a = open(IntentFragActivity.TYPE_NATIVE_VIDEOS, IntentFragActivity.INTENT_VIDEO_TITLE, "Videos");
        RecyclerView rv = list(a, 10);
        View first = row(rv, 0);
        assertEquals("Choosing a desk lamp", text(first, R.id.textView_video_title));
        first.performClick();
        // A video row starts an ACTION_VIEW intent that carries the video link as its data.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/watch?v=stubvideo11", open.getDataString());

        offlineThenRetry(IntentFragActivity.TYPE_NATIVE_VIDEOS);
    }

    @Test
    public void careerListShowsAVacancyInANoticeAndRetriesOffline() {
        Activity a = open(IntentFragActivity.TYPE_NATIVE_CAREERS, IntentFragActivity.INTENT_CAREER_TITLE, "Join Us");
        RecyclerView rv = list(a, 3);
        assertEquals("Join Us", text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        View designer = row(rv, 0);
        assertEquals("Graphic Designer", text(designer, R.id.textView_service_item));
        // The click goes to the text view inside the row, not to the row itself.
        designer.findViewById(R.id.textView_service_item).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        String shown = text(notice.getWindow().getDecorView(), R.id.textView_dialog_message);
        // shown is passed as the failure message, so a mismatch prints the whole dialog text.
        assertTrue(shown, shown.startsWith("Location: Kuala Lumpur\nType: Contract\nLevel: Junior\nSpecialisation: Design"));
        assertTrue(shown.endsWith("Design business cards and banners for our printing customers."));

        offlineThenRetry(IntentFragActivity.TYPE_NATIVE_CAREERS);
    }

    @Test
    public void downloadGroupOpensItsFilesAndAFileOpensItsLink() {
        Activity a = open(IntentFragActivity.TYPE_NATIVE_DOWNLOADS, IntentFragActivity.INTENT_DOWNLOAD_TITLE, "Downloads");
        RecyclerView rv = list(a, 4);
        View priceLists = row(rv, 1);
        assertEquals("Price Lists", text(priceLists, R.id.textView_service_item));
        priceLists.findViewById(R.id.textView_service_item).performClick();
        Intent group = shadowOf(a).getNextStartedActivity();
        assertEquals(IntentFragActivity.class.getName(), group.getComponent().getClassName());
        // Clicking a group opens IntentFragActivity again, with the group id "2" and list mode 1.
        // getIntExtra defaults to 0, so a missing mode fails here.
        assertEquals("2", group.getStringExtra(IntentFragActivity.INTENT_DOWNLOAD_LIST_ID));
        assertEquals(1, group.getIntExtra(IntentFragActivity.INTENT_DOWNLOAD_LIST_MODE, 0));

        // The group intent opens a list of that group's two files, titled with the group name.
        Activity files = open(group);
        RecyclerView fl = list(files, 2);
        assertEquals("Price Lists", text(files.getWindow().getDecorView(), R.id.textView_bar_title));
        View q2 = row(fl, 1);
        assertEquals("Price List Q2", text(q2, R.id.textView_service_item));
        q2.findViewById(R.id.textView_service_item).performClick();
        Intent file = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        // A file opens its link with ACTION_VIEW.
        assertEquals("https://www.merchant-portal.example/files/price-list-q2.pdf", file.getDataString());

        offlineThenRetry(IntentFragActivity.TYPE_NATIVE_DOWNLOADS);
    }

    @Test
    public void serviceGroupOpensItsServices() {
        Activity a = open(IntentFragActivity.TYPE_NATIVE_SERVICES, IntentFragActivity.INTENT_SERVICES_TITLE, "Our Services");
        RecyclerView rv = list(a, 2);
        View printing = row(rv, 1);
        assertEquals("Printing Services", text(printing, R.id.textView_service_item));
        printing.findViewById(R.id.textView_service_item).performClick();
        Intent group = shadowOf(a).getNextStartedActivity();
        assertEquals("2", group.getStringExtra(IntentFragActivity.INTENT_SERVICES_LIST_ID));
        // Services follow the download pattern: group id "2" and list mode 1 in the started
        // intent.
        assertEquals(1, group.getIntExtra(IntentFragActivity.INTENT_SERVICES_LIST_MODE, 0));

        Activity services = open(group);
        RecyclerView sl = list(services, 2);
        assertEquals("Printing Services", text(services.getWindow().getDecorView(), R.id.textView_bar_title));
        assertEquals("Business cards", text(row(sl, 0), R.id.textView_service_item));
        row(sl, 0).findViewById(R.id.textView_service_item).performClick();
        // Inside a service group, clicking a service item starts no activity.
        assertNull(shadowOf(services).getNextStartedActivity());

        offlineThenRetry(IntentFragActivity.TYPE_NATIVE_SERVICES);
    }
}
