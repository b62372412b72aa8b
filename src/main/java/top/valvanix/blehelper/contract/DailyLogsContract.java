/*
 * Declares the model, view and presenter for showing one date's Logs, optionally filtered by a
 * keyword. Presenter.load accepts a null keyword but the model's loadLike requires a non-null one,
 * so a null keyword has to be routed to the model's load.
 */
package top.valvanix.blehelper.contract;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import top.valvanix.blehelper.callback.LoadCallback;
import top.valvanix.blehelper.data.local.entity.Logs;
import top.valvanix.blehelper.mvp.PixelBleIModel;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public interface DailyLogsContract {
    interface Model extends PixelBleIModel {
        void loadLike(@NotNull String dateStr, @NotNull String keyword, @NotNull LoadCallback<List<Logs>> callback);
        void load(@NotNull String dateStr, @NotNull LoadCallback<List<Logs>> callback);
    }

    interface View extends PixelBleIView {
        void updateData(@NotNull List<Logs> logs);
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void load(@NotNull String dateStr, @Nullable String keyword);
        void share(@NotNull Context context, boolean withTime);
        /**
         * The completion callback is a Kotlin function type, so a Java lambda for it must return
         * Unit.INSTANCE.
         */
        void handleSelectResult(@NotNull Activity activity, boolean withTime, @NotNull Function0<Unit> callback);
    }
}
