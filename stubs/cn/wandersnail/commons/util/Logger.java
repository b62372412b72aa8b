// Stand-in for the maker's commons library (cn.wandersnail.commons.util.Logger), not served: writes to
// the platform log (android.util.Log) at the levels switched on with setPrintLevel.
package cn.wandersnail.commons.util;

import android.util.Log;

public final class Logger {
    /** Level flags, combined with | in setPrintLevel. */
    private static final int NONE = 0;
    private static final int VERBOSE = 1;
    private static final int DEBUG = 1 << 1;
    private static final int INFO = 1 << 2;
    private static final int WARN = 1 << 3;
    private static final int ERROR = 1 << 4;
    private static final int ASSERT = 1 << 5;

    // Nothing is printed until levels are switched on.
    private static volatile int printLevel = NONE;

    private Logger() {
    }

    /**
     * The levels to print, as flags: 62 is DEBUG | INFO | WARN | ERROR | ASSERT.
     */
    public static void setPrintLevel(int level) {
        printLevel = level;
    }

    public static void d(String tag, String msg) {
        if ((printLevel & DEBUG) != 0) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if ((printLevel & WARN) != 0) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if ((printLevel & ERROR) != 0) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
