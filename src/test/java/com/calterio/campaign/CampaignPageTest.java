/*
 * Drives one campaign page, LuckyCampAllEvents, with a verified phone. It checks the chances
 * label, shaking to draw, the result dialog, redeeming, and the periods, prizes and winners pages
 * the pager holds. setUp adds an accelerometer and verifies PHONE for this device on
 * BackendServer. The helpers chain in order: chances() waits for details, play() arms shaking,
 * shake() feeds accelerometer events, draw() waits for the dialog's result, and close() dismisses
 * it. Verifying the same phone for "other-device" makes the server report it as active elsewhere,
 * which the refusal paths use.
 */
package com.calterio.campaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calterio.Adapter.FragmentAdapter;
import com.calterio.R;
import com.calterio.RedirectActivities.LuckyCampaign.FragCampaign;
import com.calterio.RedirectActivities.LuckyCampaign.FragWinner;
import com.calterio.RedirectActivities.LuckyCampaign.GameSessionList;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampAllEvents;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.calterio.RedirectActivities.LuckyCampaign.RedeemPage;
import com.calterio.UniversalVariable;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.BackendServer;

/** One campaign (LuckyCampAllEvents) opened with the extras LuckyCampaignList puts, on a verified phone. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPageTest {
    private static final String PHONE = "0198765432";
    /**
     * Robolectric's SensorManager has no accelerometer until one is added, and FragCampaign
     * registers its shake listener on it.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // "1" marks the phone as verified, so the page does not send the user off to verify.
        LuckyCampaignList.member_status = "1";
        FragCampaign.isFirstSeen = true;
        // ShadowMediaPlayer needs media info for a data source before it will prepare it; an empty
        // MediaInfo for every source lets the page's sounds play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The same Sensor instance is reused in shake(), so the events go to the listener
        // registered for it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        StandIn.verifyPhone(UniversalVariable.android_device_id, PHONE);
    }

    private LuckyCampAllEvents open() {
        Context c = RuntimeEnvironment.getApplication();
        // Extras as the list puts them, matching what CampaignListTest reads from the started
        // intent.
        Intent i = new Intent(c, LuckyCampAllEvents.class)
                .putExtra(FragCampaign.BUNDLE_CAM_ID, "1")
                .putExtra(FragCampaign.BUNDLE_PIC_URL, "https://www.api-host.example/images/campaign/1.jpg")
                .putExtra(FragCampaign.BUNDLE_TITLE, "Shake and Win")
                .putExtra(FragCampaign.BUNDLE_DATE, c.getString(R.string.fa_clock_ico) + " 01 Mar 2024 - 31 Dec 2099")
                .putExtra(FragCampaign.BUNDLE_DESC, "Shake your phone to win office prizes.")
                .putExtra("all_frag_color", "#C62828")
                .putExtra(FragCampaign.BUNDLE_DELIVERY_OPTIONS, "[\"Self pick-up\",\"Courier\"]");
        return Robolectric.buildActivity(LuckyCampAllEvents.class, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type, boolean prizes) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // FragWinner backs both the prizes and the winners page; a non-null INTENT_LIST_MODE
            // argument marks the prizes one. For other types the prizes flag is ignored.
            if (type.isInstance(f) && (type != FragWinner.class || (f.getArguments().getString(FragWinner.INTENT_LIST_MODE) != null) == prizes)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The chances label once the details have loaded. */
    private static String chances(FragCampaign fc) {
        // The label stays empty until the background details request answers.
        Wait.until(() -> !text(fc.getView(), R.id.textView_chances_availability).isEmpty());
        return text(fc.getView(), R.id.textView_chances_availability);
    }

    /** Taps Play after the toast throttle's 5 s, so its toast shows. */
    private static void play(FragCampaign fc) {
        // Moves the looper clock 6 s so the toast is not suppressed by the 5 s throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fc.getView().findViewById(R.id.button_play_lucky_draw).performClick();
    }

    /** Shakes the phone hard three times (ShakeDetector counts shakes over 500 ms apart in wall-clock time), as the
     *  accelerometer reports it to the listener FragCampaign registered. */
    private void shake() throws InterruptedException {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 3; i++) {
            // The sleep is real time, because ShakeDetector spaces shakes by wall clock; 550 ms
            // clears its 500 ms gap.
            Thread.sleep(550);
            // Values (30, 4, 9.8) have a magnitude of about 31.8 m/s², roughly three times
            // gravity.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{30f, 4f, 9.8f}).setTimestamp(System.nanoTime()).build());
        }
    }

    /** Shakes, waits for the draw result in the dialog, closes it and lets shaking re-arm (2 s). */
    private String draw(FragCampaign fc) throws InterruptedException {
        shake();
        // The dialog opens first, and its result layout appears once the server answers the draw.
        Wait.until(() -> fc.dialog.isShowing() && fc.dialog.findViewById(R.id.layout_shake_result).getVisibility() == View.VISIBLE);
        boolean won = fc.dialog.findViewById(R.id.layout_draw_success).getVisibility() == View.VISIBLE;
        // A win shows the prize name; a loss shows the dialog title.
        String shown = won ? text(fc.dialog.getWindow().getDecorView(), R.id.textView_prize_name)
                : text(fc.dialog.getWindow().getDecorView(), R.id.title_dialog);
        // Joined with the chances label, for example "Branded Tumbler 1/3".
        return shown + " " + text(fc.getView(), R.id.textView_chances_availability);
    }

    private void close(FragCampaign fc) {
        fc.dialog.findViewById(R.id.button_chances).performClick();
        // Two seconds of looper time let shaking re-arm before the next draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void chancesShownAndPlayArmsShakeAndAnotherPhoneSendsBack() throws Exception {
        LuckyCampAllEvents a = open();
        FragCampaign fc = page(a, FragCampaign.class, false);
        // Three chances before any draw.
        assertEquals("3/3", chances(fc));
        assertEquals("01 Mar 2024 - 31 Dec 2099", text(fc.getView(), R.id.textView_cam_date));
        play(fc);
        // The toast confirms that play armed shaking.
        assertEquals(a.getString(R.string.shake_phone_action), ShadowToast.getTextOfLatestToast());

        // The phone now reads as verified on another device, so the second page shows a notice and
        // finishes with RESULT_VERIFIED_FAILED. It also resets member_status to "0".
        StandIn.verifyPhone("other-device", PHONE);
        LuckyCampAllEvents again = open();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(a.getString(R.string.activate_in_another_phone), text(notice, R.id.textView_dialog_message));
        notice.findViewById(R.id.button_dismiss_notice_dialog).performClick();
        assertTrue(again.isFinishing());
        assertEquals(UniversalVariable.RESULT_VERIFIED_FAILED, shadowOf(again).getResultCode());
        assertEquals("0", LuckyCampaignList.member_status);
    }

    @Test
    public void shakeGivesLossThenWin() throws Exception {
        FragCampaign fc = page(open(), FragCampaign.class, false);
        chances(fc);
        play(fc);
        // The first draw loses and leaves 2/3; the second wins and leaves 1/3.
        assertEquals(fc.getString(R.string.bad_luck_title) + " 2/3", draw(fc));
        close(fc);
        assertEquals("Branded Tumbler 1/3", draw(fc));
    }

    @Test
    public void chancesRunOutEndsPlay() throws Exception {
        FragCampaign fc = page(open(), FragCampaign.class, false);
        chances(fc);
        play(fc);
        draw(fc);
        close(fc);
        draw(fc);
        close(fc);
        draw(fc);
        assertEquals("0/3", text(fc.getView(), R.id.textView_chances_availability));
        // Once no chances are left, the dialog's button turns into the quit button.
        assertEquals(fc.getString(R.string.btn_quit_text), text(fc.dialog.getWindow().getDecorView(), R.id.button_chances));
        close(fc);
        // A shake after the last draw opens no dialog; the play button reads "Ended" and tapping
        // it toasts "Campaign Ended".
        shake();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(fc.dialog.isShowing());
        assertEquals("Ended", text(fc.getView(), R.id.button_play_lucky_draw));
        play(fc);
        assertEquals("Campaign Ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decimalChancesAndCountdownLoadAndArmPlay() {
        // Set before the page opens, so the details it loads carry decimal values.
        System.setProperty("stub.data.remaining", "2.0");
        System.setProperty("stub.data.countdown_sec", "90.5");
        FragCampaign fc = page(open(), FragCampaign.class, false);
        // The decimal is shown as received: "2.0/3".
        assertEquals("2.0/3", chances(fc));
        assertEquals(View.VISIBLE, fc.getView().findViewById(R.id.layout_countdown).getVisibility());
        play(fc);
        assertEquals(fc.getString(R.string.shake_phone_action), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawWithoutCountOfChancesLeftEndsPlay() throws Exception {
        // With no count of chances left in the draw answer, one draw shows "-/3", thanks the user
        // and ends play.
        System.setProperty("stub.data.remaining_chances", "-");
        FragCampaign fc = page(open(), FragCampaign.class, false);
        chances(fc);
        play(fc);
        assertEquals(fc.getString(R.string.bad_luck_title) + " -/3", draw(fc));
        assertEquals("Thank you for\nparticipation", text(fc.dialog.getWindow().getDecorView(), R.id.textView_message_2));
        assertEquals("Ended", text(fc.getView(), R.id.button_play_lucky_draw));
    }

    @Test
    public void drawAnsweredAfterLeavingTheCampaignStillShows() throws Exception {
        LuckyCampAllEvents a = open();
        FragCampaign fc = page(a, FragCampaign.class, false);
        chances(fc);
        play(fc);
        shake();
        // Removing the fragment before the answer arrives must not keep the dialog from showing
        // the result.
        a.getSupportFragmentManager().beginTransaction().remove(fc).commitNow();
        Wait.until(() -> fc.dialog.findViewById(R.id.layout_shake_result).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.bad_luck_title), text(fc.dialog.getWindow().getDecorView(), R.id.title_dialog));
    }

    @Test
    public void redeemWonPrizeReturnsToListAndRefusesPhoneVerifiedElsewhere() throws Exception {
        LuckyCampAllEvents a = open();
        FragCampaign fc = page(a, FragCampaign.class, false);
        chances(fc);
        play(fc);
        draw(fc);
        close(fc);
        draw(fc);
        // Redeem starts RedeemPage for a result, so its outcome returns to this page.
        fc.dialog.findViewById(R.id.button_redeem).performClick();
        Intent redeem = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RedeemPage.class.getName(), redeem.getComponent().getClassName());

        // A phone verified elsewhere makes submit finish the page with RESULT_VERIFIED_FAILED.
        StandIn.verifyPhone("other-device", PHONE);
        RedeemPage refused = Robolectric.buildActivity(RedeemPage.class, redeem).setup().get();
        assertEquals("Branded Tumbler", text(refused.getWindow().getDecorView(), R.id.textView_redeem_prize_title));
        ((TextView) refused.findViewById(R.id.editText_redeem_phone)).setText(PHONE);
        refused.findViewById(R.id.button_submit_redeem).performClick();
        Wait.until(refused::isFinishing);
        assertEquals(UniversalVariable.RESULT_VERIFIED_FAILED, shadowOf(refused).getResultCode());

        // Verified again for this device, submit finishes with RESULT_VERIFIED_BACK_TO_BEGINNING.
        // The campaign page then finishes with the same code, passing it on to the list.
        StandIn.verifyPhone(UniversalVariable.android_device_id, PHONE);
        RedeemPage page = Robolectric.buildActivity(RedeemPage.class, redeem).setup().get();
        ((TextView) page.findViewById(R.id.editText_redeem_phone)).setText(PHONE);
        page.findViewById(R.id.button_submit_redeem).performClick();
        Wait.until(page::isFinishing);
        assertEquals(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING, shadowOf(page).getResultCode());
        shadowOf(a).receiveResult(redeem, shadowOf(page).getResultCode(), null);
        assertTrue(a.isFinishing());
        assertEquals(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING, shadowOf(a).getResultCode());
    }

    private static RecyclerView rows(Fragment f, int count) {
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView_item_list);
        // Waits until the adapter count and the attached child views both equal count, so the rows
        // are bound and readable.
        Wait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        return rv;
    }

    @Test
    public void prizesAndWinnersListsShow() {
        LuckyCampAllEvents a = open();
        ViewPager pager = a.findViewById(R.id.viewPager_campaign);
        // Pager pages: 0 campaign, 1 periods, 2 prizes, 3 winners.
        pager.setCurrentItem(2);
        RecyclerView prizes = rows(page(a, FragWinner.class, true), 3);
        assertEquals("Ergonomic Mesh Chair", text(prizes.getChildAt(2), R.id.textView_item_title));
        // Prize rows show the remaining stock, here 4 of 5.
        assertEquals("4 of 5 left", text(prizes.getChildAt(0), R.id.textView_item_subtitle));
        pager.setCurrentItem(3);
        RecyclerView winners = rows(page(a, FragWinner.class, false), 1);
        assertEquals("Guest 0001", text(winners.getChildAt(0), R.id.textView_item_title));
        assertEquals("Branded Tumbler", text(winners.getChildAt(0), R.id.textView_item_subtitle));
    }

    @Test
    public void nextPageFooterIsInsertedAtTheEnd() throws Exception {
        // Two draws beforehand bring the winners page to 2 rows instead of 1.
        StandIn.draw(UniversalVariable.android_device_id, "1");
        StandIn.draw(UniversalVariable.android_device_id, "1");
        LuckyCampAllEvents a = open();
        ViewPager pager = a.findViewById(R.id.viewPager_campaign);
        for (int tab = 2; tab <= 3; tab++) {
            pager.setCurrentItem(tab);
            FragWinner f = page(a, FragWinner.class, tab == 2);
            RecyclerView rv = rows(f, tab == 2 ? 3 : 2);
            List<String> inserted = new ArrayList<>();
            // Records where the footer went against the new item count: with 3 prize rows it is
            // inserted at 3 of 4, at the end.
            rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted.add(start + " of " + rv.getAdapter().getItemCount());
                }
            });
            f.onRefresh();
            // Three seconds of looper time for the delayed next-page load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Wait.until(() -> !inserted.isEmpty());
            assertEquals(tab == 2 ? "3 of 4" : "2 of 3", inserted.get(0));
            // Once the page has loaded, the footer is gone and the count is back to the rows.
            rows(f, tab == 2 ? 3 : 2);
        }
    }

    @Test
    public void pagesRebuiltShowTheirRowsAgain() {
        LuckyCampAllEvents a = open();
        ViewPager pager = a.findViewById(R.id.viewPager_campaign);
        // Detaching and attaching rebuilds each page's view; the second round checks that the
        // rebuilt views show their rows again.
        for (int round = 0; round < 2; round++) {
            pager.setCurrentItem(1);
            rows(page(a, GameSessionList.class, false), 3);
            pager.setCurrentItem(2);
            rows(page(a, FragWinner.class, true), 3);
            pager.setCurrentItem(3);
            rows(page(a, FragWinner.class, false), 1);
            pager.setCurrentItem(0);
            FragmentManager fm = a.getSupportFragmentManager();
            // Copied first, because each commit changes the manager's fragment list.
            for (Fragment f : new ArrayList<>(fm.getFragments())) {
                if (!(f instanceof FragCampaign)) {
                    fm.beginTransaction().detach(f).commitNow();
                    fm.beginTransaction().attach(f).commitNow();
                }
            }
        }
    }

    @Test
    public void periodsAsFirstPageLoad() {
        // A bare activity whose only page is GameSessionList, so the periods load as the first
        // page with no campaign page before them.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        // Fragments are added into the pager's container by its id, so it needs one.
        pager.setId(View.generateViewId());
        a.setContentView(pager);
        GameSessionList periods = new GameSessionList();
        Bundle args = new Bundle();
        args.putString(GameSessionList.INTENT_CAM_ID, "1");
        periods.setArguments(args);
        pager.setAdapter(new FragmentAdapter(a.getSupportFragmentManager(), Collections.singletonList(periods)));
        // Lets the adapter commit the page's fragment before the wait for rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(rows(periods, 3).getChildAt(2), R.id.textView_item_title));
    }

    @Test
    public void campaignTimeOpensGamePeriods() {
        LuckyCampAllEvents a = open();
        FragCampaign fc = page(a, FragCampaign.class, false);
        // Tapping the time info switches the pager to the periods page.
        fc.getView().findViewById(R.id.layout_campaign_time_info).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager_campaign)).getCurrentItem());
        RecyclerView periods = rows(page(a, GameSessionList.class, false), 3);
        assertEquals("3", text(periods.getChildAt(2), R.id.textView_item_title));
        // The meta line joins the period's chance count and its status, with a middle dot between
        // them.
        assertEquals("3 chances · " + a.getString(R.string.lc_session_active), text(periods.getChildAt(2), R.id.textView_item_meta));
    }
}
