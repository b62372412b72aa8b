package top.valvanix.blehelper.ui.msg

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.Message
import cn.wandersnail.internal.uicommon.BaseViewModel

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.LocalMessage

/**
 * View model of MessageActivity. localMessages holds every message of the local messages table;
 * messages holds the ones the screen lists (the activity filters them by target user).
 */
class MessageViewModel : BaseViewModel() {
    private val messageDataSource = DataSourceManager.localMessageDataSource
    private val mainScope = MainScope()
    val messages = MutableLiveData<ArrayList<LocalMessage>>(ArrayList())
    val localMessages = MutableLiveData<List<LocalMessage>>()
    val showMarkAllRead = MutableLiveData<Boolean>()

    fun markRead(id: Int) {
        mainScope.launch {
            val msg = messageDataSource.loadAll().find { it.id == id } ?: return@launch
            msg.hasRead = true
            messageDataSource.batchInsert(listOf(msg))
            localMessages.value = messageDataSource.loadAll()
        }
    }

    /**
     * Marks the listed messages read.
     */
    fun markAllRead() {
        val list = ArrayList(messages.value ?: return)
        mainScope.launch {
            list.forEach { it.hasRead = true }
            messageDataSource.batchInsert(list)
            localMessages.value = messageDataSource.loadAll()
        }
    }

    /**
     * Stores the server's messages that are not stored yet (a stored copy keeps its read state),
     * then reloads the table, also when the query failed.
     */
    fun pullFromServer() {
        API.inst().queryMessage(object : RespDataCallback<List<Message>> {
            override fun onResponse(success: Boolean, code: Int, msg: String, data: List<Message>?) {
                val gson = BleApp.gson
                mainScope.launch {
                    val localMsgs = messageDataSource.loadAll()
                    val msgs = ArrayList<LocalMessage>()
                    data?.forEach {
                        if (localMsgs.find { local -> local.id == it.id } == null) {
                            msgs.add(gson.fromJson(gson.toJson(it), LocalMessage::class.java))
                        }
                    }
                    if (msgs.isNotEmpty()) {
                        messageDataSource.batchInsert(msgs)
                    }
                    localMessages.value = messageDataSource.loadAll()
                }
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        mainScope.cancel()
    }
}
