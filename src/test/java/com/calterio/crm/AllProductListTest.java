/*
 * Robolectric test of CRMAllProductList, which lists either all products or one album's products
 * when the album id and title extras are given. Shop.loggedIn sets up the login before the test.
 * open builds the activity with the CRM token and waits for its adapter. first reads the title of
 * row 0, and sort picks an option on the sort dialog, then waits for a fresh page of ten before
 * reading that title. The single test pages through, tries every sort option, opens one product's
 * details and finally opens an album's list.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAllProductList;
import com.calterio.RedirectActivities.CRMManage.CRMProductDetails;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllProductListTest {

    @Before
    public void loggedIn() {
        Shop.loggedIn();
    }

    private static Activity open(String albumId, String albumTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMAllProductList.class).putExtra("intent_crm_token", Shop.TOKEN);
        // Both album extras are added only with a non-null album id; without them the screen lists
        // all products.
        if (albumId != null) {
            intent.putExtra("intent_crm_based_album_id", albumId).putExtra("intent_crm_based_album_title", albumTitle);
        }
        Activity a = Robolectric.buildActivity(CRMAllProductList.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        // Waits only for the adapter to be attached; callers check the rows themselves.
        Wait.until(() -> list.getAdapter() != null);
        return a;
    }

    private static String first(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        return ((TextView) Shop.row(a, list, 0).findViewById(R.id.textView_crm_order_title)).getText().toString();
    }

    /** Picks an option on the sort sheet and waits for page 1 in that order. */
    private static String sort(Activity a, int option) {
        // Tapping textView_login shows the sort dialog, checked on the next line.
        a.findViewById(R.id.textView_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        Shop.settle(list);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // A count of exactly ten means page one has been loaded again in the new order.
        Wait.until(() -> list.getAdapter().getItemCount() == 10);
        // Choosing an option also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return first(a);
    }

    @Test
    public void allProductsPageSortAndOpenAProductThenOneAlbumsProducts() {
        Activity a = open(null, null);
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("LED Desk Lamp", first(a));
        // Shop.scrollToEnd returns the item count after paging: 20 after page two, then 25, so
        // page three holds five products.
        assertEquals(20, Shop.scrollToEnd(a, list));
        assertEquals(25, Shop.scrollToEnd(a, list));

        assertEquals("27-inch Monitor", sort(a, R.id.textView_sort_A_to_Z));
        TextView title = a.findViewById(R.id.textView_bar_title);
        // The bar title ends with the name of the chosen sort.
        assertTrue(title.getText().toString().endsWith("(Name A to Z)"));
        assertEquals("Writing Desk", sort(a, R.id.textView_sort_Z_to_A));
        assertEquals("Sticky Notes Pack", sort(a, R.id.textView_sort_price_lth));
        assertEquals("Water Dispenser", sort(a, R.id.textView_sort_price_htl));
        // Paging while sorted by price high-to-low reaches 20 items, and row 19 is checked, so the
        // later page keeps the chosen order.
        assertEquals(20, Shop.scrollToEnd(a, list));
        assertEquals("Branded Tumbler", ((TextView) Shop.row(a, list, 19).findViewById(R.id.textView_crm_order_title)).getText().toString());
        // Sorting by latest brings back the same first product as the unsorted list.
        assertEquals("LED Desk Lamp", sort(a, R.id.textView_sort_the_latest));

        View lamp = Shop.row(a, list, 0);
        lamp.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMProductDetails.class.getName(), details.getComponent().getClassName());
        // Every detail extra is a string: the id, the price formatted with the currency prefix and
        // two decimals, the category with its label, and image URLs ending in the product id.
        assertEquals("24", details.getStringExtra("intent_crm_pro_id"));
        assertEquals("LED Desk Lamp", details.getStringExtra("intent_crm_pro_title"));
        assertEquals("RM 139.00", details.getStringExtra("intent_crm_pro_price"));
        assertEquals("Category: Lighting", details.getStringExtra("intent_crm_pro_cat"));
        assertTrue(details.getStringExtra("intent_crm_pro_desc").startsWith("Dimmable, warm to cool light."));
        assertTrue(details.getStringExtra("intent_crm_pro_url").endsWith("/product/24.jpg"));
        assertTrue(details.getStringExtra("intent_crm_pro_thumbnail").endsWith("/product/thumb/24.jpg"));

        // an album's products, as CRMProductAlbumList opens them: the album and its sub-albums
        Activity furniture = open("1", "Office Furniture");
        // Album 1, with its sub-albums, lists seven products.
        assertEquals(7, ((RecyclerView) furniture.findViewById(R.id.recyclerView_item_list)).getAdapter().getItemCount());
        // For an album, the bar title is the album title; trim drops surrounding spaces.
        assertEquals("Office Furniture", ((TextView) furniture.findViewById(R.id.textView_bar_title)).getText().toString().trim());
        assertEquals("Standing Desk", first(furniture));
    }
}
