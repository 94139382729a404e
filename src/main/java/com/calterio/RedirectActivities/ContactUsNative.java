/*
 * Shows the contact details of the company or of one branch, and sends enquiries from the same
 * screen. The details load once per created view, from whichever of onViewCreated and
 * setUserVisibleHint comes second, through a POST to the contact endpoint with the device id and
 * branch_id. The reply fills the name and address and sets contact_tel and contact_email, which
 * the call and e-mail buttons later read. An enquiry is checked field by field, then posted to the
 * enquiry endpoint; on success it is saved as a record and the form is cleared. Both tasks treat a
 * reply starting with "Exception" as a connection failure.
 */
package com.calterio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.PostRequest;
import com.calterio.PublicClassCall.EmailValidation;
import com.calterio.R;
import com.calterio.UniversalVariable;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * The company's contact details, or one branch's when "branch_id_intent" is given, with call and
 * e-mail actions and an enquiry form. A sent enquiry is kept as a recent-enquiry record.
 */
public class ContactUsNative extends Fragment implements View.OnClickListener {

    private Context context;
    private View layout_content, layout_disconnected;
    private TextView textView_back_action, textView_contact_name, textView_contact_address;
    private Button button_call, button_email, button_submit_enquiry, button_retry;
    private EditText editText_name, editText_email, editText_contact_number, editText_enquiry;
    private ProgressBar progressBar_loading, progressBar_loading_post_enquiry_form;
    /**
     * branch_id stays empty unless the arguments name a branch, and is sent empty then. The phone
     * and e-mail stay empty until a detail reply arrives.
     */
    private String branch_id = "", contact_tel = "", contact_email = "";
    /**
     * mUserSeen makes the load happen only once per view; mViewCreated stops a visibility change
     * from reaching views that do not exist yet.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    public ContactUsNative() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the strings and toasts in the tasks, which run after onCreateView.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us_native, container, false);

        // Only intent_mode 1 reads a branch id; any other mode, or no arguments, keeps the
        // company-wide default.
        if (getArguments() != null && getArguments().getInt("intent_mode") == 1) {
            branch_id = getArguments().getString("branch_id_intent");
        }

        layout_content = view.findViewById(R.id.layout_content);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_contact_name = view.findViewById(R.id.textView_contact_name);
        textView_contact_address = view.findViewById(R.id.textView_contact_address);
        button_call = view.findViewById(R.id.button_call);
        button_email = view.findViewById(R.id.button_email);
        button_submit_enquiry = view.findViewById(R.id.button_submit_enquiry);
        button_retry = view.findViewById(R.id.button_retry);
        editText_name = view.findViewById(R.id.editText_name);
        editText_email = view.findViewById(R.id.editText_email);
        editText_contact_number = view.findViewById(R.id.editText_contact_number);
        editText_enquiry = view.findViewById(R.id.editText_enquiry);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        progressBar_loading_post_enquiry_form = view.findViewById(R.id.progressBar_loading_post_enquiry_form);

        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // The back arrow is for the page opened on its own; a tab has none.
        textView_back_action.setVisibility(getActivity() instanceof IntentFragActivity ? View.VISIBLE : View.GONE);

        textView_back_action.setOnClickListener(this);
        button_call.setOnClickListener(this);
        button_email.setOnClickListener(this);
        button_submit_enquiry.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    /**
     * The details load once, when the fragment is both visible and has its view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the view exists, so it only asks tryViewCreatedFirstSight, which
        // checks both conditions.
        tryViewCreatedFirstSight();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are cleared so that a view built again later loads its details again instead
        // of staying blank.
        mViewCreated = false;
        mUserSeen = false;
    }

    /**
     * In a pager tab, onViewCreated may arrive with the hint false, so nothing loads until
     * setUserVisibleHint(true). On a page opened on its own the hint keeps the Fragment default of
     * true, so onViewCreated alone triggers the load.
     */
    private void tryViewCreatedFirstSight() {
        if (!mUserSeen && mViewCreated && getUserVisibleHint()) {
            mUserSeen = true;
            onLoadMainContent();
        }
    }

