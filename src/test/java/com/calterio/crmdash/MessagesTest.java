/*
 * Exercises CRMMessagePageLoader, which hosts a message list fragment tagged fragment_msg_list
 * and, after a tap, a details fragment tagged fragment_crm_msg_details. The tests cover paging to
 * twelve rows, opening and dismissing details, and retrying after no network or a failed next
 * page. They also cover an expired token ending in CRM_RETURN_TOKEN_FAILED, keeping a single list
 * across recreation, and a failed request that completes after its activity is gone. Rows are
 * always read through the list fragment's own view, so list() works only once that fragment is
 * attached under its tag.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMMessageDetails;
import com.calterio.RedirectActivities.CRMManage.CRMMessagePageLoader;
import com.calterio.RedirectActivities.CRMManage.CRMMessagesList;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** CRMMessagePageLoader as CRMDashboard opens it (no extras): CRMMessagesList, and CRMMessageDetails for a tapped row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {

    @Before
    public void member() {
        // Runs before each test, so every page opens for a logged-in member.
        Crm.loggedIn();
    }

    private static FragmentActivity open() {
        FragmentActivity a = Robolectric.buildActivity(CRMMessagePageLoader.class).setup().get();
        Crm.layout(a);
        return a;
    }

    private static RecyclerView list(FragmentActivity a) {
        // The RecyclerView is looked up inside the fragment's view rather than the activity, so
        // this throws a NullPointerException if no fragment carries that tag.
        return a.getSupportFragmentManager().findFragmentByTag("fragment_msg_list").getView().findViewById(R.id.recyclerView_item_list);
    }

    @Test
    public void messagesArePagedAndOneOpensInDetails() {
        FragmentActivity a = open();
        Wait.until(() -> Crm.count(list(a)) >= 10);
        View newest = Crm.row(a, list(a), 0);
        assertEquals("Our showroom opens on Saturdays from April.", Crm.text(newest, R.id.textView_message_title).trim());
        // The newest message comes first, and its timestamp is shown in full with a "Sent On:"
        // prefix.
        assertEquals("Sent On: 18 Mar 2024 12:00:00", Crm.text(newest, R.id.textView_message_date));
        Crm.scrollToEnd(a, list(a));
        Wait.until(() -> Crm.count(list(a)) == 12 && list(a).getAdapter().getItemViewType(11) == 1);

        // Returns to the top so that row 1, the second-newest message, is on screen to be tapped.
        list(a).scrollToPosition(0);
        Crm.row(a, list(a), 1).performClick();
        Crm.layout(a);
        Fragment details = a.getSupportFragmentManager().findFragmentByTag("fragment_crm_msg_details");
        assertTrue(details.isVisible());
        // A message with a full timestamp gets a title with the date only, here 15 Mar 2024.
        assertEquals("Message On 15 Mar 2024", Crm.text(details.getView(), R.id.textView_bar_title));
        assertEquals("Thank you for being a member for one year.", Crm.text(details.getView(), R.id.textView_message_full_details).trim());
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.imageView_message_full_preview).getVisibility());
        // Dismissing must remove the details fragment outright, not just hide it, and leave the
        // list fragment visible again.
        details.getView().findViewById(R.id.textView_dismiss_details).performClick();
        Crm.layout(a);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_crm_msg_details"));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment_msg_list").isVisible());
    }

    @Test
    public void retryAfterNoNetworkLoadsAndAnExpiredTokenReturnsTokenFailed() {
        // With the network off from the start, the list shows the disconnected layout. Once the
        // network is back, the retry button must load the first page and hide that layout.
        Crm.network(false);
        FragmentActivity a = open();
        View page = a.getSupportFragmentManager().findFragmentByTag("fragment_msg_list").getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_disconnected).getVisibility());
        Crm.network(true);
        page.findViewById(R.id.button_retry).performClick();
        Wait.until(() -> Crm.count(list(a)) >= 10);
        assertEquals(View.GONE, page.findViewById(R.id.layout_disconnected).getVisibility());

        // Storing a token that the server rejects makes a freshly opened page finish with
        // CRM_RETURN_TOKEN_FAILED as its result code.
        Crm.prefs().edit().putString("crm_token", "expired-token").commit();
        FragmentActivity expired = open();
        Wait.until(expired::isFinishing);
        assertEquals(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, shadowOf(expired).getResultCode());
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScrollAndRotationKeepsOneList() throws Exception {
        ActivityController<CRMMessagePageLoader> c = Robolectric.buildActivity(CRMMessagePageLoader.class).setup();
        FragmentActivity a = c.get();
        Wait.until(() -> Crm.count(list(a)) >= 10);
        // The first page is already loaded, so only the next-page request meets the downed server
        // and brings up the disconnected layout.
        Crm.serverDown();
        Crm.scrollToEnd(a, list(a));
        View page = a.getSupportFragmentManager().findFragmentByTag("fragment_msg_list").getView();
        Wait.until(() -> page.findViewById(R.id.layout_disconnected).getVisibility() == View.VISIBLE);
        Crm.serverUp();
        // Scrolling back up and down again after the server is up has to request page two once
        // more, ending with twelve rows.
        list(a).scrollToPosition(0);
        Crm.layout(a);
        Crm.scrollToEnd(a, list(a));
        Wait.until(() -> Crm.count(list(a)) == 12 && list(a).getAdapter().getItemViewType(11) == 1);

        // recreate() destroys and rebuilds the activity as a configuration change does. Exactly
        // one CRMMessagesList must be attached afterwards, not a restored one plus a newly added
        // one.
        FragmentActivity rotated = c.recreate().get();
        Crm.layout(rotated);
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CRMMessagesList).count());
    }

    @Test
    public void leavingBeforeTheFailedRequestEndsAndADateWithoutTimeDoNotCrash() throws Exception {
        Crm.serverDown();
        // The activity is taken through pause, stop and destroy, and the held tasks run only
        // afterwards. The failed request thus completes with no activity left, and it must end in
        // the connection toast rather than a crash.
        List<Runnable> held = Crm.holdTasks();
        Robolectric.buildActivity(CRMMessagePageLoader.class).setup().pause().stop().destroy();
        Crm.run(held);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());

        Crm.serverUp();
        FragmentActivity a = open();
        // A date without a time part is shown as given, giving "Message On 2024-03-18", whereas
        // the full timestamp in the first test became "15 Mar 2024".
        Bundle args = new Bundle();
        args.putString("crm_msg_full_desc", "Stock count on Friday.");
        args.putString("crm_msg_date", "2024-03-18");
        args.putString("crm_msg_full_img", "");
        Fragment details = new CRMMessageDetails();
        details.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, details, "fragment_crm_msg_details").commitNow();
        assertEquals("Message On 2024-03-18", Crm.text(details.getView(), R.id.textView_bar_title));
    }
}
