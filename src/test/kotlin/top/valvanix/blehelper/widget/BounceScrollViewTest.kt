package top.valvanix.blehelper.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The scroll view whose content follows a pull at its edges. */
@RunWith(RobolectricTestRunner::class)
class BounceScrollViewTest {
    private val view = PixelBleBounceScrollView(RuntimeEnvironment.getApplication(), null)
    private val content = View(view.context).apply { minimumHeight = 3000 }

    private fun touch(action: Int, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    @Test
    fun aPullAtTheEdgeStartsWhereTheNewGestureStarts() {
        view.addView(content)
        ReflectionHelpers.callInstanceMethod<Unit>(view, "onFinishInflate")
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 1000)
        // A vertical drag in the middle of the content, released there.
        view.scrollTo(0, 500)
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 600f)
        touch(MotionEvent.ACTION_UP, 600f)

        // A new drag at the top edge: its first move does not move the content, the next pulls it half as far.
        view.scrollTo(0, 0)
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 130f)
        assertEquals(0, content.top)
        touch(MotionEvent.ACTION_MOVE, 170f)
        assertEquals(20, content.top)
    }
}
