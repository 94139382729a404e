/*
 * Tests CRMDashboard reached two ways: as IntentFragActivity with data_type crm_page, and as
 * MainActivity's dlogin_1 tab. Crm.loggedIn reseeds BackendServer and stores the member token
 * before each test. The tests cover the account view with its latest products and six-item menu
 * grid, the login sheet's checks, logging in again after a password change, sign-up and
 * forgot-password, the more menu and log-out, the enquiry code, and results from child screens,
 * including an expired token. Most steps click a view, then read the intent the dashboard started
 * or the dialog or toast it showed.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAccChangePass;
import com.calterio.RedirectActivities.CRMManage.CRMAllProductList;
import com.calterio.RedirectActivities.CRMManage.CRMDownloadPage;
import com.calterio.RedirectActivities.CRMManage.CRMMessagePageLoader;
import com.calterio.RedirectActivities.CRMManage.CRMOrderList;
import com.calterio.RedirectActivities.CRMManage.CRMProSearchList;
import com.calterio.RedirectActivities.CRMManage.CRMProductAlbumLoader;
import com.calterio.RedirectActivities.CRMManage.CRMProductDetails;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BackendServer;

/** CRMDashboard as MoreMenuIntent opens it (IntentFragActivity, data_type crm_page) and as MainActivity's tab dlogin_1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {

    @Before
    public void member() {
        Crm.loggedIn();
    }

    private static Activity crmPage() {
        // Crm.open also runs pending main-thread work and lays the window out, so rows have sizes
        // and can be bound.
        return Crm.open(new Intent().putExtra("data_type", "crm_page"));
    }

    private static boolean accountShown(Activity a) {
        RecyclerView strip = a.findViewById(R.id.recyclerView_list_crm_hot_products);
        // A visible account layout alone is not enough: the hot-products strip must also have
        // rows, so waits on this cover the product list too.
        return a.findViewById(R.id.layout_crm_account).getVisibility() == View.VISIBLE && Crm.count(strip) > 0;
    }

    private static Dialog sheetWith(int viewId) {
        // The latest dialog must be showing and contain viewId, which tells apart the login,
        // sign-up, more-menu and confirm sheets. It fails if no such sheet is on top.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(viewId));
        return d;
    }

    @Test
    public void tokenShowsAccountLatestProductsAndMenuGridOpensEachScreen() {
        Activity a = crmPage();
        Wait.until(() -> accountShown(a));
        assertEquals("Welcome, demo", Crm.text(a.getWindow().getDecorView(), R.id.textView_welcome_user));
        assertEquals("Demo Office Supplies", Crm.text(a.getWindow().getDecorView(), R.id.textView_com_full_title));
        // The cart quantity shown for the seed member.
        assertEquals("7", Crm.text(a.getWindow().getDecorView(), R.id.textView_cart_quantity_now));
        assertEquals("Latest Products", Crm.text(a.getWindow().getDecorView(), R.id.textView_latest_pro_title));

        RecyclerView strip = a.findViewById(R.id.recyclerView_list_crm_hot_products);
        assertEquals(10, Crm.count(strip));
        Crm.row(a, strip, 0).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMProductDetails.class.getName(), product.getComponent().getClassName());
        // Along with the id, the title is passed, and so are the price and the category, both
        // already formatted for display.
        assertEquals("24", product.getStringExtra("intent_crm_pro_id"));
        assertEquals("LED Desk Lamp", product.getStringExtra("intent_crm_pro_title"));
        assertEquals("RM 139.00", product.getStringExtra("intent_crm_pro_price"));
        assertEquals("Category: Lighting", product.getStringExtra("intent_crm_pro_cat"));

        RecyclerView menu = a.findViewById(R.id.recyclerView_list_product_menu);
        // screens and titles are parallel arrays: index i of each describes menu item i in grid
        // order.
        Class<?>[] screens = {CRMProductAlbumLoader.class, CRMOrderList.class, CRMAllProductList.class, CRMProSearchList.class,
                IntentFragActivity.class, CRMDownloadPage.class};
        String[] titles = {"Product Categories", "My Orders", "All Products", "Search Products", "News", "Downloads"};
        assertEquals(6, Crm.count(menu));
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity started by its own click.
        for (int i = 0; i < 6; i++) {
            View item = Crm.row(a, menu, i);
            assertEquals(titles[i], Crm.text(item, R.id.textView_icon_menu));
            item.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            // The title is the assertion message, so a failure names the menu item.
            assertEquals(titles[i], screens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                // Only the Product Categories item is checked for the token extra.
                assertEquals(Crm.TOKEN, next.getStringExtra("intent_crm_token"));
            }
            if (i == 4) {
                // The News item reuses IntentFragActivity, with extras that select a news page.
                assertEquals("latest_news_intent_2", next.getStringExtra("data_type"));
                assertEquals("1", next.getStringExtra("crm_news"));
                assertEquals("News", next.getStringExtra("news_title_intent_2"));
            }
        }
    }

    @Test
    public void tabLogInRefusesEmptyFieldsShowsServerMessageThenLoadsAccount() throws Exception {
        // With no stored token, the tab shows its login button instead of the account.
        Crm.prefs().edit().clear().commit();
        Activity a = Crm.mainTab("dlogin_1", "Member");
        View login = a.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        Dialog sheet = sheetWith(R.id.button_crm_sign_in);
        EditText name = sheet.findViewById(R.id.editText_crm_name), pass = sheet.findViewById(R.id.editText_crm_password);

        // With both fields empty, only the username error is checked, and its exact text.
        sheet.findViewById(R.id.button_crm_sign_in).performClick();
        assertEquals("Please enter your username.", name.getError().toString());
        name.setText("demo");
        sheet.findViewById(R.id.button_crm_sign_in).performClick();
        // Only the presence of a password error is checked, not its text.
        assertNotNull(pass.getError());

        pass.setText("wrong");
        // The wrong password reaches the server; its message comes back as a toast, and the sheet
        // stays open.
        sheet.findViewById(R.id.button_crm_sign_in).performClick();
        Wait.until(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());

        pass.setText("demo123");
        sheet.findViewById(R.id.button_crm_sign_in).performClick();
        Wait.until(() -> accountShown(a));
        assertFalse(sheet.isShowing());
        // The seed token is 15 characters, so a 32-character value shows that the login stored a
        // fresh token from the server.
        assertEquals(32, Crm.prefs().getString("crm_token", "").length());
        assertEquals("Welcome, demo", Crm.text(a.getWindow().getDecorView(), R.id.textView_welcome_user));
    }

    @Test
    public void tabAfterPasswordChangeShowsLoginAndTheNewPasswordLoadsAccount() throws Exception {
        // The prefs keep Crm.TOKEN here, so the tab loads the account without logging in.
        Activity a = Crm.mainTab("dlogin_1", "Member");
        Wait.until(() -> accountShown(a));
        a.findViewById(R.id.imageView_more_menu).performClick();
        // This more-menu item starts CRMAccChangePass, the account screen.
        sheetWith(R.id.textView_call_us).findViewById(R.id.textView_call_us).performClick();
        Intent account = shadowOf(a).getNextStartedActivity();
        // The account screen is built from the very intent the dashboard started, as the system
        // would launch it.
        Activity change = Robolectric.buildActivity(CRMAccChangePass.class, account).setup().get();
        ((EditText) change.findViewById(R.id.editText_com_old_password)).setText("demo123");
        ((EditText) change.findViewById(R.id.editText_com_new_password)).setText("secret99");
        ((EditText) change.findViewById(R.id.editText_com_confirm_password)).setText("secret99");
        change.findViewById(R.id.button_submit_change_pass).performClick();
        // The screen finishes on a successful change; its result code and intent are read
        // afterwards.
        Wait.until(change::isFinishing);
        // receiveResult hands that result to the dashboard as onActivityResult, since the two
        // activities were built separately.
        shadowOf(a).receiveResult(account, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        Wait.until(() -> "Please login again with the newly changed password".equals(Crm.notice()));
        // The notice must be dismissed before the dashboard's login button is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dismiss_notice_dialog).performClick();

        View login = a.findViewById(R.id.btn_login);
        // A visible login button shows that the dashboard dropped the account after the change.
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        Dialog sheet = sheetWith(R.id.button_crm_sign_in);
        ((EditText) sheet.findViewById(R.id.editText_crm_name)).setText("demo");
        ((EditText) sheet.findViewById(R.id.editText_crm_password)).setText("secret99");
        sheet.findViewById(R.id.button_crm_sign_in).performClick();
        // Only the new password is used, and it loads the account again.
        Wait.until(() -> accountShown(a));
    }

    @Test
    public void signUpChecksEmailAndForgotPasswordSendsRequest() {
        Crm.prefs().edit().clear().commit();
        Activity a = crmPage();
        // Without a token, the dashboard shows the login sheet by itself, with no click.
        Dialog login = sheetWith(R.id.textView_sign_up_action);

        login.findViewById(R.id.textView_sign_up_action).performClick();
        Dialog signUp = sheetWith(R.id.button_signing_up);
        ((EditText) signUp.findViewById(R.id.editText_com_name)).setText("New Co");
        ((EditText) signUp.findViewById(R.id.editText_com_email)).setText("new.co-at-example.com");
        signUp.findViewById(R.id.button_signing_up).performClick();
        // An address without @ is refused at once with a notice, before any request is made.
        assertEquals("Please enter a valid email address.", Crm.notice());
        ((EditText) signUp.findViewById(R.id.editText_com_email)).setText("new@co.example");
        signUp.findViewById(R.id.button_signing_up).performClick();
        Wait.until(() -> !signUp.isShowing());
        // Line breaks are stripped before comparing, so the check does not depend on how the
        // message is wrapped.
        assertEquals("Thank you for signing up.Your login details have been sent to new@co.example.", Crm.notice().replace("\n", ""));
        // BackendServer keeps the last mail per address, which shows a mail was sent.
        assertNotNull(BackendServer.lastMail("new@co.example"));

        // The login sheet opened at start is reused for the forgot-password link.
        login.findViewById(R.id.textView_forgot_password).performClick();
        Dialog forgot = sheetWith(R.id.button_submit_request);
        EditText email = forgot.findViewById(R.id.editText_crm_email);
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.button_submit_request).performClick();
        // An unknown address gets the server's message as a toast, and the sheet stays open.
        Wait.until(() -> "No account uses this e-mail address".equals(ShadowToast.getTextOfLatestToast()));
        email.setText("demo@example.com");
        forgot.findViewById(R.id.button_submit_request).performClick();
        Wait.until(() -> !forgot.isShowing());
        assertEquals("Please check your email for the link to reset your password.", Crm.notice());
    }

    @Test
    public void moreMenuOpensAccountAndLogOutConfirmedShowsLogin() {
        Activity a = crmPage();
        Wait.until(() -> accountShown(a));
        a.findViewById(R.id.imageView_more_menu).performClick();
        Dialog more = sheetWith(R.id.textView_call_us);
        more.findViewById(R.id.textView_call_us).performClick();
        Intent account = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMAccChangePass.class.getName(), account.getComponent().getClassName());
        assertEquals("Demo Office Supplies", account.getStringExtra("crm_name"));
        assertEquals("0123456789", account.getStringExtra("crm_mobile"));
        // Picking an item closes the more menu.
        assertFalse(more.isShowing());

        a.findViewById(R.id.button_logout).performClick();
        Dialog confirm = sheetWith(R.id.button_action_right);
        // Log-out asks first, in a dialog with choices.
        assertEquals("Are you sure you want to logout", Crm.text(confirm.getWindow().getDecorView(), R.id.textView_dialog_w_choice_message));
        confirm.findViewById(R.id.button_action_right).performClick();
        // The token is cleared to an empty string, so the wait watches the prefs.
        Wait.until(() -> Crm.prefs().getString("crm_token", "").isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.layout_crm_account).getVisibility());
        // After log-out the login sheet is on top again.
        sheetWith(R.id.button_crm_sign_in);
    }

    @Test
    public void enquiryNeedsTheFourDigitCode() {
        Activity a = crmPage();
        Wait.until(() -> accountShown(a));
        a.findViewById(R.id.btn_crm_send_msg).performClick();
        Dialog form = sheetWith(R.id.button_submit_enquiry);
        String code = Crm.text(form.getWindow().getDecorView(), R.id.number_hint);
        // The code to type is shown in the form as four digits.
        assertTrue(code.matches("\\d{4}"));
        // This field comes prefilled with the company name set in Crm.loggedIn.
        assertEquals("Calterio Trading", Crm.text(form.getWindow().getDecorView(), R.id.editText_bank_acc));
        ((EditText) form.findViewById(R.id.editText_bank_name)).setText("Alex Tan");
        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("demo@example.com");
        ((EditText) form.findViewById(R.id.editText_contact_number)).setText("0123456789");
        ((EditText) form.findViewById(R.id.editText_subject)).setText("Bulk order");
        ((EditText) form.findViewById(R.id.editText_enquiry)).setText("Do you deliver to Penang?");
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(code.equals("0000") ? "0001" : "0000");
        // The typed code always differs from the hint (0001 when the hint is 0000, otherwise
        // 0000), so this submit must fail the code check.
        form.findViewById(R.id.button_submit_enquiry).performClick();
        // The code check runs at once, with a notice, and leaves the form open.
        assertEquals("Verification Code is incorrect, please retry", Crm.notice());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("demo-at-example.com");
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(Crm.text(form.getWindow().getDecorView(), R.id.number_hint));
        // The code is right this time but the address lacks @; the hint is read afresh at each
        // attempt rather than reused.
        form.findViewById(R.id.button_submit_enquiry).performClick();
        // The bad address is reported by toast, and the form stays open.
        Wait.until(() -> "Please fill in your e-mail address and message".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.editText_payment_ref_no)).setText("demo@example.com");
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(Crm.text(form.getWindow().getDecorView(), R.id.number_hint));
        form.findViewById(R.id.button_submit_enquiry).performClick();
        Wait.until(() -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful send closes the form.
        assertFalse(form.isShowing());
    }

    @Test
    public void childResultsReloadStatusAndAnExpiredTokenAsksToLogInAgain() {
        Activity a = crmPage();
        Wait.until(() -> accountShown(a));
        a.findViewById(R.id.btn_crm_message_list).performClick();
        Intent messages = shadowOf(a).getNextStartedActivity();
        // The message list button starts the message screen.
        assertEquals(CRMMessagePageLoader.class.getName(), messages.getComponent().getClassName());
        // That screen's result code asks the dashboard to open the order list, which it then
        // starts.
        shadowOf(a).receiveResult(messages, ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST, new Intent());
        Intent orders = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMOrderList.class.getName(), orders.getComponent().getClassName());

        // the session ended on the server while the order list was open
        Crm.prefs().edit().putString("crm_token", "expired-token").commit();
        // This result code tells the dashboard that the token failed.
        shadowOf(a).receiveResult(orders, ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, new Intent());
        Wait.until(() -> "Your session has expired. Please log in again.".equals(Crm.notice()));
        // The stored token is cleared to an empty string, and the account layout is hidden.
        assertEquals("", Crm.prefs().getString("crm_token", ""));
        assertEquals(View.GONE, a.findViewById(R.id.layout_crm_account).getVisibility());
    }
}
