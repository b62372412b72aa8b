/*
 * Lets the user pick a file, reads it into memory on the app executor, and sends it to the chosen
 * characteristic as one write request. The screen registers as an EasyBLE observer in onCreate and
 * unregisters in onDestroy. On the main thread, the observer callbacks drop events for any request
 * other than this screen's, add each written packet to sentBytes, and finish on full count or on
 * failure. data, request and sentBytes are shared by loading, sending and the callbacks. All three
 * change only on the main thread, and both sentBytes and progress restart at zero for each new
 * file and each send.
 */
package top.valvanix.blehelper.ui.common.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelUuid
import android.provider.OpenableColumns
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.ToastUtils
import java.io.ByteArrayOutputStream
import java.util.UUID
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R

/**
 * Sends a file to the write characteristic chosen on the device page (extras "device",
 * "writeService", "writeCharacteristic" and "wirteType"). The whole file goes out as one write
 * request that the connection splits into packets of MTU minus 3 bytes; each written packet
 * advances the progress.
 */
class PixelBleSendFileActivity : PixelBleBaseActivity(), EventObserver {
    private var device: Device? = null
    private var service: UUID? = null
    private var characteristic: UUID? = null
    /**
     * 0 means no type was given. Only a positive value overrides the connection's default in send.
     */
    private var writeType = 0
    /**
     * The last file that passed the checks in loadFile, or null, in which case send does nothing.
     */
    private var data: ByteArray? = null
    /**
     * Non-null only while a send is in flight. It is the identity the callbacks compare against,
     * and the signal onDestroy uses to clear the queue.
     */
    private var request: Request? = null
    /**
     * Sum of the packet sizes reported so far for the current request.
     */
    private var sentBytes = 0
    private lateinit var tvPath: TextView
    private lateinit var btnSelectFile: Button
    private lateinit var btnSend: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvPercent: TextView
    private var selectFileLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_file_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitle(R.string.send_file)
        device = intent.getParcelableExtra("device")
        service = intent.getParcelableExtra<ParcelUuid>("writeService")?.uuid
        characteristic = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")?.uuid
        // A missing extra gives 0, which send treats as no override.
        writeType = intent.getIntExtra("wirteType", 0)
        // Without the device and the write target there is nothing to send to.
        if (device == null || service == null || characteristic == null) {
            // This return comes before the views, launcher and observer are set up. onDestroy then
            // finds request null and touches no lateinit view.
            finish()
            return
        }
        tvPath = findViewById(R.id.tvPath)
        btnSelectFile = findViewById(R.id.btnSelectFile)
        btnSend = findViewById(R.id.btnSend)
        progressBar = findViewById(R.id.progressBar)
        tvPercent = findViewById(R.id.tvPercent)
        // Registered during onCreate, before the activity is started, as the result API requires.
        // A cancelled pick or a result without a Uri is ignored.
        selectFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == RESULT_OK && uri != null) {
                loadFile(uri)
            }
        }
        // ACTION_OPEN_DOCUMENT first; when no app handles it, ACTION_GET_CONTENT.
        btnSelectFile.setOnClickListener {
            // The && short-circuits: ACTION_GET_CONTENT is tried only when launching
            // ACTION_OPEN_DOCUMENT threw.
            if (!doSelect(Intent.ACTION_OPEN_DOCUMENT) && !doSelect(Intent.ACTION_GET_CONTENT)) {
                ToastUtils.showShort(R.string.miss_sys_components)
            }
        }
        btnSend.setOnClickListener { send() }
        // Registered last, so the early finish above never registers.
        EasyBLE.getInstance().registerObserver(this)
    }

    override fun onDestroy() {
        EasyBLE.getInstance().unregisterObserver(this)
        // Leaving while sending stops the rest of the file after the packet in flight.
        if (request != null) {
            // getConnection can return null, hence ?.. Only write requests are removed from the
            // queue, and the one already in progress is not stopped.
            EasyBLE.getInstance().getConnection(device)?.clearRequestQueueByType(RequestType.WRITE_CHARACTERISTIC)
        }
        super.onDestroy()
    }

    private fun doSelect(action: String): Boolean {
        // Any exception from launch, such as no app handling the action, becomes false so the
        // caller can fall back.
        return try {
            val intent = Intent(action)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // Any MIME type may be picked. CATEGORY_OPENABLE limits the pick to content that can
            // be opened as a stream.
            intent.type = "*/*"
            selectFileLauncher!!.launch(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads the file on the executor, at most MAX_FILE_SIZE bytes, and shows its name and size.
     */
    private fun loadFile(uri: Uri) {
        // Reading runs off the main thread. Results return through runOnUiThread, so shared fields
        // are only written on the main thread.
        BleApp.instance.executor.execute {
            val bytes = try {
                // A null stream or any exception leaves bytes null, which shows the file-not-found
                // message below. use closes the stream.
                contentResolver.openInputStream(uri)?.use { input ->
                    val out = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    var len = input.read(buffer)
                    // Stops reading once the buffer passes MAX_FILE_SIZE, so at most one extra
                    // 8192-byte chunk is held. A file of exactly 10485760 bytes ends at that size
                    // and is accepted. One byte more ends at 10485761 and is rejected below.
                    while (len >= 0 && out.size() <= MAX_FILE_SIZE) {
                        out.write(buffer, 0, len)
                        len = input.read(buffer)
                    }
                    out.toByteArray()
                }
            } catch (e: Exception) {
                null
            }
            // The provider's display name comes first. If the query fails or has no row, the Uri's
            // last path segment is used.
            val name = try {
                contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            } catch (e: Exception) {
                null
            } ?: uri.lastPathSegment
            runOnUiThread {
                when {
                    bytes == null -> ToastUtils.showShort(R.string.file_not_exist)
                    bytes.isEmpty() -> ToastUtils.showShort(R.string.file_empty)
                    // The limit is shown in MiB: 10485760 / 1024 / 1024 = 10.
                    bytes.size > MAX_FILE_SIZE -> ToastUtils.showShort(getString(R.string.file_too_large_pattern, MAX_FILE_SIZE / 1024 / 1024))
                    else -> {
                        // The select button is disabled during a send, so a new file cannot
                        // replace data mid-send.
                        data = bytes
                        sentBytes = 0
                        tvPath.text = "$name (${bytes.size} B)"
                        updateProgress()
                        // Send is enabled only after a valid load or when a send ends.
                        btnSend.isEnabled = true
                    }
                }
            }
        }
    }

    private fun send() {
        // With no file loaded, a tap does nothing.
        val bytes = data ?: return
        val connection = EasyBLE.getInstance().getConnection(device)
        if (connection == null) {
            ToastUtils.showShort(R.string.send_file_failed)
            return
        }
        // Packets are MTU minus 3 bytes. For example, an MTU of 23 gives 20-byte packets, and an
        // MTU of 247 gives 244.
        val options = WriteOptions.Builder().setPackageSize(connection.mtu - 3)
        if (writeType > 0) {
            options.setWriteType(writeType)
        }
        // The tag is the encoding the device page's log decodes written bytes with.
        val req = RequestBuilderFactory().getWriteCharacteristicBuilder(service!!, characteristic!!, bytes)
            .setWriteOptions(options.build()).setTag("hex").build()
        // Stored before execute, so the first packet's callback already matches this request.
        request = req
        sentBytes = 0
        updateProgress()
        btnSend.isEnabled = false
        // Both buttons stay disabled until onSendOver, so no second request or new file can start.
        btnSelectFile.isEnabled = false
        connection.execute(req)
    }

    private fun updateProgress() {
        val total = data?.size ?: 0
        // The Long product keeps the percentage in range. For example, 5242880 of 10485760 bytes
        // gives 50. An empty total shows 0 without dividing.
        progressBar.progress = if (total == 0) 0 else (sentBytes * 100L / total).toInt()
        tvPercent.text = getString(R.string.send_file_progress_pattern, sentBytes, total)
    }

    private fun onSendOver(success: Boolean) {
        // From here on, callbacks for the finished request are ignored and onDestroy no longer
        // clears the queue.
        request = null
        btnSend.isEnabled = true
        btnSelectFile.isEnabled = true
        ToastUtils.showShort(if (success) R.string.send_file_success else R.string.send_file_failed)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        // Called once per written packet of this screen's request.
        if (request !== this.request) {
            return
        }
        // Each call carries one packet. For a 1000-byte file in 20-byte packets, 50 calls reach
        // the total.
        sentBytes += value.size
        updateProgress()
        // The send counts as done once the sum reaches the loaded size.
        if (sentBytes >= (data?.size ?: 0)) {
            onSendOver(true)
        }
    }

    @RunOn(ThreadMode.MAIN)
    override fun onRequestFailed(request: Request, failType: Int, value: Any?) {
        if (request !== this.request) {
            return
        }
        // A failure on any packet ends the send, and progress stays where it stopped. The next
        // send starts again from byte 0 with the whole file.
        onSendOver(false)
    }

    companion object {
        /**
         * 10 MiB, that is 10485760 bytes.
         */
        private const val MAX_FILE_SIZE = 10 * 1024 * 1024
    }
}
