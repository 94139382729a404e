package com.calterio.crm;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.MCrypt;
import com.calterio.UniversalVariable;
import com.calterio.Wait;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.BackendServer;

/** Shared steps of the shop screen tests: a logged-in member (seed account demo) and rows as the screen lays them out. */
final class Shop {
    /**
     * The token the tests store as the logged-in member and send with their own requests.
     * Crm.TOKEN holds the same value.
     */
    static final String TOKEN = "demo-token-0001";

    private Shop() {
    }

    /** Fresh seed state and the token stored where CRMDashboard writes it (SavedCRMData reads it). */
    static void loggedIn() {
        BackendServer.start();
        // Resetting restores the seed data, so cart or order changes from one test do not reach
        // the next.
        BackendServer.reset();
        // commit writes synchronously, so the token is in place before the activity under test
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE)
                .edit().putString("crm_token", TOKEN).commit();
    }

    /** Posts a form to a crm/ route as the member does from another screen (e.g. "addToCart", "&product_id=3&product_quantity=1"). */
    static void post(String route, String form) throws Exception {
        URL url = new URL("https://api.shopfront.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + route);
        java.net.URLConnection c = url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("payload=" + MCrypt.bytesToHex(new MCrypt().encrypt("x")) + "&device_id=&token=" + TOKEN + form).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any reply without status "1" fails the test during set-up, with the reply as the
            // message.
            if (!reply.contains("\"status\":\"1\"")) throw new AssertionError(reply);
        }
    }

    /** Measures and lays out the activity's window, as a frame on a 360x640dp phone would. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        float dp = a.getResources().getDisplayMetrics().density;
        // At xhdpi density 2.0 this gives 720x1280 px.
        int w = Math.round(360 * dp), h = Math.round(640 * dp);
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** Waits until a paged list has no page request running (its loading row, view type 0, is gone). */
    static void settle(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // An empty list counts as settled. Otherwise a last row of view type 0 means a page
        // request is still running.
        Wait.until(() -> adapter.getItemCount() == 0 || adapter.getItemViewType(adapter.getItemCount() - 1) != 0);
    }

    /**
     * Scrolls a paged product/album list to a row and returns its view. Binding the last row makes the screen ask
     * for the next page: that page is waited for and the list laid out again before the row is read.
     */
    static View row(Activity a, RecyclerView list, int position) {
        // The first layout may bind the last row and start a page. Once that page arrives the rows
        // shift, so the list is scrolled and laid out a second time.
        settle(list);
        list.scrollToPosition(position);
        layout(a);
        settle(list);
        list.scrollToPosition(position);
        layout(a);
        // The view holder is only found for a row that has been laid out on screen, which is why
        // the two scroll rounds come first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row (the screen loads the next page) and returns the row count after it. */
    static int scrollToEnd(Activity a, RecyclerView list) {
        // Binding the last row is what makes the screen ask for the next page.
        row(a, list, list.getAdapter().getItemCount() - 1);
        settle(list);
        return list.getAdapter().getItemCount();
    }
}
