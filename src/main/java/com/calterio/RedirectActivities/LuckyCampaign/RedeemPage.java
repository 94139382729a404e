/*
 * Fills a prize claim form from the launching intent, lets the user edit the contact fields and
 * pick a delivery choice, then posts the claim. onCreate copies the extras into the views and
 * parses the delivery JSON into delivery_options, hiding the delivery controls when nothing was
 * parsed. onClick checks the name, the phone and the network, then starts RedeemTask with the
 * trimmed fields in a fixed order. The task disables the submit button while it runs and, from the
 * reply's status and phone_verified, either finishes with a result code or leaves the page open
 * for another try.
 */
package com.calterio.RedirectActivities.LuckyCampaign;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.PostRequest;
import com.calterio.R;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims a won prize: shows the prize and the winner's details from FragCampaign's extras, lets the
 * user pick a delivery choice from "intent_redeem_options" (a JSON array of names) and submits it.
 * Returns RESULT_VERIFIED_BACK_TO_BEGINNING once redeemed, RESULT_VERIFIED_FAILED when the server
 * says the phone is not verified.
 */
public class RedeemPage extends AppCompatActivity implements View.OnClickListener {

    ImageView imageView_redeem_prize;
    TextView textView_redeem_prize_title, textView_redeem_cam_title, textView_delivery_title;
    EditText editText_redeem_name, editText_redeem_email, editText_redeem_phone, editText_redeem_address;
    Spinner spinner_delivery;
    Button button_submit_redeem;
    ProgressBar progressBar_loading_post;
    /**
     * Taken from the intent_id extra and posted as winner_id; stays empty when the activity has no
     * extras.
     */
    String winner_id = "";
    /**
     * Delivery names in the order of the JSON array, so a spinner position is an index here; empty
     * means no choice is offered and an empty delivery is posted.
     */
    ArrayList<String> delivery_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_redeem_page);
        setTitle(getResources().getString(R.string.redeem_title));

        imageView_redeem_prize = findViewById(R.id.imageView_redeem_prize);
        textView_redeem_prize_title = findViewById(R.id.textView_redeem_prize_title);
        textView_redeem_cam_title = findViewById(R.id.textView_redeem_cam_title);
        textView_delivery_title = findViewById(R.id.textView_delivery_title);
        editText_redeem_name = findViewById(R.id.editText_redeem_name);
        editText_redeem_email = findViewById(R.id.editText_redeem_email);
        editText_redeem_phone = findViewById(R.id.editText_redeem_phone);
        editText_redeem_address = findViewById(R.id.editText_redeem_address);
        spinner_delivery = findViewById(R.id.spinner_delivery);
        button_submit_redeem = findViewById(R.id.button_submit_redeem);
        progressBar_loading_post = findViewById(R.id.progressBar_loading_post);

        delivery_options = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            winner_id = bundle.getString("intent_id");
            String prize_image = bundle.getString("intent_image");
            // Without an image the view keeps whatever the layout gives it.
            if (prize_image != null && !prize_image.trim().isEmpty()) {
                Picasso.get().load(prize_image).placeholder(R.drawable.image_placeholder).into(imageView_redeem_prize);
            }
            textView_redeem_prize_title.setText(bundle.getString("intent_prize_title"));
            textView_redeem_cam_title.setText(bundle.getString("intent_title") + "\n" + bundle.getString("intent_date"));
            editText_redeem_name.setText(bundle.getString("intent_user_name"));
            editText_redeem_email.setText(bundle.getString("intent_user_email"));
            editText_redeem_phone.setText(bundle.getString("intent_user_phone"));
            editText_redeem_address.setText(bundle.getString("intent_user_address"));
            String options_text = bundle.getString("intent_redeem_options");
            // The JSONArray constructor fails on malformed text before anything is added, so bad
            // options leave the list empty and the delivery controls hidden.
            if (options_text != null && !options_text.trim().isEmpty()) {
                try {
                    JSONArray options = new JSONArray(options_text);
                    for (int i = 0; i < options.length(); i++) {
                        delivery_options.add(options.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both the title and the spinner are hidden together so no empty chooser shows.
        if (delivery_options.isEmpty()) {
            textView_delivery_title.setVisibility(View.GONE);
            spinner_delivery.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> deliveryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, delivery_options);
            deliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_delivery.setAdapter(deliveryAdapter);
        }

        button_submit_redeem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == button_submit_redeem) {
            // Only name and phone are required, checked in that order, so only the first missing
            // one gets an error; email and address may be blank.
            if (editText_redeem_name.getText().toString().trim().isEmpty()) {
                editText_redeem_name.setError(getResources().getString(R.string.redeem_required));
            } else if (editText_redeem_phone.getText().toString().trim().isEmpty()) {
                editText_redeem_phone.setError(getResources().getString(R.string.redeem_required));
            } else if (CheckNetworkStatus.isNetworkAvailable(this)) {
                // Arguments are URL, name, email, phone, address, delivery; doInBackground reads
                // them by these positions, so the order must stay in step with it.
                new RedeemTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/shake_campaign/redeem",
                        editText_redeem_name.getText().toString().trim(),
                        editText_redeem_email.getText().toString().trim(),
                        editText_redeem_phone.getText().toString().trim(),
                        editText_redeem_address.getText().toString().trim(),
                        delivery_options.isEmpty() ? "" : spinner_delivery.getSelectedItem().toString());
            } else {
                Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class RedeemTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading_post.setVisibility(View.VISIBLE);
            // Disabled so a second tap cannot post the claim twice while waiting; onPostExecute
            // turns it back on for every outcome.
            button_submit_redeem.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Fields go as name and value pairs, with the device id and winner_id ahead of the
            // form fields.
            String response = PostRequest.onPostData(params[0], "device_id", UniversalVariable.android_device_id, "winner_id", winner_id,
                    "name", params[1], "email", params[2], "phone", params[3], "address", params[4], "delivery", params[5]);
            // A literal "null" reply becomes empty and ends in the data_empty toast.
            return response.equals("null") ? "" : response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("redeem_request", result);
            progressBar_loading_post.setVisibility(View.GONE);
            button_submit_redeem.setEnabled(true);
            if (result.trim().isEmpty()) {
                Toast.makeText(RedeemPage.this, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("Exception")) {
                Toast.makeText(RedeemPage.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    // The server's message is shown before the outcome is checked, for success and
                    // failure alike.
                    Toast.makeText(RedeemPage.this, jsonData.getString("message"), Toast.LENGTH_SHORT).show();
                    // Status "1" means the claim was accepted, so the page finishes with
                    // RESULT_VERIFIED_BACK_TO_BEGINNING.
                    if (jsonObject.getString("status").equals("1")) {
                        setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING);
                        finish();
                    } else if (jsonData.getString("phone_verified").equals("0")) {
                        setResult(UniversalVariable.RESULT_VERIFIED_FAILED);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RedeemPage.this, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
