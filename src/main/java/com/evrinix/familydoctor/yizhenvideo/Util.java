/*
 * Maps the active network to one of the NETTYPE_* codes, and reports whether a connected network
 * exists at all. Both public methods read the active network through getActiveNetwork, so they
 * agree on the offline case. Wi-Fi is checked first. Mobile connections are then sorted by their
 * TelephonyManager subtype.
 */
package com.evrinix.familydoctor.yizhenvideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Util {
    /**
     * Plain int codes rather than an enum; 0 means no usable network.
     */
    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NETTYPE_WIFI, a mobile generation (2G/3G/4G), or NETTYPE_NONE when offline or unknown.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network that is not connected yet, such as one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        // Connected networks other than Wi-Fi and mobile, such as Ethernet, also give
        // NETTYPE_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETTYPE_NONE;
        }
        // Only the listed older subtypes map to 2G and only LTE maps to 4G. Any other known
        // subtype, for example NETWORK_TYPE_UMTS or NETWORK_TYPE_HSPA, falls to default and
        // reports 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETTYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETTYPE_NONE;
            default:
                return NETTYPE_3G;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
