/*
 * Launches the album chooser on first creation. It then fills a grid from a MediaStore query for
 * the chosen album and returns the tapped picture's path. photo_ids and photo_paths are filled
 * from the same cursor rows, so one index names the same picture in both lists. The adapter uses
 * the id to build the thumbnail URI, and the click handler uses the path for the result.
 * Cancelling the chooser closes this screen as well.
 */
package com.calterio.PhotoProcess;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Picks one picture: first the album through BrowsePicAlbums, then one of that album's pictures
 * from MediaStore. Returns RESULT_OK with "getCategory_Pic" = the picture's file path.
 */
public class BrowsePicForOne extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * This is the request code that onActivityResult matches, and results under any other code are
     * ignored.
     */
    final int REQUEST_CHOOSE_ALBUM = 6110;
    GridView gridView_photos;
    TextView textView_no_photo;
    ArrayList<Long> photo_ids;
    ArrayList<String> photo_paths;
    int cell_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_pic_for_one);
        gridView_photos = findViewById(R.id.gridView_photos);
        textView_no_photo = findViewById(R.id.textView_no_photo);
        photo_ids = new ArrayList<>();
        photo_paths = new ArrayList<>();
        // A third of the screen width serves as each cell's side and as the thumbnail decode size:
        // on a 1080-pixel-wide screen it is 360.
        cell_size = getResources().getDisplayMetrics().widthPixels / 3;
        gridView_photos.setOnItemClickListener(this);

        if (savedInstanceState == null) {
            // The chooser opens only on a fresh start. After recreation, a result from a chooser
            // that is still open is delivered to onActivityResult, and launching again would stack
            // a second one.
            startActivityForResult(new Intent(this, BrowsePicAlbums.class), REQUEST_CHOOSE_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                // 0 means all pictures, otherwise the album's bucket id
                long album_id = data.getLongExtra("chosen_album", 0L);
                String album_name = data.getStringExtra("chosen_album_name");
                setTitle(album_name != null ? album_name : getResources().getString(R.string.all_images_text));
                onLoadPictures(album_id);
            } else {
                // With no album chosen there is nothing to show, so the screen closes with the
                // default canceled result.
                finish();
            }
        }
    }

    void onLoadPictures(long album_id) {
        photo_ids.clear();
        photo_paths.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // With no selection, every external picture is listed. Otherwise only rows whose bucket_id
        // equals the album id are returned, with the id passed as an argument and sorted newest
        // first by date_added.
        String selection = album_id == 0L ? null : "bucket_id = ?";
        String[] selectionArgs = album_id == 0L ? null : new String[]{String.valueOf(album_id)};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position, matching the projection: 0 is _ID and 1 is DATA.
                photo_ids.add(cursor.getLong(0));
                photo_paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        textView_no_photo.setVisibility(photo_ids.isEmpty() ? View.VISIBLE : View.GONE);
        gridView_photos.setAdapter(new PictureAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        Intent intent = new Intent();
        // i indexes photo_paths directly, which works because the adapter's positions follow the
        // same list order.
        intent.putExtra("getCategory_Pic", photo_paths.get(i));
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photo_ids.size();
        }

        @Override
        public Object getItem(int i) {
            return photo_paths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return photo_ids.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView imageView = (ImageView) view;
            if (imageView == null) {
                imageView = new ImageView(BrowsePicForOne.this);
                imageView.setLayoutParams(new GridView.LayoutParams(cell_size, cell_size));
            }
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + photo_ids.get(i));
            // RGB_565 uses half the memory per pixel of ARGB_8888, and resize with centerCrop
            // fills each cell_size square.
            Picasso.get().load(uri).config(Bitmap.Config.RGB_565).resize(cell_size, cell_size).centerCrop().into(imageView);
            return imageView;
        }
    }
}
