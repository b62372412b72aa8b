/*
 * Splits a quick-send command list into view, model and presenter. The view shows the empty state,
 * format errors, duplicates and send results. The presenter takes user input as uuid, data and
 * description strings, and a target through setChannel. The model stores FastSendCmd2 records,
 * answers existence checks through a LoadCallback, and pushes list changes to an Observer tied to
 * a FragmentActivity.
 */
package cn.wandersnail.bleutility.contract;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import cn.wandersnail.ble.Device;
import cn.wandersnail.bleutility.callback.LoadCallback;
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2;
import cn.wandersnail.bleutility.mvp.IModel;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;
import cn.wandersnail.commons.base.entity.CheckableItem;

import java.util.List;
import java.util.UUID;

import annotation.NotNull;
import annotation.Nullable;

public interface FastSendCmdContract {
    interface View extends IView {
        void showNoRecord();

        void fillDataToWriteInput(@NotNull FastSendCmd2 data);

        void showDeleteConfirmationPrompt();

        void toggleManageView(boolean visible);

        void updateData(@NotNull List<FastSendCmd2> data);

        void onSelectStateChange(boolean selected);

        void showEditItemView(@NotNull FastSendCmd2 position);

        void hideEditItemView();

        void showFormatError();

        void onExists();

        void onSendResult(boolean success);

        /**
         * Items come wrapped in CheckableItem, so selection travels with each FastSendCmd2.
         */
        @NotNull
        List<CheckableItem<FastSendCmd2>> getData();
    }

    interface Model extends IModel {
        /**
         * The answer comes back through the callback as a Boolean, not as a return value; dataId
         * may be null, while uuid and writeData may not.
         */
        void exists(@Nullable Long dataId, @NotNull String uuid, @NotNull String writeData, @NotNull LoadCallback<Boolean> callback);

        void update(@NotNull FastSendCmd2 data);

        void add(@NotNull FastSendCmd2 data);

        void delete(long id);

        void deleteAll();

        /**
         * FragmentActivity is an androidx lifecycle owner, so the Observer's updates are bound to
         * that activity's lifecycle.
         */
        void observeDataChange(@NotNull FragmentActivity owner, @NotNull Observer<List<FastSendCmd2>> observer);
    }

    interface Presenter extends IPresenter<View> {
        /**
         * Takes the device together with the service and write characteristic UUIDs as one target.
         */
        void setChannel(@NotNull Device device, @NotNull UUID serviceUuid, @NotNull UUID writeUuid);

        void add(@NotNull String uuid, @NotNull String writeData, @NotNull String description);

        /**
         * Takes the new field values plus the existing record they replace.
         */
        void update(@NotNull String uuid, @NotNull String writeData, @NotNull String description, @NotNull FastSendCmd2 data);

        void send(@NotNull FastSendCmd2 data);

        void delete(long id);

        void deleteAll();

        void saveSort();

        void observeDataChange(@NotNull FragmentActivity owner);
    }
}
