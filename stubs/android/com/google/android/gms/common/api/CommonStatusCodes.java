/*
 * STAND-IN for Play services' CommonStatusCodes (com.google.android.gms:play-services-basement),
 * which no registry reachable here serves. Only the codes Services/MySMSBroadcastReceiver uses,
 * with the library's values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
