/*
 * Firmware update service on the Nordic DFU library, pointing its notification at an activity and
 * reporting debug mode.
 */
package cn.wandersnail.bleutility.ui.service;

import android.app.Activity;

import cn.wandersnail.bleutility.ui.common.activity.NotificationActivity;

import annotations.Nullable2;

import no.nordicsemi.android.dfu.DfuBaseService;

public final class DfuService extends DfuBaseService {

    @Nullable2
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // NotificationActivity finishes at once in onCreate, so opening it from the notification
        // shows no screen.
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return true;
    }
}
