/*
 * A fragment that shows a paged list of campaign periods, each row holding id, start and end
 * dates, active flag, session and chances. Loading starts only after the view exists and the page
 * has been shown. Each request runs in a background AsyncTask that posts an encrypted payload and
 * the device id, then parses the JSON reply into maps appended to a list that the adapter shows.
 * Scrolling near the end asks for the next page, while pull-to-refresh and the retry button clear
 * the list and start again from page 1. The fields loadPage, restartMode and isPageContinueLoaded
 * carry paging state between the scroll callback, the task and its result handler.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.R;
import com.calterio.RedirectActivities.LuckyCampaign.LCAdapter.GameSessionAdapter;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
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

public class GameSessionList extends Fragment implements GameSessionAdapter.OnLoadMoreListener,View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and used for every inflate, resource lookup and toast, so views are built
     * only after the fragment is attached.
     */
    Context context;
    Typeface typefaceIco;
    RelativeLayout layout_no_data, layout_disconnected, layout_header_menu;
    SwipeRefreshLayout layout_refresh;
    ProgressBar progressBar_loading;

    LinearLayoutManager llManager;
    DividerItemDecoration diDecoration;
    /**
     * Argument key read in onViewCreated; its value becomes the campaign segment of every request
     * path.
     */
    public static final String INTENT_CAM_ID = "campaign_id";
    /**
     * A fresh handler is created for each load-more request in onPreExecute.
     */
    Handler handler;

    RecyclerView recyclerView_item_list;
    TextView textView_font_sign, textView_data_plain;
    Button button_retry;

    /**
     * Shared by reference with the adapter, so rows added here show after a notify call; a null
     * entry is the loading footer row while a next page is fetched.
     */
    ArrayList<HashMap<String, String>> gsList;
    GameSessionAdapter gsAdapter;

    /**
     * Both flags are reset in onDestroyView, so a recreated view loads again the next time it is
     * shown.
     */
    private boolean mUserSeen=false;
    private boolean mViewCreated=false ;
    /**
     * Filled from the fragment arguments in onViewCreated before the first load can run.
     */
    String campaign_id="";
    /**
     * Page number at the end of the request path; ScrollMore raises it before each request and an
     * empty page lowers it again, so at page 3 a scroll asks for 4, and if 4 is empty the counter
     * returns to 3 and the next scroll asks for 4 again.
     */
    int loadPage = 1;
    /**
     * Cleared when a reply is empty or fails, which stops ScrollMore from requesting more; set
     * true again only when a page returns rows.
     */
    boolean isPageContinueLoaded = true;
    /**
     * True while a load replaces the whole list; onPreExecute then clears rows and shows the full
     * progress bar instead of adding a footer row, and onPostExecute resets it.
     */
    boolean restartMode = false;

    public GameSessionList() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint( isVisibleToUser );
        // The hint can arrive several times; the flag lets only the first visible call try to load
        // for this view.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen=true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before the view is flagged as created, so a load started below
        // already has the campaign id.
        if (getArguments() != null)
            this.campaign_id = getArguments().getString(INTENT_CAM_ID);

        mViewCreated=true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated=false ;
        mUserSeen=false;
    }

    /**
     * Loads only once both the view exists and the page has been shown. Either callback may come
     * first, so both setUserVisibleHint and onViewCreated call this method.
     */
    private void tryViewCreatedFirstSight() {
        if (mUserSeen&&mViewCreated) {
            onLoadMainContent();
        }
    }

    /**
     * Called by refresh and retry; restartMode makes onPreExecute empty the current rows before
     * page 1 arrives.
     */
    public void onRestartAction(){
        restartMode = true;
        loadPage = 1;

        onLoadMainContent();
    }

    void onLoadMainContent(){
        // Checked before starting the task, so offline shows the disconnected panel rather than
        // starting a request.
        if(CheckNetworkStatus.isNetworkAvailable(context)){
            layout_refresh.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);

            // The path ends in the page number, here always 1; later pages are requested only
            // through ScrollMore.
            new GameSessionList.SessionListTask().execute("https://api.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/"+this.campaign_id+"/periods/1");
        }else {
            onCallDisconnectAction();
        }
    }

    /**
     * Also reached from onPostExecute when the request threw, so any network failure swaps the
     * list for the retry panel.
     */
    void onCallDisconnectAction(){
        layout_disconnected.setVisibility(View.VISIBLE);
        layout_refresh.setVisibility(View.GONE);
        Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the attached context; attachToRoot is false because the fragment manager
        // adds the returned view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        // Set Layout $ Functional id
        layout_header_menu = v.findViewById(R.id.layout_header_menu);
        layout_no_data = v.findViewById(R.id.layout_no_data);
        textView_font_sign = v.findViewById(R.id.textView_font_sign);
        textView_data_plain = v.findViewById(R.id.textView_data_plain);
        layout_refresh = v.findViewById(R.id.layout_refresh);
        recyclerView_item_list = v.findViewById(R.id.recyclerView_item_list);
        layout_disconnected = v.findViewById(R.id.layout_disconnected);
        progressBar_loading = v.findViewById(R.id.progressBar_loading);
        button_retry = v.findViewById(R.id.button_retry);

        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        // All four colours are the same, so the refresh spinner stays red throughout.
        layout_refresh.setColorSchemeColors(
                Color.RED, Color.RED,
                Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        // The no-data panel gets a warning glyph from the icon font and its text here; only its
        // visibility changes later.
        layout_header_menu.setVisibility(View.GONE);
        textView_font_sign.setText(context.getResources().getString(R.string.fa_warning_ico));
        textView_font_sign.setTypeface(typefaceIco);
        textView_data_plain.setText(context.getResources().getString(R.string.no_data_text));

        llManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(llManager);
        diDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);

        // SRC_IN keeps the drawable's shape but replaces its colour with the grey; if the drawable
        // is missing, the list simply has no dividers.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.line_divider);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.grey_f3f4f4), PorterDuff.Mode.SRC_IN));
            diDecoration.setDrawable(drawable);
            recyclerView_item_list.addItemDecoration(diDecoration);
        }

        gsList = new ArrayList<HashMap<String, String>>();
        // A new view gets a new list, so the first page makes a new adapter for it and its list.
        gsAdapter = null;

        button_retry.setOnClickListener(this);
        return v;
    }

    /**
     * Registers this fragment with the adapter, which then calls ScrollMore on scroll.
     */
    void onScrollDetect(GameSessionAdapter gsAdapter){
        gsAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is shown for two seconds and hidden before the restart, which then
        // shows its own progress bar.
        layout_refresh.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            // Add a little delay to show the progressbar
            @Override
            public void run() {
                layout_refresh.setRefreshing(false);
                onRestartAction();
            }
        }, 2000);
    }

    @Override
    public void ScrollMore() {
        int position = llManager.findFirstVisibleItemPosition() + llManager.getChildCount();

        // Fires once the first visible index plus the visible child count reaches the last
        // index. For example, first visible 7 with 5 children gives 12, which reaches it when
        // the adapter holds 13 items or fewer.
        if(  position >= gsAdapter.getItemCount() -1) {
            // With no request sent, onPostExecute will not run to reset loading_status, so it is
            // reset here instead.
            if (isPageContinueLoaded) {
                // Cleared so onPreExecute appends a footer row rather than clearing the list.
                this.restartMode =false;
                this.loadPage+=1;
                new SessionListTask().execute("https://api.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/"+this.campaign_id+"/periods/" + loadPage);
            } else {
                gsAdapter.loading_status = false;
            }
        }else {
            gsAdapter.loading_status = false;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker; the
     * result is the reply body, an empty string for an empty or "null" body, or a string starting
     * with "Exception".
     */
    private class SessionListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A restart hides both panels and empties the rows with a notify, so old rows vanish
            // before the new first page is added.
            if (restartMode){
                progressBar_loading.setVisibility(View.VISIBLE);
                if(layout_disconnected.getVisibility() == View.VISIBLE){
                    layout_disconnected.setVisibility(View.GONE);
                }
                if(layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }
                if(gsAdapter != null){
                    if(gsList.size() > 0){
                        gsList.clear();
                        gsAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                if (gsAdapter != null){

                    if(gsList.size() > 0) {
                        // Placeholder row at the end; onPostExecute removes the last element on
                        // the assumption that it is this null.
                        gsList.add(null);
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                // Posted rather than called directly, so the insert notification
                                // runs after the current scroll callback that triggered
                                // ScrollMore; size() is read when the runnable runs, after the
                                // null was added as the last row.
                                gsAdapter.notifyItemInserted(gsList.size() - 1);
                            }
                        };
                        handler.post(r);
                    }else {
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                }else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                MCrypt mCrypt = new MCrypt();
                // Form-encoded body: the payload is the hex form of MCrypt's encrypt output,
                // URL-encoded, followed by the device_id field.
                String payloadPlain = "payload="+ URLEncoder.encode(MCrypt.bytesToHex(mCrypt.encrypt("YOUR_PAYLOAD_KEY")), "UTF-8");
                String data = payloadPlain + "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

                URL url = new URL(params[0]);
                // Turning on output makes the connection send the body; for an HTTP URL this turns
                // the request into a POST.
                URLConnection conn = url.openConnection();
                // Both timeouts come from UniversalVariable.second_15; a timeout throws and ends
                // up as the Exception string below.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                // Lines are joined without newlines, which still leaves valid JSON for the parser.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                // A literal "null" body is treated as empty, which makes onPostExecute stop
                // paging.
                if(sb.toString().equals("null")){
                    return "";
                }else {
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute tests only the "Exception" prefix, so a null message still gives
                // "Exception: null" and is handled as a failure.
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            // Undoes the UI from onPreExecute: with rows present, the last one is taken as the
            // footer; with 10 rows plus the footer (size 11), index 10 is removed and the new size
            // 10 is the removed position passed to notifyItemRemoved.
            if (gsAdapter != null) {
                if (gsList.size() > 0) {
                    gsList.remove(gsList.size() - 1);
                    gsAdapter.notifyItemRemoved(gsList.size());
                    gsAdapter.loading_status = false;
                }else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            }else {
                progressBar_loading.setVisibility(View.GONE);
            }
            restartMode = false;

            // An empty reply stops further page requests without changing the panels.
            if (jsonResponse.trim().isEmpty()) {
                isPageContinueLoaded = false;

            } else if (jsonResponse.startsWith("Exception")) {
                onCallDisconnectAction();
                isPageContinueLoaded = false;
            } else {
                try {
                    JSONObject jsonData = new JSONObject(jsonResponse);
                    // Status "1" is success; data given as a string means no rows and shows the
                    // no-data panel, while an array holds the rows.
                    if (jsonData.getString("status").equals("1")) {
                        if (jsonData.get("data") instanceof String) {
                            layout_no_data.setVisibility(View.VISIBLE);
                        } else {
                            if (layout_no_data.getVisibility() == View.VISIBLE) {
                                layout_no_data.setVisibility(View.GONE);
                            }
                            JSONArray arrayData = jsonData.getJSONArray("data");
                            // A page with rows turns paging back on.
                            if (arrayData.length() > 0) {
                                isPageContinueLoaded = true;

                                HashMap<String, String> getData;
                                for (int ix = 0; ix < arrayData.length(); ix++) {
                                    JSONObject objData = arrayData.getJSONObject(ix);
                                    getData = new HashMap<String, String>();
                                    // getString throws JSONException when a key is absent, handled
                                    // by the catch below with the no-data panel and a toast.
                                    getData.put("id", objData.getString("id"));
                                    getData.put("date_start", objData.getString("date_start"));
                                    getData.put("date_end", objData.getString("date_end"));
                                    getData.put("active", objData.getString("active"));
                                    getData.put("session", objData.getString("session"));
                                    getData.put("chances", objData.getString("chances"));

                                    gsList.add(getData);
                                }

                                if (gsAdapter != null) {
                                    // The adapter already holds this same list, so a full refresh
                                    // shows the appended rows.
                                    gsAdapter.notifyDataSetChanged();
                                } else {
                                    // The adapter is created once, on the first non-empty page of
                                    // a view.
                                    // The load-more listener is attached only here, so ScrollMore
                                    // cannot run before any data has arrived.
                                    gsAdapter = new GameSessionAdapter(context, gsList);
                                    recyclerView_item_list.setAdapter(gsAdapter);
                                    onScrollDetect(gsAdapter);
                                }
                            } else {
                                // On an empty page, the no-data panel appears only if no rows are
                                // already shown, so earlier pages stay visible.
                                if(gsList.size() <=0) {
                                    layout_no_data.setVisibility(View.VISIBLE);
                                }

                                // Steps the counter back so the next scroll asks for this same
                                // page number again.
                                loadPage-=1;
                            }
                        }
                    } else {
                        // Any status other than "1" shows the no-data panel and an error toast.
                        layout_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    layout_no_data.setVisibility(View.VISIBLE);
                    Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener, but the check keeps other views
        // from restarting the load.
        if (v == button_retry) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                layout_refresh.setVisibility(View.VISIBLE);
                layout_disconnected.setVisibility(View.GONE);
                onRestartAction();
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
