/*
 * Contract for a saved-device list. The model stores FavorDevice records and reports list changes
 * to an Observer bound to a FragmentActivity. The presenter forwards update and delete-by-address
 * calls and exposes the current list. The view toggles its empty state, opens an edit dialog and
 * refreshes the list.
 */
package cn.wandersnail.bleutility.contract;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import cn.wandersnail.bleutility.data.local.entity.FavorDevice;
import cn.wandersnail.bleutility.mvp.IModel;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;

import java.util.List;

import annotation.NotNull;

public interface MyFavorContract {
    interface View extends IView {
        void setNoRecordViewVisibile(boolean visible);

        void showModifyFavorDialog(@NotNull FavorDevice device);

        void notifyDeviceListChanged();
    }

    interface Model extends IModel {
        void observeDataChange(@NotNull FragmentActivity owner, @NotNull Observer<List<FavorDevice>> observer);
        
        void update(@NotNull FavorDevice item);
        
        /**
         * Removal is keyed by address alone, not by the whole record.
         */
        void delete(@NotNull String address);
    }

    interface Presenter extends IPresenter<MyFavorContract.View> {
        @NotNull
        List<FavorDevice> getFavorDevices();

        void observeDataChange(@NotNull FragmentActivity owner);

        void update(@NotNull FavorDevice item);

        void delete(@NotNull String address);
    }
}
