/*
 * Robolectric tests of CRMCartList on the seeded cart, where the title counts units rather than
 * rows and the total sums quantity times price. openCart builds the activity with no extras, waits
 * for the progress bar to go, then calls Shop.layout so that row view holders exist for row(). The
 * tests change a quantity, check out, delete rows and clear the cart, and then open a second cart
 * to confirm the server kept each change.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMCartList;
import com.calterio.RedirectActivities.CRMManage.CRMCheckOut;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CartListTest {

    @Before
    public void loggedIn() {
        Shop.loggedIn();
    }

    /** Opens the cart as CRMDashboard does (no extras) and waits for it to load. */
    private static Activity openCart() {
        Activity a = Robolectric.buildActivity(CRMCartList.class).setup().get();
        Wait.until(() -> a.findViewById(R.id.progress_bar_cart_list).getVisibility() == View.GONE);
        Shop.layout(a);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView_my_cart)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cartLoadsChangesQuantityChecksOutRemovesAndClears() {
        // seed cart: Ergonomic Mesh Chair 2 x 459.00, A4 Paper Ream 5 x 14.90
        Activity a = openCart();
        // Seven units (2 + 5), and 2 x 459.00 + 5 x 14.90 = 918.00 + 74.50 = 992.50.
        assertEquals("My Cart (7)", text(a, R.id.textView_bar_title));
        assertEquals("RM 992.50", text(a, R.id.textView_total_amount));

        // Plus on the paper row makes six reams: 8 units and 992.50 + 14.90 = 1,007.40, shown
        // before anything is sent.
        row(a, 1).findViewById(R.id.textView_add_quantity_in_cart).performClick();
        assertEquals("My Cart (8)", text(a, R.id.textView_bar_title));
        assertEquals("RM 1,007.40", text(a, R.id.textView_total_amount));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the screen sends the change after 1.5 s
        // A new cart screen reads from the server, so 8 units here confirm that the delayed change
        // was sent.
        Activity reopened = openCart();
        assertEquals("My Cart (8)", text(reopened, R.id.textView_bar_title));
        assertEquals("RM 1,007.40", text(reopened, R.id.textView_total_amount));

        // button_add_to_cart is the checkout button here; its intent carries both cart rows and
        // the formatted total.
        a.findViewById(R.id.button_add_to_cart).performClick();
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMCheckOut.class.getName(), checkout.getComponent().getClassName());
        ArrayList<?> cartList = (ArrayList<?>) checkout.getSerializableExtra("cart_list");
        assertEquals(2, cartList.size());
        assertEquals("RM 1,007.40", checkout.getStringExtra("total"));

        // a quantity typed empty and confirmed with Done counts as 1, as the back key does
        EditText typed = row(a, 1).findViewById(R.id.editText_quantity_input_in_cart);
        typed.setText("");
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The emptied quantity on the paper row becomes 1, so there are 2 chairs + 1 ream = 3
        // units.
        assertEquals("My Cart (3)", text(a, R.id.textView_bar_title));
        assertEquals("1", typed.getText().toString());

        Shop.layout(a);
        // Deleting the chair row waits on the server's reply, after which one ream remains: 1 unit
        // and 14.90.
        row(a, 0).findViewById(R.id.textView_delete_single_item).performClick();
        Wait.until(() -> text(a, R.id.textView_bar_title).equals("My Cart (1)"));
        Shop.layout(a);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerView_my_cart)).getAdapter().getItemCount());
        assertEquals("A4 Paper Ream", ((TextView) row(a, 0).findViewById(R.id.crm_pro_title)).getText().toString());
        assertEquals("RM 14.90", text(a, R.id.textView_total_amount));

        // textView_menu_in_words clears the whole cart; the empty layout shows, the total becomes
        // a dash and checkout is disabled.
        a.findViewById(R.id.textView_menu_in_words).performClick();
        Wait.until(() -> text(a, R.id.textView_bar_title).equals("My Cart (0)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_item_added_to_cart).getVisibility());
        assertEquals("-", text(a, R.id.textView_total_amount));
        assertFalse(a.findViewById(R.id.button_add_to_cart).isEnabled());
        // The cleared cart is kept on the server, as a fresh screen shows 0.
        assertEquals("My Cart (0)", text(openCart(), R.id.textView_bar_title));
    }

    @Test
    public void deletingOneOfThreeRowsTellsTheListOfOneRowAndAnEmptiedCartRefreshesToEmpty() throws Exception {
        Shop.post("addToCart", "&product_id=3&product_quantity=1"); // Visitor Chair 1 x 189.00 after the seed rows
        Activity a = openCart();
        assertEquals("My Cart (8)", text(a, R.id.textView_bar_title));
        // A one-element array lets the anonymous observer add to the count while the local stays
        // effectively final.
        int[] removed = {0};
        ((RecyclerView) a.findViewById(R.id.recyclerView_my_cart)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });
        // Deleting the paper row (5 units) leaves 8 - 5 = 3 units; exactly one removed item shows
        // that a single row removal was sent rather than a whole reload.
        row(a, 1).findViewById(R.id.textView_delete_single_item).performClick();
        Wait.until(() -> text(a, R.id.textView_bar_title).equals("My Cart (3)"));
        assertEquals(1, removed[0]);
        Shop.layout(a);
        // The visitor chair moves up to position 1, and the total is 918.00 + 189.00 = 1,107.00.
        assertEquals("Visitor Chair", ((TextView) row(a, 1).findViewById(R.id.crm_pro_title)).getText().toString());
        assertEquals("RM 1,107.00", text(a, R.id.textView_total_amount));

        // the cart emptied elsewhere (another device, a checkout): a refresh shows it empty
        Shop.post("removeAllFromCart", "");
        ((CRMCartList) a).onRefresh();
        // Advances 1.1 s of main-looper time after the refresh, before waiting for the progress
        // bar to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Wait.until(() -> a.findViewById(R.id.progress_bar_cart_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_item_added_to_cart).getVisibility());
        assertEquals("-", text(a, R.id.textView_total_amount));
        assertFalse(a.findViewById(R.id.button_add_to_cart).isEnabled());
        // With the cart empty, the clear-all control is disabled as well as checkout.
        assertFalse(a.findViewById(R.id.textView_menu_in_words).isEnabled());
    }
}
