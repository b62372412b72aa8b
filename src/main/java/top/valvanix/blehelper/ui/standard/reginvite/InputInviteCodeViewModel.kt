/*
 * Holds the invite code typed by the user and submits it. Empty input gets a toast. Otherwise the
 * code is sent; on success the cached login record is marked as invited and user info is fetched
 * again. The callback for that fetch posts submitSuccess.
 */
package top.valvanix.blehelper.ui.standard.reginvite

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.SimpleRespCallback
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

import top.valvanix.blehelper.util.Utils

class InputInviteCodeViewModel : BaseViewModel() {
    val loading = MutableLiveData(false)
    val code = MutableLiveData<String?>()
    val submitSuccess = MutableLiveData<Event<Unit>>()

    fun submitInviteCode() {
        val content = code.value
        // Null and empty input both stop here with no request and no loading change;
        // whitespace-only input still goes through.
        if (content.isNullOrEmpty()) {
            ToastUtils.showShort("请输入邀请码")
            return
        }
        loading.value = true
        API.inst().setRegisterInviteCode(content, object : SimpleRespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                // Cleared on every response, success or failure, so the dialog does not wait for
                // the user info request below.
                loading.value = false
                if (success) {
                    // 标记已登记过邀请码
                    val loginVO = Utils.getLoginVO()
                    // When there is no cached login record, nothing is marked, but user info is
                    // still requested.
                    loginVO?.apply {
                        isRegInvited = true
                        API.cache().cache(this)
                    }
                    // 重新请求用户信息并提交成功
                    API.inst().getUserInfo(true, SubmitInviteUserInfoCallback(this@InputInviteCodeViewModel))
                } else {
                    // A failed submit shows the server message and leaves the screen open for
                    // another try.
                    ToastUtils.showShort(msg)
                }
            }
        })
    }
}
