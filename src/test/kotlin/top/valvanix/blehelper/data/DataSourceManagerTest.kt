/*
 * Tests the suspend data sources that DataSourceManager exposes as shared objects: fast-send
 * commands, write history, last write, notify and indicate characteristics, and local messages.
 * Writes run inside runBlocking. List queries return LiveData, read with awaitValue and a
 * condition on the expected shape, because the first emission can still show the state before the
 * last write. Single loads return Result and are cast to Result.Success, so an error result fails
 * the test. Every test starts from cleared tables because the sources are process-wide and share
 * one database.
 */
package top.valvanix.blehelper.data

import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.entity.LastIndicateCharacteristic
import top.valvanix.blehelper.data.local.entity.LastNotifyCharacteristic
import top.valvanix.blehelper.data.local.entity.LastWriteCharacteristic
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.data.local.entity.WriteHistory2

/**
 * The coroutine data sources that DataSourceManager hands to the device page, the fast-send and
 * history screens and the message list.
 */
@RunWith(RobolectricTestRunner::class)
class DataSourceManagerTest {
    private val service = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
    private val rate = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")
    /**
     * rate and control are two different characteristics, so the tests can tell a replaced entry
     * from an added one.
     */
    private val control = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb")

    @Before
    fun setUp() {
        clearDatabase()
    }

    @Test
    fun fastCommandsAreInsertedSortedAndDeleted() {
        val commands = DataSourceManager.fastSendCmd2DataSource
        runBlocking {
            // The last constructor argument is the index. selectAll lists commands by it, as the
            // reorder below shows.
            commands.insert(FastSendCmd2("on", "hex", "01", 0))
            commands.insert(listOf(FastSendCmd2("off", "hex", "00", 1), FastSendCmd2("hello", "us-ascii", "hi", 2)))
        }
        val stored = commands.selectAll().awaitValue { it.size == 3 }
        assertEquals(listOf("on", "off", "hello"), stored.map { it.name })

        // Sorting writes each command's new position into index, as the fast-send screen does.
        runBlocking { commands.update(stored.reversed().onEachIndexed { i, c -> c.index = i }) }
        // The condition waits for "hello" to come first, since an earlier emission can still carry
        // the old order on, off, hello.
        assertEquals(listOf("hello", "off", "on"), commands.selectAll().awaitValue { it.first().name == "hello" }.map { it.name })

        // Looks a command up by its type and value pair, "hex" and "00".
        val off = (runBlocking { commands.selectOne("hex", "00") } as Result.Success).data!!
        assertEquals("off", off.name)
        runBlocking { commands.delete(off.id) }
        assertEquals(listOf("hello", "on"), commands.selectAll().awaitValue { it.size == 2 }.map { it.name })
    }

    @Test
    fun writeHistoryIsSelectedByLimitDeletedAndCleared() {
        val history = DataSourceManager.writeHistory2DataSource
        runBlocking {
            history.insert(WriteHistory2("hex", "01", 1000))
            history.insert(listOf(WriteHistory2("hex", "02", 2000), WriteHistory2("us-ascii", "hi", 3000)))
            // Sending a value again moves it to the top.
            history.insert(WriteHistory2("hex", "01", 4000))
        }
        // The second insert of "01" replaced the first rather than adding a row. Newest first, the
        // rows are 01 (4000), hi (3000) and 02 (2000), and a limit of 2 leaves 01 and hi.
        assertEquals(listOf("01", "hi"), history.select(2).awaitValue { it.size == 2 && it[0].value == "01" }.map { it.value })
        // The type filter drops the us-ascii "hi", leaving the two hex values newest first.
        assertEquals(listOf("01", "02"), history.select("hex", 200).awaitValue { it.size == 2 }.map { it.value })

        // The entry is matched by its type and value. After the delete, hi (3000) leads 02 (2000).
        runBlocking { history.delete(WriteHistory2("hex", "01", 4000)) }
        // Both conditions are needed: the list also has a first element before the delete, so the
        // wait is for "hi" to lead and the size to drop to 2.
        assertEquals(listOf("hi", "02"), history.select(200).awaitValue { it.size == 2 && it[0].value == "hi" }.map { it.value })
        runBlocking { history.deleteAll() }
        assertTrue(history.select(200).awaitValue { it.isEmpty() }.isEmpty())
    }

