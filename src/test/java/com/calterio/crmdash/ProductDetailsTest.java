/*
 * Robolectric tests that open the CRM product details screen for seed product 1 and drive its
 * image slider, full-screen viewer, add-to-cart and buy-now sheet and downloads link, and, with
 * orders switched off, its enquiry form. Before each test, member() calls the Crm session helpers,
 * then open() builds the activity from meshChair(). Each test clicks views and checks what comes
 * back: dialogs through ShadowDialog, started intents through the activity shadow, and toasts.
 * Results that arrive asynchronously from the server are polled with Wait.until rather than read
 * at once.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMCartList;
import com.calterio.RedirectActivities.CRMManage.CRMCheckOut;
import com.calterio.RedirectActivities.CRMManage.CRMDownloadPage;
import com.calterio.RedirectActivities.CRMManage.CRMProductDetails;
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

import java.util.ArrayList;
import java.util.HashMap;

/** CRMProductDetails with the seven extras its callers put (CRMDashboard's latest products, the product lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductDetailsTest {

    /**
     * Runs before every test, so each screen is built after the two Crm helpers have run.
     */
    @Before
    public void member() {
        Crm.loggedIn();
        Crm.profileStored();
    }

    /** Seed product 1 (two sub-images, two downloads) as the product rows hand it on. */
    static Intent meshChair() {
        // The price is a display string with the currency in front. The buy-now tests expect
        // totals derived from it (2 × 459.00 gives "RM 918.00", and a cleared quantity gives "RM
        // 459.00"), so changing it changes those expectations.
        return new Intent(RuntimeEnvironment.getApplication(), CRMProductDetails.class)
                .putExtra("intent_crm_pro_url", "https://www.api-host.example/images/product/1.jpg")
                .putExtra("intent_crm_pro_title", "Ergonomic Mesh Chair")
                .putExtra("intent_crm_pro_price", "RM 459.00")
                .putExtra("intent_crm_pro_desc", "Breathable mesh back with adjustable lumbar support.")
                .putExtra("intent_crm_pro_cat", "Category: Office Furniture > Chairs")
                .putExtra("intent_crm_pro_id", "1")
                .putExtra("intent_crm_pro_thumbnail", "https://www.api-host.example/images/product/thumb/1.jpg");
    }

    private static Activity open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test looks them up.
        Activity a = Robolectric.buildActivity(CRMProductDetails.class, meshChair()).setup().get();
        Crm.layout(a);
        return a;
    }

    @Test
    public void sliderFullScreenAddToCartBuyNowAndDownloads() {
        Activity a = open();
        ViewPager slider = a.findViewById(R.id.scroll_view_pager);
        // The adapter can still be null right after setup, so the test polls until it is set
        // before it counts pages.
        Wait.until(() -> slider.getAdapter() != null);
        // A product with two sub-images gives three slider pages, and the indicator counts from 1,
        // so the first page reads "1/3".
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals("1/3", Crm.text(a.getWindow().getDecorView(), R.id.textView_slider_indicator));
        // Once the slider is in use, the single main-image view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.imageView_crm_pro_url).getVisibility());
        // Pager items are indexed from 0, so item 2 is the third page and the indicator then reads
        // "3/3"; the screen is laid out again before the text is read.
        slider.setCurrentItem(2);
        Crm.layout(a);
        assertEquals("3/3", Crm.text(a.getWindow().getDecorView(), R.id.textView_slider_indicator));

        // Pages are found by content description, which is the title followed by " (2)" for the
        // second sub-image. If no child matches, page stays null and the click below throws, which
        // fails the test.
        View page = null;
        for (int i = 0; i < slider.getChildCount(); i++)
            if ("Ergonomic Mesh Chair (2)".contentEquals(slider.getChildAt(i).getContentDescription())) page = slider.getChildAt(i);
        page.performClick();
        // The full-screen dialog has its own pager with the same three images and opens on the
        // page that was clicked (index 2).
        ViewPager full = ShadowDialog.getLatestDialog().findViewById(R.id.image_view_pager);
        assertEquals(3, full.getAdapter().getCount());
        assertEquals(2, full.getCurrentItem());
        // The viewer is closed before the cart steps, so the next latest dialog is the quantity
        // sheet.
        ShadowDialog.getLatestDialog().dismiss();

        // add to cart: 3 more chairs on top of the 2 already in the member's cart
        a.findViewById(R.id.button_add_to_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText quantity = sheet.findViewById(R.id.editText_quantity_input);
        // Two taps give "3", so the sheet starts the quantity at 1 and each tap adds one.
        sheet.findViewById(R.id.textView_add_quantity).performClick();
        sheet.findViewById(R.id.textView_add_quantity).performClick();
        assertEquals("3", quantity.getText().toString());
        sheet.findViewById(R.id.textView_add_to_cart_in_dialog).performClick();
        // The add is asynchronous; the sheet is expected to be closed once the success message is
        // shown.
        Wait.until(() -> "Item added to cart successfully".equals(Crm.choiceMessage()));
        assertFalse(sheet.isShowing());
        // The right-hand button of the confirmation dialog leads to the cart list, which is then
        // built from that intent to check its title count.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_action_right).performClick();
        Intent cart = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMCartList.class.getName(), cart.getComponent().getClassName());
        Activity cartPage = Robolectric.buildActivity(CRMCartList.class, cart).setup().get();
        Wait.until(() -> "My Cart (10)".equals(Crm.text(cartPage.getWindow().getDecorView(), R.id.textView_bar_title)));

        // buy now: 2 chairs straight to the order confirmation
        a.findViewById(R.id.textView_finalize_cart).performClick();
        // The buy-now click shows the same sheet object again, this time with the add-to-cart
        // button hidden; the test relies on that reuse because it keeps using sheet and quantity.
        assertEquals(View.GONE, sheet.findViewById(R.id.textView_add_to_cart_in_dialog).getVisibility());
        quantity.setText("2");
        sheet.findViewById(R.id.textView_finalize_cart_in_dialog).performClick();
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMCheckOut.class.getName(), checkout.getComponent().getClassName());
        // 2 × 459.00 = 918.00, shown with the "RM " prefix taken from the price extra.
        assertEquals("RM 918.00", checkout.getStringExtra("total"));
        @SuppressWarnings("unchecked")
        HashMap<String, String> item = ((ArrayList<HashMap<String, String>>) checkout.getSerializableExtra("cart_list")).get(0);
        assertEquals("1", item.get("id"));
        assertEquals("2", item.get("quantity"));
        assertEquals("459.00", item.get("price"));
        assertEquals("RM", item.get("currency"));

        // The downloads link passes the product title as the page title, together with the product
        // id.
        a.findViewById(R.id.textView_crm_view_pro_download).performClick();
        Intent downloads = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMDownloadPage.class.getName(), downloads.getComponent().getClassName());
        assertEquals("Ergonomic Mesh Chair", downloads.getStringExtra("intent_crm_download_page_title"));
        assertEquals("1", downloads.getStringExtra("intent_crm_pro_id"));
    }

    @Test
    public void withOrdersOffOnlyTheEnquiryIsOfferedAndSent() {
        // Set before open() so the screen is built with ordering off, which hides both the
        // add-to-cart and the buy-now controls.
        UniversalVariable.crm_order_menu_switch = "0";
        Activity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.button_add_to_cart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textView_finalize_cart).getVisibility());
        a.findViewById(R.id.textView_send_crm_message).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The subject is prefilled from the product title. The prefilled e-mail shows in the view
        // with id editText_payment_ref_no, and the name goes into editText_bank_name.
        assertEquals("I'm interesting in your product (Ergonomic Mesh Chair)", Crm.text(form.getWindow().getDecorView(), R.id.editText_subject));
        assertEquals("demo@example.com", Crm.text(form.getWindow().getDecorView(), R.id.editText_payment_ref_no));
        ((EditText) form.findViewById(R.id.editText_bank_name)).setText("Alex Tan");
        ((EditText) form.findViewById(R.id.editText_enquiry)).setText("Is it available in black?");
        // The verification code shown in number_hint is typed back, so the form's code check
        // passes.
        String code = Crm.text(form.getWindow().getDecorView(), R.id.number_hint);
        ((EditText) form.findViewById(R.id.editText_verification_code)).setText(code);
        form.findViewById(R.id.button_submit_enquiry).performClick();
        // Sending is asynchronous, so the test waits for the toast and then expects the form to be
        // closed.
        Wait.until(() -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isShowing());
    }

    @Test
    public void buyNowWithTheQuantityClearedChecksOutOne() {
        Activity a = open();
        a.findViewById(R.id.textView_finalize_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editText_quantity_input)).setText("");
        sheet.findViewById(R.id.textView_finalize_cart_in_dialog).performClick();
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMCheckOut.class.getName(), checkout.getComponent().getClassName());
        assertEquals("RM 459.00", checkout.getStringExtra("total"));
    }
}
