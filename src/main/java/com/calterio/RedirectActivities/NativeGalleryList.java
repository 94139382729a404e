/*
 * Shows a two-column grid of photo albums from the merchant's photoalbums address and, after an
 * album is tapped, that album's photos in the same grid. album_id tells which level is showing:
 * onSetAlbum sets it with the bar title and back arrow, onLoad builds the address from it, and
 * onShowData replaces gallery_data with each reply. Tapping a photo opens ImageDialogViewHelper
 * over all photos of the album, starting at the tapped one.
 */
package com.calterio.RedirectActivities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo albums (tab pg_1, or IntentFragActivity's gallery_page with intent_frag_gallery 1, which
 * shows the back arrow), then an album's photos: an album opens its photos here, a photo opens
 * the image viewer, and the back arrow returns from the photos to the albums.
 */
public class NativeGalleryList extends PlainListFragment {

    /**
     * Replaced whole by each reply, never appended; both levels share it and the adapter reads it
     * directly.
     */
    private JSONArray gallery_data = new JSONArray();
    /**
     * 1 keeps the back arrow shown even at the album level, so it can leave the page.
     */
    private int page_mode = 0;
    private String page_title = "", album_id = "";

    public NativeGalleryList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            page_mode = bundle.getInt("intent_frag_gallery", 0);
            page_title = bundle.getString("intent_gallery_title", "");
        }
        View view = onCreateListView(inflater, container, page_mode);
        // Starts at the album level under the page title.
        onSetAlbum("", "");
        recyclerView_item_list.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView_item_list.setAdapter(new GalleryAdapter());
        return view;
    }

    @Override
    void onLoad() {
        String url = onMerchantUrl("/photoalbums");
        // For example album id "12" requests the photoalbums address with "/12" appended; an empty
        // id requests the albums.
        new ListTask().execute(album_id.isEmpty() ? url : url + "/" + album_id);
    }

    @Override
    public void onClick(View v) {
        // Inside an album, back returns to the albums and reloads instead of leaving; at the album
        // level the base class handles the tap.
        if (v == textView_back_action && !album_id.isEmpty()) {
            onSetAlbum("", "");
            onRunMainTask();
        } else {
            super.onClick(v);
        }
    }

    /**
     * An empty album id shows the albums under the page title, otherwise that album's photos under its name.
     */
    private void onSetAlbum(String id, String name) {
        album_id = id;
        textView_bar_title.setText(!id.isEmpty() ? name
                : page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[10] : page_title);
        // Shown when page_mode is 1 or an album is open, hidden at the album level otherwise.
        textView_back_action.setVisibility(page_mode == 1 || !id.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onGalleryItemClick(int position) {
        JSONObject item = gallery_data.optJSONObject(position);
        if (album_id.isEmpty()) {
            onSetAlbum(item.optString("id"), item.optString("title"));
            onRunMainTask();
        } else {
            List<Image> images = new ArrayList<>();
            // Built in the same order as gallery_data, so the tapped position also indexes the
            // viewer's list.
            for (int i = 0; i < gallery_data.length(); i++) {
                images.add(new Image(gallery_data.optJSONObject(i).optString("title"), gallery_data.optJSONObject(i).optString("image")));
            }
            new ImageDialogViewHelper(context, images, position).show();
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

        @NonNull
        @Override
        public GalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GalleryHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GalleryHolder holder, int position) {
            JSONObject item = gallery_data.optJSONObject(position);
            holder.textView_gallery_title.setText(item.optString("title"));
            if (!item.optString("image").isEmpty()) {
                Picasso.get().load(item.optString("image")).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.imageView_gallery_image);
            }
        }

        @Override
        public int getItemCount() {
            return gallery_data.length();
        }

        class GalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView_gallery_image;
            TextView textView_gallery_title;

            GalleryHolder(View itemView) {
                super(itemView);
                imageView_gallery_image = itemView.findViewById(R.id.imageView_gallery_image);
                textView_gallery_title = itemView.findViewById(R.id.textView_gallery_title);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onGalleryItemClick(getAdapterPosition());
            }
        }
    }

    /** The reply's data: albums {id, title, image (cover)}, or an album's photos {title, image}. */
    @Override
    boolean onShowData(JSONArray jsonArray) {
        gallery_data = jsonArray;
        recyclerView_item_list.getAdapter().notifyDataSetChanged();
        // Returns true when the reply has no items.
        return jsonArray.length() == 0;
    }
}
