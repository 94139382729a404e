/*
 * Styles a TextView to show an order status. The status code string selects a fixed English label,
 * a colour resource resolved through the stored context, and a text size. Codes 4 to 10 each have
 * their own label, and anything else is shown as a grey dash.
 */
package com.calterio.PublicClassCall;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calterio.R;

public class SetOrderStatusColor {

    Context context;
    public SetOrderStatusColor(Context context) {
        this.context = context;
    }

    /**
     * A null status throws NullPointerException from the String switch. Matching is exact, so " 4"
     * or "04" falls through to the default.
     */
    public void onSetStatusText(String status, TextView target_textViews) {
        //map status code to display text, color and size
        switch(status) {
            case "4":
                // status pending
                target_textViews.setText("Pending");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.orange_FF8307));
                // setTextSize with a bare float uses scaled pixels, so 16 here means 16sp.
                target_textViews.setTextSize(16);
                break;
            case "6":
                // status cancel
                target_textViews.setText("Cancel");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.grey_A8AC96));
                target_textViews.setTextSize(16);
                break;
            case "7":
                // status completed
                target_textViews.setText("Completed");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.green_12A82B));
                target_textViews.setTextSize(16);
                break;
            case "8":
                // status payment done
                target_textViews.setText("Payment Done");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.green_16A085));
                target_textViews.setTextSize(16);
                break;
            case "9":
                // status payment awaiting processing
                target_textViews.setText("Payment Awaiting Processing");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.yellow_CEB73D));
                // This is the only case that uses 14 rather than 16, and its label is the longest.
                target_textViews.setTextSize(14);
                break;
            case "10":
                target_textViews.setText("Payment Error");
                // This case shares orange_E74C3C with the "5" reject case, so the two differ only
                // in their label.
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.orange_E74C3C));
                target_textViews.setTextSize(16);
                break;
            case "5":
                // status reject
                target_textViews.setText("Reject");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.orange_E74C3C));
                target_textViews.setTextSize(16);
                break;
            // This branch covers codes outside 4 to 10 and any non-numeric text.
            default:
                // unknown status
                target_textViews.setText("-");
                target_textViews.setTextColor(ContextCompat.getColor(context,
                        R.color.grey_707F8B));
                target_textViews.setTextSize(16);
                break;
        }
    }
}
