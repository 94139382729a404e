/*
 * Checks that a push handed to MyFcmListenerService posts a notification, and that tapping it
 * reaches the screen the push points at. push() runs the service on a RemoteMessage and reads back
 * what was posted under the given id. tap() takes the intent saved in the notification's
 * PendingIntent and starts the app from it through StartTest.home. It then returns whatever the
 * home screen starts next, so every tap passes through Splashscreen and MainActivity before
 * reaching its target.
 */
package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.RedirectActivities.NotificationList;
import com.calterio.Services.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void server() {
        // Each tap runs the full start, which loads its settings from this server, so the server
        // must be running and reset before every test, whatever order JUnit picks.
        BackendServer.start();
        BackendServer.reset();
    }

    /** Hands the message to the service and returns the notification it posted under that id. */
    private static Notification push(Bundle message, int id) {
        // setupService creates the service and runs its onCreate. The Bundle's keys become the
        // message's data, read as a real FCM delivery would be.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null if nothing was posted under that id, so a wrong id fails later with a
        // NullPointerException rather than an assertion.
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification: Splashscreen loads the settings and opens the home, which opens what the push points at. */
    private static Intent tap(Notification n) {
        // getSavedIntent gives the intent the PendingIntent was built from without sending it.
        Intent toSplash = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), toSplash.getComponent().getClassName());
        MainActivity home = StartTest.home(toSplash);
        // Returns null when the home screen starts nothing further; the data-less test relies on
        // this.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheLinkOrTheList() {
        Bundle link = new Bundle();
        link.putString("msg_data", "Year-end promotion starts today");
        link.putString("url_link", "https://m.samplemotors.example/promotions");
        link.putString("push_id", "41");
        // Type "1" together with url_link makes the tap open the in-app browser on that URL.
        link.putString("type", "1");
        Notification n = push(link, 41);
        assertEquals("Year-end promotion starts today", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent page = tap(n);
        assertEquals(ContentLoadWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.samplemotors.example/promotions", page.getStringExtra(ContentLoadWebView.INTENT_URL));

        // No type and no url_link here, and the tap ends on the notification list instead.
        Bundle news = new Bundle();
        news.putString("msg_data", "New message for you");
        news.putString("push_id", "42");
        Notification m = push(news, 42);
        assertEquals("New message for you", String.valueOf(m.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent list = tap(m);
        // The intent is built into a real activity to see which fragment it puts into
        // layout_fragment.
        IntentFragActivity shown = Robolectric.buildActivity(IntentFragActivity.class, list).setup().get();
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof NotificationList);
    }

    @Test
    public void messageWithoutDataNotifiesAppNameAndOpensHome() {
        Bundle message = new Bundle();
        // Only the gcm.n.* notification keys are set, with no msg_data or push_id. The service
        // then shows the app name as text, posts under id -1, and marks the tap with data type
        // "0".
        message.putString("gcm.n.title", "Calterio");
        message.putString("gcm.n.body", "Hello");
        Notification n = push(message, -1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("0", shadowOf(n.contentIntent).getSavedIntent().getStringExtra(MyFcmListenerService.INTENT_DATA_TYPE));
        // Data type "0" makes the home screen open nothing beyond itself.
        assertNull(tap(n));
    }
}
