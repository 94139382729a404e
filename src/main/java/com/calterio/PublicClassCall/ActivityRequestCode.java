package com.calterio.PublicClassCall;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Request and result codes shared by the CRM screens, and the ways a CRM screen ends: each
 * onReturn... method sets its result code on the activity and finishes it, so the screen that
 * started it (with REQUEST_CRM_NEXT_PAGE) can pass the result on towards the dashboard.
 * The codes differ from each other, from RESULT_OK (-1) and RESULT_CANCELED (0), and fit in 16 bits
 * (a Fragment's request code must).
 */
public class ActivityRequestCode {

    /**
     * Request code the CRM screens start each other with, so a result can be passed back up the
     * chain one screen at a time.
     */
    public static final int REQUEST_CRM_NEXT_PAGE = 7001;

    public static final int CRM_RETURN_TOKEN_FAILED = 7101;
    public static final int CRM_RETURN_CANCELLED = 7102;
    /**
     * Used as a result code: the dashboard opens the order list when it gets it.
     */
    public static final int REQUEST_CRM_GO_TO_ORDER_LIST = 7103;
    public static final int RETURN_FROM_PAYPAL = 7104;
    public static final int CRM_RETURN_CHANGE_PASS_SUCCESSFUL = 7105;

    public void onReturnActivityForTokenFailed(Activity activity) {
        onReturnWithResult(activity, CRM_RETURN_TOKEN_FAILED);
    }

    /**
     * A server reply with data.token_expired "1": shows its data.message, if any, and leaves with
     * CRM_RETURN_TOKEN_FAILED.
     */
    public void onReturnJSONForTokenFailed(Activity activity, JSONObject reply) {
        // A null reply, or one without data, gives an empty message: no toast is shown, but the
        // screen still ends.
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        String message = data == null ? "" : data.optString("message");
        // Trimmed, so a message of only spaces shows no empty toast.
        if (!message.trim().isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        onReturnWithResult(activity, CRM_RETURN_TOKEN_FAILED);
    }

    public void onReturnActivityForViewOrderList(Activity activity) {
        onReturnWithResult(activity, REQUEST_CRM_GO_TO_ORDER_LIST);
    }

    public void onReturnBackFromPayPal(Activity activity) {
        onReturnWithResult(activity, RETURN_FROM_PAYPAL);
    }

    public void onReturnActivityForCancelledOnly(Activity activity) {
        onReturnWithResult(activity, CRM_RETURN_CANCELLED);
    }

    /**
     * Going back to the dashboard sends the same code as a cancel, so the receiver cannot tell the
     * two apart.
     */
    public void onReturnActivityForBackToDashBoard(Activity activity) {
        onReturnWithResult(activity, CRM_RETURN_CANCELLED);
    }

    public void onReturnActivityForTokenUpdated(Activity activity) {
        onReturnWithResult(activity, CRM_RETURN_CHANGE_PASS_SUCCESSFUL);
    }

    /**
     * setResult has to run before finish, or the starting screen gets RESULT_CANCELED instead.
     */
    private void onReturnWithResult(Activity activity, int resultCode) {
        // An empty Intent rather than null, so onActivityResult always gets a non-null data
        // Intent.
        activity.setResult(resultCode, new Intent());
        activity.finish();
    }
}
