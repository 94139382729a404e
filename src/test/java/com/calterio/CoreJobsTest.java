/*
 * Robolectric tests that run UI helpers, parsers and screens without a server, checking what their
 * callers would see. Most tests host their views in a plain AppCompatActivity themed with
 * AppTheme, built by activity(). The tests cover dialogs that report taps through callbacks, the
 * image viewer's captions, and parsing of timeline posts that lack keys. Two tests watch started
 * activities or a stubbed media provider: the banner-click test and the album-picker test.
 */
package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calterio.FragmentActivity.Adapter.AdvertiseAdapter;
import com.calterio.FragmentActivity.Adapter.MultiServiceAdapter;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.ListViewDialog.ListViewDialog;
import com.calterio.Helper.ListViewDialog.Objects.Option;
import com.calterio.Posts.ManualPost;
import com.calterio.PhotoProcess.BrowsePicAlbums;
import com.calterio.Posts.VideoPost;
import com.calterio.PublicClassCall.NoticeWithChoicesDialog;
import com.calterio.PublicClassCall.SetOrderStatusColor;
import com.calterio.RedirectActivities.IntentFragActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The jobs of the first-commit helpers that need no server, run as their callers run them. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * The activity is built through setup, and the theme is applied afterwards. Views inflated
     * later, such as the dialogs' views, use that theme.
     */
    private Activity activity() {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        return a;
    }

    @Test
    public void applicationFillsPageListsIndexAligned() {
        // The two lists must stay the same size so that one index picks both a page key and its
        // menu entry; index 0 is the timeline and index 15 the video list. No test code fills
        // these lists or the device id.
        assertEquals(16, UniversalVariable.intent_url_list.size());
        assertEquals(UniversalVariable.intent_url_list.size(), UniversalVariable.intent_menu_list.size());
        assertEquals(UniversalVariable.TAG_TIMELINE_PAGE, UniversalVariable.intent_url_list.get(0));
        assertEquals(UniversalVariable.TAG_VIDEO_LIST, UniversalVariable.intent_url_list.get(15));
        assertFalse(UniversalVariable.android_device_id.isEmpty());
    }

    @Test
    public void orderStatusLabelAndColourPerCode() {
        Activity a = activity();
        SetOrderStatusColor s = new SetOrderStatusColor(a);
        TextView t = new TextView(a);
        // Each row holds a status code, the expected label and a colour resource. "99" stands for
        // an unknown code and expects "-" in grey.
        Object[][] cases = {
                {"4", "Pending", R.color.orange_FF8307}, {"5", "Reject", R.color.orange_E74C3C},
                {"6", "Cancel", R.color.grey_A8AC96}, {"7", "Completed", R.color.green_12A82B},
                {"8", "Payment Done", R.color.green_16A085}, {"9", "Payment Awaiting Processing", R.color.yellow_CEB73D},
                {"10", "Payment Error", R.color.orange_E74C3C}, {"99", "-", R.color.grey_707F8B}};
        for (Object[] c : cases) {
            // One TextView is reused for every case, so each call must overwrite both the text and
            // the colour left by the previous case.
            s.onSetStatusText((String) c[0], t);
            assertEquals(c[1], t.getText().toString());
            assertEquals(ContextCompat.getColor(a, (Integer) c[2]), t.getCurrentTextColor());
        }
    }

    @Test
    public void noticeWithChoicesButtonsReachCallback() {
        final List<String> clicked = new ArrayList<>();
        NoticeWithChoicesDialog d = new NoticeWithChoicesDialog(activity());
        d.onSetNoticeDialogTitle("Title", "Message", "No", "Yes");
        // Only the left button's colour is checked below.
        d.onSetButtonColor(Color.RED, 0);
        d.onSetButtonAction(new NoticeWithChoicesDialog.onSetButtonClickAction() {
            public void actionButtonLeft() { clicked.add("left"); }
            public void actionButtonRight() { clicked.add("right"); }
        });
        d.show();
        Button left = d.findViewById(R.id.button_action_left);
        Button right = d.findViewById(R.id.button_action_right);
        assertEquals("No", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
        assertEquals("Message", ((TextView) d.findViewById(R.id.textView_dialog_w_choice_message)).getText().toString());
        // The order of the recorded list shows that each button reached its own callback method.
        left.performClick();
        right.performClick();
        assertEquals(Arrays.asList("left", "right"), clicked);
    }

    @Test
    public void listDialogOptionTapCallsBackAndDismisses() {
        final List<Option> picked = new ArrayList<>();
        ArrayList<Option> options = new ArrayList<>();
        options.add(new Option(1, "Save", "fa_save_photo"));
        options.add(new Option(2, "Home", "fa_home"));
        ListViewDialog d = new ListViewDialog(activity(), options, picked::add);
        d.show();
        // Runs the main-thread work that show posted before the dialog's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = d.findViewById(R.id.horizontal_list_view);
        // Measure and layout give the GridView a size before an item click is simulated at
        // position 1.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(1, picked.size());
        // Position 1 holds the option with id 2. The tap both reports that option and dismisses
        // the dialog.
        assertEquals(Integer.valueOf(2), picked.get(0).getId());
        assertFalse(d.isShowing());
    }

    @Test
    public void imageViewerPagesShowNofNCaption() {
        List<Image> images = new ArrayList<>();
        images.add(new Image("Front", "https://www.listings.example/a.png"));
        images.add(new Image("", "https://www.listings.example/b.png"));
        // The last argument picks the starting page, which the current-item check confirms.
        ImageDialogViewHelper d = new ImageDialogViewHelper(activity(), images, 1);
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = d.findViewById(R.id.image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String ind = RuntimeEnvironment.getApplication().getString(R.string.bottom_image_viewpager_indication);
        String of = RuntimeEnvironment.getApplication().getString(R.string.bottom_image_viewpager_of_n_slash);
        List<String> texts = new ArrayList<>();
        // The ViewPager keeps pages next to the current one built, so with two images both
        // captions can be found.
        collectTexts(pager, texts);
        // The caption reads "<indication> <n> <of> <total>", followed by " - <title>" only when
        // the title is non-empty; the second image has an empty title.
        assertTrue(texts.toString(), texts.contains(ind + " 1 " + of + " 2 - Front"));
        assertTrue(texts.toString(), texts.contains(ind + " 2 " + of + " 2"));
    }

    @Test
    public void timelinePostsParseWithKeysMissing() throws Exception {
        // Missing keys default to empty strings, and the missing visit count defaults to 0.
        VideoPost v = new VideoPost(new JSONObject("{\"type\":5,\"post_data\":{\"title\":\"Clip\"}}"));
        assertEquals("Clip", v.getTitle());
        assertEquals("", v.getVideoUrl());
        assertEquals(Integer.valueOf(0), v.getVisit());
        assertEquals("", v.getLOGO_LINK());
        // The expected logo ending contains new_company_id 12, and after the "?" the date_modified
        // value 7.
        ManualPost m = new ManualPost(new JSONObject("{\"type\":14,\"date_modified\":7,\"company\":{\"new_company_id\":12,"
                + "\"logo\":\"logo.png\"},\"post_data\":{\"title\":\"Guide\",\"images\":\"\"}}"));
        assertEquals("Guide", m.getTitle());
        assertTrue(m.getLOGO_LINK().endsWith("12-tm12.png?7"));
    }

    @Test
    public void listAdapterWithoutDataShowsNoRows() {
        RecyclerView rv = new RecyclerView(activity());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // An adapter built with no data must produce no child rows after layout.
        rv.setAdapter(new MultiServiceAdapter());
        rv.measure(0, 0);
        rv.layout(0, 0, 300, 300);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void bannerWithoutTitleOpensItsScreen() {
        Activity a = activity();
        HashMap<String, String> banner = new HashMap<>();
        banner.put(AdvertiseAdapter.TAG_ADVERTISE_IMAGE, "https://www.listings.example/a.png");
        // The banner has no title and links to the "vl_1" key. The test expects the videos screen
        // to open with an empty title.
        banner.put(AdvertiseAdapter.TAG_ADVERTISE_LINK, "vl_1");
        ArrayList<HashMap<String, String>> banners = new ArrayList<>();
        banners.add(banner);
        // instantiateItem returns the banner's page view, and clicking it must start the activity
        // that the shadow records.
        new AdvertiseAdapter(a, a, banners, 100).instantiateItem(new FrameLayout(a), 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(IntentFragActivity.TYPE_NATIVE_VIDEOS, open.getStringExtra(IntentFragActivity.INTENT_DATA_TYPE));
        assertEquals("", open.getStringExtra(IntentFragActivity.INTENT_VIDEO_TITLE));
    }

    @Test
    public void albumPickerListsTheNamedAlbumsWhenOneHasNoName() {
        // The second row has a null album name, so only the other two albums are expected in the
        // grid.
        MatrixCursor rows = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "date_added", "_data", "_id", "count"});
        rows.addRow(new Object[]{1L, "Camera", 3, "/a.jpg", 11, 4});
        rows.addRow(new Object[]{2L, null, 2, "/b.jpg", 12, 1});
        rows.addRow(new Object[]{3L, "Screenshots", 1, "/c.jpg", 13, 2});
        // Queries to the "media" authority return these rows whatever the URI, projection or
        // selection.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Activity a = Robolectric.buildActivity(BrowsePicAlbums.class).setup().get();
        View grid = a.findViewById(R.id.layout_album_grid), none = a.findViewById(R.id.textView_no_album);
        // The album load finishes after setup returns, so the test holds until either the grid or
        // the no-album text is visible.
        Wait.until(() -> grid.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView_photoAlbums)).getAdapter().getCount());
    }

    /**
     * Walks the tree depth-first, adding each TextView's text before visiting its children.
     */
    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
