/*
 * Defines the Room database that holds the app's ten entities, behind one lazily built instance.
 * The migrations below are a chain from version 1 to version 12. Room runs them in order when it
 * opens an older database file. For example, a file at version 7 runs 7→8, 8→9, 9→10, 10→11 and
 * then 11→12.
 */
package top.valvanix.blehelper.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import cn.wandersnail.commons.util.DbUtils

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.local.converter.DateConverter
import top.valvanix.blehelper.data.local.dao.FastSendCmd2Dao
import top.valvanix.blehelper.data.local.dao.FastSendCmdDao
import top.valvanix.blehelper.data.local.dao.FavorDeviceDao
import top.valvanix.blehelper.data.local.dao.LastIndicateCharacteristicDao
import top.valvanix.blehelper.data.local.dao.LastNotifyCharacteristicDao
import top.valvanix.blehelper.data.local.dao.LastWriteCharacteristicDao
import top.valvanix.blehelper.data.local.dao.LocalMessageDao
import top.valvanix.blehelper.data.local.dao.LogsDao
import top.valvanix.blehelper.data.local.dao.WriteHistory2Dao
import top.valvanix.blehelper.data.local.dao.WriteHistoryDao
import top.valvanix.blehelper.data.local.entity.FastSendCmd
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.entity.LastIndicateCharacteristic
import top.valvanix.blehelper.data.local.entity.LastNotifyCharacteristic
import top.valvanix.blehelper.data.local.entity.LastWriteCharacteristic
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.entity.WriteHistory
import top.valvanix.blehelper.data.local.entity.WriteHistory2

/**
 * When this version is raised, a matching migration must be written and registered in the builder
 * below. If not, Room fails to open databases saved at the older version, because no fallback is
 * set.
 */
@Database(
    entities = [FavorDevice::class, Logs::class, WriteHistory::class, FastSendCmd::class, LastWriteCharacteristic::class, LastNotifyCharacteristic::class, LastIndicateCharacteristic::class, WriteHistory2::class, FastSendCmd2::class, LocalMessage::class],
    version = 12, exportSchema = false
)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        /**
         * The nested holder object is first built when this is first called, so the database is
         * not created before then. The JVM's class initialization gives one shared instance across
         * threads.
         */
        fun getInstance(): AppDatabase = Holder.database

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                DbUtils.deleteTable(database, "FavorAddr")
                // The value "if not exists" makes this step succeed even if the table is already
                // there.
                database.execSQL("create table if not exists FavorDevice (addr text primary key not null, name text not null, alias text not null, promptScaned integer not null)")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table if not exists FastSendCmd (_id integer not null primary key autoincrement, name text not null, hex integer not null, cmd text not null)")
                DbUtils.deleteTable(database, "Logs")
                // This has no "if not exists", so it depends on the call before it having removed
                // Logs. Otherwise the migration throws.
                database.execSQL("create table Logs (_id integer not null primary key autoincrement,createTime integer not null,color integer not null,content text not null,createDate text not null)")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Neither statement guards against an existing table, so a version 3 database must
                // have neither table.
                database.execSQL("create table LastSelectedCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
                database.execSQL("create table LastNotifyCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The rename keeps the existing rows under the new table name.
                database.execSQL("alter table LastSelectedCharacteristic rename to LastWriteCharacteristic")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table is rebuilt to swap the address primary key for an autoincrement _id.
                // Rows are copied and get new ids, and from here on one address can have several
                // rows.
                database.execSQL("create table LastNotifyCharacteristic1 (_id integer primary key autoincrement not null, address text not null, service text not null, characteristic text not null)")
                database.execSQL("insert into LastNotifyCharacteristic1(address, service, characteristic) select address, service, characteristic from LastNotifyCharacteristic")
                database.execSQL("drop table LastNotifyCharacteristic")
                DbUtils.renameTable(database, "LastNotifyCharacteristic1", "LastNotifyCharacteristic")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The word index is quoted because it is an SQL keyword. Existing rows get the
                // value 0.
                database.execSQL("alter table FastSendCmd add column `index` integer not null default 0")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Keeps only the row with the highest rowid for each address, service and
                // characteristic. For example, identical rows with rowids 4, 7 and 9 leave only
                // row 9.
                database.execSQL("delete from LastNotifyCharacteristic where rowid not in (select MAX(rowid) from LastNotifyCharacteristic group by address,service,characteristic)")
            }
        }

        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `FastSendCmd2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `encoding` TEXT NOT NULL, `cmd` TEXT NOT NULL, `index` integer NOT NULL DEFAULT 0)")
                database.execSQL("CREATE TABLE IF NOT EXISTS `WriteHistory2` (`encoding` TEXT NOT NULL, `value` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`encoding`, `value`))")
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table if not exists FavorDevice1 (addr text primary key not null, name text not null, alias text not null, autoConnect integer not null)")
                // The "select *" form copies by column position, so the old promptScaned values
                // land in autoConnect. This only works while both tables have the same four
                // columns in the same order.
                database.execSQL("insert into FavorDevice1 select * from FavorDevice")
                database.execSQL("drop table FavorDevice")
                database.execSQL("alter table FavorDevice1 rename to FavorDevice")
            }
        }

        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // With an autoincrement _id key, one address can have several rows here.
                database.execSQL("CREATE TABLE IF NOT EXISTS `LastIndicateCharacteristic` (`address` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service` TEXT NOT NULL, `characteristic` TEXT NOT NULL)")
            }
        }

        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every column, the key included, is created nullable.
                database.execSQL("CREATE TABLE IF NOT EXISTS `LocalMessage` (`id` INTEGER, `title` TEXT, `content` TEXT, `hasRead` INTEGER, `createTime` INTEGER, `targetUserId` TEXT, `expirationTime` INTEGER, `detailUrl` TEXT, PRIMARY KEY(`id`))")
            }
        }

        private object Holder {
            val database = newDatabaseInstance()
            private fun newDatabaseInstance(): AppDatabase {
                // The file name sets where the data lives, so changing it starts a new, empty
                // database.
                return Room.databaseBuilder(BleApp.instance, AppDatabase::class.java, "bleutility.db")
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .addMigrations(MIGRATION_4_5)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_7_8)
                    .addMigrations(MIGRATION_8_9)
                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .build()
            }
        }
    }

    /**
     * Room generates these DAO getters; each one works on the tables of the entities listed above.
     */
    abstract fun favorDeviceDao(): FavorDeviceDao
    abstract fun logsDao(): LogsDao
    abstract fun fastSendCmdDao(): FastSendCmdDao
    abstract fun lastWriteCharacteristicDao(): LastWriteCharacteristicDao
    abstract fun lastNotifyCharacteristicDao(): LastNotifyCharacteristicDao
    abstract fun lastIndicateCharacteristicDao(): LastIndicateCharacteristicDao
    abstract fun writeHistoryDao(): WriteHistoryDao
    abstract fun writeHistory2Dao(): WriteHistory2Dao
    abstract fun fastSendCmd2Dao(): FastSendCmd2Dao
    abstract fun localMessageDao(): LocalMessageDao
}
