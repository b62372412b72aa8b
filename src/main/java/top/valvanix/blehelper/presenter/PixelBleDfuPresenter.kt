/*
 * Runs a Nordic DFU firmware update for one BLE device and relays its events to the view.
 * initialize keeps the application context and registers one listener for progress and log events.
 * start must come after it, because it needs that context to build the DfuServiceInitiator and
 * launch PixelBleDfuService; it also keeps the returned controller. The listener clears the
 * updating flag and stops the service on completion, abort or error, while cancel asks the
 * controller to abort. onDetachView unregisters the listener and stops the service itself only
 * when no update was ever started.
 */
package top.valvanix.blehelper.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListener

import top.valvanix.blehelper.contract.DfuContract
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.mvp.PixelBleBasePresenter
import top.valvanix.blehelper.mvp.PixelBleIModel
import top.valvanix.blehelper.ui.service.PixelBleDfuService

/**
 * Dfu 升级Presenter实现类
 */
class PixelBleDfuPresenter(view: DfuContract.View) :
    PixelBleBasePresenter<DfuContract.View, PixelBleIModel>(view, null), DfuContract.Presenter {
    /**
     * Null until start runs; cancel uses it to abort, and onDetachView reads a non-null value as a
     * sign that an update was launched.
     */
    private var controller: DfuServiceController? = null
    private var context: Context? = null
    /**
     * Set in start and cleared only by the listener's completed, aborted or error callbacks, so it
     * stays true for the whole transfer.
     */
    private var updating: Boolean = false
    private val dfuListener = DfuListener()

    /**
     * Does nothing before start, because the controller is still null then.
     */
    override fun cancel() {
        controller?.abort()
    }

    override fun initialize(context: Context) {
        this.context = context.applicationContext
        // The same dfuListener instance is later passed to unregisterProgressListener and
        // unregisterLogListener in onDetachView, so it must stay one field and not be recreated.
        DfuServiceListenerHelper.registerProgressListener(context, dfuListener)
        DfuServiceListenerHelper.registerLogListener(context, dfuListener)
    }

    override fun isUpdating(): Boolean {
        return updating
    }

    override fun onDetachView() {
        context?.let {
            DfuServiceListenerHelper.unregisterProgressListener(it, dfuListener)
            DfuServiceListenerHelper.unregisterLogListener(it, dfuListener)
        }
        // Once an update has been started, the service is left running here and is stopped by the
        // listener's final callback instead.
        if (controller == null) {
            context?.stopService(Intent(context, PixelBleDfuService::class.java))
        }
    }

    override fun start(device: BleDevice, uri: Uri) {
        updating = true
        val initiator = DfuServiceInitiator(device.address).apply {
            setDeviceName(device.name)
            // Android 8.0 及以上额外初始化
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // requireNotNull throws IllegalStateException if initialize has not run yet; the
                // same holds for the start call below.
                DfuServiceInitiator.createDfuNotificationChannel(requireNotNull(context))
            }
            // With the service notification turned off, progress reaches the user only through the
            // view callbacks.
            setDisableNotification(true)
            setZip(uri)
        }
        controller = initiator.start(requireNotNull(context), PixelBleDfuService::class.java)
    }

    private inner class DfuListener : DfuProgressListener, DfuLogListener {

        override fun onDeviceConnected(deviceAddress: String) {
        }

        override fun onDeviceConnecting(deviceAddress: String) {
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
        }

        override fun onDeviceDisconnecting(address: String?) {
        }

        override fun onDfuAborted(deviceAddress: String) {
            updating = false
            view?.onAborted()
            context?.stopService(Intent(context, PixelBleDfuService::class.java))
        }

        override fun onDfuCompleted(deviceAddress: String) {
            updating = false
            // Sends 100 first so the view's progress ends full before onSuccess.
            view?.onProgress(100)
            view?.onSuccess()
            context?.stopService(Intent(context, PixelBleDfuService::class.java))
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
        }

        override fun onError(
            deviceAddress: String,
            error: Int,
            errorType: Int,
            message: String?
        ) {
            updating = false
            // The failure text joins the three values: error 1, errorType 2 and message "x" give
            // "error=1，errorType=2，msg=x"; a null message prints as null.
            view?.onFail("error=$error，errorType=$errorType，msg=$message")
            context?.stopService(Intent(context, PixelBleDfuService::class.java))
        }

        override fun onFirmwareValidating(deviceAddress: String) {
        }

        override fun onLogEvent(deviceAddress: String?, level: Int, message: String?) {
            // Null and empty messages are dropped.
            if (message?.isNotEmpty() == true) {
                view?.onLog(message)
            }
        }

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            view?.onProgress(percent)
        }
    }
}
