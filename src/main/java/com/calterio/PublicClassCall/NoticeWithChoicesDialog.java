/*
 * A reusable two-button confirmation dialog: callers set the title, message, button labels,
 * optional button text colours and a click callback, then show it. When the dialog is created,
 * onCreate builds the view from those stored values, sized to 70% of the screen width with its
 * height wrapping the content. Both buttons route to one onClick, which forwards each press to the
 * left or right callback method. The setters must be called before the dialog is first shown,
 * because onCreate reads the fields only when the dialog is created.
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

public class NoticeWithChoicesDialog extends Dialog implements View.OnClickListener{

    //pass context into dialog
    private Context context;
    private Button button_action_left,button_action_right;
    /**
     * These defaults apply when onSetNoticeDialogTitle is never called: an empty title and
     * message, and English labels on the buttons.
     */
    private String message_title = "" , message_string = "" , text_on_button_left = "Cancel" , text_on_button_right = "OK";
    /**
     * Zero means keep the layout's own text colour, so a colour value of 0 cannot be applied
     * through onSetButtonColor.
     */
    private int color_button_1 = 0 , color_button_2 = 0;

    /**
     * This may stay null; onClick then ignores presses on both buttons.
     */
    private onSetButtonClickAction onSetButtonClickAction;

    public NoticeWithChoicesDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void onSetButtonAction(onSetButtonClickAction onSetButtonClickAction){
        this.onSetButtonClickAction = onSetButtonClickAction;
    }

    public void onSetNoticeDialogTitle(String message_title , String message_string , String text_on_button_left , String text_on_button_right){
        this.message_title = message_title;
        this.message_string = message_string;
        this.text_on_button_left = text_on_button_left;
        this.text_on_button_right = text_on_button_right;
    }

    public void onSetButtonColor(int color_button_1 , int color_button_2){
        this.color_button_1 = color_button_1;
        this.color_button_2 = color_button_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, since window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For a screen 1080 px wide this gives 1080 * 0.70 = 756.0, which intValue truncates to
        // 756 px.
        Double popup_width_double = getContext().getResources().getDisplayMetrics().widthPixels * 0.70;
        int dialog_width = popup_width_double.intValue();
        //70% width and adjustable height based on the widget child inside
        LinearLayout.LayoutParams views = new LinearLayout.LayoutParams(dialog_width,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog_add_w_choice = inflater.inflate(R.layout.dialog_notice_w_choice, null);
        setContentView(dialog_add_w_choice, views);

        // customize elements in layout
        TextView dialog_w_choice_title = findViewById(R.id.textView_dialog_w_choice_title);
        TextView dialog_w_choice_message = findViewById(R.id.textView_dialog_w_choice_message);
        button_action_left = findViewById(R.id.button_action_left);
        button_action_right = findViewById(R.id.button_action_right);
        dialog_w_choice_title.setText(message_title);
        dialog_w_choice_message.setText(message_string);
        button_action_left.setText(text_on_button_left);
        button_action_right.setText(text_on_button_right);
        //set color on button
        if(color_button_1 != 0){
            button_action_left.setTextColor(color_button_1);
        }

        if(color_button_2 != 0){
            button_action_right.setTextColor(color_button_2);
        }

        //set on click listener
        button_action_left.setOnClickListener(this);
        button_action_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The view is compared by reference against the buttons found in onCreate, so only those
        // two views trigger a callback.
        if(view == button_action_left){
            // Neither branch dismisses the dialog, so closing it is left to the callback.
            if(onSetButtonClickAction != null){
                onSetButtonClickAction.actionButtonLeft();
            }
        }
        else if(view == button_action_right){
            if(onSetButtonClickAction != null){
                onSetButtonClickAction.actionButtonRight();
            }
        }
    }

    public interface onSetButtonClickAction{
        public void actionButtonLeft();
        public void actionButtonRight();
    }
}
