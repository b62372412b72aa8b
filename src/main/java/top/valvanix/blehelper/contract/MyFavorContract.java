/*
 * Declares MVP interfaces for the saved FavorDevice list. The model reports list changes to an
 * Observer paired with a FragmentActivity, updates a device and deletes by address. The presenter
 * mirrors these calls and exposes the current list through getFavorDevices. The view shows a
 * modify dialog, refreshes the list and toggles an empty-record view.
 */
package top.valvanix.blehelper.contract;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import java.util.List;

import top.valvanix.blehelper.data.local.entity.FavorDevice;
import top.valvanix.blehelper.mvp.PixelBleIModel;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;

public interface MyFavorContract {
    interface Model extends PixelBleIModel {
        void observeDataChange(@NotNull FragmentActivity activity, @NotNull Observer<List<FavorDevice>> observer);
        void update(@NotNull FavorDevice device);
        void delete(@NotNull String address);
    }

    interface View extends PixelBleIView {
        void showModifyFavorDialog(@NotNull FavorDevice device);
        void notifyDeviceListChanged();
        void setNoRecordViewVisibile(boolean visible);
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void observeDataChange(@NotNull FragmentActivity activity);
        @NotNull
        List<FavorDevice> getFavorDevices();
        void update(@NotNull FavorDevice device);
        void delete(@NotNull String address);
    }
}
