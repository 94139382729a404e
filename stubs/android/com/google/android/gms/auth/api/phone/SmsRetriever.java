/*
 * STAND-IN for Play services' SmsRetriever (com.google.android.gms:play-services-auth-api-phone),
 * which no registry reachable here serves. Only the broadcast action and extra names that
 * Services/MySMSBroadcastReceiver reads, with the library's values, and the client that
 * ShakeAccVerifyPage starts.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    /**
     * The context is ignored in this stub, whereas the library binds its client to it.
     */
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