    @Test
    fun lastWriteCharacteristicIsSavedAndLoadedPerDevice() {
        val lastWrite = DataSourceManager.lastWriteCharacteristicDataSource
        val addr = "11:22:33:44:55:66"
        // An address with nothing saved loads as Success holding null, not as an error.
        assertEquals(Result.Success(null), runBlocking { lastWrite.load(addr) })

        runBlocking {
            // Inside apply, a bare service would be the entity's own property, so the label
            // selects the test's field.
            lastWrite.insert(LastWriteCharacteristic(addr).apply { service = this@DataSourceManagerTest.service; characteristic = rate })
            // A later choice for the same device replaces the earlier one.
            lastWrite.insert(LastWriteCharacteristic(addr).apply { service = this@DataSourceManagerTest.service; characteristic = control })
        }
        val loaded = (runBlocking { lastWrite.load(addr) } as Result.Success).data!!
        assertEquals(service, loaded.service)
        assertEquals(control, loaded.characteristic)
        // One row remains for the address, which shows that the second insert replaced the first.
        assertEquals(1, (runBlocking { lastWrite.loadAll() } as Result.Success).data.size)
    }

    @Test
    fun lastNotifyAndIndicateCharacteristicsAreSavedLoadedAndRemoved() {
        val notify = DataSourceManager.lastNotifyCharacteristicDataSource
        val indicate = DataSourceManager.lastIndicateCharacteristicDataSource
        val addr = "11:22:33:44:55:66"
        fun notifyOf(c: UUID) = LastNotifyCharacteristic(addr).apply { service = this@DataSourceManagerTest.service; characteristic = c }
        runBlocking {
            notify.insert(notifyOf(rate))
            // Inserting the same rate entry twice must not add a second row. The later load
            // expects rate only once, ahead of control.
            notify.insert(notifyOf(rate))
            notify.insert(notifyOf(control))
            indicate.insert(LastIndicateCharacteristic(addr).apply { service = this@DataSourceManagerTest.service; characteristic = control })
        }
        assertEquals(listOf(rate, control), (runBlocking { notify.load(addr) } as Result.Success).data.map { it.characteristic })
        // Indicate entries are kept apart from notify entries: only control appears here, although
        // notify holds rate too.
        assertEquals(listOf(control), (runBlocking { indicate.load(addr) } as Result.Success).data.map { it.characteristic })

        // Removes the single entry matching this address, service and characteristic, and leaves
        // control in place.
        runBlocking { notify.deleteItem(addr, service, rate) }
        assertEquals(listOf(control), (runBlocking { notify.load(addr) } as Result.Success).data.map { it.characteristic })
        runBlocking {
            // Deleting by address alone clears every entry for that device, which the empty
            // loadAll results confirm.
            notify.delete(addr)
            indicate.delete(addr)
        }
        assertTrue((runBlocking { notify.loadAll() } as Result.Success).data.isEmpty())
        assertTrue((runBlocking { indicate.loadAll() } as Result.Success).data.isEmpty())
    }

    @Test
    fun localMessagesAreStoredAndMarkedRead() {
        val messages = DataSourceManager.localMessageDataSource
        fun message(id: Int, time: Long, target: String?) = LocalMessage().apply {
            this.id = id
            title = "title $id"
            content = "content $id"
            hasRead = false
            createTime = Date(time)
            targetUserId = target
        }
        runBlocking { messages.batchInsert(listOf(message(1, 1000, null), message(2, 2000, "u7"))) }
        val stored = runBlocking { messages.loadAll() }
        // Messages are listed newest createTime first: message 2 (2000) before message 1 (1000).
        assertEquals(listOf(2, 1), stored.map { it.id })
        assertEquals("u7", stored[0].targetUserId)
        assertEquals(Date(2000), stored[0].createTime)

        // Marking read writes the changed copy back over the stored one.
        runBlocking { messages.batchInsert(listOf(stored[1].apply { hasRead = true })) }
        // Still two messages in the same order, so writing back a message with an existing id
        // replaced it rather than adding a copy.
        assertEquals(listOf(false, true), runBlocking { messages.loadAll() }.map { it.hasRead })
    }
}
