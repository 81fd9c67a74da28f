/*
 * Holds the signed-in outlet's session values in static fields shared across the app. It also
 * reads the device MAC address used in signon strings.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Account {
    // user profile
    public static String ID_OUTLET = null;
    public static String PIN = null;
    public static String REQUEST_KEY = null;

    //balance
    public static int BALANCE = 0;

    public static String MID = "";

    //transaction_id
    public static String TRANSACTION_ID = "";

    // choose seat or not;
    public static boolean IS_FROM_CHOOSE_SEAT = false;

    //login or not
    public static boolean IS_LOGIN = false;

    public static String getDeviceMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();

        String address = "000000";

        if (wInfo != null && wInfo.getMacAddress() != null) {
            // Colons become dashes, so 00:11:22:33:44:55 becomes 00-11-22-33-44-55. Without
            // connection info or an address, the fixed default above is returned.
            address = wInfo.getMacAddress().replace(":", "-");
        }

        return address;
    }
}
