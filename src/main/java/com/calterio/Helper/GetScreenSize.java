package com.calterio.Helper;

import android.content.Context;

/**
 * Screen size of the device in pixels.
 */
public class GetScreenSize {

    private Context context;

    public GetScreenSize(Context context) {
        this.context = context;
    }

    public int ScreenWidthValue() {
        // Reflects the current configuration, so the value changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
