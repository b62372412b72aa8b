/*
 * Scans a QR code with the camera and hands the decoded text back to the caller as an OK result
 * under "result". Camera permission is checked on create: if it is granted, the scanner is set up
 * at once; if not, either a rationale dialog appears or a toast shows and the activity finishes,
 * depending on when the user last denied it. The permission callback, onStart, onStop and
 * onDestroy all make their scanner calls only when hasPermission is true.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.wandersnail.bleutility.databinding.ScanQrcodeActivityBinding
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R

/**
 * 二维码扫描界面
 */
class ScanQrCodeActivity : BaseSimpleBindingActivity<ScanQrcodeActivityBinding>(), QRCodeView.Delegate {
    /**
     * Set to true only in the permission callback or the already-granted branch, and both of those
     * also run initScanner.
     */
    private var hasPermission = false
    private var inited = false

    private fun initScanner() {
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.scan_connect)
        binding.qrCodeView.setDelegate(this)
        inited = true
    }

    override fun getLayoutId(): Int {
        return R.layout.scan_qrcode_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissionsRequester = PermissionsRequester2(this)
        permissionsRequester.setCallback { deniedList ->
            hasPermission = deniedList.isEmpty()
            // The grant can arrive after onStart has already run with hasPermission false, so
            // scanning is started here directly.
            if (hasPermission) {
                initScanner()
                startScanner()
            } else {
                // The denial time is stored so that the next launch can decide whether to show the
                // dialog again.
                MMKV.defaultMMKV().encode("deny_camera_permission_time", System.currentTimeMillis())
            }
        }
        val permissions = arrayListOf(Manifest.permission.CAMERA)
        if (!permissionsRequester.hasPermissions(permissions)) {
            // Reads as 0 when no denial has ever been stored.
            val denyReadPhoneStateTime = MMKV.defaultMMKV().decodeLong("deny_camera_permission_time")
            // The dialog appears only when the stored denial time and now differ under
            // DateUtils.isSame with field 5; otherwise the activity just toasts and closes without
            // asking.
            if (!DateUtils.isSame(5, System.currentTimeMillis(), denyReadPhoneStateTime)) {
                DefaultAlertDialog(this)
                    .setTitle("权限申请")
                    .setMessage("二维码扫描需要开启摄像头，请先授权")
                    .setNegativeButton("拒绝") {
                        ToastUtils.showShort("没有访问摄像头权限，请到系统设置中开启")
                        MMKV.defaultMMKV().encode("deny_camera_permission_time", System.currentTimeMillis())
                        finish()
                    }
                    .setPositiveButton("立即授权") {
                        permissionsRequester.checkAndRequest(permissions)
                    }
                    .setCancelable(false)
                    .show()
            } else {
                ToastUtils.showShort("没有访问摄像头权限，请到系统设置中开启")
                finish()
            }
        } else {
            // Only setup happens here, because onStart runs after onCreate and starts the scanner.
            hasPermission = true
            initScanner()
        }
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
            binding.qrCodeView.E()
        }
    }

    private fun startScanner() {
        binding.qrCodeView.z()
        binding.qrCodeView.D()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (hasPermission) {
            binding.qrCodeView.o()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeSuccess(result: String?) {
        val intent = Intent()
        // A null result is returned as an empty string, so callers always get a non-null extra.
        intent.putExtra(EXTRA_SCAN_RESULT, result ?: "")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    companion object {
        const val EXTRA_SCAN_RESULT = "result"
    }
}
