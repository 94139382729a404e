/*
 * A full-screen dialog that pages through a list of images, opens on a chosen index, and lets the
 * user save the shown image to device storage. Construction inflates the layout, wires a close
 * button and a "more" button that opens a one-option list dialog, then attaches an adapter that
 * builds each page in code and loads its picture with Glide. Choosing the save option reaches
 * callBack, which derives a file name from the current Image, checks the network and storage
 * permission, and starts an AsyncTask. Its worker fetches the bitmap over HTTP and writes it as
 * JPEG, and its completion step asks the media scanner to scan the save folder. The adapter and
 * the save path read the same mImageList, and the pager's current index picks which entry is
 * saved.
 */
package com.calterio.Helper.ImageDialogViewHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.CorrectViewPager;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.ListViewDialog.ListViewDialog;
import com.calterio.Helper.ListViewDialog.Objects.Option;
import com.calterio.PublicClassCall.StoragePermissionDialog;
import com.calterio.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageDialogViewHelper extends Dialog implements ListViewDialog.OnOptionSelected {

    /**
     * Created in initView and used by callBack to ask for storage access when the permission check
     * fails.
     */
    private StoragePermissionDialog spDialog;
    private Context mContext;

    /**
     * Index of the page to open first, applied in initViewPager.
     */
    private Integer mClickedItem;

    /**
     * Holds the single "save photo" option. Its selection comes back through callBack because this
     * dialog is passed as the listener.
     */
    private ListViewDialog mMoreOptionDialog;

    private CorrectViewPager mViewPager;

    private List<Image> mImageList;

    public ImageDialogViewHelper(@NonNull Context context,
                                 List<Image> image_list,
                                 Integer clicked_item) {
        // Uses the black full-screen theme with no title bar. initView runs here, so all views and
        // listeners exist before the dialog is first shown.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mContext = context;
        mImageList = image_list;
        mClickedItem = clicked_item;
        initView();
    }

    private void initView() {
        setContentView(R.layout.image_dialog);
        spDialog = new StoragePermissionDialog(mContext);
        spDialog.onPromptPermissionUI();

        final Typeface font = FontManager
                .getTypeface(mContext, "fontawesome-webfont.ttf");
        mViewPager = findViewById(R.id.image_view_pager);
        Button moreOptionBtn = findViewById(R.id.more_option);
        TextView closeBtn = findViewById(R.id.close_btn);
        closeBtn.setTypeface(font);

        ArrayList<Option> options = new ArrayList<>();
        // Id 1 is the value callBack tests to start a save. The option text comes from resources.
        options.add(new Option(1, mContext.getResources().getString(R.string.timeline_image_dialog_option_2), "fa_save_photo"));
        mMoreOptionDialog = new ListViewDialog(mContext, options, this);
        mMoreOptionDialog.setSingleChoice(false);
        mMoreOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMoreOptionDialog.setCancelable(true);
        mMoreOptionDialog.setCloseButton(true);

        // The listener returns true, so it consumes every touch on the button. The options dialog
        // opens on the finger-down event, and the isShowing guard stops repeated touches from
        // calling show again while it is open.
        moreOptionBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if(!mMoreOptionDialog.isShowing()){
                        showDialog();
                    }
                }
                return true;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isShowing()){
                    dismiss();
                }
            }
        });

        initViewPager();
    }

    private void initViewPager() {
        // With an empty list no adapter is set, so the pager stays blank and setCurrentItem is not
        // called.
        if (mImageList.size() > 0) {
            mViewPager.setAdapter(new ViewPagerAdapter(mImageList, mContext));
            mViewPager.setCurrentItem(mClickedItem);
        }
    }

    /**
     * Each page builds a fresh view tree. The image field is overwritten on every instantiateItem
     * call, and each Glide listener hides the loading view of its own call.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<Image> mImageList;
        private PhotoView image;

        ViewPagerAdapter(List<Image> image_list, Context context) {
            mImageList = image_list;
            mContext = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as its key, so an identity test is
            // enough here.
            return view == (object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page layout, so removing it undoes the addView in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            RelativeLayout layout = new RelativeLayout(mContext);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout subMain = new LinearLayout(mContext);
            subMain.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the caption block to the bottom edge of the page.
            mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subMain.setLayoutParams(mainLayoutParams);

            final ImageView loading = new ImageView(mContext);
            image = new PhotoView(mContext);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The spinner gets a fixed 100 by 100 pixel box in the centre. The photo fills the
            // page.
            rlp.height = 100;
            rlp.width = 100;
            loading.setLayoutParams(rlp);
            image.setLayoutParams(rlp2);

            Glide
                    .with(mContext)
                    .load(R.drawable.loading_black)
                    .into(loading);

            Glide
                    .with(mContext)
                    .load(mImageList.get(position).getImageUrl())
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still applies the error or loaded
                        // drawable to the PhotoView itself. They only hide the spinner.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image);
            // The spinner is added first and the photo second, so the photo is drawn above it once
            // loaded.
            layout.addView(loading);
            layout.addView(image);

            TextView indication = new TextView(mContext);
            // The large right padding keeps the caption text away from the right side of the
            // bottom area.
            indication.setPadding(30,0, 250, 30);
            // The dash appears only when there is a title. For example, position 0 of 3 with title
            // "Sky" gives "<indication> 1 <of> 3 - Sky", and with no title the text ends at "3".
            String separator = mImageList.get(position).getImageTitle().isEmpty() ? "" : " - ";
            indication.setText(mContext.getResources().getString(R.string.bottom_image_viewpager_indication)
                    + " " + (position + 1) + " " + mContext.getResources().getString(R.string.bottom_image_viewpager_of_n_slash) + " " + mImageList.size() + separator + mImageList.get(position).getImageTitle());
            indication.setTextColor(Color.WHITE);

            subMain.addView(indication);

            layout.addView(subMain);
            container.addView(layout);
            return layout;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }
    }

    private void showDialog() {
        mMoreOptionDialog.show();
    }

    @Override
    public void callBack(Option selected_option) {
        // Id 1 is the only option built in initView. Every name lookup below reads the page
        // currently shown by the pager.
        if (selected_option.getId() == 1) {
            String mUrl = mImageList.get(mViewPager.getCurrentItem()).getImageUrl();
            String imageName;

            // A name already ending in lowercase ".jpg" or ".png" is kept unchanged. Other names
            // are lowercased and cut at the first "?". For example, "Photo.JPG?w=200" fails the
            // case-sensitive test, becomes "photo.jpg?w=200", finds "?" at index 9 and yields
            // "photo.jpg".
            if (mImageList.get(mViewPager.getCurrentItem()).getImageName().endsWith(".jpg") || mImageList.get(mViewPager.getCurrentItem()).getImageName().endsWith(".png")) {
                imageName = mImageList.get(mViewPager.getCurrentItem()).getImageName();
            } else {
                // Strip the query string from the file name, if any
                int firstChar = mImageList.get(mViewPager.getCurrentItem()).getImageName().toLowerCase().indexOf("?");
                if (firstChar >= 0) {
                    imageName = mImageList.get(mViewPager.getCurrentItem()).getImageName().toLowerCase().substring(0, firstChar);
                } else {
                    imageName = mImageList.get(mViewPager.getCurrentItem()).getImageName().toLowerCase();
                }
            }

            if (CheckNetworkStatus.isNetworkAvailable(mContext)) {
                // Runtime permission checks only apply from Android M onward. Below M the download
                // starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if ((mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            if ((mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                spDialog.onPromptReadNWriteStoragePermission();
                            } else {
                                new DownloadImage().execute(mUrl, imageName);
                            }
                        } else {
                            new DownloadImage().execute(mUrl, imageName);
                        }
                    } else {
                        if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            spDialog.onPromptReadNWriteStoragePermission();
                        } else {
                            new DownloadImage().execute(mUrl, imageName);
                        }
                    }
                } else {
                    new DownloadImage().execute(mUrl, imageName);
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DownloadImage extends AsyncTask<String, Void, Void> {

        String image_name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the worker starts, so the user sees the start notice
            // first.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.downloading_initiation_notice), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            image_name = strings[1];
            saveImage(getBitmapFromURL(strings[0]), image_name);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Rebuilds the same folder path as saveImage. The scan broadcast targets the whole
            // folder, not the single saved file.
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/calterio");
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myDir)));
            Toast.makeText(mContext, mContext.getResources().getString(R.string.downloading_completion_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null on any IOException. decodeStream can also give null for data it can't decode.
     * The stream is closed and the connection disconnected once the image is decoded.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Marks the connection for reading the response. The body is then buffered and decoded
            // straight into a Bitmap, with no temporary file.
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            InputStream bufferedIs = new BufferedInputStream(input);
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedIs);
            bufferedIs.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes into a fixed "calterio" folder under external storage and replaces any file with
     * the same name. The bitmap is always written as JPEG at quality 90, whatever extension the
     * name has.
     */
    private void saveImage(Bitmap finalBitmap, String image_name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/calterio");
        if (!myDir.exists()) {
            // mkdirs also creates any missing parent folders. Its result is not checked, so a
            // failure only shows up when the file is opened.
            myDir.mkdirs();
        }
        File file = new File(myDir, image_name);
        // Deleting first means the new JPEG fully replaces any earlier file with this name.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null bitmap from a failed fetch throws NullPointerException here. The catch
            // swallows it and prints it, so nothing is saved; the stream is closed either way.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
