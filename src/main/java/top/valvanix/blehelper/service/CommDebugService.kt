/*
 * Keeps the app in the foreground with a fixed notification while the app's own UI is in the
 * background. A single-thread scheduler, started in onCreate, polls BleApp.instance.isOnForeground
 * once a second. It compares that value with the isForeground field and acts only when the two
 * differ. When the app goes to the background it builds the notification and calls
 * startForeground. When the app comes back it removes the notification. onDestroy removes the
 * notification and stops the polling.
 */
package top.valvanix.blehelper.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.ui.common.activity.PixelBleNotificationActivity

class CommDebugService : Service() {
    companion object {
        private const val NOTIFICATION_ID = 63432
        private const val NOTIFICATION_CHANNEL_NAME = "\u901a\u4fe1\u8c03\u8bd5"
    }

    private var notification: Notification? = null

    private val notificationManager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Runs the poll off the main thread, one tick at a time; it is created with the service and
     * shut down only in onDestroy.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Last state seen by the poll. Starting at true means nothing happens while the app stays in
     * the foreground, and the first tick that finds it in the background shows the notification.
     */
    private var isForeground = true


    private fun showNotification() {
        // Channels exist only from API 26. The channel id is packageName, which must match the id
        // passed to the builder below, or the notification has no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                packageName,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setBypassDnd(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val builder = NotificationCompat.Builder(this, packageName)
            .setContentTitle("\u6b63\u5728\u8fdb\u884c\u901a\u4fe1\u8c03\u8bd5")
            .setContentText("\u8bf7\u52ff\u5173\u95ed\uff0c\u5426\u5219\u53ef\u80fd\u5bfc\u81f4\u6570\u636e\u4f20\u8f93\u7ec8\u6b62")
            .setSmallIcon(AppResources.mipmap.my_launcher_icon)
            .setAutoCancel(false)
            .setShowWhen(false)
        // Tapping opens PixelBleNotificationActivity. FLAG_IMMUTABLE is required for
        // PendingIntents from Android 12 on.
        val intent = Intent(this, PixelBleNotificationActivity::class.java)
        builder.setContentIntent(
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        notification = builder.build()
        // Plain assignment replaces any flags the builder set, leaving only FLAG_NO_CLEAR, so the
        // notification can't be cleared by the user.
        notification!!.flags = Notification.FLAG_NO_CLEAR
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onBind(intent: Intent?): IBinder {
        // A new local binder on each bind, which hands the client this service instance directly.
        return MyBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
        // 每秒检测一次前后台
        scheduler.scheduleWithFixedDelay({
            // Acts only on a change. For example, with isForeground true and the app moving to the
            // background, the first branch is skipped, the notification is shown and isForeground
            // becomes false; later ticks do nothing until the app returns.
            if (isForeground != BleApp.instance.isOnForeground) {
                if (BleApp.instance.isOnForeground) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } else {
                    showNotification()
                }
                isForeground = BleApp.instance.isOnForeground
            }
        }, 1, 1, TimeUnit.SECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the notification even if the poll never showed one; shutdownNow also cancels the
        // pending repeating tick.
        stopForeground(STOP_FOREGROUND_REMOVE)
        scheduler.shutdownNow()
    }

    class MyBinder(val service: CommDebugService): Binder()
}
