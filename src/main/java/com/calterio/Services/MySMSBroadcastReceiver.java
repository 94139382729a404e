/*
 * Listens for SMS Retriever broadcasts and pulls a one-time code from the message text. On a
 * successful status it takes the first run of six digits, passes it to the registered callback if
 * one is set, and opens ShakeAccVerifyPage with the code as the "verification_code" extra. A
 * timeout is only logged, and broadcasts with other actions or no status are ignored.
 */
package com.calterio.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.calterio.RedirectActivities.ShakeAccVerifyPage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Optional; set through onSetSMSRetrieval and may stay null.
     */
    onReceivingSMSInterface orSMSInterface;
    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = null;
            if (extras != null) {
                status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            }
            if (status == null) {
                return;
            }

            switch(status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents and extract the six-digit one-time code
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    // Unanchored, so it matches six digits anywhere, e.g. "Your code is 482913"
                    // gives "482913", and "code 1234567" gives "123456".
                    Pattern p = Pattern.compile("\\d{6}");

                    if (message != null) {
                        try {
                            Matcher m = p.matcher(message);
                            if (m.find()) {
                                if (orSMSInterface!=null){
                                    orSMSInterface.onOTPReceive(m.group(0));
                                }
                                // The activity is started whether or not a callback is registered.
                                Intent verifyIntent=new Intent(context, ShakeAccVerifyPage.class);

                                // Needed because the receiver's context is not an Activity;
                                // SINGLE_TOP delivers the code to an existing top instance instead
                                // of stacking a new one.
                                verifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                verifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                verifyIntent.putExtra("verification_code",m.group(0));
                                context.startActivity(verifyIntent);
                                Log.i("msg_status",""+m.group(0));
                            }else {
                                Log.i("msg_status","no_msg");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Other status codes fall through the switch with no action.
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Log.i("msg_status","timeout");

                    break;
            }
        }
    }
    public interface onReceivingSMSInterface{
        void onOTPReceive(String message);
    }

    public void onSetSMSRetrieval(onReceivingSMSInterface orSMSInterface){
        this.orSMSInterface=orSMSInterface;
    }

}
