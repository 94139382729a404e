/*
 * Drives CRMDownloadPage under Robolectric in two ways. With no extras, the list pages to twelve
 * rows and tapping a PDF row starts a chooser. With a product title and id, only that product's
 * two files are listed. Each test builds the page from an explicit intent after the logged-in
 * setup, and reads rows through the same RecyclerView lookup.
 */
package com.calterio.crmdash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMDownloadPage;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** CRMDownloadPage as CRMDashboard opens it (optional title) and as CRMProductDetails opens it (title and product id). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadsTest {

    /**
     * Runs before each test, so every page opens for a logged-in member.
     */
    @Before
    public void member() {
        Crm.loggedIn();
    }

    /**
     * Copies the caller's extras onto an explicit intent for CRMDownloadPage; setup() takes the
     * activity through create, start and resume before it is laid out.
     */
    private static Activity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMDownloadPage.class).putExtras(extras);
        Activity a = Robolectric.buildActivity(CRMDownloadPage.class, intent).setup().get();
        Crm.layout(a);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView_item_list);
    }

    @Test
    public void allDownloadsArePagedAndAFileOpensAndAProductListsItsOwn() {
        // the dashboard puts no title when the server named no download menu
        Activity a = open(new Intent());
        Wait.until(() -> Crm.count(list(a)) >= 10);
        Crm.scrollToEnd(a, list(a));
        // Twelve rows after the scroll means a second page was appended to the first ten, and the
        // last row, at position 11, must have view type 1.
        Wait.until(() -> Crm.count(list(a)) == 12 && list(a).getAdapter().getItemViewType(11) == 1);
        assertEquals("Downloads", Crm.text(a.getWindow().getDecorView(), R.id.textView_bar_title));
        View first = Crm.row(a, list(a), 0);
        assertEquals("Company Profile 2024", Crm.text(first, R.id.textView_file_name));
        assertEquals("Mesh Chair Assembly Guide", Crm.text(Crm.row(a, list(a), 8), R.id.textView_file_name));

        Crm.row(a, list(a), 0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request under EXTRA_INTENT, so the viewer intent is read from
        // there and checked for its action, MIME type and file URL.
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://www.merchant-portal.example/files/company-profile-2024.pdf", pdf.getDataString());

        // The title extra replaces the default bar title, and the product id narrows the list so
        // that the guide at row 8 of the full list becomes row 0 of two.
        Activity product = open(new Intent().putExtra("intent_crm_download_page_title", "Ergonomic Mesh Chair").putExtra("intent_crm_pro_id", "1"));
        Wait.until(() -> Crm.count(list(product)) == 2);
        assertEquals("Ergonomic Mesh Chair", Crm.text(product.getWindow().getDecorView(), R.id.textView_bar_title));
        assertEquals("Mesh Chair Assembly Guide", Crm.text(Crm.row(product, list(product), 0), R.id.textView_file_name));
    }
}
