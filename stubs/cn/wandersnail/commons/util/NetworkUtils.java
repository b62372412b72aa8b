// Stand-in for the maker's commons library (cn.wandersnail.commons.util.NetworkUtils), not served: the
// device's Wi-Fi MAC address from its network interfaces.
package cn.wandersnail.commons.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * The hardware address of the Wi-Fi interface (wlan0) as "AA:BB:CC:DD:EE:FF", or null when there
     * is none or it can't be read.
     */
    @Nullable
    public static String getMacAddress(@NonNull Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception ignore) {
        }
        return null;
    }
}
