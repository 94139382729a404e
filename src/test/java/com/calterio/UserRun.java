/*
 * Walks the app like a user and records each screen as a PNG in target/screens, printing the texts
 * visible on it. runAsUser starts from the package's launch intent and follows the splash into
 * MainActivity. Optional system properties pick a home tab (user.tab) and a more-menu entry to tap
 * (user.menu). settle() lets background loads finish, with both the looper clock and real time
 * advancing. show() draws the window, plus any dialog on top, into a 720×1280 bitmap and walks the
 * view tree with texts().
 */
package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.BackendServer;

/**
 * Runs the app as a user would: starts the stand-in backend, launches the launcher activity, lets it
 * load, saves what shows to target/screens/*.png and prints the visible texts.
 * mvn -B -o test -Dtest=UserRun [-Duser.tab=INDEX] [-Duser.menu="TITLE"]
 * user.tab selects that home tab; user.menu taps that entry of the first "more" tab (ml_*).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserRun {

    @Test
    public void runAsUser() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // The launcher activity is looked up from the manifest rather than named, so the run
        // starts wherever the package really starts.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        show("splash", splash);
        // Waits for the splash to start the home screen, then builds the home screen from that
        // very intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, StartTest.next(splash)).setup().get();
        settle();
        show("home", home);

        String tab = System.getProperty("user.tab");
        if (tab != null) {
            // user.tab must be an integer index; anything else fails in parseInt.
            StartTest.selectTab(home, Integer.parseInt(tab));
            settle();
            show("tab-" + tab, home);
        }
        String menu = System.getProperty("user.menu");
        if (menu != null) {
            // The first tab whose settings id starts with "ml_" is the more-menu tab.
            View more = StartTest.selectTab(home, indexOfMoreTab()).getView();
            StartTest.tapMenu(home, more, menu);
            settle();
            // Turns the menu title into a file name: "Book a Test Drive" becomes
            // "menu-Book_a_Test_Drive".
            String name = "menu-" + menu.replaceAll("[^A-Za-z0-9]+", "_");
            Intent next = shadowOf(home).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An intent with a component is a screen of the app and is built and shown. One
            // without a component, such as a browser view, goes outside the app and is only
            // printed. If no screen was started, a showing dialog is drawn over the home screen;
            // otherwise the home screen itself is shown.
            if (next != null && next.getComponent() != null) {
                Activity page = Robolectric.buildActivity(activityClass(next), next).setup().get();
                settle();
                show(name, page);
            } else if (next != null) {
                System.out.println("== " + menu + " opens outside the app: " + next);
            } else if (dialog != null && dialog.isShowing()) {
                show(name, home, dialog);
            } else {
                show(name, home);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Callers pass only intents that carry a component.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static int indexOfMoreTab() {
        for (int i = 0; i < MainActivity.tab_id_list.size(); i++) {
            if (MainActivity.tab_id_list.get(i).startsWith("ml_")) return i;
        }
        throw new AssertionError("the settings have no more-menu tab");
    }

    /** Lets background loads (requests, images) arrive and their fade-ins end: about three seconds, the clock moving too. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms, about 3 s. The looper clock moves for posted delays and animations,
        // while the real sleep lets work on background threads complete.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Saves target/screens/NAME.png (the activity, with a dialog on top if given) and prints its texts. */
    private static void show(String name, Activity activity, Dialog... dialogs) throws Exception {
        StartTest.layout(activity);
        // Same size as the layout in StartTest.layout, so the whole window fits.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activity.getWindow().getDecorView().draw(canvas);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        texts(activity.getWindow().getDecorView());
        for (Dialog d : dialogs) {
            Window w = d.getWindow();
            View root = w.getDecorView();
            // A dialog's window has not been laid out yet when its width is 0. AT_MOST on the
            // height lets it take its natural height up to the screen.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            // Dims the screen as the dialog's window asks; a dimAmount of 0.6 gives alpha 153.
            canvas.drawColor(Color.argb((int) (255 * w.getAttributes().dimAmount), 0, 0, 0));
            canvas.save();
            // Centres the dialog: a 600×400 dialog is translated by (60, 440).
            canvas.translate((720 - root.getWidth()) / 2f, (1280 - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            System.out.println("  -- dialog");
            texts(root);
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty file would mean the bitmap was not written.
        assertTrue(file.length() > 0);
        System.out.println("  screenshot: " + file.getAbsolutePath());
    }

    private static void texts(View v) {
        // Skips views that are hidden or lie wholly outside the visible area, so only what a user
        // could see is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // A TextView with empty text prints nothing, and since it is not a ViewGroup the walk
        // stops there.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
        } else if (v instanceof WebView) {
            System.out.println("  [web page " + ((WebView) v).getUrl() + "]");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
