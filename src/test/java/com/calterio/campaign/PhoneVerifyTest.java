/*
 * Robolectric tests of phone verification on ShakeAccVerifyPage, run against BackendServer. The
 * first test requests a code for a phone number and reads back the code the server holds for the
 * device id. It then checks that a wrong code shows an error and keeps the page open, and that the
 * right code finishes it with RESULT_OK and member_status "1". The second test sends SMS Retriever
 * broadcasts to the application and checks that only the successful one starts the page with the
 * code.
 */
package com.calterio.campaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calterio.R;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.calterio.RedirectActivities.ShakeAccVerifyPage;
import com.calterio.UniversalVariable;
import com.calterio.Wait;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyTest {

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // member_status starts at "0" so that the final check for "1" can only pass if verifying
        // changed it.
        LuckyCampaignList.member_status = "0";
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void wrongCodeRefusedThenSentCodeVerifiesPhone() {
        Activity a = Robolectric.buildActivity(ShakeAccVerifyPage.class).setup().get();
        field(a, R.id.editText_verify_phone).setText("0198765432");
        a.findViewById(R.id.button_request_code).performClick();
        // The test waits for two things: the server holding a code for this device, and the verify
        // button becoming enabled.
        Wait.until(() -> BackendServer.lastCode(UniversalVariable.android_device_id) != null && a.findViewById(R.id.button_verify).isEnabled());
        String code = BackendServer.lastCode(UniversalVariable.android_device_id);

        // This picks a code that must differ from the sent one: a sent "482916" gives "000000",
        // and only a sent "000000" gives "111111".
        field(a, R.id.editText_verify_code).setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.button_verify).performClick();
        Wait.until(() -> field(a, R.id.editText_verify_code).getError() != null);
        assertEquals("The verification code is not correct", field(a, R.id.editText_verify_code).getError().toString());
        // A refused code must leave the page open for another try.
        assertFalse(a.isFinishing());

        field(a, R.id.editText_verify_code).setText(code);
        a.findViewById(R.id.button_verify).performClick();
        Wait.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", LuckyCampaignList.member_status);
    }

    private static Intent sms(int status, String message) {
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
    }

    @Test
    public void smsReceiverHandsCodeToVerifyPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A TIMEOUT status with a null message must start no activity.
        app.sendBroadcast(sms(CommonStatusCodes.TIMEOUT, null));
        // Broadcasts are delivered on the main looper, so it is idled before the started
        // activities are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(sms(CommonStatusCodes.SUCCESS, "<#> Your verification code is 482916. abcdefghijk"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShakeAccVerifyPage.class.getName(), started.getComponent().getClassName());
        assertEquals("482916", started.getStringExtra("verification_code"));
        // The single-top flag lets an open page take the code through onNewIntent. The next lines
        // pass the intent to a set-up page that way and expect the code in the code field.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        ActivityController<ShakeAccVerifyPage> page = Robolectric.buildActivity(ShakeAccVerifyPage.class).setup();
        page.newIntent(started);
        assertEquals("482916", field(page.get(), R.id.editText_verify_code).getText().toString());
    }
}
