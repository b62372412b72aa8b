/*
 * Exposes nickname, VIP state and a loading flag as LiveData for the account screen, and runs
 * account cancellation and logout through the shared Api instance. Each call sets loading to true
 * before its request and back to false in the callback. Clearing the cached login and user-detail
 * data and posting a login-required string on the default EventBus happens after logout in every
 * case, but after cancellation only on success.
 */
package top.valvanix.blehelper.ui.standard.mine

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.uicommon.BaseViewModel

import org.greenrobot.eventbus.EventBus

class PixelBleMineViewModel : BaseViewModel() {
    val nickname = MutableLiveData<String>()
    val vipState = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    fun cancelAccount() {
        loading.value = true
        Api.instance().cancelAccount(object : RespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                loading.value = false
                // Starts as the failure text and is replaced only on success; code and msg are not
                // shown to the user.
                var result = "注销失败"
                if (success) {
                    Api.cache().clean(LoginVO::class.java)
                    Api.cache().clean(UserDetailInfo::class.java)
                    EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
                    result = "账号注销成功"
                }
                ToastUtils.showShort(result)
            }
        })
    }

    fun logout() {
        loading.value = true
        Api.instance().logout(object : RespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                // Local session data is cleared whatever the server reports, so logout always ends
                // with the app requiring a new login.
                loading.value = false
                Api.cache().clean(LoginVO::class.java)
                Api.cache().clean(UserDetailInfo::class.java)
                EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
            }
        })
    }
}
