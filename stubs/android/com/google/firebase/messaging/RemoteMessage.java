/*
 * STAND-IN for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
 * which no registry reachable here serves. Only what Services/MyFcmListenerService uses, built from
 * a Bundle in FCM's wire form: notification fields under "gcm.n.title" / "gcm.n.body", data
 * fields as plain string keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString("gcm.n.title");
        String body = bundle.getString("gcm.n.body");
        // Here a title or a body alone makes a notification. The library's Notification also
        // carries icon, image, channel and click action.
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    /** The data payload; empty when the message has none. */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
