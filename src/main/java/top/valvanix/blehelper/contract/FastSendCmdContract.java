/*
 * Declares MVP interfaces for stored FastSendCmd2 commands, each built from a name, an encoding
 * and a command string, which can be edited, sorted, deleted and sent to a Bluetooth device. The
 * model reports list changes to an Observer paired with a FragmentActivity; the presenter's
 * version takes only the activity, so it supplies that observer itself.
 */
package top.valvanix.blehelper.contract;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import cn.wandersnail.ble.Device;
import cn.wandersnail.commons.base.entity.CheckableItem;

import java.util.List;
import java.util.UUID;

import top.valvanix.blehelper.callback.LoadCallback;
import top.valvanix.blehelper.data.local.entity.FastSendCmd2;
import top.valvanix.blehelper.mvp.PixelBleIModel;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

public interface FastSendCmdContract {
    interface Model extends PixelBleIModel {
        void observeDataChange(@NotNull FragmentActivity activity, @NotNull Observer<List<FastSendCmd2>> observer);
        /**
         * exists reports via callback whether this encoding and text are already stored; the id is
         * nullable, so a check may name a record or not.
         */
        void exists(@Nullable Long id, @NotNull String encoding, @NotNull String cmd, @NotNull LoadCallback<Boolean> callback);
        void add(@NotNull FastSendCmd2 fastSendCmd2);
        void update(@NotNull FastSendCmd2 fastSendCmd2);
        void delete(long id);
        void deleteAll();
    }

    interface View extends PixelBleIView {
        /**
         * getData returns the view's items wrapped as CheckableItem, so each item's checked state
         * is held by the view.
         */
        @NotNull
        List<CheckableItem<FastSendCmd2>> getData();
        void updateData(@NotNull List<FastSendCmd2> data);
        void toggleManageView(boolean show);
        void showEditItemView(@NotNull FastSendCmd2 fastSendCmd2);
        void hideEditItemView();
        void onExists();
        void fillDataToWriteInput(@NotNull FastSendCmd2 fastSendCmd2);
        void onSelectStateChange(boolean notAllSelected);
        void showDeleteConfirmationPrompt();
        void showNoRecord();
        void onSendResult(boolean success);
        void showFormatError();
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void observeDataChange(@NotNull FragmentActivity activity);
        void add(@NotNull String name, @NotNull String encoding, @NotNull String cmd);
        void update(@NotNull String name, @NotNull String encoding, @NotNull String cmd, @NotNull FastSendCmd2 fastSendCmd2);
        void delete(long id);
        void deleteAll();
        void saveSort();
        void send(@NotNull FastSendCmd2 fastSendCmd2);
        /**
         * send has no device or UUID parameters, so its target has to come from the device,
         * service and characteristic given here.
         */
        void setChannel(@NotNull Device device, @NotNull UUID service, @NotNull UUID characteristic);
    }
}
