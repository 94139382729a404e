/*
 * STAND-IN for Play services' SmsRetrieverClient (com.google.android.gms:play-services-auth-api-phone),
 * which no registry reachable here serves. Only the member ShakeAccVerifyPage calls. On a phone,
 * Play services then listens for the verification SMS and broadcasts SMS_RETRIEVED; this stand-in
 * has no Play services behind it, so it starts nothing.
 */
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    /**
     * This returns nothing, while the library's method returns a Task<Void>.
     */
    public void startSmsRetriever() {
    }
}
