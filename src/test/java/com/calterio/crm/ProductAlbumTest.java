package com.calterio.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAllProductList;
import com.calterio.RedirectActivities.CRMManage.CRMProductAlbumLoader;
import com.calterio.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductAlbumTest {

    @Before
    public void loggedIn() {
        Shop.loggedIn();
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView_item_list);
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.textView_gallery_title)).getText().toString();
    }

    @Test
    public void mainAlbumsPageThenSubAlbumsThenAnAlbumOpensItsProducts() {
        // as CRMDashboard opens the categories entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CRMProductAlbumLoader.class)
                .putExtra("intent_crm_token", Shop.TOKEN);
        CRMProductAlbumLoader a = Robolectric.buildActivity(CRMProductAlbumLoader.class, intent).setup().get();
        RecyclerView main = list(a.getSupportFragmentManager().findFragmentByTag("fragment_1st_album"));
        Wait.until(() -> main.getAdapter() != null);
        assertEquals(10, main.getAdapter().getItemCount());
        assertEquals(12, Shop.scrollToEnd(a, main));
        assertEquals("Services", title(Shop.row(a, main, 11)));

        View furniture = Shop.row(a, main, 0);
        assertEquals("Office Furniture", title(furniture));
        assertEquals("7 Items", ((TextView) furniture.findViewById(R.id.textView_quantity)).getText().toString());
        furniture.performClick();
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album") != null);
        Fragment sub = a.getSupportFragmentManager().findFragmentByTag("fragment_2nd_album");
        Wait.until(() -> list(sub).getAdapter() != null);
        assertEquals("Office Furniture", ((TextView) sub.getView().findViewById(R.id.textView_bar_title)).getText().toString());
        assertEquals(3, list(sub).getAdapter().getItemCount());

        View chairs = Shop.row(a, list(sub), 0);
        assertEquals("Chairs", title(chairs));
        chairs.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CRMAllProductList.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("intent_crm_based_album_id"));
        assertEquals("Chairs", next.getStringExtra("intent_crm_based_album_title"));
        assertEquals(Shop.TOKEN, next.getStringExtra("intent_crm_token"));
    }
}
