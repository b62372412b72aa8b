/*
 * Writes a database file by hand in the old version-4 layout and stamps it with that user version,
 * then opens it with Room and every Migration field of AppDatabase. Room runs the migrations and
 * checks the resulting tables against the current entities on first use. The test then reads the
 * old rows back through the DAOs and data sources. The raw file must be closed before Room opens
 * the same name, and all reads go in a try block so the Room database is closed even when an
 * assertion fails.
 */
package top.valvanix.blehelper.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.migration.Migration
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.data.local.source.LastNotifyCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LastWriteCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LocalMessageDataSource

/**
 * A database written by version 4 of the app is opened with the app's migrations: Room checks
 * the migrated tables against the entities, and the old rows are still there.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {
    @Test
    fun version4DatabaseIsMigratedWithItsRows() {
        val app = RuntimeEnvironment.getApplication()
        // getDatabasePath gives the same file Room opens for the name "migration-test.db", so Room
        // upgrades the file built here.
        val file = app.getDatabasePath("migration-test.db")
        // SQLite cannot create a file inside a folder that does not exist, so the databases folder
        // is made first.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // These six tables use the old column names. For example, the 1 stored in promptScaned
            // is expected back later as autoConnect true.
            execSQL("create table FavorDevice (addr text primary key not null, name text not null, alias text not null, promptScaned integer not null)")
            execSQL("create table FastSendCmd (_id integer not null primary key autoincrement, name text not null, hex integer not null, cmd text not null)")
            execSQL("create table Logs (_id integer not null primary key autoincrement,createTime integer not null,color integer not null,content text not null,createDate text not null)")
            execSQL("create table WriteHistory (hex integer not null, value text not null, updateTime integer not null, primary key(hex, value))")
            execSQL("create table LastSelectedCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
            execSQL("create table LastNotifyCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
            execSQL("insert into FavorDevice values ('11:22:33:44:55:66', 'Thermo', 'Kitchen', 1)")
            // _id is left out, so autoincrement assigns 1. After migration the row is expected to
            // read back with index 0.
            execSQL("insert into FastSendCmd (name, hex, cmd) values ('on', 1, '01')")
            execSQL("insert into LastSelectedCharacteristic values ('11:22:33:44:55:66', '0000180d-0000-1000-8000-00805f9b34fb', '00002a39-0000-1000-8000-00805f9b34fb')")
            execSQL("insert into LastNotifyCharacteristic values ('11:22:33:44:55:66', '0000180d-0000-1000-8000-00805f9b34fb', '00002a37-0000-1000-8000-00805f9b34fb')")
            // Setting the version writes SQLite's user_version. Room reads it as the starting
            // version and applies the migrations from 4 upward.
            version = 4
            close()
        }
        // The app's own migrations (private in AppDatabase).
        val migrations = AppDatabase::class.java.declaredFields
            .filter { Migration::class.java.isAssignableFrom(it.type) }
            .map { it.isAccessible = true; it.get(null) as Migration }
        // The fields are read with a null receiver, so each one must be a static Migration field
        // declared on AppDatabase itself. Room opens the file lazily, so the upgrade and schema
        // check happen on the first DAO call below.
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "migration-test.db")
            .addMigrations(*migrations.toTypedArray())
            .build()
        try {
            val addr = "11:22:33:44:55:66"
            // The queries run on an IO thread because Room rejects them on the main thread, and
            // the Robolectric test thread counts as the main thread.
            runBlocking(Dispatchers.IO) {
                val favourite = db.favorDeviceDao().load(addr)!!
                assertEquals("Kitchen", favourite.alias)
                assertTrue(favourite.autoConnect)
                assertEquals(listOf(0), db.fastSendCmdDao().loadAllImmediately().map { it.index })
            }
            // The old LastSelectedCharacteristic row is expected under the last-write data source.
            // The cast to Result.Success makes any other result fail the test.
            val lastWrite = (runBlocking { LastWriteCharacteristicDataSource(db.lastWriteCharacteristicDao()).load(addr) } as Result.Success).data!!
            assertEquals(UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb"), lastWrite.characteristic)
            val notify = (runBlocking { LastNotifyCharacteristicDataSource(db.lastNotifyCharacteristicDao()).load(addr) } as Result.Success).data
            assertEquals(listOf(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")), notify.map { it.characteristic })

            // LocalMessage has no table in the version-4 schema, so this checks that the
            // migrations created a usable one.
            val messages = LocalMessageDataSource(db.localMessageDao())
            runBlocking { messages.batchInsert(listOf(LocalMessage().apply { id = 5; createTime = Date(1000) })) }
            assertEquals(listOf(5), runBlocking { messages.loadAll() }.map { it.id })
        } finally {
            db.close()
        }
    }
}
