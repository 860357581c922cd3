/*
 * Static checks of the device's active network through ConnectivityManager: one for any connection
 * and one that also requires a fast link type. Both return false when the service or an active
 * network is unavailable.
 */
package app.meldazo.schoolapp.Connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class InternetCheck {

    //true when the active network is connected
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    //true when the active network is connected and fast enough (WiFi, Ethernet or 3G and better)
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * WiFi and Ethernet count as fast whatever the subtype, and mobile counts only for the listed
     * 3G-and-later subtypes; for example, TYPE_MOBILE with NETWORK_TYPE_EDGE returns false. Any
     * other type, such as Bluetooth, falls through to false.
     */
    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
                default:
                    //GPRS, EDGE, CDMA, 1xRTT, IDEN and unknown: too slow
                    return false;
            }
        }
        return false;
    }
}
