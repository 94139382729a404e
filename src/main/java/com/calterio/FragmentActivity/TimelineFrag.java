/*
 * Shows a company timeline as a paged, scrollable feed of posts fetched as JSON over HTTP, and
 * routes taps on those posts to a detail screen, a web view or an external app. The first page
 * loads only after the view exists and the fragment has been reported visible. Later pages are
 * requested as the user nears the end of the list, each with the same URL and a higher page
 * number. A background task appends parsed posts to the shared arrayOfPost list that the adapter
 * reads, and during a next-page fetch a null entry at the list's tail stands for the loading
 * footer. A failed fetch replaces the feed with a disconnected layout that has a retry button.
 */
package com.calterio.FragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calterio.FragmentActivity.Adapter.TimeLineAdapter;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.GetScreenSize;
import com.calterio.MainActivity;
import com.calterio.Posts.AppPost;
import com.calterio.Posts.CareerPost;
import com.calterio.Posts.DownloadPost;
import com.calterio.Posts.HomeBannerPost;
import com.calterio.Posts.ManualPost;
import com.calterio.Posts.NewsPost;
import com.calterio.Posts.PhotoPost;
import com.calterio.Posts.Post;
import com.calterio.Posts.ProductPost;
import com.calterio.Posts.ServicePost;
import com.calterio.Posts.TopBannerPost;
import com.calterio.Posts.VideoPost;
import com.calterio.ProductDetail.PostDetail;
import com.calterio.R;
import com.calterio.RedirectActivities.ContentLoadWebView;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from adapter items, from its own buttons and from the swipe-refresh gesture, and
 * sends each one into this fragment's loading or navigation methods.
 */
