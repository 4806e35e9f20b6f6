package com.lanvitor.android.sdk.scmedia.api.player.standard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the video view when the network changes: 0 none, 1 Wi-Fi, 2 another network.
 */
public class NetworkReceiver extends BroadcastReceiver {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public interface NetworkChangeListener {
        void onNetworkChange(int networkType);
    }

    private final NetworkChangeListener listener;

    public NetworkReceiver(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both end as NETWORK_NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as NETWORK_NONE. Every connected type
        // other than Wi-Fi, Ethernet included, reports as NETWORK_MOBILE.
        int type = info == null || !info.isConnected() ? NETWORK_NONE
                : info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        // A null listener is allowed; the broadcast is then read and dropped.
        if (listener != null) {
            listener.onNetworkChange(type);
        }
    }
}
