package com.calterio.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calterio.R;

/**
 * Activity that shows the first product album list fragment in R.id.layout_fragment. It needs
 * intent extras to start; without them it shows a toast and closes.
 */
public class CRMProductAlbumLoader extends AppCompatActivity {

    public static final String INTENT_CRM_TOKEN = "intent_crm_token";
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            token = bundle.getString(INTENT_CRM_TOKEN);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            CRMProductAlbumList firstList = new CRMProductAlbumList();

            Bundle intentBundle = new Bundle();
            intentBundle.putString(INTENT_CRM_TOKEN,token);

            // The fragment gets the activity's whole extras bundle, so it sees INTENT_CRM_TOKEN
            // and any other extra the caller passed.
            firstList.setArguments(bundle);    // Receives the intent data from this activity
            // The tag "fragment_1st_album" lets this fragment be looked up later through the
            // FragmentManager. After a recreation the manager has already restored it, with any
            // sub-album above it.
            if (savedInstanceState == null) {
                ft.add(R.id.layout_fragment,firstList,"fragment_1st_album");
            }
            ft.commit();

            FragmentUtil fragmentUtil = new FragmentUtil();
            fragmentUtil.printActivityFragmentList(fm);
        }else{
            Toast.makeText(CRMProductAlbumLoader.this,"Loading Error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