public class TimelineFrag extends Fragment implements TimeLineAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list handed to the adapter by reference, so each add, remove or clear here is
     * followed by an adapter notify call. onCreateView replaces it with a new list.
     */
    ArrayList<Post> arrayOfPost;
    /**
     * Stored in onAttach for use by view setup, the background task callbacks and the click
     * handlers.
     */
    Context context;
    TimeLineAdapter tlAdapter;
    RelativeLayout layout_content, layout_disconnected;
    LinearLayout layout_header;
    SwipeRefreshLayout layout_swipe_refresh;
    ProgressBar progressBar_loading;
    FloatingActionButton floating_btn_up;
    Button button_retry;
    RecyclerView recyclerView_timeline;
    TextView textView_back, textView_title;
    /**
     * Display width in pixels, passed to the adapter when it is created.
     */
    int width;

    DisplayMetrics displayMetrics;
    LinearLayoutManager llManager;

    Bundle bundle;
    /**
     * page_mode comes from the "timeline_mode" argument. loadedPage is the page number last
     * requested: a fresh load resets it to 1, and it rises by one before each next-page fetch.
     */
    int page_mode = 0, loadedPage = 1;
    /**
     * Gate for next-page requests. A failed fetch or an empty body sets it false, and a parsed
     * page with at least one JSON element sets it back to true.
     */
    boolean isPageContinueLoaded = true;
    /**
     * Reassigned by each task that adds a loading footer, and used to post the insert notification
     * to the main thread's queue.
     */
    Handler handler;

    Typeface typefaceFA;
    TextDrawable txtDrawUp;
    TextDrawable.IBuilder iBuilder;

    /**
     * Extra keys under which onIntentToDetail passes a post and its details to PostDetail.
     */
    public static final String KEY_DATA_INTENT = "data";
    public static final String TIME_INFO_DATA_INTENT = "time_info";
    public static final String LOGO_DATA_INTENT = "logo_info";
    public static final String VIEW_DATA_INTENT = "view_info";
    public static final String POST_ACTIVITY_DATA_INTENT = "activity_info";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);

        bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so page_mode then stays 0.
            page_mode = bundle.getInt("timeline_mode");
        }

        GetScreenSize getScrSize = new GetScreenSize(context);
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        int txt_drawer_size = 0;
        // Large and extra-large screens get an icon font size of 4% of GetScreenSize's width
        // value, and other screens get 6.7%. For example, a value of 1080 on a normal screen gives
        // round(72.36) = 72.
        if (((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || ((getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            txt_drawer_size = Math.round(getScrSize.ScreenWidthValue() * 0.04f);
        } else {
            txt_drawer_size = Math.round(getScrSize.ScreenWidthValue() * 0.067f);
        }

        // initial icon
        iBuilder = TextDrawable.builder().beginConfig()
                .useFont(typefaceFA)
                .fontSize(txt_drawer_size).textColor(Color.WHITE).endConfig()
                .rect();

        // Builds a white arrow-up glyph in the Font Awesome typeface as a rectangular drawable for
        // the scroll-to-top button.
        txtDrawUp = iBuilder.build(context.getResources().getString(R.string.fa_arrow_up), 0);


        layout_content = view.findViewById(R.id.layout_content);
        layout_header = view.findViewById(R.id.layout_header);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);
        textView_back = view.findViewById(R.id.textView_back);
        textView_title = view.findViewById(R.id.textView_title);
        layout_swipe_refresh = view.findViewById(R.id.layout_swipe_refresh);
        recyclerView_timeline = view.findViewById(R.id.recyclerView_timeline);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        floating_btn_up = view.findViewById(R.id.floating_btn_up);
        floating_btn_up.setImageDrawable(txtDrawUp);
        // MainActivity.theme_color must be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException.
        floating_btn_up.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(MainActivity.theme_color)));
        // Starts hidden. The scroll listener shows it once the first visible position is no longer
        // 0.
        floating_btn_up.hide();

        // set theme color
        layout_header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        textView_title.setText(MainActivity.com_name);
        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_timeline.setLayoutManager(llManager);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;

        textView_back.setTypeface(typefaceFA);
        // In mode 1 the back glyph becomes visible. With zero widths and weights of 1 and 9, the
        // back glyph gets one share of the weighted header width and the title gets nine.
        if (page_mode == 1) {
            LinearLayout.LayoutParams llParamBack = new LinearLayout.LayoutParams(
                    0, WindowManager.LayoutParams.WRAP_CONTENT);
            llParamBack.weight = 1;

            LinearLayout.LayoutParams llParamTitle = new LinearLayout.LayoutParams(
                    0, WindowManager.LayoutParams.WRAP_CONTENT);
            llParamTitle.weight = 9;

            textView_back.setPadding(5, 5, 5, 5);
            textView_back.setVisibility(View.VISIBLE);
            textView_back.setLayoutParams(llParamBack);

            textView_title.setPadding(5, 5, 5, 5);
            textView_title.setLayoutParams(llParamTitle);
        }

        arrayOfPost = new ArrayList<Post>();
        recyclerView_timeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The load-more callback is set again on every scroll event. When the adapter
                // invokes it, the callback decides whether to request the next page.
                tlAdapter.setOnLoadMoreListener(() -> {
                    // Fires when the first visible position plus the visible child count equals
                    // the item count minus one. For example, first 5, 4 children and 10 items give
                    // 5 + 4 = 9 = 10 - 1. Otherwise the adapter's loading flag is cleared so it
                    // can ask again.
                    if (llManager.findFirstVisibleItemPosition() + llManager.getChildCount() == tlAdapter.getItemCount() - 1) {
                        // load more item here
                        if (CheckNetworkStatus.isNetworkAvailable(context) && isPageContinueLoaded) {
                            loadedPage++;
                            new TimeLinePostGet().execute("https://json.timeline-host.example/timeline2.php?mobile=1&newpages=sample&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", String.valueOf(loadedPage));
                        }
                    } else {
                        tlAdapter.loading_status = false;
                    }
                });

                // The sum equals the last visible position only when the first visible position is
                // 0, so the button hides exactly when the top item is in view. For example, first
                // 0 and last 4 give 4 = 4, while first 3 and last 7 give 10 ≠ 7.
                if ((llManager.findFirstVisibleItemPosition() + (llManager.findLastVisibleItemPosition())) == llManager.findLastVisibleItemPosition()) {
                    floating_btn_up.hide();
                } else {
                    floating_btn_up.show();
                }
            }
        });

        layout_swipe_refresh.setOnRefreshListener(this);
        button_retry.setOnClickListener(this);
        floating_btn_up.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        return view;
    }

    /**
     * The first load waits for two events that may arrive in either order: the fragment being
     * reported visible and its view being created. onDestroyView resets both flags.
     */
    private boolean mUserSeen = false;
    private boolean mViewCreated = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible report after a reset counts. Later hints are ignored until
        // onDestroyView clears mUserSeen.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
        mUserSeen = false;
        // With the adapter dropped, the next successful load builds a new one and attaches it to
        // the newly inflated RecyclerView.
        tlAdapter = null;
    }

    private void tryViewCreatedFirstSight() {
        // Whichever of the two callbacks arrives second starts the load.
        if (mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Starts a fresh page-1 load when online; otherwise shows the disconnected layout.
     */
    void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            loadedPage = 1;
            new TimeLinePostGet().execute("https://json.timeline-host.example/timeline2.php?mobile=1&newpages=sample&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", "1");
        } else {
            onSetNoWifiLayout();
        }
    }

    /**
     * Hides the feed and shows the retry layout. The list is emptied only if an adapter exists and
     * both the adapter and the list hold items, and the clear is followed by a notify so the
     * adapter's count stays in step with the list.
     */
    void onSetNoWifiLayout() {
        layout_content.setVisibility(View.GONE);
        layout_disconnected.setVisibility(View.VISIBLE);

        if (tlAdapter != null) {
            if (tlAdapter.getItemCount() > 0 && arrayOfPost.size() > 0) {
                arrayOfPost.clear();
                tlAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retry repeats onLoadMainContent's page-1 request. When still offline, it shows a toast
        // instead of switching layouts again.
        if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_disconnected.setVisibility(View.GONE);
                loadedPage = 1;
                new TimeLinePostGet().execute("https://json.timeline-host.example/timeline2.php?mobile=1&newpages=sample&on_event=1&company_id=" + UniversalVariable.new_company_id + "&on_ad=1", "1");
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } else if (v == floating_btn_up) {
            // The smooth scroll starts at once. The jump posted for 200 ms later lands on position
            // 0 wherever the animation has reached by then.
            new Handler().postDelayed(() -> recyclerView_timeline.scrollToPosition(0), 200);
            recyclerView_timeline.smoothScrollToPosition(0);
        } else if (v == textView_back) {
            // The back glyph is shown only in page mode 1, and tapping it closes the host
            // activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner shows for a fixed 5000 ms. After that the list is cleared and a fresh page-1
        // load begins.
        layout_swipe_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_swipe_refresh.setRefreshing(false);
            if (arrayOfPost.size() > 0) {
                arrayOfPost.clear();
                tlAdapter.notifyDataSetChanged();
            }

            onLoadMainContent();
        }, 5000);
    }

    /**
     * Fetches one page as text in the background, then turns the JSON array into posts on the main
     * thread. Its parameters are the base URL and the page number as a string. It returns the
     * body, "" for a literal null body, or a string starting with "Exception" on failure.
     */
    private class TimeLinePostGet extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If posts are already shown, a null entry is appended as the loading footer and its
            // insertion is posted to the main thread. On an empty list the full-screen progress
            // bar is used instead. onPostExecute undoes this with the same size test, treating a
            // non-empty list's last entry as the footer.
            if (arrayOfPost.size() > 0) {
                arrayOfPost.add(null);
                handler = new Handler();
                handler.post(() -> tlAdapter.notifyItemInserted(arrayOfPost.size() - 1));
            } else {
                progressBar_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                // The page number is appended as the final query parameter, giving for example the
                // base URL plus "&page=2".
                URL url = new URL(uri[0] + "&page=" + uri[1]);
                URLConnection conn = url.openConnection();
                // Both timeouts use the shared UniversalVariable.second_15 value, which
                // URLConnection reads as milliseconds.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);

                StringBuilder sb = new StringBuilder();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string
                    // before JSON parsing.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                }

                // A body of exactly null becomes an empty string, which onPostExecute treats as
                // the end of the pages.
                if (sb.toString().equals("null")) {
                    return "";
                } else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are returned as text rather than thrown, and onPostExecute recognises
                // them by the "Exception" prefix.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removes the footer added in onPreExecute and lets the adapter request again. On the
            // first page, the progress bar is hidden instead.
            if (arrayOfPost.size() > 0) {
                arrayOfPost.remove(arrayOfPost.size() - 1);
                tlAdapter.notifyItemRemoved(arrayOfPost.size());
                tlAdapter.loading_status = false;
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // A blank result shows the no-more-posts toast and stops paging. An error string shows
            // the disconnected layout and also stops paging.
            if (result != null && !result.trim().isEmpty()) {
                if (result.startsWith("Exception")) {
                    onSetNoWifiLayout();
                    isPageContinueLoaded = false;
                } else {
                    // Restores the feed, which a retry or the disconnected layout may have hidden.
                    if (layout_content.getVisibility() == View.GONE) {
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    try {
                        // An empty array "[]" passes the emptiness check above but yields no
                        // elements, so no adapter is created and the paging flag keeps its
                        // previous value.
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            // Only types 1-7, 10 and 12-14 produce a post; any other type, or
                            // none, is dropped without error, so the list can hold fewer entries
                            // than the JSON array.
                            switch (data.optInt("type")) {
                                case 1:
                                    ProductPost pdPost = new ProductPost(data);
                                    // The stored position is the element's index within this
                                    // page's JSON array. It restarts at 0 on every page and is not
                                    // the post's index in arrayOfPost.
                                    pdPost.setPosition(i);
                                    arrayOfPost.add(pdPost);
                                    break;
                                case 2:
                                    arrayOfPost.add(new PhotoPost(data));
                                    break;
                                case 3:
                                    arrayOfPost.add(new NewsPost(data));
                                    break;
                                case 4:
                                    arrayOfPost.add(new ServicePost(data));
                                    break;
                                case 5:
                                    arrayOfPost.add(new VideoPost(data));
                                    break;
                                case 6:
                                    arrayOfPost.add(new DownloadPost(data));
                                    break;
                                case 7:
                                    arrayOfPost.add(new CareerPost(data));
                                    break;
                                case 10:
                                    arrayOfPost.add(new HomeBannerPost(data));
                                    break;
                                case 12:
                                    arrayOfPost.add(new AppPost(data));
                                    break;
                                case 13:
                                    arrayOfPost.add(new TopBannerPost(data));
                                    break;
                                case 14:
                                    arrayOfPost.add(new ManualPost(data));
                                    break;
                                default:
                                    break;
                            }

                            // The adapter is created on the first element that arrives while none
                            // exists, with its click listener wired at creation. After that it is
                            // refreshed after every further element.
                            if (tlAdapter != null) {
                                tlAdapter.notifyDataSetChanged();
                            } else {
                                tlAdapter = new TimeLineAdapter(context, arrayOfPost, width);
                                recyclerView_timeline.setAdapter(tlAdapter);
                                onSetAdapterData(tlAdapter);
                            }

                            // Because this is set inside the loop, only a page with at least one
                            // element re-enables paging.
                            isPageContinueLoaded = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onSetNoWifiLayout();
                    }
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.timeline_no_more_plus_text), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            }
        }
    }

    /**
     * Registers this fragment as the adapter's item click listener.
     */
    void onSetAdapterData(TimeLineAdapter timeLineAdapter) {
        timeLineAdapter.setOnClickItemListener(this);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    void onAppRedirect(String app_url) {
        Intent app_intent = new Intent(Intent.ACTION_VIEW);
        app_intent.setData(Uri.parse(app_url));
        startActivity(app_intent);
    }

    /**
     * The post type code is read from the activity text's content description, which must hold a
     * decimal integer. Codes 16 and 17 open the item's URL, and codes 14, 15, 18, 19 and 20 are
     * ignored. Code 21 opens the app link stored in the view's tag. Any other code opens the
     * detail screen for the post at curPosition.
     */
    @Override
    public void onItemActivityClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            TextView urlText = view.findViewById(R.id.textView_url_string);
            int post_type = Integer.valueOf(activityText.getContentDescription().toString());
            if (post_type >= 16 && post_type <= 17) {
                onRedirectWebDetails(urlText.getText().toString());
            } else if (onVerifyPostType(post_type)) {
                if (post_type == 21) {      // app
                    onAppRedirect(activityText.getTag().toString());
                } else {
                    onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
                }
            }
        }
    }

    /**
     * Routes like onItemActivityClick, except that code 21 also goes to the detail screen. The
     * image's content description is logged first.
     */
    @Override
    public void onItem1stImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            TextView urlText = view.findViewById(R.id.textView_url_string);
            ImageView imageView = view.findViewById(R.id.imageView_1st_photo);

            Log.i("image_view", imageView.getContentDescription().toString());
            int post_type = Integer.valueOf(activityText.getContentDescription().toString());
            if (post_type >= 16 && post_type <= 17) {
                onRedirectWebDetails(urlText.getText().toString());
            } else if (onVerifyPostType(post_type)) {
                onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
            }
        }
    }

    /**
     * The second to sixth image handlers skip the type check and always open the detail screen,
     * using the activity text as the activity name.
     */
    @Override
    public void onItem2ndImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    @Override
    public void onItem3rdImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    @Override
    public void onItem4thImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    @Override
    public void onItem5thImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    @Override
    public void onItem6thImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    /**
     * Sub-image taps also open the detail screen with no type check.
     */
    @Override
    public void onItemSubImgClick(View view, int curPosition) {
        if (tlAdapter != null) {
            TextView activityText = view.findViewById(R.id.textView_activity);
            onIntentToDetail(tlAdapter.getPostListData(curPosition), activityText.getText().toString());
        }
    }

    /**
     * The store link is read from the redirect button's content description.
     */
    @Override
    public void onAppButtonClick(View view, int curPosition) {
        if (tlAdapter != null) {
            Button appButton = view.findViewById(R.id.button_redirect_app_store);
            onAppRedirect(appButton.getContentDescription().toString());
        }
    }

    /**
     * Packs the post with its time, logo link, visit count as a string and activity name into
     * extras under the KEY constants, then opens PostDetail.
     */
    private void onIntentToDetail(Post post, String activity_name) {
        Intent intent = new Intent(context, PostDetail.class);
        intent.putExtra(KEY_DATA_INTENT, post);
        intent.putExtra(TIME_INFO_DATA_INTENT, post.getTime());
        intent.putExtra(LOGO_DATA_INTENT, post.getLOGO_LINK());
        intent.putExtra(VIEW_DATA_INTENT, String.valueOf(post.getVisit()));
        intent.putExtra(POST_ACTIVITY_DATA_INTENT, activity_name);
        startActivity(intent);
    }

    /**
     * Links that start with the YouTube web prefix go to an external viewer via ACTION_VIEW. All
     * others load in ContentLoadWebView under the "intent_url" extra.
     */
    private void onRedirectWebDetails(String url_string) {
        if (url_string.startsWith("https://www.youtube.com/")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url_string));
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ContentLoadWebView.class);
            intent.putExtra("intent_url", url_string);
            startActivity(intent);
        }
    }

    /**
     * Returns true for every code except 14, 15, 18, 19 and 20; for example 16 returns true and 18
     * returns false.
     */
    boolean onVerifyPostType(int post_type) {
        return post_type != 14 && post_type != 15 && post_type != 18 && post_type != 19 && post_type != 20;
    }
}
