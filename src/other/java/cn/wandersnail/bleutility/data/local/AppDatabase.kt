/*
 * Declares the app's Room database over nine entity tables, with one DAO accessor per table. A
 * chain of hand-written migrations carries a stored database from schema 1 up to 11 one step at a
 * time. Room runs the steps in order from the stored version, so rows are kept across upgrades
 * unless a step drops them. The single instance is built lazily, the first time instance is read,
 * through a private holder object.
 */
package cn.wandersnail.bleutility.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.converter.DateConverter
import cn.wandersnail.bleutility.data.local.dao.FastSendCmd2Dao
import cn.wandersnail.bleutility.data.local.dao.FastSendCmdDao
import cn.wandersnail.bleutility.data.local.dao.FavorDeviceDao
import cn.wandersnail.bleutility.data.local.dao.LastIndicateCharacteristicDao
import cn.wandersnail.bleutility.data.local.dao.LastNotifyCharacteristicDao
import cn.wandersnail.bleutility.data.local.dao.LastWriteCharacteristicDao
import cn.wandersnail.bleutility.data.local.dao.LogsDao
import cn.wandersnail.bleutility.data.local.dao.WriteHistory2Dao
import cn.wandersnail.bleutility.data.local.dao.WriteHistoryDao
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.data.local.entity.LastIndicateCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.data.local.entity.WriteHistory
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.commons.util.DbUtils

/**
 * The version must equal the end version of the last migration. If Room finds no migration path
 * from a stored version to 11, opening the database fails.
 */
@Database(
        entities = [FavorDevice::class, Logs::class, WriteHistory::class, FastSendCmd::class,
            LastWriteCharacteristic::class, LastNotifyCharacteristic::class, LastIndicateCharacteristic::class,
            WriteHistory2::class, FastSendCmd2::class],
        version = 11,
        exportSchema = false
)
@TypeConverters(value = [DateConverter::class])
abstract class AppDatabase : RoomDatabase() {
    abstract fun favorDeviceDao(): FavorDeviceDao
    abstract fun writeHistoryDao(): WriteHistoryDao
    abstract fun logsDao(): LogsDao
    abstract fun fastSendCmdDao(): FastSendCmdDao
    abstract fun lastWriteCharacteristicDao(): LastWriteCharacteristicDao
    abstract fun lastNotifyCharacteristicDao(): LastNotifyCharacteristicDao
    abstract fun lastIndicateCharacteristicDao(): LastIndicateCharacteristicDao
    abstract fun writeHistory2Dao(): WriteHistory2Dao
    abstract fun fastSendCmd2Dao(): FastSendCmd2Dao

    companion object {
        /**
         * FavorAddr is dropped without its rows being copied, so FavorDevice starts out empty.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                DbUtils.deleteTable(database, "FavorAddr")
                database.execSQL("create table if not exists FavorDevice (addr text primary key not null, name text not null, alias text not null, promptScaned integer not null)")
            }
        }
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table if not exists FastSendCmd (_id integer not null primary key autoincrement, name text not null, hex integer not null, cmd text not null)")
                // Logs is deleted and recreated with a new column set, so any existing log rows
                // are lost.
                DbUtils.deleteTable(database, "Logs")
                database.execSQL("create table Logs (_id integer not null primary key autoincrement,createTime integer not null,color integer not null,content text not null,createDate text not null)")
            }
        }
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both tables use the device address as primary key, which allows one stored
                // characteristic per device.
                database.execSQL("create table LastSelectedCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
                database.execSQL("create table LastNotifyCharacteristic (address text primary key not null,service text not null,characteristic text not null)")
            }
        }
        private val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A rename keeps all existing rows under the table name that the
                // LastWriteCharacteristic entity uses.
                database.execSQL("alter table LastSelectedCharacteristic rename to LastWriteCharacteristic")
            }
        }
        private val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
               /*
                改造LastNotifyCharacteristic表，address不再作为主键，使得支持多个记录
                 */
                database.execSQL("create table LastNotifyCharacteristic1 (_id integer primary key autoincrement not null, address text not null, service text not null, characteristic text not null)")
                // The copy leaves out _id, so autoincrement gives each row a new id. The copy must
                // run before the old table is dropped, and the rename comes last so the new table
                // takes the old name.
                database.execSQL("insert into LastNotifyCharacteristic1(address, service, characteristic) select address, service, characteristic from LastNotifyCharacteristic")
                database.execSQL("drop table LastNotifyCharacteristic")
                DbUtils.renameTable(database, "LastNotifyCharacteristic1", "LastNotifyCharacteristic")
            }
        }
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 给FastSendCmd表添加index列
                database.execSQL("alter table FastSendCmd add column `index` integer not null default 0")
            }
        }
        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 去重，同一特征只保留一条记录
                database.execSQL("delete from LastNotifyCharacteristic where rowid not in (select MAX(rowid) from LastNotifyCharacteristic group by address,service,characteristic)")
            }
        }
        private val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `FastSendCmd2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `encoding` TEXT NOT NULL, `cmd` TEXT NOT NULL, `index` integer NOT NULL DEFAULT 0)")
                // The composite primary key allows only one row per encoding and value pair.
                database.execSQL("CREATE TABLE IF NOT EXISTS `WriteHistory2` (`encoding` TEXT NOT NULL, `value` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`encoding`, `value`))")
            }
        }
        private val MIGRATION_9_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table if not exists FavorDevice1 (addr text primary key not null, name text not null, alias text not null, autoConnect integer not null)")
                // select * copies columns by position, so each old promptScaned value ends up in
                // autoConnect.
                database.execSQL("insert into FavorDevice1 select * from FavorDevice")
                database.execSQL("drop table FavorDevice")
                database.execSQL("alter table FavorDevice1 rename to FavorDevice")
            }
        }
        private val MIGRATION_10_11: Migration = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Here the address is not the primary key, so a device can have several rows, as
                // in LastNotifyCharacteristic since version 6.
                database.execSQL("CREATE TABLE IF NOT EXISTS `LastIndicateCharacteristic` (`address` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service` TEXT NOT NULL, `characteristic` TEXT NOT NULL)")
            }
        }

        /**
         * Holder is initialized by the JVM on first access, only once and in a thread-safe way, so
         * every caller shares one database object.
         */
        val instance: AppDatabase
            get() = Holder.DATABASE

        private fun newDatabaseInstance(): AppDatabase {
            // Uses the application context, so the database does not hold on to any shorter-lived
            // context. The database file is named "bleutility.db".
            return Room.databaseBuilder(MyApplication.instance, AppDatabase::class.java, "bleutility.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8,
                            MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11)
                    .build()
        }
    }

    private object Holder {
        val DATABASE = newDatabaseInstance()
    }
}
