package top.valvanix.blehelper.util

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.TypedValue
import androidx.activity.result.ActivityResultLauncher
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.ScannerType
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.uicommon.login.LoginActivity
import cn.wandersnail.internal.uicommon.vip.OpenVipActivity
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.PixelBleAppLog
import top.valvanix.blehelper.R
import top.valvanix.blehelper.model.PixelBleBleDeviceCreator
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.UUID

/**
 * App-wide helpers: BLE start-up, VIP state, network checks, themes, screens, files and UUIDs.
 */
object Utils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts BLE once the privacy policy is agreed: devices are created as [BleDevice]s by
     * [PixelBleBleDeviceCreator], scans use the stored scanner type (auto is the LE scanner) and
     * BLE log lines go to [PixelBleAppLog].
     */
    fun initBle(app: Application) {
        val easyBle = EasyBLE.getInstance()
        easyBle.setDeviceCreator(PixelBleBleDeviceCreator())
        easyBle.setScannerType(
            when (getCurrentScannerType()) {
                1 -> ScannerType.LEGACY
                3 -> ScannerType.CLASSIC
                else -> ScannerType.LE
            }
        )
        PixelBleAppLog.instance.setEnabled(true)
        easyBle.setLogger(PixelBleAppLog.instance)
        easyBle.initialize(app)
    }

    /**
     * VIP while the cached user info carries an expiration time that is still ahead.
     */
    fun isVip(): Boolean {
        val expiration = API.cache().get(UserDetailInfo::class.java)?.vipInfo?.expirationTime ?: return false
        return expiration.time > System.currentTimeMillis()
    }

    fun getLoginVO(): LoginVO? = API.cache().get(LoginVO::class.java)

    /**
     * Asks the system whether an internet-capable network is up. The answer comes on the main
     * thread.
     */
    fun checkNetwork(callback: (available: Boolean) -> Unit) {
        val cm = BleApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val available = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }
        mainHandler.post { callback(available) }
    }

    /**
     * Runs [action] while the network watchdog sees the network; otherwise warns that the
     * network is unavailable and runs nothing. Returns whether the network was available.
     */
    fun checkNetAndWarn(activity: Activity, action: (() -> Unit)? = null): Boolean {
        val app = BleApp.instance
        if (app.standardNoNetworkChecker.isNetworkAvailable) {
            action?.invoke()
            return true
        }
        if (app.noNetDialog?.isShowing != true && !activity.isFinishing) {
            val dialog = DefaultAlertDialog(activity)
            dialog.setMessage(activity.getString(R.string.network_unavailable_warn))
            dialog.setPositiveButton(activity.getString(R.string.ok), null)
            app.noNetDialog = dialog
            dialog.show()
        }
        app.standardNoNetworkChecker.checkImmediately()
        return false
    }

    fun startActivity(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun startActivity(context: Context, cls: Class<*>) {
        startActivity(context, Intent(context, cls))
    }

    fun getColorByAttrId(context: Context, attrId: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attrId, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    private val themeStyles = intArrayOf(
        R.style.AppTheme_Red, R.style.AppTheme_Pink, R.style.AppTheme_Purple, R.style.AppTheme_DeepPurple,
        R.style.AppTheme_Indigo, R.style.AppTheme_LightBlue, R.style.AppTheme_Cyan, R.style.AppTheme_Teal,
        R.style.AppTheme_Green, R.style.AppTheme_Orange, R.style.AppTheme_Blue, R.style.AppTheme_BlueGrey
    )
    private val themeColors = intArrayOf(
        R.color.theme_red, R.color.theme_pink, R.color.theme_purple, R.color.theme_deep_purple,
        R.color.theme_indigo, R.color.theme_light_blue, R.color.theme_cyan, R.color.theme_teal,
        R.color.theme_green, R.color.theme_orange, R.color.theme_blue, R.color.theme_blue_grey
    )

    /**
     * The theme style of a stored theme index; an index out of range gets the default, 10.
     */
    fun getAppThemeStyle(index: Int): Int = themeStyles.getOrElse(index) { themeStyles[10] }

    fun getAppThemeIndexs(): List<Int> = themeStyles.indices.toList()

    fun getAppThemeColorRes(index: Int): Int = themeColors.getOrElse(index) { themeColors[10] }

    /**
     * Shows the update dialog when the configuration names a newer version. With [force] the
     * user is told when the app is already up to date.
     */
    fun checkAppUpdateAndPrompt(dialog: AppUpdateDialog, force: Boolean) {
        if (dialog.hasNew()) {
            dialog.show()
        } else if (force) {
            ToastUtils.showShort(R.string.already_newest_version)
        }
    }

    /**
     * Opens the sign-in screen; its result goes to [launcher] when one is given.
     */
    fun goLogin(activity: Activity, launcher: ActivityResultLauncher<Intent>?) {
        val intent = Intent(activity, LoginActivity::class.java)
        if (launcher != null) {
            launcher.launch(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    fun goOpenVip(activity: Activity) {
        startActivity(activity, OpenVipActivity::class.java)
    }

    /**
     * The stored scanner type, which is also its row in the scanner list (0 auto, 1 legacy,
     * 2 LE scanner, 3 classic Bluetooth).
     */
    fun getCurrentScannerType(): Int = BleApp.mmkv().decodeInt("scanner_type", 0)

    fun getScannerTypeDescription(context: Context, type: Int): String {
        return context.getString(
            when (type) {
                1 -> R.string.legacy
                2 -> R.string.le_scanner
                3 -> R.string.classic_bluetooth
                else -> R.string.auto
            }
        )
    }

    /**
     * Track colours of a switch: the given colour when on, grey when off.
     */
    fun getSwitchButtonBackColor(color: Int): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(color, Color.parseColor("#E0E0E0"))
        )
    }

    /**
     * The full UUID of a 16- or 32-bit UUID on the Bluetooth base UUID.
     */
    fun generateFromBaseUuid(shortUuid: Long): UUID {
        return UUID(0x0000000000001000L or (shortUuid shl 32), -0x7fffff7fa064cb05L)
    }

    fun generateFromBaseUuid(shortUuid: Int): UUID = generateFromBaseUuid(shortUuid.toLong() and 0xFFFFFFFFL)

    /**
     * Whether the advertising record lists the service UUID in one of its 16-, 32- or 128-bit
     * service UUID structures.
     */
    fun hasUuid(uuid: UUID, scanRecord: ByteArray?): Boolean {
        if (scanRecord == null) return false
        var i = 0
        while (i < scanRecord.size) {
            val len = scanRecord[i].toInt() and 0xFF
            if (len == 0 || i + len >= scanRecord.size) break
            val type = scanRecord[i + 1].toInt() and 0xFF
            val size = when (type) {
                0x02, 0x03 -> 2
                0x04, 0x05 -> 4
                0x06, 0x07 -> 16
                else -> 0
            }
            if (size > 0) {
                var j = i + 2
                while (j + size <= i + 1 + len) {
                    if (parseUuid(scanRecord, j, size) == uuid) return true
                    j += size
                }
            }
            i += len + 1
        }
        return false
    }

    private fun parseUuid(data: ByteArray, offset: Int, size: Int): UUID {
        if (size == 16) {
            var lsb = 0L
            var msb = 0L
            for (k in 0 until 8) lsb = lsb or ((data[offset + k].toLong() and 0xFF) shl (8 * k))
            for (k in 0 until 8) msb = msb or ((data[offset + 8 + k].toLong() and 0xFF) shl (8 * k))
            return UUID(msb, lsb)
        }
        var value = 0L
        for (k in 0 until size) value = value or ((data[offset + k].toLong() and 0xFF) shl (8 * k))
        return generateFromBaseUuid(value)
    }

    fun isEncodingSupported(encoding: String): Boolean {
        return try {
            Charset.isSupported(encoding)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Lets the user pick "hex" or one of the text encodings; [onSelected] gets the name.
     */
    fun showSelectEncodingDialog(activity: Activity, current: String, onSelected: (String) -> Unit) {
        val encodings = arrayOf("hex", "UTF-8", "GBK", "GB2312", "US-ASCII", "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-16LE", "Big5")
        android.app.AlertDialog.Builder(activity)
            .setSingleChoiceItems(encodings, encodings.indexOfFirst { it.equals(current, true) }) { d, which ->
                d.dismiss()
                onSelected(encodings[which])
            }
            .show()
    }

    fun startAnimator(from: Int, to: Int, onUpdate: (value: Int) -> Unit) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 200
        animator.addUpdateListener { onUpdate(it.animatedValue as Int) }
        animator.start()
    }

    /**
     * Opens a new file in Download/<app name>/<subDir>.
     */
    fun openOutputStream(context: Context, subDir: String, fileName: String): OutputStream {
        val relative = "${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/$subDir"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relative)
            val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                context.contentResolver.openOutputStream(uri)?.let { return it }
            }
        }
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStorageDirectory(), relative)
        dir.mkdirs()
        return FileOutputStream(File(dir, fileName))
    }

    fun showFolderOpenFailedDialog(activity: Activity) {
        val dialog = DefaultAlertDialog(activity)
        dialog.setMessage(activity.getString(R.string.folder_open_failed))
        dialog.setPositiveButton(activity.getString(R.string.ok), null)
        dialog.show()
    }

    /**
     * Reports a function's use to the maker's statistics server, which is not part of this build.
     */
    fun uploadFuncUsage(name: String) {
        Logger.d("Utils", "function used: $name")
    }
}
