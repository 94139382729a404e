/*
 * Static helpers set the status bar colour on Android 5.0 and later. An instance method decodes an
 * image file, downsampled to roughly fit within 1000 by 2000 pixels.
 */
package com.calterio.PublicClassCall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

public class Utils {

    public static void darkenStatusBar(Activity activity, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Unlike darkenStatusBar, color here is a colour resource id, which ContextCompat resolves to
     * a colour value.
     */
    public static void darkStatusBar(Activity activity, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }

    public Bitmap ShrinkBitmap(String file_path){

        int HEIGHT_LIMIT = 2000;
        int WIDTH_LIMIT = 1000;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // this won't allocate memory for file
        BitmapFactory.decodeFile(file_path, options);
        int scale = 1;

        // For a photo 3000 wide and 4000 high, ceil(4000/2000) = 2 and ceil(3000/1000) = 3, so the
        // larger factor, 3, becomes scale.
        int photoHeight = (int) Math.ceil((options.outHeight / (float) HEIGHT_LIMIT)); //resize scale to 2000px
        int photoWidth = (int) Math.ceil((options.outWidth / (float) WIDTH_LIMIT)); //resize scale to 1000px

        if (photoHeight > 1 || photoWidth > 1) {
            if (photoHeight > photoWidth) {
                scale = photoHeight;
            } else {
                scale = photoWidth;
            }
        }

        options.inJustDecodeBounds = false; // Set it to false this time to put the resized image into the memory and load it.
        // The decoder rounds inSampleSize down to a power of two, so a scale of 3 actually decodes
        // at half size on each side.
        options.inSampleSize = scale;

        return BitmapFactory.decodeFile(file_path, options);
    }
}
