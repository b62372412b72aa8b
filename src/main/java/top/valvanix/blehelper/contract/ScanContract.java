/*
 * Declares MVP interfaces for the device scan screen. The presenter starts, stops and reruns scans
 * under a ScanFilter that it both returns and replaces. It also adds and deletes FavorDevice
 * entries, which the model stores and reports through an Observer paired with a FragmentActivity.
 * The view exposes prompts for location permission, enabling Bluetooth, missing location service
 * and a Bluetooth restart, and receives found devices as BleDevice lists.
 */
package top.valvanix.blehelper.contract;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import java.util.List;

import top.valvanix.blehelper.data.local.entity.FavorDevice;
import top.valvanix.blehelper.entity.BleDevice;
import top.valvanix.blehelper.entity.ScanFilter;
import top.valvanix.blehelper.mvp.PixelBleIModel;
import top.valvanix.blehelper.mvp.PixelBleIPresenter;
import top.valvanix.blehelper.mvp.PixelBleIView;

import org.jetbrains.annotations.NotNull;

public interface ScanContract {
    interface Model extends PixelBleIModel {
        void subscribeDataChange(@NotNull FragmentActivity fragmentActivity, @NotNull Observer<List<FavorDevice>> observer);
        void insertFavor(@NotNull FavorDevice device);
        void deleteFavor(@NotNull String address);
    }

    interface View extends PixelBleIView {
        void requestLocationPermission();
        void requestEnableBluetooth();
        void setEmptyLayoutVisible(boolean visible);
        void suggestRebootBluetooth();
        void clearResultsList();
        void foundDevices(@NotNull List<BleDevice> devices);
        void showAddFavorDialog(@NotNull BleDevice device);
        /**
         * This prompt receives the address, the same key deleteFavor takes, so a confirmed choice
         * can be passed straight on.
         */
        void showConfirmDeleteFavorDeviceDialog(@NotNull String address);
        void showBegFavourableCommentPrompt();
        void invalidateMenu();
        void showLackLocationServicePrompt();
        void notifyDeviceListChanged();
    }

    interface Presenter extends PixelBleIPresenter<View> {
        void initialize(@NotNull FragmentActivity fragmentActivity);
        @NotNull
        ScanFilter getScanFilter();
        void setRefuseEnableBluetooth(boolean refuse);
        void rescan(boolean ignoreCyclicScan);
        void startScan();
        void stopScan();
        void updateScanFilter(@NotNull ScanFilter filter);
        boolean isScanning();
        boolean handleBackPressed(@NotNull Context context);
        void addFavorite(@NotNull FavorDevice device);
        void deleteFavor(@NotNull String address);
        @NotNull
        List<FavorDevice> getFavorDevices();
    }
}
