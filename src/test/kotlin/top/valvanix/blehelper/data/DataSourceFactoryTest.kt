/*
 * Exercises the callback-style favourite-device and log data sources obtained from
 * DataSourceFactory. Each test starts from empty tables. These sources post their results to the
 * main looper, and some writes take no callback at all. So every check first waits, through the
 * write helper, LiveData awaitValue, loadOnce or a polling idleUntil, until the expected state
 * appears.
 */
package top.valvanix.blehelper.data

import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.data.local.source.LogsDataSource

/**
 * Favourites and daily logs, reached through DataSourceFactory as the program's models do.
 */
@RunWith(RobolectricTestRunner::class)
class DataSourceFactoryTest {
    @Before
    fun setUp() {
        // The data sources share AppDatabase's single instance, so rows left by another test would
        // change the counts and orders checked here.
        clearDatabase()
    }

    /**
     * Runs one callback-style write and blocks until onSuccess has been delivered, so the next
     * step sees the row. onError is turned into an assertion failure. A callback that never
     * arrives makes idleUntil time out after 5000 ms.
     */
    private fun FavorDeviceDataSource.write(op: (FavorDeviceDataSource, OperateCallback) -> Unit) {
        var done = false
        op(this, object : OperateCallback {
            override fun onSuccess() {
                done = true
            }

            override fun onError(throwable: Throwable?) {
                throw AssertionError(throwable)
            }
        })
        idleUntil { done }
    }

    @Test
    fun favouritesAreAddedUpdatedAndDeleted() {
        val favourites = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)
        val addr = "11:22:33:44:55:66"
        favourites.write { s, cb -> s.insert(FavorDevice(addr, "Thermo", "", false), cb) }
        favourites.write { s, cb -> s.insert(FavorDevice("AA:BB:CC:DD:EE:FF", "Band"), cb) }
        // The LiveData may first emit a list holding only one insert, so the wait is for the
        // emission with both rows.
        assertEquals(2, favourites.loadAll().awaitValue { it.size == 2 }.size)

        favourites.write { s, cb -> s.update(FavorDevice(addr, "Thermo", "Kitchen", true), cb) }
        // loadOnce yields null when the source reports onDataNotAvailable, so the !! fails the
        // test if the update did not land.
        val updated = loadOnce<FavorDevice> { favourites.load(addr, it) }!!
        assertEquals("Kitchen", updated.alias)
        assertTrue(updated.autoConnect)

        // This delete takes no callback, so completion is seen only when loadAll drops to one row.
        favourites.delete(addr)
        val left = favourites.loadAll().awaitValue { it.size == 1 }
        assertEquals("AA:BB:CC:DD:EE:FF", left[0].addr)
        // A deleted address is reported as not available, so loadOnce returns null.
        assertNull(loadOnce<FavorDevice> { favourites.load(addr, it) })
    }

    @Test
    fun logsAreListedByDayFilteredAndDeletedByDay() {
        val logs = DataSourceFactory().getDataSource(LogsDataSource::class.java)
        // The times are parsed in the default time zone, which keeps all three entries on the
        // calendar days written in the strings.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        fun at(time: String) = format.parse(time)!!.time
        logs.insert(Logs(at("2024-05-01 08:00:00"), 1, "scan started"))
        logs.insert(Logs(at("2024-05-01 08:00:05"), 2, "connected to Thermo"))
        logs.insert(Logs(at("2024-05-02 09:30:00"), 3, "connected to Band"))

        // The dates come back newest first, with 2024-05-02 before 2024-05-01. The test polls
        // because the inserts are fire-and-forget.
        idleUntil { loadOnce<List<String>> { logs.loadAllDates(it) } == listOf("2024-05-02", "2024-05-01") }
        val day = loadOnce<List<Logs>> { logs.load("2024-05-01", it) }!!
        assertEquals(listOf("scan started", "connected to Thermo"), day.map { it.content })
        // The search is limited to one day: "connected to Band" also matches "connected" but is
        // dated 2024-05-02, so only the Thermo entry is returned.
        val found = loadOnce<List<Logs>> { logs.loadLike("2024-05-01", "connected", it) }!!
        assertEquals(listOf("connected to Thermo"), found.map { it.content })

        logs.delete("2024-05-01")
        idleUntil { loadOnce<List<String>> { logs.loadAllDates(it) } == listOf("2024-05-02") }
        // An emptied day is reported as not available rather than as an empty list, so the result
        // is null.
        assertNull(loadOnce<List<Logs>> { logs.load("2024-05-01", it) })
    }
}
