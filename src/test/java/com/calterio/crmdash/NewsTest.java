/*
 * Tests the news list from its two entry points: the main screen's Company News tab, and the
 * members' feed that IntentFragActivity shows for data_type latest_news_intent_2 with crm_news
 * "1". The public feed pages to eleven rows. The members' feed shows a coloured date card, opens
 * NewsFullDetail with the tapped row's fields as extras, and finishes with CRM_RETURN_TOKEN_FAILED
 * on an expired token. Further checks tie each row's image to its content description and require
 * that a failed request ending after the activity is destroyed produces only the connection toast.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.NewsFullDetail;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** NativeNews2 as MainActivity's tab ln_2 (public feed) and as CRMDashboard opens it (IntentFragActivity, crm_news). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {

    @Before
    public void member() {
        // Runs before each test, so the members' feed opens for a logged-in member.
        Crm.loggedIn();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView_item_list);
    }

    /** The news page as CRMDashboard's menu starts it. */
    private static Activity crmNews() {
        // The title extra sets the bar title, which the members' test expects to read "News".
        return Crm.open(new Intent().putExtra("data_type", "latest_news_intent_2").putExtra("crm_news", "1").putExtra("news_title_intent_2", "News"));
    }

    @Test
    public void publicFeedTabShowsItsTitleAndPagesPublicNewsOnly() throws Exception {
        Activity a = Crm.mainTab("ln_2", "Company News");
        Wait.until(() -> Crm.count(list(a)) >= 10);
        assertEquals("Company News", Crm.text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        View newest = Crm.row(a, list(a), 0);
        assertEquals("Recycling programme", Crm.text(newest, R.id.textView_crm_news_post_title));
        assertEquals("Posted by Calterio Trading", Crm.text(newest, R.id.textView_crm_news_post_author));
        Crm.scrollToEnd(a, list(a));
        // Eleven rows means the second page added one, at position 10, and that last row has view
        // type 1.
        Wait.until(() -> Crm.count(list(a)) == 11 && list(a).getAdapter().getItemViewType(10) == 1);
        assertEquals("Showroom renovation completed", Crm.text(Crm.row(a, list(a), 10), R.id.textView_crm_news_post_title));
    }

    @Test
    public void crmFeedShowsMembersNewsAndOpensOneAndAnExpiredTokenReturnsTokenFailed() {
        Activity a = crmNews();
        Wait.until(() -> Crm.count(list(a)) >= 10);
        assertEquals("News", Crm.text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        View newest = Crm.row(a, list(a), 0);
        assertEquals("Members-only preview day", Crm.text(newest, R.id.textView_crm_news_post_title));
        // The date card splits the date onto three lines (day, month, year), here 19, Mar and
        // 2024, over a solid olive background.
        assertEquals("19\nMar\n2024", Crm.text(newest, R.id.textView_date_card));
        assertEquals(ContextCompat.getColor(a, R.color.olive_3D4958),
                ((ColorDrawable) newest.findViewById(R.id.textView_date_card).getBackground()).getColor());

        newest.performClick();
        // The tap starts NewsFullDetail with one extra per field of the row; the date extra keeps
        // the time, 19 Mar 2024 10:45:00, which the card leaves out.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsFullDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("14", detail.getStringExtra("intent_news_id"));
        assertEquals("Members-only preview day", detail.getStringExtra("intent_news_title"));
        assertEquals("19 Mar 2024 10:45:00", detail.getStringExtra("intent_news_date"));
        assertEquals("https://www.api-host.example/images/news/14.jpg", detail.getStringExtra("intent_news_big_pic"));
        assertEquals("Posted by Calterio Trading", detail.getStringExtra("intent_news_authors"));
        assertEquals("1", detail.getStringExtra("intent_news_mode"));

        // Overwriting the stored token with one the server rejects makes a newly opened members'
        // feed finish with CRM_RETURN_TOKEN_FAILED.
        Crm.prefs().edit().putString("crm_token", "expired-token").commit();
        Activity expired = crmNews();
        Wait.until(expired::isFinishing);
        assertEquals(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, shadowOf(expired).getResultCode());
    }

    @Test
    public void rowsWithoutPictureShowNoOtherRowsImage() throws Exception {
        Activity a = Crm.mainTab("ln_2", "Company News");
        Wait.until(() -> Crm.count(list(a)) >= 10);
        for (int i = 0; i < 10; i++) {
            View row = Crm.row(a, list(a), i);
            ImageView image = row.findViewById(R.id.imageView_crm_news_image);
            // For each of the first ten rows, an empty content description must go with no
            // drawable and a non-empty one with a drawable, so a recycled row never keeps another
            // row's picture.
            assertEquals("row " + i, image.getContentDescription().length() == 0, image.getDrawable() == null);
        }
    }

    @Test
    public void leavingBeforeAFailedPageEndsDoesNotCrash() throws Exception {
        Crm.serverDown();
        // Tasks are held while the activity is built and destroyed. Running them afterwards lets
        // the failed page finish with no activity left, and the only visible effect must be the
        // connection toast.
        List<Runnable> held = Crm.holdTasks();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class)
                .putExtra("data_type", "latest_news_intent_2").putExtra("crm_news", "1").putExtra("news_title_intent_2", "News");
        Robolectric.buildActivity(IntentFragActivity.class, intent).setup().pause().stop().destroy();
        Crm.run(held);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
