/*
 * Covers screens whose actions depend on a server account, with no one signed in: messages,
 * app-rating rewards, invite codes and invite award records. Messages are read from the local
 * database, which is emptied before each test, so only rows a test inserts itself appear. The
 * other screens are driven by clicks and checked through toasts and shown texts. Submissions that
 * need an account end in a not-signed-in toast instead of a change on screen.
 */
package top.valvanix.blehelper.account

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.ui.msg.MessageActivity
import top.valvanix.blehelper.ui.score.ScoreActivity
import top.valvanix.blehelper.ui.standard.reginvite.InputInviteCodeActivity
import top.valvanix.blehelper.ui.standard.reginvite.InviteAwardRecordActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

@RunWith(RobolectricTestRunner::class)
class ServerScreensTest {
    @Before
    fun setUp() {
        // Without this, messages stored by an earlier test would show up in these lists.
        clearDatabase()
    }

    private fun MessageActivity.markAllReadShown(): Boolean {
        // Idles briefly first, so the menu reflects the latest view model state before its
        // visibility is read.
        idle(100)
        return binding.toolbar.menu.findItem(R.id.menuMarkRead).isVisible
    }

    @Test
    fun messagesOpenEmpty() {
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        // A non-null value means the load from the database has finished, even when it found
        // nothing.
        idleUntil { activity.viewModel.localMessages.value != null }
        assertEquals(0, activity.view<RecyclerView>(R.id.recyclerView).rows().size)
        assertFalse(activity.markAllReadShown())
    }

    private fun message(id: Int, title: String, target: String?) = LocalMessage().apply {
        this.id = id
        this.title = title
        content = "Body of $title"
        // Creation times are one millisecond apart by id, so no two messages share a creation
        // time.
        createTime = Date(1_700_000_000_000L + id)
        targetUserId = target
    }

    @Test
    fun storedMessagesForNobodyElseAreListedAndMarkedRead() {
        // Pulled from the server in an earlier run: one for everybody, one for another user.
        runBlocking {
            DataSourceManager.localMessageDataSource.batchInsert(
                listOf(message(1, "Firmware tips", null), message(2, "Your reward", "user-42"))
            )
        }
        val activity = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        // The view model holds both stored messages, yet only one row is listed: the message
        // addressed to another user is left out.
        idleUntil { activity.viewModel.localMessages.value?.size == 2 }
        val rows = activity.view<RecyclerView>(R.id.recyclerView).rows()
        assertEquals(listOf("Firmware tips"), rows.map { texts(it)[0] })
        assertTrue(activity.markAllReadShown())

        activity.binding.toolbar.menu.performIdentifierAction(R.id.menuMarkRead, 0)
        // Waits until the view model turns the menu flag off before the toolbar is checked.
        idleUntil { activity.viewModel.showMarkAllRead.value == false }
        assertFalse(activity.markAllReadShown())
        val stored = runBlocking { DataSourceManager.localMessageDataSource.loadAll() }
        // Only the listed message is marked read; the one for another user keeps its null flag.
        assertEquals(mapOf(1 to true, 2 to null), stored.associate { it.id to it.hasRead })
        assertFalse(texts(activity.view<RecyclerView>(R.id.recyclerView).rows()[0])
            .contains(activity.getString(R.string.mark_read)))
    }

    @Test
    fun scoreRewardSubmissionIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ScoreActivity::class.java)
        // The config extra is JSON; its awardVipDays value of 7 comes back on screen as the 7-day
        // VIP text checked below.
        intent.putExtra(ScoreActivity.EXTRA_CONFIG, "{\"awardVipDays\":7}")
        val controller = Robolectric.buildActivity(ScoreActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        assertTrue(activity.texts().contains("7天VIP时长"))
        activity.window.decorView.allViews().filterIsInstance<EditText>().single().setText("Works well with my sensors")
        // Order matters here: this first click comes before r has been clicked, and the second
        // comes after r and a return to the screen.
        activity.binding.s.performClick()
        assertEquals("请先前往选择的应用市场评论再返回提交", ShadowToast.getTextOfLatestToast())
        activity.binding.r.performClick()
        assertEquals("com.huawei.appmarket", shadowOf(activity).nextStartedActivity.`package`)
        // The market covers the screen while the user comments there, then the user comes back.
        controller.pause().stop().restart().resume()
        activity.binding.s.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("提交失败，未登录", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.texts().contains(activity.getString(R.string.score_in_review)))
    }

    @Test
    fun scoreShowsInReviewOnlyWhileAReviewIsProcessing() {
        fun open(config: String): ScoreActivity {
            val intent = Intent(RuntimeEnvironment.getApplication(), ScoreActivity::class.java)
            intent.putExtra(ScoreActivity.EXTRA_CONFIG, config)
            return Robolectric.buildActivity(ScoreActivity::class.java, intent).setup().get().also { idle() }
        }
        val inReview = RuntimeEnvironment.getApplication().getString(R.string.score_in_review)
        // One PROCESSING record among DONE ones is enough to show the in-review text; DONE records
        // alone leave it hidden.
        assertTrue(open("{\"awardVipDays\":3,\"reviewRecords\":[{\"status\":\"DONE\"},{\"status\":\"PROCESSING\"}]}").texts().contains(inReview))
        assertFalse(open("{\"awardVipDays\":3,\"reviewRecords\":[{\"status\":\"DONE\"}]}").texts().contains(inReview))
    }

    @Test
    fun inviteCodeIsRefused() {
        val controller = Robolectric.buildActivity(InputInviteCodeActivity::class.java).setup()
        val activity = controller.get()
        val submit = activity.window.decorView.allViews().filterIsInstance<Button>().single()
        // A click with an empty code field is refused before anything else happens.
        submit.performClick()
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())
        activity.window.decorView.allViews().filterIsInstance<EditText>().single().setText("AB12CD")
        submit.performClick()
        idle()
        assertEquals("未登录", ShadowToast.getTextOfLatestToast())
        // A refused code leaves the screen open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun awardRecordsOpenEmpty() {
        val activity = Robolectric.buildActivity(InviteAwardRecordActivity::class.java).setup().get()
        idle()
        assertEquals(0, activity.binding.b.rows().size)
        // With no records, the screen still shows 0.0.
        assertTrue(activity.texts().contains("0.0"))
    }
}
