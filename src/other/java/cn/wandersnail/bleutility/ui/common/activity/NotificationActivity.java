/*
 * Activity that finishes as soon as it is created, so launching it shows nothing.
 */
package cn.wandersnail.bleutility.ui.common.activity;

import android.app.Activity;
import android.os.Bundle;

import annotations.Nullable2;

public final class NotificationActivity extends Activity {

    @Override
    protected void onCreate(@Nullable2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
