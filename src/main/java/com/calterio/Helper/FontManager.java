package com.calterio.Helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads an icon or text font shipped in the app's assets (for example "fontawesome-webfont.ttf").
 */
public class FontManager {

    public static Typeface getTypeface(Context context, String fontFile) {
        // fontFile is a path inside the assets folder. Each call builds a new Typeface.
        return Typeface.createFromAsset(context.getAssets(), fontFile);
    }
}
