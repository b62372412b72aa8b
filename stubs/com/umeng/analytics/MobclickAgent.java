// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here: page
// statistics have no server to go to, so page starts and ends are only logged.
package com.umeng.analytics;

import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
        Log.d("MobclickAgent", "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.d("MobclickAgent", "page end: " + page);
    }
}
