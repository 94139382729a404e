package com.calterio.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;

import com.calterio.MainActivity;

/**
 * Paints the activity's status bar in the app's theme colour, or in a colour the caller passes.
 * The colour must be a string Color.parseColor accepts, such as "#RRGGBB".
 */
public class StatusBarCustom {

    public StatusBarCustom(Activity activity) {
        // theme_color must be set by now; parseColor throws IllegalArgumentException on a string
        // it cannot parse.
        this(activity, MainActivity.theme_color);
    }

    public StatusBarCustom(Activity activity, String color) {
        Utils.darkenStatusBar(activity, Color.parseColor(color));
    }
}
