/*
 * Fast-send command model backed by FastSendCmd2DataSource. Each write launches a coroutine in a
 * fresh MainScope and returns at once. Reads all use one LiveData list taken from selectAll when
 * the model is built. Observers see that list change once writes land, and exists checks for
 * duplicates against its current value.
 */
package top.valvanix.blehelper.model

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.data.local.source.FastSendCmd2DataSource

class PixelBleFastSendCmdModel : FastSendCmdContract.Model {
    private val dataSource: FastSendCmd2DataSource = DataSourceManager.fastSendCmd2DataSource
    /**
     * The same LiveData serves every observer and the duplicate check in exists.
     */
    private val fastSendCmds: LiveData<List<FastSendCmd2>> = dataSource.selectAll()
    override fun destory() {

    }

    override fun deleteAll() {
        // The call returns before the delete finishes, and the result shows up later through
        // fastSendCmds.
        MainScope().launch {
            dataSource.deleteAll()
        }
    }

    override fun observeDataChange(owner: FragmentActivity, observer: Observer<List<FastSendCmd2>>) {
        fastSendCmds.observe(owner, observer)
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

    override fun delete(id: Long) {
        MainScope().launch {
            dataSource.delete(id)
        }
    }

    override fun exists(id: Long?, encoding: String, cmd: String, callback: LoadCallback<Boolean>) {
        // This reads the cached LiveData value, which is null before the first load, so the check
        // reports no data. Example: checking id 5 while record 7 has the same encoding and cmd
        // gives onLoaded(true). With a null id, any match gives true.
        val cmd2 = fastSendCmds.value?.firstOrNull { it.encoding == encoding && it.cmd == cmd && it.id != id }
        if (cmd2 != null) {
            // a match that is the given record itself does not count as a duplicate
            callback.onLoaded(id?.let { it != cmd2.id } ?: true)
        } else {
            callback.onDataNotAvailable()
        }

    }
}
