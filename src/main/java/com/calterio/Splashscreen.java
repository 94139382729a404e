package com.calterio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.PostRequest;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Launcher. Loads the company's app settings, then opens MainActivity with them. Without a network,
 * or when the settings can't be had, it says so and offers a retry.
 * A tap on a push notification also lands here, with MyFcmListenerService's extras
 * (intent_push_id, intent_data_type, intent_url): they are handed on to MainActivity, which acts on
 * them once the home is up.
 */
public class Splashscreen extends FragmentActivity implements View.OnClickListener {

    /**
     * Built once when the class loads, from UniversalVariable's values at that moment.
     */
    public static final String SETTINGS_URL = UniversalVariable.base_url + UniversalVariable.dir_name + "/app_settings";

    ProgressBar progressBar_loading;
    View layout_disconnected;
    TextView textView_splash_notice;
    Button button_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        progressBar_loading = findViewById(R.id.progressBar_loading);
        layout_disconnected = findViewById(R.id.layout_disconnected);
        textView_splash_notice = findViewById(R.id.textView_splash_notice);
        button_retry = findViewById(R.id.button_retry);
        button_retry.setOnClickListener(this);

        // Runs on every onCreate, including when the activity is recreated.
        onLoadSettings();
    }

    @Override
    public void onClick(View v) {
        if (v == button_retry) {
            // A retry runs the same network check; onPreExecute hides the notice again.
            onLoadSettings();
        }
    }

    private void onLoadSettings() {
        if (CheckNetworkStatus.isNetworkAvailable(this)) {
            new AppSettingsTask().execute(SETTINGS_URL);
        } else {
            onShowNotice(getResources().getString(R.string.check_connection));
        }
    }

    private void onShowNotice(String notice) {
        progressBar_loading.setVisibility(View.GONE);
        textView_splash_notice.setText(notice);
        layout_disconnected.setVisibility(View.VISIBLE);
    }

    private class AppSettingsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout_disconnected.setVisibility(View.GONE);
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPostData(params[0], "device_id", UniversalVariable.android_device_id,
                    "company_id", UniversalVariable.company_id);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("app_settings", s);
            try {
                JSONObject jsonObj = new JSONObject(s);
                // Only status "1" moves on. Any other status, or a reply that isn't JSON, falls
                // through to the notice below.
                if (jsonObj.getString("status").equals("1")) {
                    Intent intent = new Intent(Splashscreen.this, MainActivity.class);
                    // The push extras, if any, go on to MainActivity with the settings.
                    intent.putExtras(getIntent());
                    intent.putExtra(MainActivity.INTENT_SETTINGS, jsonObj.getJSONObject("data").toString());
                    // Replaces a home already open (a notification tapped while the app runs).
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Finished so that Back from MainActivity does not return to the splash.
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Replies starting with "Exception" get check_connection; every other failure,
            // including a status other than "1", gets data_exception.
            onShowNotice(getResources().getString(s.startsWith("Exception") ? R.string.check_connection : R.string.data_exception));
        }
    }
}
