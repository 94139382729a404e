/*
 * Robolectric test of CRMCheckOut, started with the exact intent the cart's checkout button
 * produces. setUp logs in, stores merchant details with an empty address in CRM_LOG_PREF, and
 * fills UniversalVariable's static payment-method list and online-banking note. placeOrder selects
 * the second payment tab, accepts the dialog it opens, types an address and submits, then returns
 * the next dialog to show. The test checks the empty-address refusal and both thank-you buttons,
 * reseeding through Shop.loggedIn before the second order.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMCartList;
import com.calterio.RedirectActivities.CRMManage.CRMCheckOut;
import com.calterio.UniversalVariable;
import com.calterio.Wait;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    @Before
    public void loggedInWithoutAddress() {
        Shop.loggedIn();
        // what CRMDashboard keeps after its status load (seed merchant's payment methods, in the server's order)
        RuntimeEnvironment.getApplication().getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE).edit()
                .putString("company_name", "Demo Office Supplies").putString("email", "demo@example.com")
                .putString("contact", "0123456789").putString("address", "").commit();
        // The list is static and lives on after each test, so it is cleared before the three
        // methods are added.
        UniversalVariable.payment_method.clear();
        UniversalVariable.payment_method.addAll(Arrays.asList("Cash On Delivery", "Online Banking", "PayPal"));
        UniversalVariable.online_banking_desc = "Transfer the total to Sample Bank, account 123-456-7890.";
    }

    /** The intent the cart's checkout button starts, from the seed cart. */
    private static Intent fromCart() {
        Activity cart = Robolectric.buildActivity(CRMCartList.class).setup().get();
        // An enabled checkout button means the cart has loaded, so the captured intent carries the
        // cart rows and total.
        Wait.until(() -> cart.findViewById(R.id.button_add_to_cart).isEnabled());
        cart.findViewById(R.id.button_add_to_cart).performClick();
        return shadowOf(cart).getNextStartedActivity();
    }

    /** Places the order with Online Banking and a typed address, and returns the thank-you dialog. */
    private static Dialog placeOrder(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tab_selecting_payment_method);
        // Selecting tab 1 opens a dialog, which must be showing before its right-hand button is
        // tapped.
        tabs.getTabAt(1).select();
        Dialog banking = ShadowDialog.getLatestDialog();
        assertTrue(banking.isShowing());
        banking.findViewById(R.id.button_action_right).performClick();
        ((EditText) a.findViewById(R.id.editText_crm_pro_delivery_address)).setText("12 Jalan Contoh, 50000 Kuala Lumpur");
        a.findViewById(R.id.button_add_to_cart).performClick();
        // Waits for a dialog other than the banking one, the thank-you shown once the order is
        // placed.
        Wait.until(() -> ShadowDialog.getLatestDialog() != banking && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkoutRefusesEmptyAddressPlacesOrderAndThankYouButtonsReturnTheirCodes() {
        Activity a = Robolectric.buildActivity(CRMCheckOut.class, fromCart()).setup().get();
        // The total is the seed cart's 992.50 as passed from the cart.
        assertEquals("RM 992.50", ((TextView) a.findViewById(R.id.textView_total_amount)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.tab_selecting_payment_method);
        assertEquals(2, tabs.getTabCount()); // PayPal gets no tab
        assertEquals("Online Banking", tabs.getTabAt(1).getText().toString());

        EditText address = a.findViewById(R.id.editText_crm_pro_delivery_address);
        // The stored address is empty, so the field stays editable.
        assertTrue(address.isEnabled());
        // Submitting with no address sets an error on the field and leaves the button enabled for
        // another try.
        a.findViewById(R.id.button_add_to_cart).performClick();
        assertNotNull(address.getError());
        assertTrue(a.findViewById(R.id.button_add_to_cart).isEnabled());

        Dialog thanks = placeOrder(a);
        assertEquals("Thank You!", ((TextView) thanks.findViewById(R.id.textView_dialog_title)).getText().toString());
        // The dismiss button finishes the page with CRM_RETURN_CANCELLED as its result.
        thanks.findViewById(R.id.button_dismiss_notice_dialog).performClick();
        assertTrue(a.isFinishing());
        assertEquals(ActivityRequestCode.CRM_RETURN_CANCELLED, shadowOf(a).getResultCode());

        Shop.loggedIn(); // the order took the seed cart; start from it again
        Activity again = Robolectric.buildActivity(CRMCheckOut.class, fromCart()).setup().get();
        // The second thank-you button finishes with REQUEST_CRM_GO_TO_ORDER_LIST instead.
        placeOrder(again).findViewById(R.id.button_menu_2_dialog).performClick();
        assertTrue(again.isFinishing());
        assertEquals(ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST, shadowOf(again).getResultCode());
    }
}
