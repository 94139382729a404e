package com.calterio.PublicClassCall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells its owner when Back is pressed while it has the keyboard (Back then only
 * closes the keyboard, which a plain EditText does not report).
 */
public class CustomEditText extends AppCompatEditText {

    private onSetBackAction backAction;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSetBackButtonAction(onSetBackAction backAction) {
        this.backAction = backAction;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press calls the owner once, not once for the down and
        // once for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backAction != null) {
            backAction.onSetBackClick();
        }
        // The super call still runs, so Back goes on to close the keyboard as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface onSetBackAction {
        void onSetBackClick();
    }
}
