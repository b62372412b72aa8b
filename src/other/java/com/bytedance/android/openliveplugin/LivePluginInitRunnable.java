/*
 * Deferred plugin initialization: when run, it hands the caller's callback to LivePluginHelper,
 * optionally adds a host-init extra to the builder, then starts initialization through
 * LiveReflectFacade with the stored application, app id, builder and process flag.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

import t1.MapHelper;

class LivePluginInitRunnable implements Runnable {
  private final Application context;
  private final ILiveInitCallback liveInitCallback;
  private final ILiveHostContextParam.Builder builder;
  private final boolean runInLiveProcess;
  private final String appId;

  public LivePluginInitRunnable(
      ILiveInitCallback liveInitCallback,
      ILiveHostContextParam.Builder builder,
      Application application,
      String appId,
      boolean runInLiveProcess) {
    this.liveInitCallback = liveInitCallback;
    this.builder = builder;
    this.context = application;
    this.appId = appId;
    this.runInLiveProcess = runInLiveProcess;
  }

  @Override
  public void run() {
    LivePluginHelper.addInitListener(liveInitCallback);
    // The extra maps stop_applog_on_background to "1" only when this flag is set; otherwise the
    // builder is left unchanged.
    if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
      HashMap map = MapHelper.createMap("stop_applog_on_background", "1");
      builder.addHostInitExtra(map);
    }
    // Called after the extra is added so the builder already carries it; the result goes to
    // LivePluginHelper.LiveInitCallback.INSTANCE, not directly to the constructor's callback.
    LiveReflectFacade.initLiveInPlugin(
        context, appId, builder, runInLiveProcess, LivePluginHelper.LiveInitCallback.INSTANCE);
  }
}
