/*
 * Tests the feedback form. A message is sent by typing into the form's only text box and clicking
 * its only button. The toast, the cleared box and the started list screen show the outcome. The
 * length rule is probed at its edge, and the list screen is checked for showing sent messages with
 * the newest first.
 */
package top.valvanix.blehelper.account

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.feedback.FeedbackActivity
import top.valvanix.blehelper.ui.feedback.MyFeedbackActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private fun open(): ActivityController<FeedbackActivity> =
        Robolectric.buildActivity(FeedbackActivity::class.java).setup().also { idle() }

    /**
     * single() makes the tests fail if the form ever has more than one text box.
     */
    private val FeedbackActivity.box: EditText get() = window.decorView.allViews().filterIsInstance<EditText>().single()

    private fun FeedbackActivity.send(text: String) {
        box.setText(text)
        window.decorView.allViews().filterIsInstance<Button>().single().performClick()
        idle()
    }

    /**
     * Each row's first shown text is taken as the message that row lists.
     */
    private fun MyFeedbackActivity.listed(): List<String> =
        view<RecyclerView>(R.id.recyclerView).rows().map { texts(it)[0] }

    @Test
    fun emptyMessageIsRefusedAndSentOneIsListed() {
        val activity = open().get()
        activity.send("")
        assertEquals("字数需在10到500之间", ShadowToast.getTextOfLatestToast())
        // A refused message starts no screen.
        assertNull(shadowOf(activity).nextStartedActivity)

        val message = "The scan list stops refreshing after a while."
        activity.send(message)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // Sending clears the box, while a refused message stays in it.
        assertEquals("", activity.box.text.toString())
        assertTrue(follow(activity, MyFeedbackActivity::class.java).get().listed().contains(message))
    }

    @Test
    fun lengthLimitsAndTheMyFeedbackMenu() {
        val controller = open()
        val activity = controller.get()
        // The edge of the length rule: 9 characters are refused and kept in the box, while 10 are
        // accepted.
        activity.send("123456789")
        assertEquals("字数需在10到500之间", ShadowToast.getTextOfLatestToast())
        assertEquals("123456789", activity.box.text.toString())
        activity.send("1234567890")
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MyFeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Turning the phone does not open the list again for the same submission.
        controller.recreate()
        idle()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // The menu item opens the list, newest first.
        controller.get().binding.toolbar.menu.performIdentifierAction(R.id.menuAction, 0)
        val listed = follow(controller.get(), MyFeedbackActivity::class.java).get().listed()
        // Index 0 is the newest entry.
        assertEquals("1234567890", listed[0])
    }
}
