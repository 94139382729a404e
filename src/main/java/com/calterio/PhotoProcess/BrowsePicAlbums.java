/*
 * Lists the device's image albums in a grid so the user can pick one and return it to the calling
 * activity. onCreate starts ImageAlbumAsync, which queries MediaStore on a background thread,
 * grouping images by album and filling arrayListAlbums. onPostExecute then runs on the UI thread,
 * moves one album to the front and binds AlbumAdapter to the grid. Tapping an album returns its id
 * and name through setResult and finishes; the all-images button returns album id 0 instead, and
 * back just finishes with no result.
 */
package com.calterio.PhotoProcess;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.calterio.Helper.FontManager;
import com.calterio.MainActivity;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrowsePicAlbums extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	Button button_back;
	TextView textView_no_album;
	AppCompatButton btnAllImage;

	/**
	 * Filled by the background task and read on the UI thread only after onPostExecute; the
	 * adapter shows this same list, so grid positions index it directly.
	 */
	ArrayList<AlbumModel> arrayListAlbums;
	/**
	 * Kept as a field so the catch block in doInBackground can still close it.
	 */
	Cursor cur;
	AlbumAdapter adapter;
	int photoListMode;
	GridView gridView;
	LinearLayout layout_album_grid;
	ProgressBar progressBar;
	Typeface typefaceFA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_pic_albums);

		typefaceFA = FontManager.getTypeface(this,"fontawesome-webfont.ttf");

		button_back = findViewById(R.id.button_back);
		btnAllImage = findViewById(R.id.btn_all_images);
		progressBar = findViewById(R.id.progressBar_album);
		layout_album_grid = findViewById(R.id.layout_album_grid);
		gridView = findViewById(R.id.gridView_photoAlbums);
		textView_no_album = findViewById(R.id.textView_no_album);

		button_back.setTypeface(typefaceFA);
		arrayListAlbums = new ArrayList<>();
		// A theme colour string on MainActivity is parsed to tint the status bar; without one, the
		// colorPrimaryDark resource is used.
		if ( MainActivity.theme_color != null )
			Utils.darkenStatusBar(this, Color.parseColor(MainActivity.theme_color));
		else
			Utils.darkStatusBar(BrowsePicAlbums.this,R.color.colorPrimaryDark);

		// The grid has no adapter until onPostExecute sets one, so taps cannot reach onItemClick
		// before the list is filled.
		new ImageAlbumAsync().execute();

		button_back.setOnClickListener(this);
		btnAllImage.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The all-images choice returns album id 0 together with photo_mode and no album name.
		if (v == btnAllImage) {
			Intent intent = new Intent();
			intent.putExtra("chosen_album", 0);
			intent.putExtra("photo_mode", photoListMode);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == button_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
		// Position i maps straight into arrayListAlbums because the adapter shows that same list
		// in the same order.
		long album_id = arrayListAlbums.get(i).getAlbum_id();
		TextView txtView = view.findViewById(R.id.textView_albums_name);
		Intent intent = new Intent();
		intent.putExtra("chosen_album", album_id);
		// The album name is read back from the content description that getView set on this cell.
		intent.putExtra("chosen_album_name", txtView.getContentDescription().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Queries MediaStore off the UI thread, one row per album. Returns 1 on success, including
	 * when there are no albums, and 0 on an error.
	 */
	private class ImageAlbumAsync extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {

			try {

				// COUNT(1) works only together with the grouping in the selection below, which
				// turns each result row into one album with its photo count.
				String[] projection = {"bucket_id",//Album id
						"bucket_display_name",          //Album Name
						"date_added",                   //Date Added
						MediaStore.Images.Media.DATA,   //Photo Uri
						MediaStore.Images.Media._ID,    //Photo id
						"COUNT(1) AS count"};           //Photos count
				Uri thumbUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				/* Selection: query for grouping */
				String selection = "1) GROUP BY 1,(2";

				/* Sort Order: Order By Newest Photos */

				String sortOrder = "MAX(date_added) DESC";

				cur = getContentResolver().query(thumbUri, projection, selection, null, sortOrder);

				if (cur != null) {
					if (cur.moveToFirst()) {
						String albumName;
						long albumId;
						int total_no, imageId;
						// Column indexes are looked up once, before the loop, rather than for
						// every row.
						int albumName_column = cur.getColumnIndex("bucket_display_name");
						int albumId_column = cur.getColumnIndex("bucket_id");
						int totalPhoto = cur.getColumnIndex("count");
						int imageId_column = cur.getColumnIndex(MediaStore.Images.Media._ID);

						do {

							albumName = cur.getString(albumName_column);
							albumId = cur.getLong(albumId_column);
							total_no = cur.getInt(totalPhoto);
							imageId = cur.getInt(imageId_column);

							// An album without a name is skipped; the other albums are still listed.
							if (albumName == null || albumName.length() <= 0) {
								// In a do-while, continue jumps to the moveToNext condition, so
								// the loop still moves past the skipped row.
								continue;
							}
							arrayListAlbums.add(new AlbumModel(albumName, albumId, total_no, imageId));
						} while (cur.moveToNext());
					}
					cur.close();
				}
				// Also returned when the cursor is null or has no rows, so an empty result still
				// counts as success.
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown inside the loop skips the close above.
				if (cur != null) cur.close();
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer returnStatus) {
			super.onPostExecute(returnStatus);
			progressBar.setVisibility(View.GONE);
			// On success with zero albums, the "no album" text is hidden and the grid area is
			// shown, but no adapter is set.
			if (returnStatus == 1) {
				textView_no_album.setVisibility(View.GONE);
				layout_album_grid.setVisibility(View.VISIBLE);

				if (arrayListAlbums.size() > 0) {
					// The adapter is built only on the first successful run; a later run would
					// only refresh the existing one.
					if (adapter == null) {
						// Moves the album with this id to the front. For [A, B, X] where X matches
						// at i = 2, a copy of X is inserted at 0 to give [X, A, B, X], the
						// original, now at index 3, is removed to give [X, A, B], and the loop
						// ends.
						for (int i = 0; i < arrayListAlbums.size(); i++) {
							if (arrayListAlbums.get(i).getAlbum_id() == -1739773001L) {
								arrayListAlbums.add(0, new AlbumModel(arrayListAlbums.get(i).getAlbum(), arrayListAlbums.get(i).getAlbum_id(), arrayListAlbums.get(i).getTotal_per_album(), arrayListAlbums.get(i).getPhoto_id()));
								arrayListAlbums.remove(i + 1);
							}
						}
						// The adapter receives the activity's list itself, so the onItemClick
						// lookup and the grid always match.
						adapter = new AlbumAdapter(BrowsePicAlbums.this, arrayListAlbums);
						gridView.setAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();
				}

			} else {
				// Shown only when the query threw an exception (status 0), not when there were
				// simply no albums.
				textView_no_album.setVisibility(View.VISIBLE);
				layout_album_grid.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home action calls onBackPressed and still falls through to the superclass handler.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One grid entry per album: its name, id and photo count, with photo_no holding the _ID of one
	 * image from that album, which is used as the cover.
	 */
	private class AlbumModel {
		String album;
		long album_id;
		int total_per_album, photo_no;

		AlbumModel(String s, long albumid, int total_no, int imageId) {
			this.album = s;
			this.album_id = albumid;
			this.total_per_album = total_no;
			this.photo_no = imageId;
		}

		String getAlbum() {
			return album;
		}

		void setAlbum(String album) {
			this.album = album;
		}

		long getAlbum_id() {
			return album_id;
		}

		void setAlbum_id(long album_id) {
			this.album_id = album_id;
		}

		int getTotal_per_album() {
			return total_per_album;
		}

		void setTotal_per_album(int total_per_album) {
			this.total_per_album = total_per_album;
		}

		int getPhoto_id() {
			return photo_no;
		}

		void setPhoto_id(int photo_no) {
			this.photo_no = photo_no;
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		Context context;
		ArrayList<AlbumModel> arrayListAlbums;

		AlbumAdapter(Context context, ArrayList<AlbumModel> arrList) {
			this.context = context;
			arrayListAlbums = arrList;
		}

		@Override
		public int getCount() {
			return arrayListAlbums.size();
		}

		@Override
		public Object getItem(int i) {
			return arrayListAlbums.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Builds or recycles an album cell, filling in the name, the count in brackets and a cover
		 * image loaded asynchronously by Picasso.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

				holder = new ViewHolder();
				view = inflater.inflate(R.layout.album_custom, viewGroup, false);
				holder.txtAlbumName = view.findViewById(R.id.textView_albums_name);
				holder.txtTotal = view.findViewById(R.id.textView_number);
				holder.imgViewCover = view.findViewById(R.id.imageView_latest_photo);


				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			AlbumModel model = (AlbumModel) getItem(i);

			// Picasso's resize takes these values as pixels, so the cover view's layout must give
			// it fixed sizes; match_parent and wrap_content are negative constants.
			int w = holder.imgViewCover.getLayoutParams().width;
			int h = holder.imgViewCover.getLayoutParams().height;


			// Appending the image _ID to the external images URI gives that single image's content
			// URI.
			Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + model.getPhoto_id());
			holder.txtAlbumName.setText(model.getAlbum());
			// onItemClick reads the album name back from this content description.
			holder.txtAlbumName.setContentDescription(model.getAlbum());
			holder.txtTotal.setText("(" + model.getTotal_per_album() + ")");
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory per
			// cover bitmap.
			Picasso.get()
								 .load(uri)
								 .config(Bitmap.Config.RGB_565)
								 .resize(w, h)
								 .centerCrop()
								 .into(holder.imgViewCover);

			return view;
		}

		private class ViewHolder {
			private TextView txtAlbumName, txtTotal;
			private ImageView imgViewCover;
		}

	}
}
