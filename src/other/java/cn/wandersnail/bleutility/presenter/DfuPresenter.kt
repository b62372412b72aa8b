/*
 * Runs a firmware update for one BLE device through DfuServiceInitiator and DfuService, and
 * forwards the update's progress, log lines and outcome to the view. initialize has to run before
 * start, because start uses the context it stores. initialize also passes dfuListener to
 * DfuServiceListenerHelper through e and c, and onDetachView passes it again through h and g. The
 * updating flag is raised by start and cleared by the completed, aborted and error callbacks, each
 * of which also stops DfuService.
 */
package cn.wandersnail.bleutility.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import cn.wandersnail.bleutility.contract.DfuContract
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.mvp.BasePresenter
import cn.wandersnail.bleutility.mvp.IModel
import cn.wandersnail.bleutility.ui.service.DfuService
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import no.nordicsemi.android.dfu.i_2
import no.nordicsemi.android.dfu.k_2

class DfuPresenter(view: DfuContract.View) : BasePresenter<DfuContract.View, IModel>(view, null), DfuContract.Presenter {
    private var context: Context? = null
    private var updating = false
    /**
     * Stays null until start runs, so cancel does nothing before an update is started.
     */
    private var controller: DfuServiceController? = null
    private val dfuListener = DfuListener()
    override fun initialize(context: Context) {
        // The application context is kept rather than the caller's, so holding it past the
        // caller's lifetime does not keep that caller alive.
        this.context = context.applicationContext
        DfuServiceListenerHelper.e(context, dfuListener)
        DfuServiceListenerHelper.c(context, dfuListener)
    }

    override fun onDetachView() {
        if (context != null) {
            DfuServiceListenerHelper.h(context!!, dfuListener)
            DfuServiceListenerHelper.g(context!!, dfuListener)
        }
        // DfuService is stopped here only when no update was started in this presenter. Once start
        // has set the controller, stopping is left to the completion, abort and error callbacks.
        if (controller == null && context != null) {
            context!!.stopService(Intent(context, DfuService::class.java))
        }
    }

    override fun isUpdating(): Boolean {
        return updating
    }

    override fun cancel() {
        if (controller != null) {
            controller!!.abort()
        }
    }

    override fun start(device: BleDevice, uri: Uri) {
        updating = true
        val starter = DfuServiceInitiator(device.address)
        starter.p(device.name)
        //android 8.0之后必不可少
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context!!)
        }
        starter.q(true)
        starter.H(uri)
        // The returned controller is kept so that cancel can call abort on the running update.
        controller = starter.start(context!!, DfuService::class.java)
    }

    private inner class DfuListener : k_2, i_2 {
        override fun onDeviceConnecting(deviceAddress: String) {}
        override fun onDeviceConnected(deviceAddress: String) {}
        override fun onDfuProcessStarting(deviceAddress: String) {}
        override fun onDfuProcessStarted(deviceAddress: String) {}
        override fun onEnablingDfuMode(deviceAddress: String) {}
        /**
         * Only the overall percent reaches the view; speed and part counts are ignored.
         */
        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            getView()?.onProgress(percent)
        }

        override fun onFirmwareValidating(deviceAddress: String) {}
        override fun onDeviceDisconnecting(deviceAddress: String?) {}
        override fun onDeviceDisconnected(deviceAddress: String) {}
        override fun onDfuCompleted(deviceAddress: String) {
            updating = false
            getView()?.onProgress(100)
            getView()?.onSuccess()
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }

        override fun onDfuAborted(deviceAddress: String) {
            updating = false
            getView()?.onAborted()
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }

        override fun onLogEvent(deviceAddress: String?, level: Int, message: String?) {
            // Null or empty messages are dropped.
            if (message != null && message.isNotEmpty()) {
                getView()?.onLog(message)
            }
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            updating = false
            // Produces text such as error=4，errorType=1，msg=null when the message is null.
            getView()?.onFail("error=$error，errorType=$errorType，msg=$message")
            if (context != null) {
                context!!.stopService(Intent(context, DfuService::class.java))
            }
        }
    }
}
