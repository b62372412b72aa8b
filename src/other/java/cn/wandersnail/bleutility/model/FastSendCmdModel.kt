/*
 * Manages saved send commands held in FastSendCmd2DataSource. Each write runs in a coroutine on a
 * fresh MainScope. Readers see the results through the LiveData from selectAll, which
 * observeDataChange binds to an activity's lifecycle. The duplicate check in exists reads that
 * LiveData's latest value instead of querying the store.
 */
package cn.wandersnail.bleutility.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.DataSourceManager
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.data.local.source.FastSendCmd2DataSource

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FastSendCmdModel : FastSendCmdContract.Model {
    private val dataSource: FastSendCmd2DataSource = DataSourceManager.fastSendCmd2DataSource
    private val fastSendCmds: LiveData<List<FastSendCmd2>> = dataSource.selectAll()

    override fun delete(id: Long) {
        MainScope().launch {
            dataSource.delete(id)
        }
    }

    override fun add(fastSendCmd: FastSendCmd2) {
        MainScope().launch {
            dataSource.insert(fastSendCmd)
        }
    }

    override fun update(fastSendCmd: FastSendCmd2) {
        MainScope().launch {
            dataSource.update(fastSendCmd)
        }
    }

    override fun observeDataChange(owner: FragmentActivity, observer: Observer<List<FastSendCmd2>>) {
        fastSendCmds.observe(owner, observer)
    }

    override fun deleteAll() {
        MainScope().launch {
            dataSource.deleteAll()
        }
    }

    override fun destory() {
    }

    override fun exists(editingId: Long?, encoding: String, cmd: String, callback: LoadCallback<Boolean>) {
        // The value is null until the LiveData has emitted, and then no match is found, so
        // onDataNotAvailable is called.
        val dbCmd = fastSendCmds.value?.find {
            it.encoding == encoding && it.cmd == cmd
        }
        if (dbCmd != null) {
            // Keeping the text of the command being edited is not a clash. With editingId 5, a
            // match with id 5 gives false and a match with id 7 gives true. A new command (null
            // id) with any match gives true.
            callback.onLoaded(editingId == null || editingId != dbCmd.id)
        } else {
            callback.onDataNotAvailable()
        }
    }
}
