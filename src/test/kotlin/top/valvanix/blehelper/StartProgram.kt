/*
 * Runs the app's start-up path on a simulated device instead of checking results. Permissions are
 * granted first, and a lifecycle hook logs each activity as it is created. The splash screen is
 * then pumped until it starts another activity, and that intent is built, left to settle and drawn
 * to a PNG. If the splash starts nothing before the deadline, the run fails before the main screen
 * is built.
 */
package top.valvanix.blehelper

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.ui.common.activity.SplashActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program under Robolectric (not a test of the suite; the README's start command runs it):
 * the manifest's launcher, the privacy consent agreed, then on to the main screen. Each activity
 * reached is printed, and the main screen is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Granting location and Bluetooth permissions before any activity exists keeps the screens
        // from stopping at a permission request.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // Registered before the first activity is built, so the splash itself is logged too; only
        // creation is reported.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                println("activity reached: ${activity.javaClass.name}")
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // The launch intent comes from the manifest's launcher entry; both !! end the run if the
        // package declares none.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splashClass = Class.forName(launcher.component!!.className) as Class<out Activity>
        val splash = Robolectric.buildActivity(splashClass, launcher).setup().get()
        check(splash is SplashActivity)
        val shadowSplash = shadowOf(splash)
        val deadline = System.currentTimeMillis() + 20_000
        // peek leaves the started intent queued for the read after the loop; with 50 ms sleeps and
        // a 20 s deadline this polls at most about 400 times.
        while (shadowSplash.peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                // The consent dialog is recognised by its agree button; any dialog without one is
                // left alone and the loop keeps idling.
                dialog.findViewById<View>(R.id.btnAgree)?.let {
                    println("privacy consent shown: agreed")
                    it.performClick()
                }
            }
            Thread.sleep(50)
        }
        // Unlike peek, this read takes the intent off the queue; null here means the deadline
        // passed first.
        val next = shadowSplash.nextStartedActivity ?: error("the splash screen did not go on")
        @Suppress("UNCHECKED_CAST")
        val nextClass = Class.forName(next.component!!.className) as Class<out Activity>
        val main = Robolectric.buildActivity(nextClass, next).setup().get()
        // About one second of settling: 20 rounds of idling the main looper, with 50 ms between
        // them.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot be opened.
        val file = File("target/main-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("main screen written to ${file.absolutePath}")
    }
}
