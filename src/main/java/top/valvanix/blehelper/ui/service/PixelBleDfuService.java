/*
 * Customizes the Nordic DFU base service. Its notification opens PixelBleNotificationActivity,
 * which finishes at once, and isDebug returns true with no condition.
 */
package top.valvanix.blehelper.ui.service;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

import top.valvanix.blehelper.ui.common.activity.PixelBleNotificationActivity;

import androidx.annotation.Nullable;

public final class PixelBleDfuService extends DfuBaseService {
    @Override
    @Nullable
    protected Class<? extends Activity> getNotificationTarget() {
        return PixelBleNotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return true;
    }
}
