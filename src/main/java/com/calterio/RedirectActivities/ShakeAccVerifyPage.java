/*
 * Asks the server to send a code to the phone number typed in, then posts the code back to verify
 * it. Both posts go through VerifyTask, with the device id attached. While a post runs, the
 * spinner shows and both buttons are disabled. A code that arrives in the launching intent, or in
 * a later one, is copied into the code field. A successful verify sets the shared account flags to
 * "1" and finishes the page with RESULT_OK.
 */
package com.calterio.RedirectActivities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.PostRequest;
import com.calterio.R;
import com.calterio.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import com.calterio.UniversalVariable;
import com.google.android.gms.auth.api.phone.SmsRetriever;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the phone number tied to this device's shake account: asks the server to send a code
 * to the phone, then sends the code back. MySMSBroadcastReceiver starts this page (single top) with
 * "verification_code" when the SMS arrives, which fills the code in. Returns RESULT_OK once verified.
 */
public class ShakeAccVerifyPage extends AppCompatActivity implements View.OnClickListener {

    EditText editText_verify_phone, editText_verify_code;
    Button button_request_code, button_verify;
    ProgressBar progressBar_loading_post;
    /**
     * Values for VerifyTask's mode. A server refusal shows on the phone field for
     * MODE_REQUEST_CODE and on the code field for MODE_VERIFY, and only MODE_VERIFY closes the
     * page when it succeeds.
     */
    static final int MODE_REQUEST_CODE = 0;
    static final int MODE_VERIFY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_verify_page);
        setTitle(getResources().getString(R.string.verify_phone_title));

        editText_verify_phone = findViewById(R.id.editText_verify_phone);
        editText_verify_code = findViewById(R.id.editText_verify_code);
        button_request_code = findViewById(R.id.button_request_code);
        button_verify = findViewById(R.id.button_verify);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        // Runs before the listeners are set, so a page started by the receiver already shows the
        // code.
        onReadReceivedCode(getIntent());
        button_request_code.setOnClickListener(this);
        button_verify.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent rather than the one that first
        // started the page.
        setIntent(intent);
        onReadReceivedCode(intent);
    }

    /**
     * Only a present extra overwrites the field; an intent without it leaves whatever the user
     * typed.
     */
    void onReadReceivedCode(Intent intent) {
        if (intent.getStringExtra("verification_code") != null) {
            editText_verify_code.setText(intent.getStringExtra("verification_code"));
        }
    }

    @Override
    public void onClick(View v) {
        // The network check comes first: with no network, either button only shows a toast, and no
        // field errors appear.
        if (!CheckNetworkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        } else if (v == button_request_code) {
            // A phone made only of spaces counts as empty; the trimmed value is also what gets
            // posted.
            if (editText_verify_phone.getText().toString().trim().isEmpty()) {
                editText_verify_phone.setError(getResources().getString(R.string.redeem_required));
            } else {
                // Play services then hands the code's SMS to MySMSBroadcastReceiver
                SmsRetriever.getClient(this).startSmsRetriever();
                // The field name and value travel as params[1] and params[2], e.g. {url, "phone",
                // "0123"}.
                new VerifyTask(MODE_REQUEST_CODE).execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_account/request_code",
                        "phone", editText_verify_phone.getText().toString().trim());
            }
        } else if (v == button_verify) {
            if (editText_verify_code.getText().toString().trim().isEmpty()) {
                editText_verify_code.setError(getResources().getString(R.string.redeem_required));
            } else {
                // The same task posts the trimmed code under the field name "code".
                new VerifyTask(MODE_VERIFY).execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_account/verify",
                        "code", editText_verify_code.getText().toString().trim());
            }
        }
    }

    /** Posts one field (params[1] = params[2]) to params[0]; mode tells what the reply means. */
    private class VerifyTask extends AsyncTask<String, Void, String> {
        int mode;

        VerifyTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post.setVisibility(View.VISIBLE);
            // Both buttons stay disabled until onPostExecute, so a second post can't start while
            // one is pending; they are re-enabled whatever the outcome.
            button_request_code.setEnabled(false);
            button_verify.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // The server receives two fields: device_id and the one passed in.
            String response = PostRequest.onPostData(params[0], "device_id", UniversalVariable.android_device_id, params[1], params[2]);
            // A literal "null" reply becomes "", which onPostExecute reports as empty data.
            return response.equals("null") ? "" : response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("shake_verify", result);
            progressBar_loading_post.setVisibility(View.GONE);
            button_request_code.setEnabled(true);
            button_verify.setEnabled(true);
            // Checks run in order: an empty reply, then a reply starting with "Exception", and
            // only then the JSON parse.
            if (result.trim().isEmpty()) {
                Toast.makeText(ShakeAccVerifyPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(ShakeAccVerifyPage.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // data.message is read before status is checked, so a reply without it goes to
                    // the JSONException branch even when it is a refusal.
                    String message = jsonObject.getJSONObject("data").getString("message");
                    // Status is compared as the string "1"; any other value, such as "0", counts
                    // as a refusal.
                    if (!jsonObject.getString("status").equals("1")) {
                        // e.g. a wrong code: the server's message is shown on the field
                        if (mode == MODE_VERIFY) {
                            editText_verify_code.setError(message);
                        } else {
                            editText_verify_phone.setError(message);
                        }
                    } else {
                        // After a successful code request only this toast appears, and the page
                        // stays open so the code can be entered.
                        Toast.makeText(ShakeAccVerifyPage.this, message, Toast.LENGTH_SHORT).show();
                        if (mode == MODE_VERIFY) {
                            // These static flags let other screens treat the account and phone as
                            // verified without asking the server again.
                            UniversalVariable.shake_account = "1";
                            UniversalVariable.phone_verified_state = "1";
                            LuckyCampaignList.member_status = "1";
                            // The result is set before finish so the calling activity receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShakeAccVerifyPage.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
