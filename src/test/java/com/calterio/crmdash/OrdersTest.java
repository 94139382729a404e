/*
 * Covers the member's order list and order details, with some orders placed through the real
 * product and checkout screens. checkout() buys a given quantity of the mesh chair and waits for
 * the placed-order dialog. openOrder() taps a row, builds CRMOrderDetails from the intent the list
 * started, and waits for its items. The tests check newest-first paging, a pending and a completed
 * order, an enquiry, and a bank slip taken with the camera, cropped, uploaded and fetched back
 * over HTTPS. They also check that a failed next page is requested again and that retry reloads
 * page one.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.PhotoProcess.CropAction;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMCheckOut;
import com.calterio.RedirectActivities.CRMManage.CRMOrderDetails;
import com.calterio.RedirectActivities.CRMManage.CRMOrderList;
import com.calterio.RedirectActivities.CRMManage.CRMProductDetails;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.UniversalVariable;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/** CRMOrderList as CRMDashboard opens it (no extras) and CRMOrderDetails with the extras its rows put. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrdersTest {

    /**
     * Each test starts logged in and with a stored profile.
     */
    @Before
    public void member() {
        Crm.loggedIn();
        Crm.profileStored();
    }

    /**
     * Opens the list with no extras, as the dashboard does, and lays it out so rows can be read.
     */
    private static Activity orderList() {
        Activity a = Robolectric.buildActivity(CRMOrderList.class).setup().get();
        Crm.layout(a);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView_item_list);
    }

    /** Taps an order row and opens CRMOrderDetails with the intent the list starts. */
    private static Activity openOrder(Activity orders, int position) {
        // The tap only records the started intent in Robolectric; the details page exists once
        // that intent is built into an activity here.
        Crm.row(orders, list(orders), position).performClick();
        Intent details = shadowOf(orders).getNextStartedActivity();
        assertEquals(CRMOrderDetails.class.getName(), details.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(CRMOrderDetails.class, details).setup().get();
        // Details are read only after the progress bar is gone and the items list has an adapter.
        Wait.until(() -> a.findViewById(R.id.progress_bar_processing).getVisibility() == View.GONE
                && ((RecyclerView) a.findViewById(R.id.recyclerView_all_ordered_items)).getAdapter() != null);
        Crm.layout(a);
        return a;
    }

    /** Buy now on a product, then "Place Order" with Online Banking on CRMCheckOut. */
    private static void checkout(int quantity) {
        // ProductDetailsTest.meshChair() supplies the product intent. The finalize button opens a
        // sheet where the quantity is typed, and finalizing inside the sheet starts CRMCheckOut.
        Activity product = Robolectric.buildActivity(CRMProductDetails.class, ProductDetailsTest.meshChair()).setup().get();
        product.findViewById(R.id.textView_finalize_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editText_quantity_input)).setText(String.valueOf(quantity));
        sheet.findViewById(R.id.textView_finalize_cart_in_dialog).performClick();
        Activity co = Robolectric.buildActivity(CRMCheckOut.class, shadowOf(product).getNextStartedActivity()).setup().get();
        ((com.google.android.material.tabs.TabLayout) co.findViewById(R.id.tab_selecting_payment_method)).getTabAt(1).select();
        co.findViewById(R.id.button_add_to_cart).performClick();
        // The order counts as placed only once the latest dialog is showing and its second button
        // reads "View My Order". That dialog is then dismissed, so the next checkout does not
        // start with it still open.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_menu_2_dialog) != null
                && "View My Order".contentEquals(((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_menu_2_dialog)).getText()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void ordersFromCheckoutArePagedNewestFirstAndOpenWithItemsStatusAndPayment() {
        for (int q = 1; q <= 9; q++) checkout(q);   // 2 seed orders + 9 = 11: a second page
        Activity a = orderList();
        Wait.until(() -> Crm.count(list(a)) >= 10);
        assertEquals("My Orders", Crm.text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        View newest = Crm.row(a, list(a), 0);
        // The newest order is #11, SO1011, which is the checkout for quantity 9: "Total item: 9"
        // and RM 4,131.00, that is 9 × RM 459.00.
        assertEquals("#11", Crm.text(newest, R.id.textView_order_in_number));
        assertEquals("SO1011", Crm.text(newest, R.id.textView_order_id));
        assertEquals("RM 4,131.00", Crm.text(newest, R.id.total_amount_value_text));
        assertEquals("Total item: 9", Crm.text(newest, R.id.total_item_value_text));
        assertEquals("Pending", Crm.text(newest, R.id.status_value_text));
        Crm.scrollToEnd(a, list(a));
        // The second page adds the single oldest order, so there are 11 rows, and position 10
        // holds SO1001 with view type 1.
        Wait.until(() -> Crm.count(list(a)) == 11 && list(a).getAdapter().getItemViewType(10) == 1);
        assertEquals("SO1001", Crm.text(Crm.row(a, list(a), 10), R.id.textView_order_id));

        Activity order = openOrder(a, 0);
        assertEquals("#11 Order ID: SO1011", Crm.text(order.getWindow().getDecorView(), R.id.textView_bar_title));
        assertEquals("Online Order SO1011", Crm.text(order.getWindow().getDecorView(), R.id.textView_online_order_id));
        assertEquals("Pending", Crm.text(order.getWindow().getDecorView(), R.id.textView_online_order_status));
        // One order line holds the nine chairs. The pending order offers action 1 and shows no
        // payment method yet.
        assertEquals(1, Crm.count(order.findViewById(R.id.recyclerView_all_ordered_items)));
        assertEquals(View.VISIBLE, order.findViewById(R.id.button_action_1).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.title_payment_method).getVisibility());

        // a completed cash order: no payment to make, so only the enquiry is offered
        Activity done = openOrder(a, 10);
        // The seeded completed order has two lines and a customer note. It hides the
        // multiple-action layout, leaving the default button, which opens the enquiry form.
        assertEquals("Completed", Crm.text(done.getWindow().getDecorView(), R.id.textView_online_order_status));
        assertEquals(2, Crm.count(done.findViewById(R.id.recyclerView_all_ordered_items)));
        assertEquals("- Please deliver before noon.", Crm.text(done.getWindow().getDecorView(), R.id.textView_crm_ordered_pro_desc).trim());
        assertEquals(View.GONE, done.findViewById(R.id.layout_multiple_action).getVisibility());
        done.findViewById(R.id.button_action_default).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The subject is pre-filled from the order id. The verification code is copied from the
        // number hint shown in the form so that the submission matches it.
        assertEquals("Regrading the order (Order ID: SO1001)", Crm.text(form.getWindow().getDecorView(), R.id.editText_subject));
        ((EditText) form.findViewById(R.id.editText_bank_name)).setText("Alex Tan");
        ((EditText) form.findViewById(R.id.editText_enquiry)).setText("Please send the invoice.");
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(Crm.text(form.getWindow().getDecorView(), R.id.number_hint));
        form.findViewById(R.id.button_submit_enquiry).performClick();
        Wait.until(() -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bankSlipFromCameraAndCropIsUploadedAndCanBeViewed() throws Exception {
        // FileProvider keeps its paths in a static cache: drop the previous test's storage directory
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Grants camera and storage permissions up front so the camera flow is not interrupted by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a camera activity for ACTION_IMAGE_CAPTURE with the package manager, so the
        // capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Activity orders = orderList();
        // With only the two seed orders, row 0 is the newer one, SO1002.
        Wait.until(() -> Crm.count(list(orders)) == 2);
        Activity a = openOrder(orders, 0);
        assertEquals("#2 Order ID: SO1002", Crm.text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        a.findViewById(R.id.button_action_1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_submit_bank_slip).performClick();
        assertEquals("You haven't submitted bank slip yet", Crm.notice());
        ShadowDialog.getLatestDialog().dismiss();

        // camera, then CropAction, as the picker returns the picture
        sheet.findViewById(R.id.imageView_bank_slip_screenshot).performClick();
        // The picker's photo option starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI naming
        // where the photo should go.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_select_catch_photo).performClick();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        // The file goes under the calterio folder of external storage with the URI's last path
        // segment as its name, and holds a 400×300 JPEG in one colour.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "calterio/" + output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);   // the camera app writes the photo where it was told
        }
        // Reporting RESULT_OK for the capture makes the order page start CropAction next.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropAction.class.getName(), crop.getComponent().getClassName());
        // create() alone is enough, because CropAction has already set RESULT_OK by then, and its
        // result intent carries the cropped file path under SendBackPath.
        Activity cropped = Robolectric.buildActivity(CropAction.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropped).getResultCode());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropped).getResultIntent());
        // The sheet must keep that returned path as the screenshot view's content description.
        assertEquals(shadowOf(cropped).getResultIntent().getStringExtra(CropAction.SendBackPath),
                sheet.findViewById(R.id.imageView_bank_slip_screenshot).getContentDescription().toString());

        sheet.findViewById(R.id.button_submit_bank_slip).performClick();
        // With a slip attached but no bank name, submitting sets an error on the bank name field.
        assertNotNull(((EditText) sheet.findViewById(R.id.editText_bank_name)).getError());
        ((EditText) sheet.findViewById(R.id.editText_bank_name)).setText("Sample Bank");
        ((EditText) sheet.findViewById(R.id.editText_bank_acc)).setText("123-456-7890");
        ((EditText) sheet.findViewById(R.id.editText_payment_ref_no)).setText("REF778");
        sheet.findViewById(R.id.button_submit_bank_slip).performClick();
        Wait.until(() -> "Thank you, we have received your bank slip and will check the payment soon.".equals(Crm.notice()));
        // Dismissing the thank-you notice also closes the payment sheet. The order then shows the
        // new status and "- Online Banking" as its payment method.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dismiss_notice_dialog).performClick();
        assertFalse(sheet.isShowing());
        Wait.until(() -> "Payment Awaiting Processing".equals(Crm.text(a.getWindow().getDecorView(), R.id.textView_online_order_status)));
        assertEquals("- Online Banking", Crm.text(a.getWindow().getDecorView(), R.id.title_payment_method));

        a.findViewById(R.id.button_view_attachment).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentLoadWebView.class.getName(), view.getComponent().getClassName());
        String slip = view.getStringExtra("intent_url");
        // The attachment opens in ContentLoadWebView, and its URL lies under the merchant portal's
        // uploads with a name that starts with the order id.
        assertTrue(slip, slip.startsWith("https://www.merchant-portal.example/uploads/slip-SO1002-"));
        // Fetching that URL must return 200 with a non-empty body, showing that the upload reached
        // the server.
        HttpsURLConnection c = (HttpsURLConnection) new URL(slip).openConnection();
        try (InputStream in = c.getInputStream()) {
            byte[] b = in.readAllBytes();
            assertEquals(200, c.getResponseCode());
            assertTrue(b.length > 0);
        }
    }

    /** Scrolls to the end with the server refusing the merchant (404), so the page request fails. */
    private static void failingPage(Activity a) {
        // Saved so that the finally block restores it even if the wait below times out, and later
        // requests go out with the real company id.
        String company = UniversalVariable.company_id;
        UniversalVariable.company_id = "1";
        try {
            Crm.row(a, list(a), 0);
            Crm.scrollToEnd(a, list(a));
            Wait.until(() -> a.findViewById(R.id.layout_disconnected).getVisibility() == View.VISIBLE);
        } finally {
            UniversalVariable.company_id = company;
        }
        // After the failure, the last row must still be the view-type-1 row.
        Wait.until(() -> list(a).getAdapter().getItemViewType(Crm.count(list(a)) - 1) == 1);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndRetryReloadsPageOneInPlace() throws Exception {
        for (int i = 0; i < 19; i++) Crm.order();   // 2 seed orders + 19 = 21: three pages, SO1021 newest
        Activity a = orderList();
        Wait.until(() -> Crm.count(list(a)) == 10);
        // A one-element array, because the anonymous observer may only capture effectively final
        // locals yet has to set the flag.
        boolean[] pastEnd = {false};
        list(a).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Flags an insertion that ends past the current row count. For example, a row
                // reported at position 10 while the count is still 10 gives 10 + 1 > 10.
                pastEnd[0] |= positionStart + itemCount > Crm.count(list(a));
            }
        });
        failingPage(a);
        assertFalse("loading row reported past the last row", pastEnd[0]);
        // The failed page must leave exactly the first ten orders.
        assertEquals(10, Crm.count(list(a)));

        // scrolling down again asks for page 2 again, and its rows take the notice away
        Crm.row(a, list(a), 0);
        Crm.scrollToEnd(a, list(a));
        Wait.until(() -> Crm.count(list(a)) > 10 && list(a).getAdapter().getItemViewType(Crm.count(list(a)) - 1) == 1);
        // Row 10 is SO1011, the first order of page two: the 21 orders run newest first from
        // SO1021, so page one covers SO1021 down to SO1012.
        assertEquals("SO1011", Crm.text(Crm.row(a, list(a), 10), R.id.textView_order_id));
        assertEquals(View.GONE, a.findViewById(R.id.layout_disconnected).getVisibility());

        // page 3 fails; retry reloads page 1 in place of the rows, without the notice
        failingPage(a);
        // With 21 orders in pages of 10, 10 and 1, the failure came on the single-row page three,
        // after twenty rows were shown.
        a.findViewById(R.id.button_retry).performClick();
        Wait.until(() -> a.findViewById(R.id.progressBar_loading).getVisibility() == View.GONE && Crm.count(list(a)) > 0
                && list(a).getAdapter().getItemViewType(Crm.count(list(a)) - 1) == 1);
        // Retry leaves page one only: ten rows headed by the newest order, SO1021.
        assertEquals(10, Crm.count(list(a)));
        assertEquals("SO1021", Crm.text(Crm.row(a, list(a), 0), R.id.textView_order_id));
        assertEquals(View.GONE, a.findViewById(R.id.layout_disconnected).getVisibility());
    }
}
