/*
 * Checks the campaign list opened through IntentFragActivity. A campaign row first asks for phone
 * verification, and only opens the campaign page once BackendServer holds a verified phone for
 * this device. In record mode, a row opens that campaign's draw history instead. list() waits for
 * rows to arrive and lays the screen out so they exist as child views. The tests build later
 * screens from the intents each screen starts.
 */
package com.calterio.campaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.LuckyCampaign.FragCampaign;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampAllEvents;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.calterio.RedirectActivities.ShakeAccVerifyPage;
import com.calterio.UniversalVariable;
import com.calterio.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CampaignListTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // These are static fields, so values left by an earlier test in the same JVM would carry
        // over without this reset.
        LuckyCampaignList.member_status = "";
        FragCampaign.isFirstSeen = true;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView_item_list);
        // Rows arrive from a background request; the layout afterwards creates the row views that
        // getChildAt reads.
        Wait.until(() -> rv.getAdapter().getItemCount() > 0);
        View root = a.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return rv;
    }

    @Test
    public void campaignOpensVerificationUntilPhoneVerifiedThenCampaignPage() throws Exception {
        Activity a = Robolectric.buildActivity(IntentFragActivity.class,
                new Intent().putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_FRAG_CAM_LIST)).setup().get();
        RecyclerView rv = list(a);
        assertEquals(2, rv.getAdapter().getItemCount());
        // With member_status still empty, the first row starts ShakeAccVerifyPage for a result
        // instead of the campaign.
        rv.getChildAt(0).performClick();
        Intent verify = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ShakeAccVerifyPage.class.getName(), verify.getComponent().getClassName());

        // The server must hold the verified phone for this device before the result comes back,
        // because the list re-checks it.
        StandIn.verifyPhone(UniversalVariable.android_device_id, "0198765432");
        shadowOf(a).receiveResult(verify, Activity.RESULT_OK, null);
        // After RESULT_OK the list reloads the status; a value of "1" means verified.
        Wait.until(() -> "1".equals(LuckyCampaignList.member_status));
        // list() again, because the reload rebuilt the rows.
        list(a).getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(LuckyCampAllEvents.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra(FragCampaign.BUNDLE_CAM_ID));
        assertEquals("Shake and Win", open.getStringExtra(FragCampaign.BUNDLE_TITLE));
        // The date extra is the clock icon string, a space, and then the range.
        assertEquals(a.getString(R.string.fa_clock_ico) + " 01 Mar 2024 - 31 Dec 2099", open.getStringExtra(FragCampaign.BUNDLE_DATE));
        assertEquals("[\"Self pick-up\",\"Courier\"]", open.getStringExtra(FragCampaign.BUNDLE_DELIVERY_OPTIONS));
    }

    @Test
    public void recordModeCampaignOpensTheDevicesDrawsNewestFirst() throws Exception {
        // Two draws on campaign 1 before opening, so its record list has two rows.
        StandIn.verifyPhone(UniversalVariable.android_device_id, "0198765432");
        StandIn.draw(UniversalVariable.android_device_id, "1");
        StandIn.draw(UniversalVariable.android_device_id, "1");
        Activity a = Robolectric.buildActivity(IntentFragActivity.class,
                new Intent().putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_FRAG_SHAKE_RECORD)).setup().get();
        list(a).getChildAt(0).performClick();
        Intent records = shadowOf(a).getNextStartedActivity();
        // In record mode the row opens the device's draw list rather than the campaign page.
        assertEquals(IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST, records.getStringExtra(IntentFragActivity.INTENT_DATA_TYPE));

        Activity r = Robolectric.buildActivity(IntentFragActivity.class, records).setup().get();
        RecyclerView rv = list(r);
        assertEquals("Shake and Win", ((TextView) r.findViewById(R.id.textView_bar_title)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        collect(rv.getChildAt(0), texts);
        // The newest draw comes first, and that second draw is the win. The message prints the
        // row's texts if the check fails.
        assertTrue(texts.toString(), texts.contains("Won"));
        texts.clear();
        collect(rv.getChildAt(1), texts);
        assertTrue(texts.toString(), texts.contains("No luck"));
    }

    /**
     * Depth-first, in child order; a TextView is added even when its text is empty.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
