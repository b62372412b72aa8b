/*
 * Checks that CommDebugService posts exactly one foreground notification while its activity is
 * stopped and removes it once the activity resumes. The notification title, its tap target and the
 * service's foreground state are all read through Robolectric shadows. The activity is set up
 * before the service is created, and the service exists before the activity stops.
 */
package top.valvanix.blehelper.service

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.common.activity.PixelBleNotificationActivity
import top.valvanix.blehelper.ui.feedback.FeedbackActivity

@RunWith(RobolectricTestRunner::class)
class CommDebugServiceTest {
    /**
     * The getter re-reads the shadow on every access, so each poll sees the current notification
     * list.
     */
    private val notifications get() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun notificationShowsInBackgroundAndGoesInForeground() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val service = Robolectric.buildService(CommDebugService::class.java).create()
        // Home pressed: the app goes to the background and the service becomes a foreground one.
        screen.pause().stop()
        idleUntil { notifications.allNotifications.isNotEmpty() }
        // single() also fails if more than one notification was posted.
        val shown = notifications.allNotifications.single()
        assertEquals("正在进行通信调试", shown.extras.getCharSequence("android.title").toString())
        // Equality shows that the posted notification is the one the service went into the
        // foreground with.
        assertEquals(shown, shadowOf(service.get()).lastForegroundNotification)
        // savedIntent is the Intent wrapped by the content PendingIntent, that is, what a tap
        // would launch.
        val target = shadowOf(shown.contentIntent).savedIntent
        assertEquals(PixelBleNotificationActivity::class.java.name, target.component!!.className)
        // Back to the app: the notification goes away.
        screen.start().resume()
        idleUntil { notifications.allNotifications.isEmpty() }
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        service.destroy()
    }
}
