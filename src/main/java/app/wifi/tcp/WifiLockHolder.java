/*
 * Gets the Wi-Fi system service from a context and creates, but does not acquire, a low-latency
 * Wi-Fi lock that the TCP client acquires and releases.
 */
package app.wifi.tcp;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiLockHolder {

    public WifiManager wifiManager;
    public WifiManager.WifiLock wifiLock;

    public WifiLockHolder(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "WifiLocKManager");
    }
}
