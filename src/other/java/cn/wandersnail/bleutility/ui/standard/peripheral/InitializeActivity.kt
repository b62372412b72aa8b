/*
 * Collects the settings for a simulated BLE peripheral from a data-bound form backed by
 * InitializeViewModel. When the click handler runs with Bluetooth on and all three UUID fields
 * valid, it passes every form value to PeripheralModeActivity as intent extras. When Bluetooth is
 * off, it either asks the system to enable it or, on Android 12 and later, only shows a toast.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.databinding.PeripheralInitActivityBinding
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.ToastUtils
import top.valvanix.blehelper.R

class InitializeActivity : BaseBindingActivity<InitializeViewModel, PeripheralInitActivityBinding>() {
    companion object {
        /**
         * These are the keys under which the six form values are put into the intent; any reader
         * of these extras needs the same keys.
         */
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_AD_SERVICE_UUID = "ad_service_uuid"
        const val EXTRA_SERVICE_UUID = "service_uuid"
        const val EXTRA_CHARACTERISTIC_UUID = "characteristic_uuid"
        const val EXTRA_CHARACTERISTIC_VALUE = "characteristic_value"
        const val EXTRA_NOTIFY_VALUE = "notify_value"
    }

    override fun getLayoutId() = R.layout.peripheral_init_activity

    override fun getViewModelClass() = InitializeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.p)
        // Hands the view model to the layout binding; the values read in the click handler come
        // from its LiveData fields.
        binding.viewModel = viewModel
        binding.c.setOnClickListener {
            // Runs on every click, before the Bluetooth state is checked and whatever that state
            // is.
            Utils.checkNetAndWarn(this)
            if (EasyBLE.getInstance().isBluetoothOn) {
                // The three UUID checks stop at the first failure and show the same toast. Device
                // name and the two values are passed without checks. Each !! assumes the field
                // holds a non-null string.
                if (!viewModel.isUuid(viewModel.adServiceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                if (!viewModel.isUuid(viewModel.serviceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                if (!viewModel.isUuid(viewModel.characteristicUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                    return@setOnClickListener
                }
                // Built only after all three UUIDs parse; extras carry the current LiveData
                // values, which may still be null for unchecked fields.
                val intent = Intent(this, PeripheralModeActivity::class.java)
                intent.putExtra(EXTRA_DEVICE_NAME, viewModel.deviceName.value)
                intent.putExtra(EXTRA_AD_SERVICE_UUID, viewModel.adServiceUuid.value)
                intent.putExtra(EXTRA_SERVICE_UUID, viewModel.serviceUuid.value)
                intent.putExtra(EXTRA_CHARACTERISTIC_UUID, viewModel.characteristicUuid.value)
                intent.putExtra(EXTRA_CHARACTERISTIC_VALUE, viewModel.characteristicValue.value)
                intent.putExtra(EXTRA_NOTIFY_VALUE, viewModel.notifyValue.value)
                Utils.startActivity(this, intent)
            } else {
                // From Android 12 (API 31) the enable-request intent is not sent; the user is only
                // told by toast to switch Bluetooth on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
                } else {
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(intent, 100)
                }
            }
        }
    }
}
