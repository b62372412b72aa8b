// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: the logger interface that
// EasyBLE reports its scan, connection and request events to.
package cn.wandersnail.ble.util;

/**
 * Receives the library's log lines. priority is an android.util.Log level; type tells what the line
 * is about (0 general, 1 scan state and found devices, 2 connection state, 3 requests).
 */
public interface Logger {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    void log(int priority, int type, String msg);

    void log(int priority, int type, String msg, Throwable th);
}
