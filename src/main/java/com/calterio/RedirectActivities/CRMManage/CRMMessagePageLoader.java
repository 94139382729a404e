package com.calterio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calterio.PublicClassCall.ActivityRequestCode;
import com.calterio.R;

/**
 * Hosts CRMMessagesList in layout_fragment under the tag "fragment_msg_list".
 */
public class CRMMessagePageLoader extends AppCompatActivity {
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a rotation or a process restore the fragment manager puts the saved list back, so
        // a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.layout_fragment, new CRMMessagesList(),
                    "fragment_msg_list");
            fragmentTransaction.commit();
        }
        //print out fragment list
        FragmentUtil checkfrag = new FragmentUtil();
        // commit() is asynchronous, so the just-added fragment may not appear yet in this printed
        // list.
        checkfrag.printActivityFragmentList(fragmentManager);
    }

    //Return token failed result
    public void onSetIntentResult() {
        Intent it = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, it);
        finish();
    }
}
