/*
 * Does all its work in onCreate and finishes there. It decodes the file and cuts the largest
 * centred square. It then writes the square as a JPEG at quality 90 to a new cache file named
 * after the current time. A missing path, an undecodable file or a failed write returns
 * RESULT_CANCELED with no data.
 */
package com.calterio.PhotoProcess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "cropped_img_path" to its centre square, saves it as a JPEG in the cache
 * directory and returns RESULT_OK with its path under SendBackPath. It shows no screen.
 */
public class CropAction extends AppCompatActivity {

    public static final String SendBackPath = "cropped_img_back_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("cropped_img_path");
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets split the surplus evenly: a 4000 x 3000 picture gives size 3000 and offsets
        // (500, 0), so 500 pixels are cut from each side.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        File file = new File(getCacheDir(), System.currentTimeMillis() + "_crop.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            Intent intent = new Intent();
            intent.putExtra(SendBackPath, file.getAbsolutePath());
            setResult(RESULT_OK, intent);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
