/*
 * Robolectric tests that open IntentFragActivity on its timeline and drive the post list as a user
 * would: loading the first page, scrolling for more, pulling to refresh, losing and regaining the
 * network, and tapping rows and buttons. Before each test, setUp starts and resets BackendServer
 * and sets the static header values on MainActivity. The helpers share one pattern: open builds
 * the activity, list waits until the adapter holds ten posts, and settle idles the main looper so
 * that posted layout work and callbacks run before any assertion. Taps are checked through the
 * intents ShadowActivity records, and a detail page is built from such a captured intent when its
 * content is checked.
 */
package com.calterio.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.FragmentActivity.Adapter.TimeLineAdapter;
import com.calterio.FragmentActivity.TimelineFrag;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.MainActivity;
import com.calterio.Posts.AppPost;
import com.calterio.Posts.CareerPost;
import com.calterio.Posts.NewsPost;
import com.calterio.Posts.ProductPost;
import com.calterio.ProductDetail.PostDetail;
import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.Wait;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.BackendServer;

/** The timeline (issue 5) as IntentFragActivity hosts it (timeline_intent), against the stand-in's timeline2.php. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void setUp() {
        // Reset runs after start so that every test reads the same seed; the assertions below rely
        // on its post ids, order and type codes.
        BackendServer.start();
        BackendServer.reset();
        // What MainActivity keeps from its start-up data before any page opens.
        MainActivity.theme_color = "#1E88E5";
        // The header title and each row's company field are both asserted to equal this name.
        MainActivity.com_name = "Calterio Trading";
    }

    /**
     * A null mode leaves out the timeline-mode extra, which the last test uses to check the hidden
     * back arrow; setup() runs the whole create-to-resume path, so the fragment is attached on
     * return.
     */
    private static Activity open(Integer mode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                .putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_TIMELINE);
        if (mode != null) i.putExtra(IntentFragActivity.INTENT_TIMELINE_MODE, mode);
        return Robolectric.buildActivity(IntentFragActivity.class, i).setup().get();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView_timeline);
        // Polls until an adapter is attached and holds exactly ten items, the size of page one; a
        // first page of any other size never meets this wait.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        // Settling after the wait lays out the rows, so callers can look up view holders at once.
        settle();
        return rv;
    }

    private static void settle() {
        // Advances the paused main looper by 50 ms and runs every message that falls due,
        // including delayed posts shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Scrolls down in small steps, as a finger would, until the condition holds. */
    private static void scrollUntil(RecyclerView rv, BooleanSupplier done) throws InterruptedException {
        // At most 300 steps of 150 px each (45,000 px in all); the loop ends early as soon as the
        // condition holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            rv.scrollBy(0, 150);
            settle();
            // The real sleep gives work off the main thread time to finish between steps, so a
            // page request can complete while scrolling goes on.
            Thread.sleep(10);
        }
        // Waits on the condition again, so a result that lands only after the last scroll step is
        // still caught.
        Wait.until(done);
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls first and settles so the holder at that position is bound; an unbound position
        // yields null here, and reading itemView would then throw.
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TimeLineAdapter adapter(RecyclerView rv) {
        // Throws ClassCastException if the list's adapter is not a TimeLineAdapter.
        return (TimeLineAdapter) rv.getAdapter();
    }

    private static void network(Activity a, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected Wi-Fi network as active; off sets the active network info to null,
        // which code that checks getActiveNetworkInfo treats as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void pullToRefresh(Activity a) {
        // Calls the layout's listener directly, read from its private mListener field by
        // reflection, so no swipe gesture is simulated; a listener must already be set.
        SwipeRefreshLayout srl = a.findViewById(R.id.layout_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    @Test
    public void firstPageShowsTenNewestPostsUnderTheHeader() {
        Activity a = open(1);
        RecyclerView rv = list(a);
        assertEquals("Calterio Trading", ((TextView) a.findViewById(R.id.textView_title)).getText().toString());
        // The loading spinner must be gone once page one is shown.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar_loading).getVisibility());
        // newest first: posts 16..7 of the seed, every type the feed has
        int[] types = {6, 4, 2, 1, 10, 5, 3, 7, 14, 12};
        // Position i holds post id 16 - i and type types[i]; for example, position 6 is post 10
        // with type code 3, the news row whose texts are checked below.
        for (int i = 0; i < types.length; i++) {
            assertEquals(16 - i, adapter(rv).getPostListData(i).getPostId().intValue());
            assertEquals(types[i], adapter(rv).getPostListData(i).getPostType().intValue());
        }
        View news = row(rv, 6);
        assertEquals("Calterio Trading", ((TextView) news.findViewById(R.id.textView_company_name)).getText().toString());
        assertEquals("News", ((TextView) news.findViewById(R.id.textView_activity)).getText().toString());
        assertEquals("Ergonomics workshop", ((TextView) news.findViewById(R.id.textView_post_title)).getText().toString());
        assertEquals("20 Feb 2024", ((TextView) news.findViewById(R.id.textView_post_time)).getText().toString());
    }

    @Test
    public void loadMoreAppendsPageTwoThenTellsThereIsNoMore() throws Exception {
        RecyclerView rv = list(open(1));
        // Page two brings six posts, so the count reaches 16 (10 + 6); requiring item 15 to be
        // non-null rules out a loading placeholder in the last slot.
        scrollUntil(rv, () -> rv.getAdapter().getItemCount() == 16 && adapter(rv).getPostListData(15) != null);
        // Collecting the ids in a set shows that page two added no duplicate of page one.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 16; i++) ids.add(adapter(rv).getPostListData(i).getPostId());
        assertEquals(16, ids.size());
        // Scrolling on asks for page three, which holds nothing and brings the end toast.
        scrollUntil(rv, () -> "No more posts.".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until loading is over, so the count of 16 is read after any loading row is gone
        // and shows that no rows were added.
        Wait.until(() -> !adapter(rv).loading_status);
        assertEquals(16, rv.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreInsertsTheLoadingRowAtTheEnd() throws Exception {
        RecyclerView rv = list(open(1));
        List<Integer> inserted = new ArrayList<>();
        // The observer is registered before any scrolling, so the first insertion it records comes
        // from the first load-more.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        scrollUntil(rv, () -> !inserted.isEmpty());
        // The insertion starts at position 10, just after page one's ten posts, which is the end
        // of the list.
        assertEquals(Integer.valueOf(10), inserted.get(0));
    }

    @Test
    public void recreatedPageKeepsOneTimelineAndLoadsIt() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                .putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_TIMELINE)
                .putExtra(IntentFragActivity.INTENT_TIMELINE_MODE, 1);
        // Built with an ActivityController rather than open(), because recreate is needed below.
        ActivityController<IntentFragActivity> c = Robolectric.buildActivity(IntentFragActivity.class, i).setup();
        list(c.get());
        // recreate destroys the activity and builds it again from saved state.
        c.recreate();
        // A single fragment afterwards shows that the restored timeline is not doubled by a second
        // add.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        // list() on the new instance waits again for ten posts, with the newest post, id 16,
        // first.
        assertEquals(16, adapter(list(c.get())).getPostListData(0).getPostId().intValue());
    }

    @Test
    public void pullToRefreshWaitsFiveSecondsThenReloadsPageOne() throws Exception {
        Activity a = open(1);
        RecyclerView rv = list(a);
        // Loads page two first, so the reload shows up as the count dropping from 16 back to 10.
        scrollUntil(rv, () -> rv.getAdapter().getItemCount() == 16 && adapter(rv).getPostListData(15) != null);
        SwipeRefreshLayout srl = a.findViewById(R.id.layout_swipe_refresh);
        pullToRefresh(a);
        // The spinner shows at once, before any reload.
        assertTrue(srl.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // At 4,900 ms the list still holds the 16 posts, so nothing has been reloaded yet.
        assertEquals(16, rv.getAdapter().getItemCount());
        // Another 200 ms passes the five-second mark (4,900 + 200 = 5,100 ms), by which the
        // spinner is off and page one is loaded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(srl.isRefreshing());
        Wait.until(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals(16, adapter(rv).getPostListData(0).getPostId().intValue());
    }

    @Test
    public void noNetworkShowsDisconnectedAndRetryStartsAgainFromPageOne() throws Exception {
        Activity a = open(1);
        RecyclerView rv = list(a);
        scrollUntil(rv, () -> rv.getAdapter().getItemCount() == 16 && adapter(rv).getPostListData(15) != null);
        // Going offline before the refresh makes the delayed reload find no network.
        network(a, false);
        pullToRefresh(a);
        // A full five seconds lets the delayed reload run and switch to the disconnected layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_disconnected).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_content).getVisibility());

        // A retry while still offline only toasts and keeps the disconnected layout.
        a.findViewById(R.id.button_retry).performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_disconnected).getVisibility());

        network(a, true);
        a.findViewById(R.id.button_retry).performClick();
        Wait.until(() -> rv.getAdapter().getItemCount() >= 10);
        assertEquals(16, adapter(rv).getPostListData(0).getPostId().intValue());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content).getVisibility());
        // paging starts again at page 2 (not page 3, which is past the end)
        rv.scrollToPosition(0);
        // Back at the top, so the downward steps of scrollUntil reach page one's end and trigger a
        // load-more.
        settle();
        // Either outcome ends the scroll; the count check below then fails if paging went straight
        // to the end toast with only ten posts.
        scrollUntil(rv, () -> rv.getAdapter().getItemCount() == 16 && adapter(rv).getPostListData(15) != null
                || "No more posts.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(16, rv.getAdapter().getItemCount());
    }

    @Test
    public void upButtonShowsOnceScrolledAndReturnsToTheTop() throws Exception {
        Activity a = open(1);
        RecyclerView rv = list(a);
        FloatingActionButton up = a.findViewById(R.id.floating_btn_up);
        // isOrWillBeShown also counts a show animation that is still running, so the check does
        // not depend on animation timing.
        assertFalse(up.isOrWillBeShown());
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // The button is expected once the first visible row is at position 4 or beyond.
        scrollUntil(rv, () -> lm.findFirstVisibleItemPosition() >= 4);
        assertTrue(up.isOrWillBeShown());
        up.performClick();
        // 300 ms lets the scroll back to the top and the hide take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, lm.findFirstVisibleItemPosition());
        assertTrue(up.isOrWillBeHidden());
    }

    @Test
    public void tappingANewsPostOpensItsDetail() {
        RecyclerView rv = list(open(1));
        // The list's context is the hosting activity, whose recorded intents are read below.
        Activity host = (Activity) rv.getContext();
        row(rv, 6).performClick();
        // getNextStartedActivity returns the recorded intent and removes it, so each later read
        // sees only the next tap's intent.
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(PostDetail.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getSerializableExtra(TimelineFrag.KEY_DATA_INTENT) instanceof NewsPost);
        assertEquals("20 Feb 2024", detail.getStringExtra(TimelineFrag.TIME_INFO_DATA_INTENT));
        // The view count travels as a string extra.
        assertEquals("33", detail.getStringExtra(TimelineFrag.VIEW_DATA_INTENT));
        assertEquals("News", detail.getStringExtra(TimelineFrag.POST_ACTIVITY_DATA_INTENT));

        // The detail page is built from the captured intent, so it gets exactly what the row tap
        // sent.
        Activity d = Robolectric.buildActivity(PostDetail.class, detail).setup().get();
        assertEquals("News", d.getTitle().toString());
        assertEquals("Calterio Trading", ((TextView) d.findViewById(R.id.textView_detail_company)).getText().toString());
        // The time line joins the time and view-count extras with a middle dot and the word views.
        assertEquals("20 Feb 2024 · 33 views", ((TextView) d.findViewById(R.id.textView_detail_time)).getText().toString());
        // The detail text is the post title, a blank line, then the body.
        assertEquals("Ergonomics workshop\n\nJoin our free workshop on office ergonomics.",
                ((TextView) d.findViewById(R.id.textView_detail_text)).getText().toString());
        LinearLayout images = d.findViewById(R.id.layout_detail_images);
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        // Tapping the single image opens an ImageDialogViewHelper, which must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialogViewHelper);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowTapsRouteByTypeCode() {
        RecyclerView rv = list(open(1));
        Activity host = (Activity) rv.getContext();
        // video (17): its link opens outside the app
        row(rv, 5).performClick();
        // A video row starts an ACTION_VIEW intent for its link rather than an app screen.
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=stubvideo02", video.getDataString());
        // manual (14): no detail
        row(rv, 8).performClick();
        // A null here is reliable because the earlier intent was already taken, so this tap
        // started nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
        // product: the first photo opens the detail with the prices
        row(rv, 3).findViewById(R.id.imageView_1st_photo).performClick();
        Intent product = shadowOf(host).getNextStartedActivity();
        assertTrue(product.getSerializableExtra(TimelineFrag.KEY_DATA_INTENT) instanceof ProductPost);
        // career: a post without IPostDetail shows just its header
        row(rv, 7).performClick();
        Intent career = shadowOf(host).getNextStartedActivity();
        assertTrue(career.getSerializableExtra(TimelineFrag.KEY_DATA_INTENT) instanceof CareerPost);
        // A career post still fills the detail header from the time and view extras.
        Activity d = Robolectric.buildActivity(PostDetail.class, career).setup().get();
        assertEquals("12 Feb 2024 · 18 views", ((TextView) d.findViewById(R.id.textView_detail_time)).getText().toString());
        // app (21): the row opens the app link as well
        row(rv, 9).performClick();
        assertEquals("https://m.samplemotors.example/app", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void appPostStoreButtonOpensTheAppLink() {
        RecyclerView rv = list(open(1));
        Activity host = (Activity) rv.getContext();
        View app = row(rv, 9);
        assertTrue(adapter(rv).getPostListData(9) instanceof AppPost);
        // The store button is visible on the app row and gone on the news row.
        View store = app.findViewById(R.id.button_redirect_app_store);
        assertEquals(View.VISIBLE, store.getVisibility());
        assertEquals(View.GONE, row(rv, 6).findViewById(R.id.button_redirect_app_store).getVisibility());
        // The row is looked up again because row(rv, 6) scrolled the list and may have rebound the
        // holder that held the earlier view.
        row(rv, 9).findViewById(R.id.button_redirect_app_store).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://m.samplemotors.example/app", open.getDataString());
    }

    @Test
    public void backArrowClosesTheStandalonePageAndIsHiddenOtherwise() {
        Activity a = open(1);
        View back = a.findViewById(R.id.textView_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back arrow finishes the activity.
        back.performClick();
        assertTrue(a.isFinishing());

        // Opened without a mode, the page hides its back arrow.
        assertEquals(View.GONE, open(null).findViewById(R.id.textView_back).getVisibility());
    }
}
