package com.calterio.RedirectActivities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import com.calterio.Helper.ImageDialogViewHelper.Objects.Image;
import com.calterio.Helper.MCrypt;
import com.calterio.MainActivity;
import com.calterio.R;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo albums (tab pg_1, or IntentFragActivity's gallery_page with intent_frag_gallery 1, which
 * shows the back arrow), then an album's photos: an album opens its photos here, a photo opens
 * the image viewer, and the back arrow returns from the photos to the albums.
 */
public class NativeGalleryList extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private boolean mUserSeen = false;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private RecyclerView recyclerView_item_list;
    private SwipeRefreshLayout layout_refresh;
    private Button button_retry;

    private TextView textView_bar_title;
    private JSONArray gallery_data = new JSONArray();
    private int page_mode = 0;
    private String page_title = "", album_id = "";

    public NativeGalleryList() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            page_mode = bundle.getInt("intent_frag_gallery", 0);
            page_title = bundle.getString("intent_gallery_title", "");
        }

        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        ImageView imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        onSetAlbum("", "");
        imageView_more_menu.setVisibility(View.GONE);

        recyclerView_item_list.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView_item_list.setAdapter(new GalleryAdapter());

        layout_refresh.setOnRefreshListener(this);
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // As a tab: loads the first time the pager shows it.
        if (isVisibleToUser && !mUserSeen && isResumed()) {
            mUserSeen = true;
            onRunMainTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hosted on its own (or the tab shown first): loads on the first resume.
        if (!mUserSeen && getUserVisibleHint()) {
            mUserSeen = true;
            onRunMainTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUserSeen = false;
    }

    private void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            String url = UniversalVariable.base_url + UniversalVariable.dir_name + "/customer/native_api/v2/merchant/"
                    + UniversalVariable.company_id + "/photoalbums";
            new GalleryListTask().execute(album_id.isEmpty() ? url : url + "/" + album_id);
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (!album_id.isEmpty()) {
                onSetAlbum("", "");
                onRunMainTask();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                onRunMainTask();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        layout_refresh.setRefreshing(false);
        onRunMainTask();
    }

    /**
     * An empty album id shows the albums under the page title, otherwise that album's photos under its name.
     */
    private void onSetAlbum(String id, String name) {
        album_id = id;
        textView_bar_title.setText(!id.isEmpty() ? name
                : page_title.trim().isEmpty() ? getResources().getStringArray(R.array.native_page_title)[10] : page_title);
        textView_back_action.setVisibility(page_mode == 1 || !id.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onGalleryItemClick(int position) {
        JSONObject item = gallery_data.optJSONObject(position);
        if (album_id.isEmpty()) {
            onSetAlbum(item.optString("id"), item.optString("title"));
            onRunMainTask();
        } else {
            List<Image> images = new ArrayList<>();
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

    /**
     * POST payload and device_id to params[0]; the reply is {"status":"1","data":[...]}: albums
     * {id, title, image (cover)}, or an album's photos {title, image}.
     */
    private class GalleryListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String data = URLEncoder.encode("payload", "UTF-8") + "="
                        + URLEncoder.encode(MCrypt.bytesToHex(new MCrypt().encrypt("PAYLOAD_SECRET_PLACEHOLDER")), "UTF-8")
                        + "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");
                URLConnection conn = new URL(params[0]).openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar_loading.setVisibility(View.GONE);
            if (s.startsWith("Exception")) {
                layout_content.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getString("status").equals("1") ? jsonObject.getJSONArray("data") : new JSONArray();
                gallery_data = jsonArray;
                recyclerView_item_list.getAdapter().notifyDataSetChanged();
                layout_content.setVisibility(View.VISIBLE);
                layout_no_data.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
