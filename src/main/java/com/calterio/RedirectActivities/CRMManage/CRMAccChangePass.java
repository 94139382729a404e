/*
 * Shows a CRM account's details passed in the launching intent and lets the user change that
 * account's password. onClick validates the three password fields and, only when all are filled
 * and the new and confirm values match, starts CRMChangePassTask with the endpoint and form values
 * in a fixed order. The task posts a URL-encoded form off the main thread and returns either the
 * response body or an "Exception: " string. onPostExecute turns that into an empty-data toast, a
 * connection toast, the server's message, or a return through ActivityRequestCode when status is
 * "1". The progress bar and disabled submit button bracket the request so it cannot be resubmitted
 * while one runs.
 */
package com.calterio.RedirectActivities.CRMManage;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.MCrypt;
import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.PublicClassCall.NoticeDialog;
import com.calterio.PublicClassCall.SavedCRMData;
import com.calterio.PublicClassCall.Utils;
import com.calterio.R;
import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMAccChangePass extends AppCompatActivity implements View.OnClickListener, NoticeDialog.onSetCancelAction {

    Bundle bundle;
    EditText editText_com_old_password;
    EditText editText_com_new_password;
    EditText editText_com_confirm_password;
    TextView textView_back_action;
    TextView textView_bar_title;
    TextView textView_crm_address_title_value;
    TextView textView_crm_contact_title_value;
    TextView textView_crm_person_in_charge_value;
    TextView textView_crm_company_email_value;
    TextView textView_crm_company_name_value;
    TextView textView_logo_lock;
    TextView textView_logo_lock_2;
    TextView textView_logo_lock_3;
    AppCompatTextView icon_building;
    AppCompatTextView icon_envelop;
    AppCompatTextView icon_pair_person;
    AppCompatTextView icon_mobile;
    AppCompatTextView icon_address;
    AppCompatButton button_submit_change_pass;
    ImageView imageView_more_menu;
    Typeface typefaceFA;
    Typeface typefaceIco;
    Typeface typefaceIcoNew;
    RelativeLayout layout_header_menu;
    NoticeDialog noticeDialog;
    ProgressBar progressBar_loading_post;
    ActivityRequestCode arc;
    SavedCRMData scData;

    /**
     * Extra keys read in onCreate; with no extras the empty-string defaults below stay, but with
     * extras each absent key replaces its default with null, as Bundle.getString returns null for
     * missing keys.
     */
    public static final String INTENT_CRM_NAME = "crm_name";
    public static final String INTENT_CRM_EMAIL = "crm_email";
    public static final String INTENT_CRM_PERSON_IN_CHARGE = "crm_person_in_charge";
    public static final String INTENT_CRM_MOBILE = "crm_mobile";
    public static final String INTENT_CRM_ADDRESS = "crm_address";

    String crm_com_name = "";
    String crm_com_email = "";
    String crm_com_person_in_charge = "";
    String crm_com_mobile = "";
    String crm_com_address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crm_manage_info);
        Utils.darkStatusBar(this, R.color.olive_3D4958);

        // Extras come from the launching intent; each CRM field is read once here and shown but
        // never edited on this screen.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            crm_com_name = bundle.getString(INTENT_CRM_NAME);
            crm_com_email = bundle.getString(INTENT_CRM_EMAIL);
            crm_com_person_in_charge = bundle.getString(INTENT_CRM_PERSON_IN_CHARGE);
            crm_com_mobile = bundle.getString(INTENT_CRM_MOBILE);
            crm_com_address = bundle.getString(INTENT_CRM_ADDRESS);
        }

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        imageView_more_menu = findViewById(R.id.imageView_more_menu);
        icon_building = findViewById(R.id.icon_building);
        icon_envelop = findViewById(R.id.icon_envelop);
        icon_pair_person = findViewById(R.id.icon_pair_person);
        icon_mobile = findViewById(R.id.icon_mobile);
        icon_address = findViewById(R.id.icon_address);
        textView_crm_company_name_value = findViewById(R.id.textView_crm_company_name_value);
        textView_crm_company_email_value = findViewById(R.id.textView_crm_company_email_value);
        textView_crm_person_in_charge_value = findViewById(R.id.textView_crm_person_in_charge_value);
        textView_crm_contact_title_value = findViewById(R.id.textView_crm_contact_title_value);
        textView_crm_address_title_value = findViewById(R.id.textView_crm_address_title_value);
        textView_logo_lock = findViewById(R.id.textView_logo_lock);
        textView_logo_lock_2 = findViewById(R.id.textView_logo_lock_2);
        textView_logo_lock_3 = findViewById(R.id.textView_logo_lock_3);
        editText_com_old_password = findViewById(R.id.editText_com_old_password);
        editText_com_new_password = findViewById(R.id.editText_com_new_password);
        editText_com_confirm_password = findViewById(R.id.editText_com_confirm_password);
        button_submit_change_pass = findViewById(R.id.button_submit_change_pass);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        // Three icon fonts are loaded; each icon view below is assigned one of them, and changing
        // a view's font changes which glyph its text renders.
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(this, "icofont.ttf");
        typefaceIcoNew = FontManager.getTypeface(this, "latest-icofont.ttf");

        textView_back_action.setTypeface(typefaceFA);

        icon_building.setTypeface(typefaceFA);
        icon_envelop.setTypeface(typefaceIcoNew);
        icon_pair_person.setTypeface(typefaceIcoNew);
        icon_mobile.setTypeface(typefaceIco);
        icon_address.setTypeface(typefaceFA);

        textView_logo_lock.setTypeface(typefaceFA);
        textView_logo_lock_2.setTypeface(typefaceFA);
        textView_logo_lock_3.setTypeface(typefaceFA);

        arc = new ActivityRequestCode();

        // Registers this activity for the dialog's cancel callback, which onCancelHandleListener
        // handles by doing nothing.
        noticeDialog = new NoticeDialog(this);
        noticeDialog.onGetCancelActionInterface(this);

        layout_header_menu.setBackgroundColor(ContextCompat.getColor(this, R.color.olive_3D4958));
        textView_bar_title.setText("Manage Info");
        imageView_more_menu.setVisibility(View.GONE);

        // Supplies the CRM token at submit time, so the token is read when the button is pressed
        // rather than at creation.
        scData = new SavedCRMData(this);
        textView_crm_company_name_value.setText(crm_com_name);
        textView_crm_company_email_value.setText(crm_com_email);
        textView_crm_person_in_charge_value.setText(crm_com_person_in_charge);
        textView_crm_contact_title_value.setText(crm_com_mobile);
        // API 24 and up need the flags overload (0 is legacy mode); older versions use the
        // single-argument form. toString drops the spans, so the address shows as plain text with
        // tags and entities already resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_crm_address_title_value.setText(Html.fromHtml(crm_com_address, 0).toString());
        } else {
            textView_crm_address_title_value.setText(Html.fromHtml(crm_com_address).toString());
        }

        textView_back_action.setOnClickListener(this);
        button_submit_change_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == textView_back_action) {
            finish();
        }
        else if (view == button_submit_change_pass) {

            // Each empty field gets its own error so all problems show at once; these checks set
            // errors only and do not stop the flow.
            if (editText_com_old_password.getText().toString().trim().isEmpty()) {
                editText_com_old_password.setError("Please fill up the old password");
            }

            if (editText_com_new_password.getText().toString().trim().isEmpty()) {
                editText_com_new_password.setError("Please fill up the new password");
            }

            if (editText_com_confirm_password.getText().toString().trim().isEmpty()) {
                editText_com_confirm_password.setError("Please fill up the confirm password");
            }

            // True only when all three trimmed fields are non-empty and new equals confirm after
            // trimming; for example "abc " and "abc" count as a match.
            boolean canSubmit = false;

            if (!editText_com_old_password.getText().toString().trim().isEmpty() && !editText_com_new_password.getText().toString().trim().isEmpty() && !editText_com_confirm_password.getText().toString().trim().isEmpty()) {
                if (editText_com_new_password.getText().toString().trim().equals(editText_com_confirm_password.getText().toString().trim())) {
                    canSubmit = true;
                } else {
                    editText_com_confirm_password.setError("Confirm password does not match the new password");
                }
            }

            if (canSubmit) {
                // Offline presses show a dialog and start no task.
                if (CheckNetworkStatus.isNetworkAvailable(this)) {
                    // The argument order is fixed. doInBackground reads params[0] as the endpoint,
                    // [1] device id, [2] CRM token, [3] old password and [4] new password.
                    new CRMChangePassTask().execute(
                            "https://api.sample-host.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/crm/changePassword",
                            UniversalVariable.android_device_id,
                            scData.onFindCRMToken(),
                            editText_com_old_password.getText().toString().trim(),
                            editText_com_new_password.getText().toString().trim()
                    );
                } else {
                    noticeDialog.onSetNoticeDialogTitle("Notice", getResources().getString(R.string.check_connection));
                }
            }

        }
    }

    @Override
    public void onCancelHandleListener() {

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and may touch views; doInBackground
     * runs on a worker thread and only builds and sends the request.
     */
    private class CRMChangePassTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button here, before the background work starts, keeps a second tap
            // from starting a parallel request.
            progressBar_loading_post.setVisibility(View.VISIBLE);
            button_submit_change_pass.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                MCrypt mcrypt = new MCrypt();
                // The payload field carries the hex form of mcrypt's encrypt output for a fixed
                // string; nothing from the form goes into it.
                String encryptedMsg = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));

                // Each key and value is form-encoded in UTF-8 and pairs are joined by "&", so a
                // password "a b&c" is sent as "a+b%26c".
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encryptedMsg, "UTF-8");
                data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                data += "&" + URLEncoder.encode("old_password", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                data += "&" + URLEncoder.encode("new_password", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");

                //establish the HTTP connection
                URL url = new URL(params[0]);
                // For HTTP URLs, setDoOutput(true) below turns the request into a POST that
                // carries the form body.
                URLConnection conn = url.openConnection();
                // Both connect and read share the same limit; going past either throws, and the
                // catch below turns that into an "Exception: " result.
                conn.setConnectTimeout(UniversalVariable.second_15);
                conn.setReadTimeout(UniversalVariable.second_15);
                conn.setDoOutput(true);

                // The writer is closed before the response is read, which completes the request
                // body.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                // Lines are appended without their line breaks, so a multi-line body arrives as
                // one string.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line = null;

                    // Read Server Response
                    while((line = reader.readLine()) != null)
                    {
                        // Append server response in string
                        sb.append(line);
                    }
                }
                // A body of exactly "null" becomes empty, so onPostExecute shows the data-empty
                // toast instead of trying to parse it.
                return sb.toString().equals("null") ? "" : sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // The "Exception" prefix is what onPostExecute checks; a null message still yields
                // "Exception: null", which matches.
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // response is never null here, as every path in doInBackground returns a string.
            Log.i("change_pass_request", response);

            progressBar_loading_post.setVisibility(View.GONE);
            button_submit_change_pass.setEnabled(true);

            // Order matters: an empty body is handled first, then the exception prefix, and only
            // the rest is parsed as JSON.
            if (response.trim().isEmpty()) {
                Toast.makeText(CRMAccChangePass.this, CRMAccChangePass.this.getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            }
            else if (response.startsWith("Exception")) {
                Toast.makeText(CRMAccChangePass.this, CRMAccChangePass.this.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "data" is fetched before status is checked, so a reply without a "data"
                    // object throws and shows the data-exception toast even when status is "1".
                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    // getString returns a numeric status as text, so both 1 and "1" from the
                    // server count as success.
                    if (jsonObject.getString("status").equals("1")) {
                        // On success the result is handed to ActivityRequestCode with this
                        // activity; no toast is shown here.
                        arc.onReturnActivityForTokenUpdated(CRMAccChangePass.this);
                    }
                    else {
                        Toast.makeText(CRMAccChangePass.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing key or malformed JSON ends here with a generic toast; the button
                    // was already re-enabled above, so the user can retry.
                    Toast.makeText(CRMAccChangePass.this, CRMAccChangePass.this.getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

}
