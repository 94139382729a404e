package com.calterio.PublicClassCall;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks the form of an email address before it is sent.
 */
public class EmailValidation {

    public boolean onCheckEmailValid(String email) {
        // Null and empty give false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
