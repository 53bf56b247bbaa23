package com.pelrelor.network;

import android.content.Context;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /** The active network's ConnectivityManager type, or -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo network = Utils.activeNetwork(context);
        return network == null ? -1 : network.getType();
    }

    /** The active network's type name, such as WIFI or MOBILE, or "" without one. */
    static String getNetworkName(Context context) {
        NetworkInfo network = Utils.activeNetwork(context);
        return network == null ? "" : network.getTypeName();
    }
}
