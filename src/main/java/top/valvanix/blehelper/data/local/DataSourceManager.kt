/*
 * Lazily builds and caches one instance of each local data source, each wrapping the matching DAO
 * from AppDatabase.getInstance(). Every public property repeats one pattern: lock the manager
 * object, create the source if its private backing field is still null, then return that field.
 * All six getters share this one monitor, so a getter waits while another is building its source.
 * The database is asked for a DAO only on the first read of each property.
 */
package top.valvanix.blehelper.data.local

import top.valvanix.blehelper.data.local.source.FastSendCmd2DataSource
import top.valvanix.blehelper.data.local.source.LastIndicateCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LastNotifyCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LastWriteCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LocalMessageDataSource
import top.valvanix.blehelper.data.local.source.WriteHistory2DataSource

object DataSourceManager {
    /**
     * Nullable backing field, read and written only inside the getter's lock.
     */
    private var _fastSendCmd2DataSource: FastSendCmd2DataSource? = null
    val fastSendCmd2DataSource: FastSendCmd2DataSource
        get() {
            // Checking and assigning the field inside the same lock keeps two threads from each
            // building an instance; the !! after the block holds because a null field is assigned
            // just before it is returned.
            return synchronized(this) {
                if (_fastSendCmd2DataSource == null)
                    _fastSendCmd2DataSource =
                        FastSendCmd2DataSource(AppDatabase.getInstance().fastSendCmd2Dao())
                _fastSendCmd2DataSource
            }!!
        }

    /**
     * Same pattern as above: the DAO is requested only when this source is first read.
     */
    private var _lastIndicateCharacteristicDataSource: LastIndicateCharacteristicDataSource? = null

    val lastIndicateCharacteristicDataSource: LastIndicateCharacteristicDataSource
        get() {
            return synchronized(this) {
                if (_lastIndicateCharacteristicDataSource == null)
                    _lastIndicateCharacteristicDataSource =
                        LastIndicateCharacteristicDataSource(AppDatabase.getInstance().lastIndicateCharacteristicDao())
                _lastIndicateCharacteristicDataSource
            }!!
        }

    private var _lastNotifyCharacteristicDataSource: LastNotifyCharacteristicDataSource? = null

    val lastNotifyCharacteristicDataSource: LastNotifyCharacteristicDataSource
        get() {
            return synchronized(this) {
                if (_lastNotifyCharacteristicDataSource == null)
                    _lastNotifyCharacteristicDataSource =
                        LastNotifyCharacteristicDataSource(AppDatabase.getInstance().lastNotifyCharacteristicDao())
                _lastNotifyCharacteristicDataSource
            }!!
        }

    private var _lastWriteCharacteristicDataSource: LastWriteCharacteristicDataSource? = null

    val lastWriteCharacteristicDataSource: LastWriteCharacteristicDataSource
        get() {
            return synchronized(this) {
                if (_lastWriteCharacteristicDataSource == null)
                    _lastWriteCharacteristicDataSource =
                        LastWriteCharacteristicDataSource(AppDatabase.getInstance().lastWriteCharacteristicDao())
                _lastWriteCharacteristicDataSource
            }!!
        }

    private var _writeHistory2DataSource: WriteHistory2DataSource? = null

    val writeHistory2DataSource: WriteHistory2DataSource
        get() {
            return synchronized(this) {
                // Same create-once-under-lock logic as the other getters, written on one line.
                if (_writeHistory2DataSource == null) _writeHistory2DataSource = WriteHistory2DataSource(AppDatabase.getInstance().writeHistory2Dao())
                _writeHistory2DataSource
            }!!
        }

    /**
     * Once created, this instance is returned on every later read for as long as the manager
     * object lives.
     */
    private var _localMessageDataSource: LocalMessageDataSource? = null

    val localMessageDataSource: LocalMessageDataSource
        get() {
            return synchronized(this) {
                if (_localMessageDataSource == null)
                    _localMessageDataSource =
                        LocalMessageDataSource(AppDatabase.getInstance().localMessageDao())
                _localMessageDataSource
            }!!
        }
}
