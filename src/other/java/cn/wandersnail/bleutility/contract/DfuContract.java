/*
 * Links a DFU screen to its presenter. The presenter takes a Context in initialize, starts with a
 * BleDevice and a DFU file Uri, and reports back through the view as log lines, progress, and a
 * success, abort or failure message.
 */
package cn.wandersnail.bleutility.contract;

import android.content.Context;
import android.net.Uri;

import cn.wandersnail.bleutility.entity.BleDevice;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;

import annotation.NotNull;

public interface DfuContract {
    interface View extends IView {
        void onLog(@NotNull String msg);

        /**
         * Progress arrives as a whole percentage.
         */
        void onProgress(int percent);

        void onSuccess();

        void onAborted();

        void onFail(@NotNull String msg);
    }

    interface Presenter extends IPresenter<DfuContract.View> {
        void initialize(@NotNull Context context);

        void start(@NotNull BleDevice device, @NotNull Uri dfuUri);

        void cancel();

        boolean isUpdating();
    }
}