    private void onLoadMainContent() {
        // Offline, only the disconnected layout shows, and its retry button calls this method
        // again directly, without the once-only check.
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
            // The URL comes first, then alternating field names and values.
            new ContactDetailTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/contact",
                    "device_id", UniversalVariable.android_device_id, "branch_id", branch_id);
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            onLoadMainContent();
        } else if (v == button_call) {
            // contact_tel is whatever the last detail reply gave; the button is hidden while it is
            // empty.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact_tel)));
        } else if (v == button_email) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact_email)));
        } else if (v == button_submit_enquiry) {
            onSubmitEnquiry();
        }
    }

    /**
     * Name, a valid e-mail address and the message are required; each missing one is flagged on
     * its field.
     */
    private void onSubmitEnquiry() {
        // All three checks below run even after one fails, so every bad field shows its error at
        // once. The contact number is optional and is not checked.
        String name = editText_name.getText().toString().trim();
        String email = editText_email.getText().toString().trim();
        String message = editText_enquiry.getText().toString().trim();
        boolean canSubmit = true;

        if (name.isEmpty()) {
            editText_name.setError(context.getString(R.string.field_required_notice));
            canSubmit = false;
        }
        // EmailValidation also rejects an empty string, so a blank address gets this error too.
        if (!new EmailValidation().onCheckEmailValid(email)) {
            editText_email.setError(context.getString(R.string.email_in_no_valid_notice));
            canSubmit = false;
        }
        if (message.isEmpty()) {
            editText_enquiry.setError(context.getString(R.string.field_required_notice));
            canSubmit = false;
        }

        if (canSubmit) {
            if (CheckNetworkStatus.isNetworkAvailable(context)) {
                // The contact number goes out trimmed, and may be empty.
                new EnquiryTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/enquiry",
                        "device_id", UniversalVariable.android_device_id, "branch_id", branch_id, "name", name,
                        "email", email, "contact_no", editText_contact_number.getText().toString().trim(), "message", message);
            } else {
                Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ContactDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPostData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("contact_detail", s);
            progressBar_loading.setVisibility(View.GONE);

            // mUserSeen is already true here, so only the retry button loads the details again
            // after this.
            if (s.startsWith("Exception")) {
                layout_content.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any status other than "1" shows the server's data.message. A missing key throws
                // JSONException, which falls to the generic data notice below.
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    textView_contact_name.setText(object.getString("name"));
                    textView_contact_address.setText(object.getString("address"));
                    contact_tel = object.getString("tel").trim();
                    contact_email = object.getString("email").trim();
                    // Each button shows its value through a formatted string and is hidden when
                    // the reply gives an empty value.
                    button_call.setText(context.getString(R.string.call_text, contact_tel));
                    button_call.setVisibility(contact_tel.isEmpty() ? View.GONE : View.VISIBLE);
                    button_email.setText(context.getString(R.string.email_text, contact_email));
                    button_email.setVisibility(contact_email.isEmpty() ? View.GONE : View.VISIBLE);
                } else {
                    Toast.makeText(context, jsonObject.getJSONObject("data").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class EnquiryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled until the reply, so one tap sends one enquiry.
            progressBar_loading_post_enquiry_form.setVisibility(View.VISIBLE);
            // Re-enabled in onPostExecute before the reply is parsed, so the button is usable
            // again whatever the outcome.
            button_submit_enquiry.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return PostRequest.onPostData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("enquiry", s);
            progressBar_loading_post_enquiry_form.setVisibility(View.GONE);
            button_submit_enquiry.setEnabled(true);

            if (s.startsWith("Exception")) {
                Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("status").equals("1")) {
                    // The record takes the contact name shown on screen and the enquiry text, so
                    // it has to be saved before the fields below are cleared.
                    RecordGetListPage.onSaveRecord(context, RecordGetListPage.RECORD_ENQUIRY,
                            textView_contact_name.getText().toString(), editText_enquiry.getText().toString().trim());
                    editText_name.setText("");
                    editText_email.setText("");
                    editText_contact_number.setText("");
                    editText_enquiry.setText("");
                    Toast.makeText(context, context.getString(R.string.enquiry_sent_notice), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, jsonObject.getJSONObject("data").getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
