/*
 * Collects the settings for running as a BLE peripheral through a data-bound form, then launches
 * PeripheralModeActivity with them. A tap on start first calls the network check, then makes sure
 * Bluetooth is on. It then validates the advertising service, service and characteristic UUIDs
 * through the view model. Only when all three pass are the five form values sent on as intent
 * extras.
 */
package top.valvanix.blehelper.ui.peripheral

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.commons.util.ToastUtils
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.PeripheralInitActivityBinding
import top.valvanix.blehelper.ui.BaseBindingActivity
import top.valvanix.blehelper.util.Utils

class InitializeActivity : BaseBindingActivity<PixelBleInitializeViewModel, PeripheralInitActivityBinding>() {
    companion object {
        /**
         * Extra keys for the five form values; the receiving activity must read them back under
         * these exact strings.
         */
        const val EXTRA_AD_SERVICE_UUID = "ad_service_uuid"
        const val EXTRA_SERVICE_UUID = "service_uuid"
        const val EXTRA_CHARACTERISTIC_UUID = "characteristic_uuid"
        const val EXTRA_CHARACTERISTIC_VALUE = "characteristic_value"
        const val EXTRA_NOTIFY_VALUE = "notify_value"
    }

    override fun getLayoutId(): Int =
        R.layout.peripheral_init_activity
    override fun getViewModelClass(): Class<PixelBleInitializeViewModel> =
        PixelBleInitializeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        // Gives the layout the same view model the click handler reads from, so what the user
        // types is what gets validated and sent.
        binding.viewModel = viewModel
        binding.btnStart.setOnClickListener {
            // Its result is ignored, so the flow goes on whether or not a warning appears.
            Utils.checkNetAndWarn(this)
            if (!EasyBLE.getInstance().isBluetoothOn()) {
                // From Android 12 on, the user has to turn Bluetooth on manually
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
                } else {
                    // The click handler stops here, so the user taps start again once Bluetooth is
                    // on.
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100)
                }
            } else {
                // The checks run in order and stop at the first failure, each with the same
                // message. The `!!` throws if a LiveData value is still null. The characteristic
                // and notify values are passed on without any check.
                if (!viewModel.isUuid(viewModel.adServiceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                } else if (!viewModel.isUuid(viewModel.serviceUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                } else if (!viewModel.isUuid(viewModel.characteristicUuid.value!!)) {
                    ToastUtils.showShort(R.string.invalid_uuid)
                } else {
                    val intent = Intent(this, PeripheralModeActivity::class.java)
                    intent.putExtra(EXTRA_AD_SERVICE_UUID, viewModel.adServiceUuid.value)
                    intent.putExtra(EXTRA_SERVICE_UUID, viewModel.serviceUuid.value)
                    intent.putExtra(EXTRA_CHARACTERISTIC_UUID, viewModel.characteristicUuid.value)
                    intent.putExtra(EXTRA_CHARACTERISTIC_VALUE, viewModel.characteristicValue.value)
                    intent.putExtra(EXTRA_NOTIFY_VALUE, viewModel.notifyValue.value)
                    Utils.startActivity(this@InitializeActivity, intent)
                }
            }
        }
    }

}
