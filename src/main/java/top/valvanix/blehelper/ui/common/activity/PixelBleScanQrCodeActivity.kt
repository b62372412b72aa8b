/*
 * Opens a QR scanner on the camera and returns the first decoded text to the caller under
 * EXTRA_SCAN_RESULT with RESULT_OK. Everything is gated on camera permission: if it is already
 * granted the scanner is set up and onStart starts it, otherwise a dialog asks first. If a denial
 * was stored in MMKV earlier the same calendar day, the activity shows a toast and finishes
 * instead. The flags hasPermission and inited keep the lifecycle methods from touching zxingView
 * before initScanner has run.
 */
package top.valvanix.blehelper.ui.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import java.util.Calendar

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ScanQrcodeActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity

class PixelBleScanQrCodeActivity : PixelBleBaseSimpleBindingActivity<ScanQrcodeActivityBinding>(),
    QRCodeView.Delegate {
    /**
     * Set to true only on a path that also calls initScanner, so it implies the scanner view is
     * wired.
     */
    private var hasPermission = false
    private var inited = false

    companion object {
        const val EXTRA_SCAN_RESULT = "result"
    }

    private fun initScanner() {
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.scan_connect)
        binding.zxingView.setDelegate(this)
        inited = true
    }

    /**
     * Also called from the permission callback, because onStart has already run by the time the
     * user grants access.
     */
    private fun startScanner(){
        binding.zxingView.startCamera()
        binding.zxingView.startSpotAndShowRect()
    }

    override fun getLayoutId(): Int {
        return R.layout.scan_qrcode_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helper = PermissionsRequester2(this)
        helper.setCallback {
            // The callback gets the permissions still missing, so an empty list means the camera
            // was granted.
            hasPermission = it.isEmpty()
            if (hasPermission) {
                initScanner()
                startScanner()
            } else {
                // Recording the denial time makes a reopen on the same day skip the dialog.
                BleApp.mmkv().encode("deny_camera_permission_time", System.currentTimeMillis())
                finish()
            }
        }
        val permissions = arrayListOf(Manifest.permission.CAMERA)
        if (!helper.hasPermissions(permissions)) {
            // With no stored denial, MMKV returns 0, which never falls on today, so the dialog is
            // shown.
            val time = BleApp.mmkv().decodeLong("deny_camera_permission_time")
            // Do not ask again on the same day the permission was denied
            if (!DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), time)) {
                DefaultAlertDialog(this).setTitle("\u6743\u9650\u7533\u8bf7")
                    .setMessage("\u4e8c\u7ef4\u7801\u626b\u63cf\u9700\u8981\u5f00\u542f\u6444\u50cf\u5934\uff0c\u8bf7\u5148\u6388\u6743")
                    .setNegativeButton("\u62d2\u7edd") {
                        ToastUtils.showShort("\u6ca1\u6709\u8bbf\u95ee\u6444\u50cf\u5934\u6743\u9650\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f")
                        BleApp.mmkv()
                            .encode("deny_camera_permission_time", System.currentTimeMillis())
                        finish()
                    }
                    .setPositiveButton("\u7acb\u5373\u6388\u6743") {
                        // The system result comes back through the callback set above.
                        helper.checkAndRequest(permissions)
                    }
                    .setCancelable(false).show()
            } else {
                ToastUtils.showShort("\u6ca1\u6709\u8bbf\u95ee\u6444\u50cf\u5934\u6743\u9650\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f")
                finish()
            }
        } else {
            // Only initialize here; the camera is started in onStart, which follows onCreate.
            hasPermission = true
            initScanner()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (hasPermission) {
            binding.zxingView.onDestroy()
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onScanQRCodeSuccess(result: String?) {
        val intent = Intent()
        // A null result becomes an empty string, so the caller always receives the extra.
        intent.putExtra(EXTRA_SCAN_RESULT, result ?: "")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onStart() {
        super.onStart()
        if (hasPermission) {
            startScanner()
        }
    }

    override fun onStop() {
        super.onStop()
        if (hasPermission && inited) {
            // This pairs with startScanner in onStart, so the camera is released whenever the
            // activity leaves the screen.
            binding.zxingView.stopCamera()
        }
    }
}
