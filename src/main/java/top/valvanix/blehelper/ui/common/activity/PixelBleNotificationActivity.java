/*
 * Finishing inside onCreate, before any content view is set, means no screen appears.
 * PixelBleDfuService returns this class as its notification target.
 */
package top.valvanix.blehelper.ui.common.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Notification click target that closes itself immediately.
 */
public final class PixelBleNotificationActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.finish();
    }
}
