package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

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
        RuntimeEnvironment.getApplication().getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE)
                .edit().putString("crm_token", "demo-token-0001").commit();
    }

    private void submit(Activity a, String old, String pass, String confirm) {
        ((EditText) a.findViewById(R.id.editText_com_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.editText_com_new_password)).setText(pass);
        ((EditText) a.findViewById(R.id.editText_com_confirm_password)).setText(confirm);
        a.findViewById(R.id.button_submit_change_pass).performClick();
    }

    @Test
    public void changePasswordReturnsSuccessAndRefusesMismatchAndWrongOld() {
        Activity a = Robolectric.buildActivity(CRMAccChangePass.class).setup().get();
        submit(a, "demo123", "secret99", "secret98");
        assertNotNull(((EditText) a.findViewById(R.id.editText_com_confirm_password)).getError());
        assertFalse(a.isFinishing());

        submit(a, "wrong-old", "secret99", "secret99");
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertFalse(a.isFinishing());

        submit(a, "demo123", "secret99", "secret99");
        Wait.until(a::isFinishing);
        assertEquals(ActivityRequestCode.CRM_RETURN_CHANGE_PASS_SUCCESSFUL, shadowOf(a).getResultCode());
    }
}
