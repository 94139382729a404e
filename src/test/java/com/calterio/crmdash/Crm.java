package com.calterio.crmdash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.BackendServer;

/** Shared steps of the CRM screen tests: the app's settings, a logged-in member (seed account demo), screens as their callers open them. */
final class Crm {
    static final String TOKEN = "demo-token-0001";

    private Crm() {
    }

    /** Fresh seed state, the settings MainActivity reads from the app's configuration, and the member's token where CRMDashboard stores it. */
    static void loggedIn() {
        // Clears any empty seed left by an earlier serverDown(). This must happen before reset,
        // which loads the seed.
        System.clearProperty("stub.seed");
        BackendServer.start();
        BackendServer.reset();
        // These statics are normally filled by MainActivity from its settings. CRM screens opened
        // without it still read them, so they are set directly.
        MainActivity.com_name = "Calterio Trading";
        MainActivity.theme_color = "#1E88E5";
        UniversalVariable.mobile_logo_path = "https://www.api-host.example/images/logo.png";
        UniversalVariable.crm_sign_up_switch = "1";
        UniversalVariable.crm_order_menu_switch = "1";
        // The list is replaced rather than added to, so entries never build up across tests.
        UniversalVariable.host_list = new ArrayList<>(Arrays.asList("https://www.calterio.example", "calterio", "https://m.samplemotors.example"));
        // clear drops profile fields stored by earlier tests, leaving only the token.
        prefs().edit().clear().putString("crm_token", TOKEN).commit();
    }

    /** What CRMDashboard stores after a status check (SavedCRMData reads it), and the payment methods it fills. */
    static void profileStored() {
        prefs().edit().putString("username", "demo").putString("company_name", "Demo Office Supplies").putString("email", "demo@example.com")
                .putString("person_in_charge", "Alex Tan").putString("contact", "0123456789")
                .putString("address", "12 Jalan Contoh, 50000 Kuala Lumpur").commit();
        // payment_method is static, so it is cleared first or the three entries would pile up
        // across tests.
        UniversalVariable.payment_method.clear();
        UniversalVariable.payment_method.addAll(Arrays.asList("Cash On Delivery", "Online Banking", "PayPal"));
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CRM_LOG_PREF", Context.MODE_PRIVATE);
    }

    /** IntentFragActivity with the extras its callers put (MoreMenuIntent, CRMDashboard). */
    static Activity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentFragActivity.class).putExtras(extras);
        Activity a = Robolectric.buildActivity(IntentFragActivity.class, intent).setup().get();
        layout(a);
        return a;
    }

    /** MainActivity as Splashscreen starts it, with one tab (id and title) in the settings. */
    static Activity mainTab(String id, String title) throws Exception {
        // The settings are built from the same statics set in loggedIn(), so the tab sees the
        // values the CRM screens read.
        JSONObject settings = new JSONObject().put("theme_color", MainActivity.theme_color).put("com_name", MainActivity.com_name)
                .put("share_url", "https://m.samplemotors.example").put("member_status", "1").put("contact_phone", "03-2141 8800")
                .put("contact_email", "hello@calterio.example").put("mobile_logo_path", UniversalVariable.mobile_logo_path)
                .put("crm_sign_up_switch", UniversalVariable.crm_sign_up_switch).put("crm_order_menu_switch", UniversalVariable.crm_order_menu_switch)
                .put("host_list", new JSONArray(UniversalVariable.host_list))
                .put("tab_list", new JSONArray().put(new JSONObject().put("id", id).put("title", title)))
                .put("more_menu", new JSONArray()).put("banner_list", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.INTENT_SETTINGS, settings.toString());
        Activity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        layout(a);
        return a;
    }

    /** Runs posted work and lays the window out as a 360x640dp phone would. */
    static void layout(Activity a) {
        // Runs posted main-thread work first, so views added by it are measured too.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // 720x1280 px matches 360x640dp only at density 2, which is the xhdpi qualifier the
        // dashboard tests run with.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Scrolls a list to a row and returns its view (binding it, so the screen may page on). */
    static View row(Activity a, RecyclerView list, int position) {
        // A row that is off screen has no view holder, so the list scrolls to it before laying
        // out.
        list.scrollToPosition(position);
        layout(a);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a list down to its end, a step at a time as a finger would, so rows bind as they come into view. */
    static void scrollToEnd(Activity a, RecyclerView list) {
        // At most 100 steps of 300 px, so a list that keeps loading more pages cannot loop
        // forever. The loop stops once the list can scroll no further down.
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 300);
            layout(a);
        }
    }

    /** One cash order of a Visitor Chair, placed as CRMCheckOut sends it (test set-up only). */
    static void order() throws Exception {
        java.net.URLConnection c = new java.net.URL("https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id
                + "/crm/makeOrder").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            // %5B and %5D are the encoded brackets of product_id[0] and product_qty[0], so one
            // product with quantity 1 is sent.
            out.write(("payload=" + com.calterio.Helper.MCrypt.bytesToHex(new com.calterio.Helper.MCrypt().encrypt("x")) + "&device_id=&token=" + TOKEN
                    + "&product_id%5B0%5D=3&product_qty%5B0%5D=1&address=12+Jalan+Contoh&payment_method=Cash+On+Delivery").getBytes("UTF-8"));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), "UTF-8");
            if (!reply.contains("\"status\":\"1\"")) throw new AssertionError(reply);
        }
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet, before its reply arrives, counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the latest NoticeDialog / NoticeWithChoicesDialog shown, or null. */
    static String notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it has been dismissed, or when the latest
        // dialog is of another kind without this message view.
        return d == null || !d.isShowing() || d.findViewById(R.id.textView_dialog_message) == null ? null
                : ((TextView) d.findViewById(R.id.textView_dialog_message)).getText().toString();
    }

    /** The message of the latest NoticeWithChoicesDialog shown, or null. */
    static String choiceMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.textView_dialog_w_choice_message) == null ? null
                : ((TextView) d.findViewById(R.id.textView_dialog_w_choice_message)).getText().toString();
    }

    /** The stand-in loses its data (an empty seed), so it answers every merchant request with HTTP 500, until serverUp(). */
    static void serverDown() throws IOException {
        // The property must be set before reset, which reads it.
        System.setProperty("stub.seed", Files.createTempFile("empty-seed", ".txt").toString());
        BackendServer.reset();
    }

    static void serverUp() {
        System.clearProperty("stub.seed");
        BackendServer.reset();
    }

    /** Screens' background tasks started from now on wait in the list until run(held) runs them. */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // From here on, tasks handed to the executor are added to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void run(List<Runnable> held) {
        // The override is dropped before the loop, so tasks started while the held ones run are
        // not added to the list being iterated.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        // Delivers the results the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Network on or off, as CheckNetworkStatus reads it. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        } else {
            // With no active network the app reads the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }
}
