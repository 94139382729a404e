/*
 * A one-button notice dialog that shows either an internet-problem message or a general notice
 * message, chosen by an integer code. onSetDialogMsgNTitle stores the code and shows the dialog.
 * onCreate then sizes the window to 70% of the screen width, inflates the layout and fills the
 * title and message from string resources. Pressing the single button dismisses the dialog.
 */
package com.calterio.PublicClassCall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.R;

public class PostFailedDialog extends Dialog implements View.OnClickListener{

    //pass context into dialog
    private Context context;
    private Button button_dismiss_notice_dialog;
    /**
     * The value 1 selects the internet-issue texts, and it is also the default when
     * onSetDialogMsgNTitle is not used before showing.
     */
    private int dialog_value = 1;

    public PostFailedDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * onCreate reads dialog_value only when the dialog is first created, so the code set here
     * decides the texts only if it comes before the first show.
     */
    public void onSetDialogMsgNTitle(int dialog_value){
        //dialog value parameter
        this.dialog_value = dialog_value;
        //display dialog
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Double popup_width_double = getContext().getResources().getDisplayMetrics().widthPixels * 0.70;
        int dialog_width = popup_width_double.intValue();
        //70% width and adjustable height based on the widget child inside
        LinearLayout.LayoutParams views = new LinearLayout.LayoutParams(dialog_width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog_notice_wo_action = inflater.inflate(R.layout.dialog_notice, null);
        setContentView(dialog_notice_wo_action, views);

        // customize elements in layout
        TextView dialog_title = findViewById(R.id.textView_dialog_title);
        TextView dialog_message = findViewById(R.id.textView_dialog_message);
        button_dismiss_notice_dialog = findViewById(R.id.button_dismiss_notice_dialog);
        //set dialog title and message
        if(dialog_value == 1){
            //internet issue
            dialog_title.setText(context.getResources().getString(R.string.internet_issue_title));
            dialog_message.setText(context.getResources().getString(R.string.internet_issue_message));
        }
        else {
            //general notice issue
            dialog_title.setText(context.getResources().getString(R.string.notice_issue_title));
            // Any code other than 1, such as 0 or 2, takes this branch.
            dialog_message.setText(context.getResources().getString(R.string.notice_issue_message));
        }

        //set onclick listener
        button_dismiss_notice_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == button_dismiss_notice_dialog){
            dismiss();
        }
    }
}
