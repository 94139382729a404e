/*
 * Shows a paged, pull-to-refresh list of CRM messages fetched over HTTP, and opens a detail
 * fragment when a row is tapped. onCreateView wires the views and calls onRunMainTask, which
 * requests page 1. Scrolling calls onCRMMSGLoadMore for the next page, while refresh and retry
 * reload from page 1 with isPageRefresh set so the list is emptied first. Each request runs in
 * CRMMsgTask, which posts the device id, token and an encrypted payload, then parses the JSON
 * reply into rows of crm_msg_list, the same list the adapter displays. loadPage, item_limit and
 * isPageRefresh are shared between these callbacks and the task, so the order in which they are
 * updated decides which page is asked for next.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ContactDialog;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.RedirectActivities.CRMManage.CRMAdapter.CRMMessagesAdapter;
import com.calterio.UniversalVariable;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * Serves as the adapter's row-click and load-more listener, the swipe-refresh listener and the
 * notice dialog's cancel listener, so every list event comes back to this one fragment.
 */
public class CRMMessagesList extends Fragment
    implements View.OnClickListener,
    CRMMessagesAdapter.onCRMMessageList,
    SwipeRefreshLayout.OnRefreshListener, NoticeDialog.onSetCancelAction {

  /**
   * Kept from onAttach and used instead of getActivity() for resources, toasts and the adapter,
   * including inside the task's onPostExecute.
   */
  private Context context;

  /*save sharedPreferences*/
  private String token_string = "";
  /**
   * layout_no_data is shown only when the first page comes back empty; layout_disconnected is
   * shown when there is no network or a request fails.
   */
  private RelativeLayout layout_no_data, layout_disconnected;
  private FragmentManager fragmentManager;
  Button button_retry;
  /////FONT AWESOME///
  Typeface typefaceFA;
  ImageView imageView_more_menu;
  private TextView textView_back_action;
  private CRMMessagesAdapter crmmAdapter;
  /**
   * Number of the last page requested. It is 1 after onRunMainTask, raised by load-more, and
   * lowered again when that page is empty or fails.
   */
  private int loadPage = 1;
  /**
   * isPageRefresh selects the onPreExecute path: true clears the list and shows the central
   * spinner, false appends a footer row. isPageContinueLoaded gates load-more requests.
   */
  private boolean isPageContinueLoaded = true, isPageRefresh = false;
  /*preventPageScrollingDuplication*/
  private int item_limit = 0;
  private RelativeLayout layout_content;
  private SwipeRefreshLayout layout_refresh;
  private ProgressBar progressBar_loading;
  /**
   * Rows of string maps keyed id, message, date, picture and thumbnail. The adapter is built on
   * this same instance, so every change here must be followed by a notify call. A null entry is
   * the load-more footer.
   */
  private ArrayList<HashMap<String, String>> crm_msg_list;
  private RecyclerView recyclerView_item_list;

  /*alertDialog*/
  NoticeDialog noticeDialog;
  /**
   * Built only when an activity is attached at view creation, and opened from the more-menu icon.
   */
  private ContactDialog contactDialog;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

    layout_content = view.findViewById(R.id.layout_content);
    RelativeLayout header_layout = view.findViewById(R.id.layout_header_menu);
    layout_no_data = view.findViewById(R.id.layout_no_data);
    layout_disconnected = view.findViewById(R.id.layout_disconnected);
    textView_back_action = view.findViewById(R.id.textView_back_action);
    TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
    TextView textView_font_sign = view.findViewById(R.id.textView_font_sign);
    TextView textView_data_plain = view.findViewById(R.id.textView_data_plain);
    imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
    layout_refresh = view.findViewById(R.id.layout_refresh);
    recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
    button_retry = view.findViewById(R.id.button_retry);
    progressBar_loading = view.findViewById(R.id.progressBar_loading);

    // The status bar tint and the contact dialog both need an activity, so both are skipped when
    // none is attached.
    if (getActivity() != null) {
      /*darkBar*/
      Utils.darkStatusBar(getActivity(), R.color.olive_3D4958);
      contactDialog = new ContactDialog(getActivity(), context);
    }
    /*headerBackgroundColor*/
    header_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));
    /*fontAwesome*/
    typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    Typeface typefaceNewIco = FontManager.getTypeface(context, "latest-icofont.ttf");
    textView_back_action.setTypeface(typefaceFA);

    textView_bar_title.setText(getResources().getString(R.string.messages_title));

    /*setAdapter*/
    crm_msg_list = new ArrayList<>();

    /*iconFORnoData*/
    textView_font_sign.setText(getResources().getString(R.string.fa_message_ico));
    textView_font_sign.setTypeface(typefaceNewIco);
    textView_data_plain.setText("No messages");

    LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView_item_list.setLayoutManager(recyclerViewLayoutManager);

    // Used both for the back action and for adding the detail fragment, so both act on the same
    // back stack.
    fragmentManager = getFragmentManager();
    // The saved CRM token is read once here and sent with every page request.
    token_string = new SavedCRMData(context).onFindCRMToken();

    // Used by onNoWifiLayoutVisible to warn again when the disconnected layout is already showing.
    noticeDialog = new NoticeDialog(context);
    noticeDialog.onGetCancelActionInterface(this);
    /*main*/
    onRunMainTask();

    /*listener*/
    textView_back_action.setOnClickListener(this);
    imageView_more_menu.setOnClickListener(this);
    button_retry.setOnClickListener(this);
    layout_refresh.setOnRefreshListener(this);

    return view;
  }

  /**
   * With no network, nothing is requested and the disconnected view is shown. With network, paging
   * state is reset and page 1 is fetched. The URL ends in a literal 1, which matches loadPage only
   * because loadPage is set to 1 just before.
   */
  private void onRunMainTask() {
    if (CheckNetworkStatus.isNetworkAvailable(context)) {

      /*setDefaultValue*/
      loadPage = 1;
      item_limit = 0;
      isPageContinueLoaded = true;
      new CRMMsgTask().execute("https://api.directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/message/1", UniversalVariable.android_device_id, token_string);

    } else {

      onNoWifiLayoutVisible();
    }
  }

  /**
   * On the first offline call, the content is hidden and the disconnected layout shown. If that
   * layout is already visible, for example after pressing retry while still offline, a notice
   * dialog is shown instead.
   */
  private void onNoWifiLayoutVisible() {
    /*ReleaseSpace*/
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
  public void onClick(View view) {
    // Back pops the detail fragment when one is on the stack; otherwise it closes the host
    // activity.
    if (view == textView_back_action) {
      if (fragmentManager.getBackStackEntryCount() > 0) {
        fragmentManager.popBackStack();
      } else {
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    } else if (view == imageView_more_menu) {
      contactDialog.onDialogShow();
    } else if (view == button_retry) {
      // Retry reloads from page 1, and with isPageRefresh set, any rows are cleared first.
      isPageRefresh = true;
      onRunMainTask();
    }
  }

  @Override
  public void onCRMMSGLoadMore() {
    // item_limit holds the row count after the last page that added rows; for example, pages of 10
    // and 10 rows leave it at 20. A request goes out only while the adapter's count has not grown
    // past it. Otherwise the adapter's loading_status flag is cleared.
    if (item_limit >= crmmAdapter.getItemCount()) {

      if (isPageContinueLoaded) {
        // loadPage is incremented before the request and decremented in onPostExecute if the page
        // comes back empty or fails, so the same page number is asked for again on the next scroll.
        loadPage++;
        isPageRefresh = false;
        // With loadPage at 1 after the first page, this asks for page 2. isPageRefresh is false,
        // so the task appends a footer row instead of clearing the list.
        new CRMMsgTask().execute("https://api.directory.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/message/" + loadPage, UniversalVariable.android_device_id, token_string);
      }

    } else {

      crmmAdapter.loading_status = false;
    }

  }

  /*crmMessageOpenDetails*/
  @Override
  public void onCRMMSGClick(View view, int position) {
    // The picture and date are read from the row views' content descriptions and the full text
    // from the title view, so the detail screen gets what the tapped row holds.
    CircleImageView circleImageView = view.findViewById(R.id.circle_image_message_preview);
    TextView textView_message_title = view.findViewById(R.id.textView_message_title);
    TextView textView_message_date = view.findViewById(R.id.textView_message_date);

    FragmentUtil mFragmentUtil = new FragmentUtil();
    // An existing detail fragment under the same tag is reused, otherwise a new one is made. Its
    // arguments are replaced on every tap.
    Fragment fragment = mFragmentUtil.getFragmentByTagName(fragmentManager, "fragment_crm_msg_details");

    if (fragment == null) {

      fragment = new CRMMessageDetails();
    }
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

    /*CRMMessageDataArgument*/
    Bundle bundle = new Bundle();
    bundle.putString("crm_msg_full_img", circleImageView.getContentDescription().toString());
    bundle.putString("crm_msg_date", textView_message_date.getContentDescription().toString());
    bundle.putString("crm_msg_full_desc", textView_message_title.getText().toString());
    fragment.setArguments(bundle);

    // The detail is added over layout_fragment and this list is hidden rather than replaced, so
    // popping the back stack shows the list again with its rows still loaded.
    fragmentTransaction.add(R.id.layout_fragment, fragment, "fragment_crm_msg_details");
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.hide(this);
    fragmentTransaction.commit();
    mFragmentUtil.printActivityFragmentList(fragmentManager);
  }

  @Override
  public void onRefresh() {
    // The spinner stays for 2000 ms. The delayed run then hides it and reloads page 1 with
    // isPageRefresh set.
    layout_refresh.setRefreshing(true);

    (new Handler()).postDelayed(() -> {
      layout_refresh.setRefreshing(false);
      isPageRefresh = true;
      onRunMainTask();
    }, 2000);
  }

  /**
   * Registers this fragment as the adapter's click listener. It is called only when the adapter is
   * first created in onPostExecute.
   */
  private void onSetAdapterAction(CRMMessagesAdapter crmmAdapter) {
    crmmAdapter.onSetMessageClickAction(this);
  }

  /*loads one page of CRM messages*/
  private class CRMMsgTask extends AsyncTask<String, Void, String> {

    /**
     * Runs on the main thread before each request and sets the loading indicator by case. A
     * refresh hides the status layouts, clears existing rows and shows the central spinner. Paging
     * appends a footer row when rows exist, and falls back to the spinner when the list or adapter
     * is empty.
     */
    @Override
    protected void onPreExecute() {
      if (isPageRefresh) {

        progressBar_loading.setVisibility(View.VISIBLE);
        if (layout_disconnected.getVisibility() == View.VISIBLE) {
          layout_disconnected.setVisibility(View.GONE);
        }

        if (layout_no_data.getVisibility() == View.VISIBLE) {
          layout_no_data.setVisibility(View.GONE);
        }

        if (crmmAdapter != null) {
          if (crm_msg_list.size() > 0) {
            crm_msg_list.clear();
            crmmAdapter.notifyDataSetChanged();
          }
        }
      } else {

        if (crmmAdapter != null) {
          if (crm_msg_list.size() > 0) {
            // A null row is appended as the load-more footer; onPostExecute removes the last row
            // when it is this placeholder.
            crm_msg_list.add(null);
            /*crashCheckUp*/
            (new Handler()).post(() -> crmmAdapter.notifyItemInserted(crm_msg_list.size() - 1));
          } else {
            // There are no rows yet, so there is nowhere to place a footer row.
            progressBar_loading.setVisibility(View.VISIBLE);
          }
        } else {
          progressBar_loading.setVisibility(View.VISIBLE);
        }
      }
    }

    /**
     * Expects param[0] to be the page URL, param[1] the device id and param[2] the token. Sends
     * them as a URL-encoded form with a hex-encoded MCrypt payload, and returns the whole body
     * with line breaks dropped.
     */
    @Override
    protected String doInBackground(String... param) {
      try {

        MCrypt mCrypt = new MCrypt();

        String ran_pass = "YOUR_PAYLOAD_SECRET";
        // A fixed string is encrypted and hex-encoded as the payload field of each request.
        String encomByte = MCrypt.bytesToHex(mCrypt.encrypt(ran_pass));

        String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encomByte, "UTF-8");
        data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(param[1], "UTF-8");
        data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(param[2], "UTF-8");

        // Url for Your Web Services
        String link = param[0];
        URL url = new URL(link);
        URLConnection conn = url.openConnection();
        // Both connect and read use UniversalVariable.second_15 as their timeout, and exceeding
        // either lands in the catch below.
        conn.setConnectTimeout(UniversalVariable.second_15);
        conn.setReadTimeout(UniversalVariable.second_15);
        // setDoOutput lets the connection send the form body; for an HTTP URL this makes the
        // request a POST.
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();
        wr.close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        // Read Server Response
        while ((line = reader.readLine()) != null) {
          // Append server response in string
          sb.append(line);
        }
        reader.close();
        // A body of exactly null becomes empty, so onPostExecute reports it as no data instead of
        // trying to parse it.
        return sb.toString().equals("null") ? "" : sb.toString();

      } catch (Exception e) {
        e.printStackTrace();
        // Failures come back as text starting with Exception, followed by the exception's message,
        // and onPostExecute tells them apart by that prefix.
        return "Exception: " + e.getMessage();
      }

    }

    /**
     * Runs on the main thread. It first removes the loading indicator, then handles empty, failed,
     * status 1 and other replies, in that order.
     */
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      Log.i("msg_list", result);
      if (crmmAdapter != null) {
        if (crm_msg_list.size() > 0) {
          // Drops the null footer added in onPreExecute. A refresh that came while this page
          // loaded has cleared it, so a real last row is kept.
          if (crm_msg_list.get(crm_msg_list.size() - 1) == null) {
            crm_msg_list.remove(crm_msg_list.size() - 1);
            crmmAdapter.notifyItemRemoved(crm_msg_list.size());
          }
          crmmAdapter.loading_status = false;
        } else {
          progressBar_loading.setVisibility(View.GONE);
        }
      } else {
        progressBar_loading.setVisibility(View.GONE);
      }

      // The footer or progress bar is cleared above before these branches run, so every outcome
      // leaves the loading indicator hidden.
      // The fragment may already be detached when the request ends, so its strings are read
      // through the kept context.
      if (result.trim().isEmpty()) {
        Toast.makeText(context, context.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
      } else {

        if (result.startsWith("Exception")) {
          Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
          // The disconnected layout is shown over any rows already loaded.
          layout_disconnected.setVisibility(View.VISIBLE);
          // The failed page is asked for again on the next scroll.
          loadPage--;
        } else {

          try {
            JSONObject jObject = new JSONObject(result);
            // Status 1 carries a data array of messages. Any other status carries a data object
            // that is checked for token_expired.
            if (jObject.getString("status").equals("1")) {

              JSONArray jsonArray = jObject.getJSONArray("data");

              if (jsonArray.length() > 0) {
                /*ListDataSet*/
                if (layout_content.getVisibility() == View.GONE) {
                  layout_content.setVisibility(View.VISIBLE);
                }

                if (layout_refresh.getVisibility() == View.GONE) {
                  layout_refresh.setVisibility(View.VISIBLE);
                }

                // Rows are appended, so each page adds to the ones before it. A refresh starts
                // from an empty list because onPreExecute cleared it.
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject msgObject = jsonArray.getJSONObject(i);
                  HashMap<String, String> map = new HashMap<>();
                  map.put("id", msgObject.getString("id"));
                  // Each message's HTML is flattened to plain text. Newer releases use the
                  // FROM_HTML_MODE_LEGACY overload and older ones the single-argument form.
                  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    map.put("message", Html.fromHtml(msgObject.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                  } else {
                    map.put("message", Html.fromHtml(msgObject.getString("message")).toString());
                  }
                  map.put("date", msgObject.getString("date"));
                  map.put("picture", msgObject.getString("picture"));
                  map.put("thumbnail", msgObject.getString("thumbnail"));

                  crm_msg_list.add(map);
                }

                // The adapter is created on the first page that has rows and bound to
                // crm_msg_list; later pages only notify it.
                if (crmmAdapter != null) {
                  crmmAdapter.notifyDataSetChanged();
                } else {
                  crmmAdapter = new CRMMessagesAdapter(context, crm_msg_list);
                  recyclerView_item_list.setAdapter(crmmAdapter);

                  onSetAdapterAction(crmmAdapter);
                }
                /*setOnLazyListener*/
                item_limit = crm_msg_list.size();

              } else {
                // An empty page shows the no-data layout only when nothing has loaded yet. An
                // empty later page leaves existing rows in place and just steps loadPage back.
                if (crm_msg_list.size() == 0) {

                  layout_no_data.setVisibility(View.VISIBLE);
                  if (layout_refresh.getVisibility() == View.VISIBLE) {

                    layout_refresh.setVisibility(View.GONE);
                  }
                }
                loadPage--;
              }

            } else {

              // getJSONObject and getString throw when data or token_expired is missing, which
              // ends in the data exception toast.
              JSONObject error_data = jObject.getJSONObject("data");
              if (error_data.getString("token_expired").equals("1")) {

                // An expired token is passed up to the host activity, which must be a
                // CRMMessagePageLoader for this cast to hold.
                if (getActivity() != null) {
                  ((CRMMessagePageLoader) getActivity()).onSetIntentResult();
                }

              }
            }

          } catch (JSONException jsonE) {
            jsonE.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
          }
        }
      }

    }

  }

  /**
   * The body is empty, so cancelling the notice dialog changes nothing on this screen.
   */
  @Override
  public void onCancelHandleListener() {

  }

}
