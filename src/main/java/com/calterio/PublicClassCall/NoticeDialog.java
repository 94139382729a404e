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

/**
 * One-button notice on the dialog_notice layout. onSetNoticeDialogTitle sets the texts and shows
 * the dialog, so one instance can show different notices. The button calls the owner's
 * onCancelHandleListener while the dialog is still showing, then closes the dialog.
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView dialog_title, dialog_message;
    private Button button_dismiss_notice_dialog;
    /**
     * Empty until onSetNoticeDialogTitle sets them, so a show() without that call gives blank
     * texts.
     */
    private String message_title = "", message_string = "";
    private onSetCancelAction onSetCancelAction;

    public NoticeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void onGetCancelActionInterface(onSetCancelAction onSetCancelAction) {
        this.onSetCancelAction = onSetCancelAction;
    }

    public void onSetNoticeDialogTitle(String message_title, String message_string) {
        // Kept in fields, because the views exist only once onCreate runs inside show(), and
        // onCreate sets the texts from these fields.
        this.message_title = message_title;
        this.message_string = message_string;
        // The first show() runs onCreate, which binds the views; later calls only change the text.
        show();
        dialog_title.setText(message_title);
        dialog_message.setText(message_string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 70% of the screen width, height wraps the content, as in PostFailedDialog.
        Double popup_width_double = getContext().getResources().getDisplayMetrics().widthPixels * 0.70;
        // Example: a 1080 px wide screen gives a 756 px wide dialog.
        LinearLayout.LayoutParams views = new LinearLayout.LayoutParams(popup_width_double.intValue(),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View dialog_notice = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
        setContentView(dialog_notice, views);

        dialog_title = findViewById(R.id.textView_dialog_title);
        dialog_message = findViewById(R.id.textView_dialog_message);
        button_dismiss_notice_dialog = findViewById(R.id.button_dismiss_notice_dialog);
        dialog_title.setText(message_title);
        dialog_message.setText(message_string);
        button_dismiss_notice_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == button_dismiss_notice_dialog) {
            if (onSetCancelAction != null) {
                // Runs before dismiss, so the listener still sees the dialog showing.
                onSetCancelAction.onCancelHandleListener();
            }
            dismiss();
        }
    }

    public interface onSetCancelAction {
        void onCancelHandleListener();
    }
}
