/*
 * Shows a two-column grid of product albums for one level of a CRM catalogue, fetched page by page
 * from a server, and opens either a deeper level or a product list when an album is tapped.
 * onCreateView reads the token and optional parent album from the arguments, builds the header and
 * buttons, and calls onRunMainTask, which starts CRMAlbumTask for page one. The task posts the
 * device id, token and an encrypted payload. onPostExecute parses the JSON reply into
 * crm_pro_cat_list and creates the adapter on the first non-empty page. Scroll callbacks from the
 * adapter request later pages, while refresh and retry set isPageRefresh so the list is cleared
 * before reloading.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMProAlbumAdapter;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, adapter item taps and load-more events, pull-to-refresh and
 * notice dialog cancellation. The same class is reused for each nested album level, told apart
 * only by the album id in its arguments.
 */
public class CRMProductAlbumList extends Fragment implements View.OnClickListener, CRMProAlbumAdapter.OnItemClickListener, CRMProAlbumAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

    /**
     * Taken from onAttach and used for inflation, toasts, intents and the adapter, so the fragment
     * relies on being attached before onCreateView runs.
     */
    private Context context;

    private RelativeLayout layout_content, layout_disconnected, layout_no_data;
    private ProgressBar progressBar_loading;
    private TextView textView_back_action,textView_login;
    ImageView imageView_more_menu;
    private Button btn_crm_back, btn_crm_back_to_dashboard, btn_crm_search, button_retry;

    private SwipeRefreshLayout layout_refresh;
    private RecyclerView recyclerView_item_list;
    private CRMProAlbumAdapter crmp1lvlAdapter;
    /**
     * Backing list handed to the adapter. A null entry appended at its end stands for the loading
     * row while a next page is being fetched.
     */
    private ArrayList<HashMap<String, String>> crm_pro_cat_list;
    private FragmentManager fragmentManager;
    Typeface typefaceFA;
    /**
     * An empty album_id means the top level; it selects both the request URL and whether has_sub
     * is stored for each album.
     */
    private String token_string = "", album_id = "", page_title = "";
    NoticeDialog noticeDialog;
    ActivityRequestCode arc;
    Bundle bundle;
    /**
     * The same keys are read in onCreateView and written when a sub-album fragment is opened, so
     * the two sides must stay in step.
     */
    private final String INTENT_SUB_ALBUM_ID = "intent_sub_album_id", INTENT_SUB_ALBUM_NAME = "intent_sub_album_title";
    /**
     * Both codes are checked in onActivityResult. The cart screen also uses the product-list code,
     * so it shares that result handling.
     */
    private final int REQUEST_INTENT_TO_PRODUCT_LIST = 88, REQUEST_INTENT_TO_SEARCH_LIST = 89;

    /**
     * Page number appended to the request URL. It is raised before a next-page request and lowered
     * back when that page fails or comes back empty.
     */
    private int loadPage = 1;
    /**
     * Set by the caller before each task: true clears the list and shows the full progress bar,
     * false appends a loading row below the existing items.
     */
    private boolean isPageRefresh = false;
    /**
     * Running total compared against the adapter's item count to decide whether another page is
     * requested; reset to zero on each full reload.
     */
    private int item_limit = 0;

    public CRMProductAlbumList() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(context).inflate(R.layout.plain_list_w_sorting, container, false);
        bundle = getArguments();
        // Without arguments the token and album id stay empty, so the top-level category list is
        // requested with an empty token.
        if (bundle != null) {
            token_string = bundle.getString("intent_crm_token");
            if (bundle.containsKey(INTENT_SUB_ALBUM_ID)) {
                album_id = bundle.getString(INTENT_SUB_ALBUM_ID);
            }
            if (bundle.containsKey(INTENT_SUB_ALBUM_NAME)) {
                page_title = bundle.getString(INTENT_SUB_ALBUM_NAME);
            }

        }

        // Kept for back navigation and for adding sub-album fragments when an album is tapped.
        fragmentManager = getFragmentManager();


        layout_content = view.findViewById(R.id.layout_content);
        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);

        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        TextView textView_font_sign = view.findViewById(R.id.textView_font_sign);
        TextView textView_data_plain = view.findViewById(R.id.textView_data_plain);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        textView_login = view.findViewById(R.id.textView_login);

        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);

        btn_crm_back = view.findViewById(R.id.btn_crm_back);
        btn_crm_back_to_dashboard = view.findViewById(R.id.btn_crm_back_to_dashboard);
        btn_crm_search = view.findViewById(R.id.btn_crm_search);
        button_retry = view.findViewById(R.id.button_retry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        // Four colours so each step of the refresh spinner's colour cycle is red.
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);

        if (getActivity() != null) {
            Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);
            layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
        }

        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        Typeface typefaceIco = FontManager.getTypeface(context, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);

        // A sub-level shows the tapped album's name, and the top level falls back to the generic
        // categories title.
        if (page_title.trim().isEmpty()) {
            textView_bar_title.setText(getResources().getString(R.string.pro_categories_title));
        } else {
            textView_bar_title.setText(page_title);
        }

        crm_pro_cat_list = new ArrayList<>();

        textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
        textView_font_sign.setTypeface(typefaceIco);

        textView_data_plain.setText("No Albums");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(gridLayoutManager);


        // Each button label is an icon glyph followed by two spaces and a word. The spans cover
        // only index 0 to 1, so they style just the first character with the icon font, the accent
        // colour and 1.2 times the text size.
        SpannableString faLeftBackIcon = new SpannableString(getResources().getString(R.string.fa_left_back) + "  Back");
        faLeftBackIcon.setSpan(new com.calterio.Helper.CustomTypefaceSpan("", typefaceFA), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faLeftBackIcon.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faLeftBackIcon.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back.setText(faLeftBackIcon);

        SpannableString faBackDashboardIcon = new SpannableString(getResources().getString(R.string.fa_home_ico) + "  Dashboard");
        faBackDashboardIcon.setSpan(new com.calterio.Helper.CustomTypefaceSpan("", typefaceIco), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faBackDashboardIcon.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faBackDashboardIcon.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_back_to_dashboard.setText(faBackDashboardIcon);

        SpannableString faSearchIcon = new SpannableString(getResources().getString(R.string.fa_search_new_ico) + "  Search");
        faSearchIcon.setSpan(new com.calterio.Helper.CustomTypefaceSpan("", typefaceIco), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faSearchIcon.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.indigo_4A5CE3)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        faSearchIcon.setSpan(new RelativeSizeSpan(1.2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn_crm_search.setText(faSearchIcon);

        // The dialog reports its cancellation back through onCancelHandleListener on this
        // fragment.
        arc = new ActivityRequestCode();
        noticeDialog = new NoticeDialog(context);
        noticeDialog.onGetCancelActionInterface(this);

        // The first load starts before the click and refresh listeners are attached below; its
        // result is delivered later on the main thread.
        onRunMainTask();

        imageView_more_menu.setVisibility(View.GONE);

        // The cart icon in the header is shown only when the shared switch holds the string "1".
        if (UniversalVariable.crm_order_menu_switch.equals("1")){
            textView_login.setVisibility(View.VISIBLE);
            textView_login.setText(getResources().getString(R.string.fa_shopping_cart_new_ico));
            textView_login.setTypeface(typefaceIco);
        }
        else {
            textView_login.setVisibility(View.GONE);
        }

        /* ----------------------------------------------------------------------------------------------------------------- */
        /* SET ONCLICK LISTENER */
        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        btn_crm_back.setOnClickListener(this);
        btn_crm_back_to_dashboard.setOnClickListener(this);
        btn_crm_search.setOnClickListener(this);
        textView_login.setOnClickListener(this);
        layout_refresh.setOnRefreshListener(this);

        return view;
    }

    /**
     * Resets paging to page 1 and item_limit to 0, then requests either the sub-categories of
     * album_id or the main categories. Whether the old list is cleared depends on isPageRefresh,
     * which the caller sets. With no network it shows the disconnected layout instead.
     */
    private void onRunMainTask() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            loadPage = 1;
            item_limit = 0;
            if (!album_id.trim().isEmpty()) {
                new CRMAlbumTask().execute(new String[]{"https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + loadPage, UniversalVariable.android_device_id, token_string});
            } else {
                new CRMAlbumTask().execute(new String[]{"https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + loadPage, UniversalVariable.android_device_id, token_string});
            }
        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * The first call swaps the content for the disconnected layout. If that layout is already
     * showing, a notice dialog appears instead, so repeated retries without a network still give
     * feedback.
     */
    private void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() == View.VISIBLE) {
            layout_content.setVisibility(View.GONE);
        }

        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        } else {
            noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void onClick(View v) {
        // Back leaves a nested album level by popping the back stack, which removes the added
        // level and shows the hidden parent again. At the top level, with nothing to pop, it
        // closes the activity.
        if (v == textView_back_action || v == btn_crm_back) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else if (v == button_retry) {
            // Retry uses the refresh path so any partly loaded list is cleared before reloading.
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                isPageRefresh = true;
                onRunMainTask();
            } else {
                onNoWifiLayoutVisible();
            }
        } else if (v == btn_crm_back_to_dashboard) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == textView_login) {
            // The cart screen is started with the product-list request code, so a cancelled or
            // token-failed return from it is handled like one from the product list.
            Intent intent_cart = new Intent(context, CRMCartList.class);
            startActivityForResult(intent_cart, REQUEST_INTENT_TO_PRODUCT_LIST);
        } else if (v == btn_crm_search) {
            Intent intent = new Intent(context, CRMProSearchList.class);
            startActivityForResult(intent, REQUEST_INTENT_TO_SEARCH_LIST);
        }
    }

    @Override
    public void onCRM1stLVLAlbumClick(View view, int position) {
        TextView textView_total = view.findViewById(R.id.textView_quantity);
        TextView textView_album_name = view.findViewById(R.id.textView_gallery_title);
        // The quantity view's content description picks the branch: any value other than "0" opens
        // the album as a deeper level in this same fragment class, while "0" or none opens the
        // product list activity. In both cases the album id is read from the title view's content
        // description.
        if (textView_total.getContentDescription() != null && !textView_total.getContentDescription().equals("0")) {
            FragmentUtil fragmentUtil = new FragmentUtil();
            // An existing sub-album fragment found under the tag is reused and given new
            // arguments, unless it is still added (such as this very fragment), which cannot be
            // added again.
            Fragment fragment_album_sub_list = fragmentUtil.getFragmentByTagName(fragmentManager, "fragment_2nd_album");
            if (fragment_album_sub_list == null || fragment_album_sub_list.isAdded()) {
                fragment_album_sub_list = new CRMProductAlbumList();
            }

            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // New arguments carry the same token plus the tapped album's title and id, and the id
            // makes the new instance request sub-categories.
            Bundle bundle = new Bundle();
            bundle.putString("intent_crm_token", token_string);
            bundle.putString(INTENT_SUB_ALBUM_NAME, textView_album_name.getText().toString());
            bundle.putString(INTENT_SUB_ALBUM_ID, textView_album_name.getContentDescription().toString());
            fragment_album_sub_list.setArguments(bundle);
            // The new level is added on top and this one hidden rather than replaced. The back
            // stack entry lets back navigation undo both steps together.
            mFragmentTransaction.add(R.id.layout_fragment, fragment_album_sub_list, "fragment_2nd_album");
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.hide(this);
            mFragmentTransaction.commit();
            fragmentUtil.printActivityFragmentList(fragmentManager);
        } else {
            // Results from this activity come back to onActivityResult under the product-list
            // code.
            Intent intent_product_list = new Intent(context, CRMAllProductList.class);
            intent_product_list.putExtra("intent_crm_token", token_string);
            intent_product_list.putExtra("intent_crm_based_album_id", textView_album_name.getContentDescription().toString());
            intent_product_list.putExtra("intent_crm_based_album_title", textView_album_name.getText().toString());
            startActivityForResult(intent_product_list, REQUEST_INTENT_TO_PRODUCT_LIST);
        }
    }

    @Override
    public void onCRM1stLVLAlbumScroll() {
        // A next page is requested only while item_limit is at least the adapter's item count;
        // otherwise the adapter's loading_status flag is set back to false. For example, after a
        // first page of 10 albums item_limit is 10, and after a second page of 10 the list holds
        // 20 and item_limit becomes 10 + 20 = 30.
        if (item_limit >= crmp1lvlAdapter.getItemCount()) {
            loadPage = loadPage + 1;
            // False makes onPreExecute append a loading row instead of clearing the list.
            isPageRefresh = false;
            if (!album_id.trim().isEmpty()) {
                new CRMAlbumTask().execute(new String[]{"https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/" + album_id + "/subCategory/" + loadPage, UniversalVariable.android_device_id, token_string});
            } else {
                new CRMAlbumTask().execute(new String[]{"https://www.api-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/mainCategory/" + loadPage, UniversalVariable.android_device_id, token_string});
            }
        } else {
            crmp1lvlAdapter.loading_status = false;
        }
    }

    @Override
    public void onRefresh() {
        // The spinner shows for a fixed two seconds before reloading. The reload then clears the
        // list through isPageRefresh and shows the full progress bar.
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(() -> {
            layout_refresh.setRefreshing(false);
            isPageRefresh = true;
            onRunMainTask();
        }, 2000);
    }

    /**
     * Called when the adapter is first created in onPostExecute, so taps and load-more events
     * reach this fragment.
     */
    private void onSetAdapterFunction(CRMProAlbumAdapter crmp1lvlAdapter) {
        crmp1lvlAdapter.setOnItemClickListener(this);
        crmp1lvlAdapter.setOnLoadMoreListener(this);
    }

    /**
     * Fetches one page of albums. onPreExecute and onPostExecute run on the main thread and touch
     * the views and the shared list. doInBackground only does the network call and returns the raw
     * body, an empty string, or text starting with "Exception".
     */
    private class CRMAlbumTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // On refresh the old items are dropped before the request, so the new page 1 does not
            // append to them.
            if (isPageRefresh) {
                progressBar_loading.setVisibility(View.VISIBLE);
                if (layout_disconnected.getVisibility() == View.VISIBLE) {
                    layout_disconnected.setVisibility(View.GONE);
                }

                if (layout_no_data.getVisibility() == View.VISIBLE) {
                    layout_no_data.setVisibility(View.GONE);
                }

                if (crmp1lvlAdapter != null && crm_pro_cat_list.size() > 0) {
                    crm_pro_cat_list.clear();
                    crmp1lvlAdapter.notifyDataSetChanged();
                }

            } else {
                if (crmp1lvlAdapter != null) {
                    if (crm_pro_cat_list.size() > 0) {
                        // The null entry is the loading row at the end of the grid, and
                        // onPostExecute removes the last entry to take it away again.
                        crm_pro_cat_list.add(null);
                        // The insert notice is posted to run after the current main-thread work
                        // rather than sent at once, since this can be reached from inside the
                        // adapter's load-more callback.
                        new Handler().post(() -> {
                            crmp1lvlAdapter.notifyItemInserted(crm_pro_cat_list.size() - 1);
                        });
                    } else {
                        // With no albums loaded yet there is no row to append a loader to, so the
                        // full progress bar is shown instead.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * params_string holds the URL, the device id and the token, in that order. Any failure,
         * including network and HTTP errors, is caught and turned into a string so onPostExecute
         * can branch on it.
         */
        @Override
        protected String doInBackground(String... params_string) {
            URL url;
            try {
                // ******************************** Params For Encryption ******************************** //
                String payload = "YOUR_API_PAYLOAD_SECRET";
                MCrypt mcrypt = new MCrypt();
                // A fixed payload string is encrypted with MCrypt and sent as hex alongside the
                // device id and token.
                String payload_encrypted = MCrypt.bytesToHex(mcrypt.encrypt(payload));

                // ******************************** Prepare For Parsing POST ******************************** //
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(payload_encrypted, "UTF-8");
                // The body is form-encoded, with each name and value URL-encoded as UTF-8.
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params_string[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params_string[2], "UTF-8");

                // ******************************** Action Connect The Internet ******************************** //
                url = new URL(params_string[0]);
                // Both the connect and read waits are bounded by the shared second_15 value; a
                // timeout ends up in the catch below.
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                // Enabling output makes the connection send the body, which for HTTP turns the
                // request into a POST.
                conn.setDoOutput(true);

                // The body is fully written and its stream closed before the response is read.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which does not affect parsing the JSON.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }

                // A literal body of "null" is treated like no data and becomes an empty string.
                return sb.toString().equals("null") ? "" : sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is what onPostExecute checks before showing the
                // connection error.
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * First removes the loading row or hides the progress bar, then, if the fragment is still
         * attached, handles empty, failed and JSON replies. Empty, failed and album-less replies
         * lower loadPage again, while a status other than "1" only checks for an expired token.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            /* *************************************************************************************************************** */
            /*
             *
             *  The Json Data Arrangement
             *  {
                    "status": "1",
                    "data": [
                        {
                            "id": "6",
                            "title": "Pool",
                            "image": "<image url>",
                            "total_item": "0",
                            "has_sub": "1"
                        }
                    ]
                }
             *
 */

            /* *************************************************************************************************************** */
            Log.i("all_albums", result);
            // With an adapter and a non-empty list, the last entry is the loading row added in
            // onPreExecute, and its removal is reported at its old index. A refresh has already
            // cleared the list, so that path hides the progress bar instead.
            if (crmp1lvlAdapter != null) {
                if (crm_pro_cat_list.size() > 0) {
                    crm_pro_cat_list.remove(crm_pro_cat_list.size() - 1);
                    crmp1lvlAdapter.notifyItemRemoved(crm_pro_cat_list.size());
                    crmp1lvlAdapter.loading_status = false;
                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // A reply that comes after the user left the screen is dropped: the detached fragment
            // has no resources left to show it with.
            if (getActivity() == null) {
                return;
            }

            // A failed or empty page undoes the increment made before the request, so the next
            // scroll asks for the same page again.
            if (result.trim().isEmpty()) {
                loadPage = loadPage - 1;
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                loadPage = loadPage - 1;
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                layout_disconnected.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONObject json_albums_data = new JSONObject(result);
                    // Status "1" means the data array holds this page's albums. The content and
                    // refresh layouts are made visible again in case an earlier error or empty
                    // reply hid them.
                    if (json_albums_data.getString("status").equals("1")) {
                        if (layout_content.getVisibility() == View.GONE) {
                            layout_content.setVisibility(View.VISIBLE);
                        }

                        if (layout_refresh.getVisibility() == View.GONE) {
                            layout_refresh.setVisibility(View.VISIBLE);
                        }

                        JSONArray json_data = json_albums_data.getJSONArray("data");
                        if (json_data.length() > 0) {
                            for (int data_index = 0; data_index < json_data.length(); data_index++) {
                                JSONObject json_object = json_data.getJSONObject(data_index);
                                HashMap<String, String> data_map = new HashMap<>();

                                // has_sub is read only at the top level; sub-level items are
                                // stored without it.
                                if (album_id.trim().isEmpty()){
                                    data_map.put("has_sub", json_object.getString("has_sub"));
                                }

                                data_map.put("id", json_object.getString("id"));
                                data_map.put("title", json_object.getString("title"));
                                data_map.put("total_item", json_object.getString("total_item"));
                                data_map.put("image", json_object.getString("image"));

                                crm_pro_cat_list.add(data_map);
                            }

                            // The first page with albums creates the adapter around the shared
                            // list and wires its listeners. Later pages only notify the existing
                            // adapter.
                            if (crmp1lvlAdapter != null) {
                                crmp1lvlAdapter.notifyDataSetChanged();
                            } else {
                                crmp1lvlAdapter = new CRMProAlbumAdapter(context, crm_pro_cat_list);
                                recyclerView_item_list.setAdapter(crmp1lvlAdapter);
                                onSetAdapterFunction(crmp1lvlAdapter);
                            }

                            // Adds the whole list size, not just this page's count; the worked
                            // numbers are at onCRM1stLVLAlbumScroll.
                            item_limit += crm_pro_cat_list.size();
                        } else {
                            // An empty array shows the no-data layout only when nothing has been
                            // loaded yet. An empty later page leaves the loaded albums in place.
                            if (crm_pro_cat_list.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.VISIBLE){
                                    layout_refresh.setVisibility(View.GONE);
                                }
                            }
                            loadPage = loadPage - 1;
                        }
                    } else {
                        // Any other status is expected to carry data.token_expired, and when it is
                        // "1" the token-failure handling runs; otherwise nothing is shown. A
                        // missing field lands in the JSONException catch.
                        if (json_albums_data.getJSONObject("data").getString("token_expired").equals("1")) {
                            if (getActivity() != null) {
                                arc.onReturnJSONForTokenFailed(getActivity(), json_albums_data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON shows a data error toast and leaves loadPage as it was.
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * Results from the product list, the cart and search are mapped to ActivityRequestCode
     * handlers, and only the product-list code also closes the activity on CRM_RETURN_CANCELLED.
     * Each handler needs a live activity, hence the null checks, and other result codes do
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INTENT_TO_PRODUCT_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_CANCELLED) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                if (getActivity() != null) {
                    arc.onReturnActivityForViewOrderList(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null) {
                    arc.onReturnBackFromPayPal(getActivity());
                }
            }
        } else if (requestCode == REQUEST_INTENT_TO_SEARCH_LIST) {
            if (resultCode == ActivityRequestCode.CRM_RETURN_TOKEN_FAILED) {
                if (getActivity() != null) {
                    arc.onReturnActivityForTokenFailed(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.REQUEST_CRM_GO_TO_ORDER_LIST) {
                if (getActivity() != null) {
                    arc.onReturnActivityForViewOrderList(getActivity());
                }
            } else if (resultCode == ActivityRequestCode.RETURN_FROM_PAYPAL) {
                if (getActivity() != null) {
                    arc.onReturnBackFromPayPal(getActivity());
                }
            }
        }
    }
}
