/*
 * Tests the album browser, CRMProductAlbumLoader, against BackendServer. The main albums sit in
 * fragment "fragment_1st_album" and page from 10 to 12 rows. A click on an album adds
 * "fragment_2nd_album" with its sub-albums, and a click on a sub-album starts CRMAllProductList
 * with the album id, title and token. Another test recreates the activity while the sub-album is
 * open and checks the fragment stack, then the back button. The last holds the background tasks
 * and runs them only after the activity is destroyed.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMProAlbumAdapter;
import com.calterio.RedirectActivities.CRMManage.CRMAllProductList;
import com.calterio.RedirectActivities.CRMManage.CRMProductAlbumLoader;
import com.calterio.UniversalVariable;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductAlbumTest {

    @Before
    public void loggedIn() {
        Shop.loggedIn();
    }

    private static RecyclerView list(Fragment f) {
        // Needs the fragment's view to exist, so callers look the fragment up only after setup has
        // created it.
        return f.getView().findViewById(R.id.recyclerView_item_list);
    }

    /** The list has rows and no next-page request of its own (3 rows fit, so one starts) is still out. */
    private static boolean settled(RecyclerView list) {
        // A null adapter means no reply has come yet; the cast holds only for lists bound to
        // CRMProAlbumAdapter.
        return list.getAdapter() != null && !((CRMProAlbumAdapter) list.getAdapter()).loading_status;
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.textView_gallery_title)).getText().toString();
    }

    private static ActivityController<CRMProductAlbumLoader> loader() {
        // Mirrors how the dashboard opens the screen; setup takes the activity through create,
        // start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMProductAlbumLoader.class)
                .putExtra("intent_crm_token", Shop.TOKEN);
        return Robolectric.buildActivity(CRMProductAlbumLoader.class, intent).setup();
    }

    @Test
    public void mainAlbumsPageThenSubAlbumsThenAnAlbumOpensItsProducts() {
        // as CRMDashboard opens the categories entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMProductAlbumLoader.class)
                .putExtra("intent_crm_token", Shop.TOKEN);
        CRMProductAlbumLoader a = Robolectric.buildActivity(CRMProductAlbumLoader.class, intent).setup().get();
        RecyclerView main = list(a.getSupportFragmentManager().findFragmentByTag("fragment_1st_album"));
        Wait.until(() -> main.getAdapter() != null);
        // The first page holds 10 albums.
        assertEquals(10, main.getAdapter().getItemCount());
        // Binding the last row fetches the second page, giving 12 rows, so the last one sits at
        // index 11.
        assertEquals(12, Shop.scrollToEnd(a, main));
        assertEquals("Services", title(Shop.row(a, main, 11)));

        View furniture = Shop.row(a, main, 0);
        assertEquals("Office Furniture", title(furniture));
        // The count of items is shown as text such as "7 Items", not as a bare number.
        assertEquals("7 Items", ((TextView) furniture.findViewById(R.id.textView_quantity)).getText().toString());
        furniture.performClick();
        // The sub-album fragment is added after the click returns, so the test polls for its tag.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album") != null);
        Fragment sub = a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album");
        // Waiting on a set adapter alone is not enough: with 3 rows on screen the last row binds
        // and sends a next-page request, and the count must be read after it ends.
        Wait.until(() -> settled(list(sub)));
        assertEquals("Office Furniture", ((TextView) sub.getView().findViewById(R.id.textView_bar_title)).getText().toString());
        assertEquals(3, list(sub).getAdapter().getItemCount());

        View chairs = Shop.row(a, list(sub), 0);
        assertEquals("Chairs", title(chairs));
        chairs.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMAllProductList.class.getName(), next.getComponent().getClassName());
        // The album id goes out as a String, together with the title and the token the screen was
        // opened with.
        assertEquals("13", next.getStringExtra("intent_crm_based_album_id"));
        assertEquals("Chairs", next.getStringExtra("intent_crm_based_album_title"));
        assertEquals(Shop.TOKEN, next.getStringExtra("intent_crm_token"));
    }

    @Test
    public void rotatingInASubAlbumKeepsItsStackAndBackReturnsToTheAlbums() {
        ActivityController<CRMProductAlbumLoader> c = loader();
        RecyclerView main = list(c.get().getSupportFragmentManager().findFragmentByTag("fragment_1st_album"));
        Wait.until(() -> main.getAdapter() != null);
        Shop.row(c.get(), main, 0).performClick();
        Wait.until(() -> c.get().getSupportFragmentManager().findFragmentByTag("fragment_2nd_album") != null);

        c.recreate(); // as rotating the device does
        CRMProductAlbumLoader a = c.get();
        Fragment first = a.getSupportFragmentManager().findFragmentByTag("fragment_1st_album");
        Fragment sub = a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album");
        // Exactly two fragments after recreation means the saved stack was restored rather than
        // rebuilt on top of itself.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        // The main album fragment stays in the stack but hidden behind the sub-album.
        assertTrue(first.isHidden());
        Wait.until(() -> settled(list(sub)));
        assertEquals(3, list(sub).getAdapter().getItemCount());

        // The sub-album's own back button, not the system back key.
        sub.getView().findViewById(R.id.btn_crm_back).performClick();
        // Removal happens after the click returns, so the test polls until the tag is gone.
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album") == null);
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertFalse(first.isHidden());
        // The main list is waited for again before its rows are counted.
        Wait.until(() -> list(first).getAdapter() != null);
        assertEquals(10, list(first).getAdapter().getItemCount());
    }

    @Test
    public void aFailedReplyAfterLeavingTheAlbumsIsDropped() {
        // The merchant id is global state, so it is saved here and put back in the finally block
        // for later tests.
        String company = UniversalVariable.company_id;
        UniversalVariable.company_id = "1"; // a merchant the server does not know: the request fails
        List<Runnable> requests = new ArrayList<>();
        // Each background task is queued in the list instead of run, so its reply can be delivered
        // at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            ActivityController<CRMProductAlbumLoader> c = loader();
            View loading = c.get().getSupportFragmentManager().findFragmentByTag("fragment_1st_album").getView().findViewById(R.id.progressBar_loading);
            // Follows the lifecycle order: the activity is fully destroyed before any reply comes
            // in.
            c.pause().stop().destroy();
            requests.forEach(Runnable::run); // the reply comes after the user left
            // Passes if handling the failure after destroy raises nothing and leaves the
            // fragment's progress bar hidden.
            Wait.until(() -> loading.getVisibility() == View.GONE);
        } finally {
            UniversalVariable.company_id = company;
            // Puts back the default executor so other tests run their tasks normally.
            ShadowPausedAsyncTask.reset();
        }
    }
}
