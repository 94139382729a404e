/*
 * Robolectric test of CRMAccChangePass. The account details passed as extras must appear in their
 * value fields. The form is then submitted three ways: with a mismatched confirmation, with a
 * wrong old password, and with correct values. setUp starts and resets BackendServer and writes a
 * crm_token into the CRM_LOG_PREF shared preferences before the screen is built. Success is seen
 * only as the activity finishing with CRM_RETURN_CHANGE_PASS_SUCCESSFUL as its result code.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAccChangePass;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void loggedIn() {
        BackendServer.start();
        BackendServer.reset();
        // commit() writes at once, so the token is stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE)
                .edit().putString("crm_token", "demo-token-0001").commit();
    }

    /**
     * Fills all three fields and then taps submit, so each call replaces the values of the call
     * before.
     */
    private void submit(Activity a, String old, String pass, String confirm) {
        ((EditText) a.findViewById(R.id.editText_com_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.editText_com_new_password)).setText(pass);
        ((EditText) a.findViewById(R.id.editText_com_confirm_password)).setText(confirm);
        a.findViewById(R.id.button_submit_change_pass).performClick();
    }

    @Test
    public void changePasswordReturnsSuccessAndRefusesMismatchAndWrongOld() {
        // as CRMDashboard opens it, with the account details it keeps
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMAccChangePass.class)
                .putExtra("crm_name", "Demo Office Supplies").putExtra("crm_email", "demo@example.com")
                .putExtra("crm_person_in_charge", "Alex Tan").putExtra("crm_mobile", "0123456789")
                .putExtra("crm_address", "12 Jalan Contoh, 50000 Kuala Lumpur");
        Activity a = Robolectric.buildActivity(CRMAccChangePass.class, intent).setup().get();
        assertEquals("Demo Office Supplies", ((TextView) a.findViewById(R.id.textView_crm_company_name_value)).getText().toString());
        assertEquals("demo@example.com", ((TextView) a.findViewById(R.id.textView_crm_company_email_value)).getText().toString());
        assertEquals("Alex Tan", ((TextView) a.findViewById(R.id.textView_crm_person_in_charge_value)).getText().toString());
        assertEquals("0123456789", ((TextView) a.findViewById(R.id.textView_crm_contact_title_value)).getText().toString());
        assertEquals("12 Jalan Contoh, 50000 Kuala Lumpur", ((TextView) a.findViewById(R.id.textView_crm_address_title_value)).getText().toString());

        submit(a, "demo123", "secret99", "secret98");
        // A confirmation that differs from the new password sets an error on the confirm field,
        // and the page stays open.
        assertNotNull(((EditText) a.findViewById(R.id.editText_com_confirm_password)).getError());
        assertFalse(a.isFinishing());

        submit(a, "wrong-old", "secret99", "secret99");
        // A wrong old password only needs to bring some toast, whose text is not checked, and the
        // page stays open.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(a.isFinishing());

        submit(a, "demo123", "secret99", "secret99");
        // With the accepted old password and a matching pair, the page finishes on its own, so the
        // wait is on isFinishing.
        Wait.until(a::isFinishing);
        assertEquals(ActivityRequestCode.CRM_RETURN_CHANGE_PASS_SUCCESSFUL, shadowOf(a).getResultCode());
    }
}
