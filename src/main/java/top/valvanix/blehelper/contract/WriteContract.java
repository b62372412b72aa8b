/*
 * Declares the presenter and view, with no model, for writing text to one service and
 * characteristic. The presenter keeps the target UUIDs and write type, takes each write with a
 * charset name, and can put the write channel into an Intent as extras. The view reports loop and
 * delay settings and can disable looping.
 */
package top.valvanix.blehelper.contract;

import android.content.Intent;

import java.util.UUID;

import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;

public interface WriteContract {
    interface Presenter extends PixelBleIPresenter<View> {
        void updateWriteCharacteristics(@NotNull UUID serviceUuid, @NotNull UUID characteristicUuid);
        void setWriteType(int writeType);
        void write(@NotNull String data, @NotNull String charset);
        void clearWriteQueue();
        void fillIntentWithWriteChannelExtras(@NotNull Intent intent);
    }

    interface View extends PixelBleIView {
        void setToBeSendText(@NotNull String data);
        void updateWriteType(int type);
        void onError(@NotNull Throwable throwable);
        void setWriteEnabled(boolean enabled);
        boolean isLoopEnabled();
        void onNotMetMinDelayCondition();
        long getDelay();
        void disableLoop();
    }
}
