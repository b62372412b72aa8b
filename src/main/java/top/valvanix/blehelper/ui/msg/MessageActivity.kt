/*
 * A screen that lists messages for the current user. Local messages are filtered into the messages
 * list, and every change to that list redraws the RecyclerView and recomputes showMarkAllRead.
 * That value invalidates the options menu, so the mark-all-read item shows only while some message
 * is unread. Each resume pulls from the server.
 */
package top.valvanix.blehelper.ui.msg

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.commons.util.UiUtils

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.entity.LocalMessage
import top.valvanix.blehelper.databinding.MessageActivityBinding
import top.valvanix.blehelper.databinding.MsgItemBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.util.Utils

class MessageActivity : PixelBleBaseBindingActivity<MessageViewModel, MessageActivityBinding>() {
    /**
     * Reads viewModel.messages directly on every call, so that list must change only together with
     * a notifyDataSetChanged, which the messages observer supplies.
     */
    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        override fun getItemCount(): Int {
            return if (viewModel.messages.value != null) viewModel.messages.value!!.size else 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val message = viewModel.messages.value!![position]
            holder.itemBinding.msg = message
            holder.itemBinding.tvTime.text = dateFormat.format(message.createTime!!)
            val params = holder.itemBinding.root.layoutParams as RecyclerView.LayoutParams
            // Outer items get extra spacing. With three items, position 0 gets a 6 dp top margin,
            // position 2 gets a 4 dp bottom margin and position 1 gets none. A single item takes
            // only the first branch, so it gets no bottom margin.
            if (position == 0) {
                params.topMargin = UiUtils.dp2px(6F)
                params.bottomMargin = 0
            } else if (position == itemCount - 1) {
                params.topMargin = 0
                params.bottomMargin = UiUtils.dp2px(4F)
            } else {
                // The margins are reset here because recycled views keep the parameters from their
                // previous position.
                params.topMargin = 0
                params.bottomMargin = 0
            }
            holder.itemBinding.root.layoutParams = params
            holder.itemBinding.executePendingBindings()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                MsgItemBinding.inflate(layoutInflater, parent, false)
                    .apply {
                        // These listeners are set once per inflated view and read msg at click
                        // time, so they act on whichever message is bound at that moment.
                        btnMarkRead.setOnClickListener {
                            viewModel.markRead(msg!!.id!!)
                        }
                        root.setOnClickListener {
                            if (msg?.detailUrl?.isNotBlank() == true) {
                                startActivity(Intent(this@MessageActivity, WebViewActivity::class.java).apply {
                                    putExtra("title", msg!!.title)
                                    putExtra("url", msg!!.detailUrl!!)
                                    putExtra("can_open_in_browser", true)
                                })
                            }
                        }
                    }
            )
        }
    }

    private class ViewHolder(val itemBinding: MsgItemBinding) : RecyclerView.ViewHolder(itemBinding.root)

    override fun getLayoutId(): Int = R.layout.message_activity
    override fun getViewModelClass(): Class<MessageViewModel> = MessageViewModel::class.java

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        viewModel.showMarkAllRead.observe(this) {
            invalidateOptionsMenu()
        }
        // The existing messages list is refilled in place, so messages must already hold a list
        // before local data arrives. Reassigning its value then fires the messages observer.
        viewModel.localMessages.observe(this) { messages ->
            val list = viewModel.messages.value!!
            list.clear()
            messages.forEach {
                // A message with a blank target is shown to everyone. When no one is logged in,
                // only those messages pass.
                if (it.targetUserId.isNullOrBlank() || it.targetUserId == Utils.getLoginVO()?.userInfo?.id) {
                    list.add(it)
                }
            }
            viewModel.messages.value = list
        }
        val adapter = Adapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        viewModel.messages.observe(this) { messages: ArrayList<LocalMessage>? ->
            adapter.notifyDataSetChanged()
            // This is true when at least one message has a hasRead value other than true, so a
            // null hasRead counts as unread.
            viewModel.showMarkAllRead.value = messages?.indexOfFirst { msg ->
                msg.hasRead != true
            } != -1
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.message, menu)
        menu?.run {
            findItem(R.id.menuMarkRead)?.also {
                // Visibility follows showMarkAllRead at the time the menu is inflated. The
                // observer in onCreate invalidates the menu so this runs again whenever that value
                // changes.
                it.isVisible = viewModel.showMarkAllRead.value == true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuMarkRead) {
            viewModel.markAllRead()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Pulling on every resume refreshes the list each time the user returns to this screen.
        viewModel.pullFromServer()
    }
}
