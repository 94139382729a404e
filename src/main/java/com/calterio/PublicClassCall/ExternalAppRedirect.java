package com.calterio.PublicClassCall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in its own app (Facebook, WhatsApp, Waze, ...). When that app is not installed the
 * store page from marketUri opens instead, and with no store app the link opens in any app that
 * can view it (usually the browser).
 */
public class ExternalAppRedirect {

    private Activity activity;

    /**
     * context is not kept; the activity starts every intent.
     */
    public ExternalAppRedirect(Activity activity, Context context) {
        this.activity = activity;
    }

    public void onExternalAppRedirect(String link, String appPackage, String marketUri) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setPackage limits the link to that app, so a missing app throws
        // ActivityNotFoundException instead of opening elsewhere.
        appIntent.setPackage(appPackage);
        try {
            activity.startActivity(appIntent);
        } catch (ActivityNotFoundException appMissing) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
            } catch (ActivityNotFoundException storeMissing) {
                // Not caught: if nothing can view the link, ActivityNotFoundException reaches the
                // caller.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        }
    }
}
