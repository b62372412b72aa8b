/*
 * Couples a BLE scan screen with its presenter and a favorites model. The presenter is initialized
 * with a FragmentActivity and starts, stops and restarts scans under a ScanFilter. The view
 * receives found devices in batches and can be asked to enable Bluetooth, grant location
 * permission, turn on location service or restart Bluetooth. Favorites are inserted and deleted by
 * address through the model, whose changes reach an Observer tied to the activity.
 */
package cn.wandersnail.bleutility.contract;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import cn.wandersnail.bleutility.data.local.entity.FavorDevice;
import cn.wandersnail.bleutility.entity.BleDevice;
import cn.wandersnail.bleutility.entity.ScanFilter;
import cn.wandersnail.bleutility.mvp.IModel;
import cn.wandersnail.bleutility.mvp.IPresenter;
import cn.wandersnail.bleutility.mvp.IView;

import java.util.List;

import annotation.NotNull;

public interface ScanContract {
    interface View extends IView {
        /**
         * 设置空记录视图是否显示
         * @param visible 是否显示
         */
        void setEmptyLayoutVisible(boolean visible);

        void notifyDeviceListChanged();

        /**
         * 发现一个或多个设备时调用
         * @param data 发现的新设备列表
         */
        void foundDevices(@NotNull List<BleDevice> data);

        /**
         * 推荐用户开启位置服务
         */
        void showLackLocationServicePrompt();

        /**
         * 清除扫描结果列表
         */
        void clearResultsList();

        /**
         * 请求开启蓝牙
         */
        void requestEnableBluetooth();

        /**
         * 提示用户给个好评
         */
        void showBegFavourableCommentPrompt();

        /**
         * 建议用户尝试重启蓝牙
         */
        void suggestRebootBluetooth();

        void invalidateMenu();

        void requestLocationPermission();

        /**
         * Takes the scanned BleDevice, while addFavorite takes a FavorDevice, so conversion sits
         * between view and presenter.
         */
        void showAddFavorDialog(@NotNull BleDevice item);

        void showConfirmDeleteFavorDeviceDialog(@NotNull String address);
    }

    interface Presenter extends IPresenter<View> {
        /**
         * 初始化
         */
        void initialize(@NotNull FragmentActivity context);

        /**
         * 获取当前的扫描过滤条件
         * @return 返回扫描过滤条件
         */
        @NotNull
        ScanFilter getScanFilter();

        /**
         * Returns the same FavorDevice type the model inserts and observes.
         */
        @NotNull
        List<FavorDevice> getFavorDevices();

        /**
         * 重新扫描
         * @param showDialog 是否要展示对话框
         */
        void rescan(boolean showDialog);

        /**
         * 更新扫描过滤条件
         * @param filter 新的扫描过滤条件
         */
        void updateScanFilter(@NotNull ScanFilter filter);

        void addFavorite(@NotNull FavorDevice item);

        /**
         * Keyed by address, matching Model.deleteFavor and the confirmation dialog's argument.
         */
        void deleteFavor(@NotNull String address);

        boolean isScanning();

        void startScan();

        void stopScan();

        boolean handleBackPressed(@NotNull Context context);

        void setRefuseEnableBluetooth(boolean refuse);
    }
    
    interface Model extends IModel {
        void insertFavor(@NotNull FavorDevice device);
        
        void deleteFavor(@NotNull String address);

        /**
         * The androidx Observer is bound to the FragmentActivity as lifecycle owner.
         */
        void subscribeDataChange(@NotNull FragmentActivity owner, @NotNull Observer<List<FavorDevice>> observer);
    }
}
