/*
 * Asks for camera permission when needed, runs a QR scanner view and hands the first decoded text
 * back to the caller. onCreate chooses the permission path: an existing grant, an explanation
 * dialog followed by a request, or closing at once. Every grant path sets hasPermission and calls
 * initScanner. onStart and onStop then start and stop the camera, and onScanQRCodeSuccess returns
 * the text and finishes. The hasPermission and inited flags are shared by the lifecycle methods
 * and decide whether each one touches the scanner view.
 */
package top.valvanix.blehelper.ui.common.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.TimeUtils
import cn.wandersnail.internal.uicommon.privacy.WithExplanationPermissionRequester
import cn.wandersnail.widget.dialog.MessageDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ScanQrcodeActivityBinding
import top.valvanix.blehelper.ui.BaseSimpleBindingActivity

/**
 * 扫描二维码
 */
class ScanQrCodeActivity : BaseSimpleBindingActivity<ScanQrcodeActivityBinding>(), QRCodeView.Delegate {
    /**
     * Set true only on a grant; onStart, onStop and onDestroy use the scanner view only while it
     * is true.
     */
    private var hasPermission = false
    /**
     * Set only by initScanner, which registers this activity as the scanner delegate.
     */
    private var inited = false
    override fun getLayoutId(): Int {
        return R.layout.scan_qrcode_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requester = WithExplanationPermissionRequester(this)
        requester.setCallback { deniedPermissions ->
            hasPermission = deniedPermissions.isEmpty()
            // The callback treats the request as granted only when the denied list is empty; a
            // single denied permission leads to the denial branch.
            if (hasPermission) {
                initScanner()
                // The camera is started here because the grant can arrive after onStart has
                // already run with hasPermission false.
                startScanner()
            } else {
                // The denial time is saved so the next opening can apply the 5-day check.
                BleApp.mmkv().encode("deny_camera_permission_time", System.currentTimeMillis())
                ToastUtils.show("没有访问摄像头权限，请到系统设置中开启")
                finish()
            }
        }
        val permissions = arrayListOf(Manifest.permission.CAMERA)
        if (!requester.hasPermissions(permissions)) {
            val time = BleApp.mmkv().decodeLong("deny_camera_permission_time")
            // 5天内未拒绝过授权
            if (TimeUtils.isOverDays(5, System.currentTimeMillis(), time)) {
                requester.explanationDialog.setExplanation("相机权限用于开启摄像头扫描二维码")
                // The dialog cannot be cancelled, so the user must either decline, which records
                // the denial time and finishes, or hand over to the requester, whose callback
                // above handles the outcome.
                MessageDialog(this)
                    .setTitle("权限申请")
                    .setMessage("二维码扫描需要开启摄像头，请先授权")
                    .setNegativeButton("拒绝") {
                        ToastUtils.show("没有访问摄像头权限，请到系统设置中开启")
                        BleApp.mmkv().encode("deny_camera_permission_time", System.currentTimeMillis())
                        finish()
                    }
                    .setPositiveButton("立即授权") {
                        requester.checkAndRequest(permissions)
                    }
                    .setCancelable(false)
                    .show()
            } else {
                // No new time is saved here, so the check keeps measuring from the last recorded
                // denial.
                ToastUtils.show("没有访问摄像头权限，请到系统设置中开启")
                finish()
            }
        } else {
            hasPermission = true
            // The camera is not started here; onStart does that once hasPermission is true.
            initScanner()
        }
    }

    private fun initScanner() {
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.scan_connect)
        binding.qrCodeView.setDelegate(this)
        inited = true
    }

    /**
     * Opens the camera and starts recognition with the scan frame shown; decoded text arrives
     * through onScanQRCodeSuccess.
     */
    private fun startScanner() {
        binding.qrCodeView.startCamera()
        binding.qrCodeView.startSpotAndShowRect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner view is only torn down when permission was held.
        if (hasPermission) {
            binding.qrCodeView.onDestroy()
        }
    }

    /**
     * Finishing right after setResult means the caller receives a single RESULT_OK with one
     * scanned string.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        val data = Intent()
        // A null result is returned as an empty string under EXTRA_SCAN_RESULT.
        data.putExtra(EXTRA_SCAN_RESULT, result ?: "")
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    /**
     * Starts the camera each time the activity becomes visible, including the first start when
     * permission was already held in onCreate.
     */
    override fun onStart() {
        super.onStart()
        if (hasPermission) {
            startScanner()
        }
    }

    /**
     * Releases the camera while the activity is hidden, pairing with the start in onStart.
     */
    override fun onStop() {
        super.onStop()
        if (hasPermission) {
            // stopCamera runs only after initScanner has set the delegate.
            if (inited) {
                binding.qrCodeView.stopCamera()
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    /**
     * EXTRA_SCAN_RESULT is the key the caller reads from the result Intent.
     */
    companion object {
        /**
         * 扫描结果的key
         */
        const val EXTRA_SCAN_RESULT = "result"
    }
}
