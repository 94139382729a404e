/*
 * Drives the product search screen, CRMProSearchList, against the BackendServer that Shop.loggedIn
 * reseeds before the test. A keyword search fills the list and its header, and a row click starts
 * CRMProductDetails with that row's id. A broader keyword pages from 10 to 20 rows on scrolling. A
 * keyword with no match swaps the list and header for the no-data layout.
 */
package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMProSearchList;
import com.calterio.RedirectActivities.CRMManage.CRMProductDetails;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProSearchListTest {

    @Before
    public void loggedIn() {
        Shop.loggedIn();
    }

    @Test
    public void searchByKeywordPagesAndShowsNoResultView() {
        // as CRMDashboard opens it: no extras, the token comes from the saved CRM data
        Activity a = Robolectric.buildActivity(CRMProSearchList.class).setup().get();
        SearchView search = a.findViewById(R.id.searchView_keyword);
        TextView header = a.findViewById(R.id.textView_menu_header);
        RecyclerView list = a.findViewById(R.id.recyclerView_item_list);

        // Passing true submits the query, as the keyboard's search key would, so each call here
        // starts a new request.
        search.setQuery("chair", true);
        // Nothing is bound until the first reply arrives, so the adapter being set marks the first
        // search as answered.
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("Search Result (Total: 3)", header.getText().toString());
        View first = Shop.row(a, list, 0);
        assertEquals("Executive Leather Chair", ((TextView) first.findViewById(R.id.textView_crm_order_title)).getText().toString());
        first.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMProductDetails.class.getName(), details.getComponent().getClassName());
        // The product id travels as a String extra, not an int.
        assertEquals("2", details.getStringExtra("intent_crm_pro_id"));

        search.setQuery("e", true);
        // The adapter already exists from the first search, so the wait is on the header text
        // instead, which shows 10 once the first page of the new search is in.
        Wait.until(() -> header.getText().toString().equals("Search Result (Total: 10)"));
        // Scrolling to the last row makes the screen load its next page, so the count goes from 10
        // to 20 and the header follows it.
        assertEquals(20, Shop.scrollToEnd(a, list));
        assertEquals("Search Result (Total: 20)", header.getText().toString());

        search.setQuery("no such thing", true);
        View noData = a.findViewById(R.id.layout_no_data);
        Wait.until(() -> noData.getVisibility() == View.VISIBLE);
        // When nothing matches, both the refreshable list and the header are hidden, not just
        // emptied.
        assertEquals(View.GONE, a.findViewById(R.id.layout_swipe_refresh).getVisibility());
        assertEquals(View.GONE, header.getVisibility());
    }
}
