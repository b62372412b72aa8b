/*
 * Collects the peripheral-mode setup from a form bound to PixelBleInitializeViewModel, and on
 * submit checks it and opens PixelBlePeripheralModeActivity with the six values as intent extras.
 * A tap runs these steps in order: a network warning, a Bluetooth-on check, then three UUID
 * checks. Any failed check ends the tap early. The companion keys are the extra names that the
 * launched activity receives.
 */
package top.valvanix.blehelper.ui.standard.peripheral

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.commons.util.ToastUtils

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.PeripheralInitActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.util.Utils

class PixelBleInitializeActivity : PixelBleBaseBindingActivity<PixelBleInitializeViewModel, PeripheralInitActivityBinding>() {
    companion object {
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_AD_SERVICE_UUID = "ad_service_uuid"
        const val EXTRA_SERVICE_UUID = "service_uuid"
        const val EXTRA_CHARACTERISTIC_UUID = "characteristic_uuid"
        const val EXTRA_CHARACTERISTIC_VALUE = "characteristic_value"
        const val EXTRA_NOTIFY_VALUE = "notify_value"
    }

    override fun getLayoutId() = R.layout.peripheral_init_activity
    override fun getViewModelClass() = PixelBleInitializeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        binding.submitButton.setOnClickListener {
            // This only warns. The submit flow goes on whatever it finds.
            Utils.checkNetAndWarn(this)
            // If Bluetooth is off, Android 12 (S) and later get only a toast asking the user to
            // turn it on by hand, while older versions open the system enable prompt. Both paths
            // return, so the user must tap again once Bluetooth is on.
            if (!EasyBLE.getInstance().isBluetoothOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
                } else {
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100)
                }
                return@setOnClickListener
            }
            // The three UUID fields are checked in order and the first bad one stops the flow.
            // Each shows the same toast, so the message does not say which field failed.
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
            // The name and the two value strings pass through unchecked, exactly as the user typed
            // them.
            Utils.startActivity(this, Intent(this, PixelBlePeripheralModeActivity::class.java).also {
                it.putExtra(EXTRA_DEVICE_NAME, viewModel.deviceName.value)
                it.putExtra(EXTRA_AD_SERVICE_UUID, viewModel.adServiceUuid.value)
                it.putExtra(EXTRA_SERVICE_UUID, viewModel.serviceUuid.value)
                it.putExtra(EXTRA_CHARACTERISTIC_UUID, viewModel.characteristicUuid.value)
                it.putExtra(EXTRA_CHARACTERISTIC_VALUE, viewModel.characteristicValue.value)
                it.putExtra(EXTRA_NOTIFY_VALUE, viewModel.notifyValue.value)
            })
        }
    }
}
