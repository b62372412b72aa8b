/*
 * Declares the view and presenter, with no model, for an update run on a BleDevice from a file
 * Uri. The view receives log lines, integer progress, and success, failure-with-message or abort
 * outcomes.
 */
package top.valvanix.blehelper.contract;

import android.content.Context;
import android.net.Uri;

import top.valvanix.blehelper.entity.BleDevice;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;

public interface DfuContract {
    interface View extends PixelBleIView {
        void onLog(@NotNull String log);
        void onProgress(int percent);
        void onSuccess();
        void onFail(@NotNull String msg);
        void onAborted();
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void start(@NotNull BleDevice device, @NotNull Uri uri);
        void cancel();
        void initialize(@NotNull Context context);
        boolean isUpdating();
    }
}
