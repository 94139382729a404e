/*
 * Shows the list of branches. It is fetched by a POST request the first time the fragment is both
 * visible and has a view, and is parsed into HashMaps that LocationListAdapter shows. The two
 * lifecycle callbacks meet in tryViewCreatedFirstSight. That method starts BranchListTask and the
 * location chain, which goes permission → LocationServices → onLocationListenerAction →
 * LocationManager updates → onLocationUpdateAction. Each fix recomputes the "map" distance text of
 * every branch and refreshes the list. onDestroyView unregisters the updates and resets the flags,
 * so a newly created view loads again.
 */
package com.calterio.FragmentActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterio.FragmentActivity.Adapter.LocationListAdapter;
import com.calterio.Helper.CheckNetworkStatus;
import com.calterio.Helper.FontManager;
import com.calterio.Helper.PostRequest;
import com.calterio.R;
import com.calterio.RedirectActivities.IntentFragActivity;
import com.calterio.Services.LocationServices;
import com.calterio.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The branch list, loaded the first time the page is shown. Once the user's location is known
 * (through LocationServices' trigger), each branch shows its distance. A tap opens the branch's
 * contact page.
 */
public class FragmentLocate extends Fragment implements View.OnClickListener, LocationListAdapter.OnClickListener,
        LocationServices.LocationTrigger {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's location
     * request.
     */
    private static final int REQUEST_LOCATION_PERMIT_CODE = 7101;

    private Context context;
    private RelativeLayout layout_content, layout_no_data, layout_disconnected;
    private TextView textView_back_action;
    private ProgressBar progressBar_loading;
    private Button button_retry;
    /**
     * The adapter holds this same list instance. The task clears and refills it in place, and the
     * adapter only sees the changes after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> location_list = new ArrayList<>();
    private LocationListAdapter locationListAdapter;
    /**
     * mUserSeen means loading has already started for the current view. mViewCreated means the
     * view exists.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    /**
     * Non-null once the location permission is granted. It is set back to null in onDestroyView.
     */
    private LocationServices locationServices;
    private LocationManager locationManager;
    /**
     * The listener and the manager are stored in onLocationListenerAction so onDestroyView can
     * unregister the listener.
     */
    private LocationListener lListener;
    private Location user_location;

    public FragmentLocate() {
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

        layout_content = view.findViewById(R.id.layout_content);
        layout_no_data = view.findViewById(R.id.layout_no_data);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title = view.findViewById(R.id.textView_bar_title);
        SwipeRefreshLayout layout_refresh = view.findViewById(R.id.layout_refresh);
        RecyclerView recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);
        button_retry = view.findViewById(R.id.button_retry);

        textView_bar_title.setText(R.string.locate_us_title);
        // The alternative title is used only when intent_mode is 1 and a name was passed.
        if (getArguments() != null && getArguments().getInt("intent_mode") == 1
                && getArguments().getString("intent_locate_alt_name") != null) {
            textView_bar_title.setText(getArguments().getString("intent_locate_alt_name"));
        }
        textView_back_action.setTypeface(FontManager.getTypeface(context, "fontawesome-webfont.ttf"));
        // The back arrow is for the page opened on its own; a tab has none.
        textView_back_action.setVisibility(getActivity() instanceof IntentFragActivity ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.imageView_more_menu).setVisibility(View.GONE);
        // Pull-to-refresh is off; reloading happens only through the retry button.
        layout_refresh.setEnabled(false);

        recyclerView_item_list.setLayoutManager(new LinearLayoutManager(context));
        locationListAdapter = new LocationListAdapter(context, location_list);
        locationListAdapter.setOnItemClickAction(this);
        recyclerView_item_list.setAdapter(locationListAdapter);

        textView_back_action.setOnClickListener(this);
        button_retry.setOnClickListener(this);
        return view;
    }

    /**
     * Loading runs once, when the fragment is both visible and has its view; whichever of these
     * two callbacks comes second triggers it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before onCreateView. In that case tryViewCreatedFirstSight does nothing
        // until onViewCreated.
        super.setUserVisibleHint(isVisibleToUser);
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
        mViewCreated = false;
        // Both flags are reset so the next view created for this fragment loads its content again.
        mUserSeen = false;
        if (locationServices != null) {
            // Stops fixes and detaches the trigger so no further fix reaches this fragment once
            // its view is gone.
            locationManager.removeUpdates(lListener);
            locationServices.onSetLocationAction(null);
            locationServices = null;
        }
    }

    private void tryViewCreatedFirstSight() {
        // Example: if visibility arrives first, the view check fails and nothing happens;
        // onViewCreated then loads. Any later call is stopped by mUserSeen.
        if (!mUserSeen && mViewCreated && getUserVisibleHint()) {
            mUserSeen = true;
            onLoadMainContent();
            onStartLocationUpdates();
        }
    }

    private void onLoadMainContent() {
        if (CheckNetworkStatus.isNetworkAvailable(context)) {
            layout_disconnected.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
            // The parameters are the request URL followed by one key/value pair, device_id and the
            // device id.
            new BranchListTask().execute(UniversalVariable.base_url + UniversalVariable.dir_name + "/branches",
                    "device_id", UniversalVariable.android_device_id);
        } else {
            layout_content.setVisibility(View.GONE);
            layout_disconnected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Location fixes come through LocationServices once the permission is granted; without it
     * the permission is asked for, and the list shows no distances.
     */
    private void onStartLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // An existing instance is reused, so a second grant does not create another
            // LocationServices.
            if (locationServices == null) {
                locationServices = new LocationServices();
                locationServices.onSetLocationAction(this);
            }
        } else {
            // Using the fragment's requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMIT_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMIT_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mViewCreated) {
            onStartLocationUpdates();
        }
    }

    /**
     * Hands LocationServices' listener to every enabled provider, and uses a last known fix at
     * once.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onLocationListenerAction(LocationListener lListener) {
        this.lListener = lListener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers. With none, no updates are registered
        // and every distance stays "0.00 km".
        for (String provider : locationManager.getProviders(true)) {
            Location last_location = locationManager.getLastKnownLocation(provider);
            if (last_location != null) {
                // A cached fix fills in the distances at once instead of waiting for the first
                // update.
                onLocationUpdateAction(last_location);
            }
            // Asks for updates at most every 30000 ms and only after at least 50 m of movement.
            locationManager.requestLocationUpdates(provider, 30000, 50, lListener);
        }
    }

    @Override
    public void onLocationUpdateAction(Location location) {
        user_location = location;
        onSetDistance();
        // Distances are recomputed for every row, so the whole list is redrawn.
        locationListAdapter.notifyDataSetChanged();
    }

    /**
     * "map" holds the distance from the user as "1.23 km"; "0.00 km" (no location yet, or a branch
     * without coordinates) hides it in the row.
     */
    private void onSetDistance() {
        for (HashMap<String, String> map : location_list) {
            // This default is kept when there is no fix yet or the branch has no coordinates.
            String distance = "0.00 km";
            // lat and long come from optString, which gives "" when the field is missing, so the
            // trim().isEmpty checks skip those branches.
            if (user_location != null && !map.get("lat").trim().isEmpty() && !map.get("long").trim().isEmpty()) {
                float[] results = new float[1];
                Location.distanceBetween(user_location.getLatitude(), user_location.getLongitude(),
                        Double.parseDouble(map.get("lat")), Double.parseDouble(map.get("long")), results);
                // results[0] is in metres. Example: 1234.5 m / 1000 = 1.2345, shown as "1.23 km".
                distance = String.format(Locale.US, "%.2f km", results[0] / 1000);
            }
            map.put("map", distance);
        }
    }

    @Override
    public void onItemClickListener(View rootView) {
        // The row's title view carries the branch id in its contentDescription, and that id is
        // read here.
        TextView textView_com_title = rootView.findViewById(R.id.textView_com_title);
        Intent intent = new Intent(context, IntentFragActivity.class);
        intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_USER_CONTACT_US);
        intent.putExtra("intent_mode", 1);
        intent.putExtra("branch_id_intent", textView_com_title.getContentDescription().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == textView_back_action) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == button_retry) {
            // Retry checks the network again and reruns only the list request; location updates
            // are not restarted.
            onLoadMainContent();
        }
    }

    private class BranchListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_loading.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);
            // The list is cleared on the UI thread before the request, so a retry does not add the
            // branches twice.
            location_list.clear();
            locationListAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns the response body as a string.
            return PostRequest.onPostData(params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("branch_list", s);
            progressBar_loading.setVisibility(View.GONE);

            // A result starting with "Exception" is treated as a failed request and shows the
            // disconnected layout.
            if (s.startsWith("Exception")) {
                layout_content.setVisibility(View.GONE);
                layout_disconnected.setVisibility(View.VISIBLE);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A status other than "1" leaves the list empty, which shows the no-data layout
                // below.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        HashMap<String, String> temp = new HashMap<>();
                        // getString throws JSONException when a required field is missing, which
                        // stops parsing of the remaining entries. lat and long are optional.
                        temp.put("branch_id", object.getString("branch_id"));
                        temp.put("name_en", object.getString("name_en"));
                        temp.put("address", object.getString("address"));
                        temp.put("hq", object.getString("hq"));
                        temp.put("tel", object.getString("tel"));
                        temp.put("lat", object.optString("lat"));
                        temp.put("long", object.optString("long"));
                        location_list.add(temp);
                    }
                    // Distances are computed right away in case a location fix arrived before the
                    // list did.
                    onSetDistance();
                    locationListAdapter.notifyDataSetChanged();
                }
                layout_no_data.setVisibility(location_list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parse error only shows a toast; the layouts stay as they are.
                Toast.makeText(context, context.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
