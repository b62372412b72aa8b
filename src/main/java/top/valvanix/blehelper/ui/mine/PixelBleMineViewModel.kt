/*
 * A view model that runs account cancellation and logout through the shared API and reports
 * progress through loading, which is set true before each request and false in its callback. The
 * cached login and user detail entries are cleared, and a login-required string event is posted on
 * the default EventBus, after a successful cancellation and after any logout response, whether it
 * succeeded or not.
 */
package top.valvanix.blehelper.ui.mine

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.SimpleRespCallback
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.uicommon.BaseViewModel

import org.greenrobot.eventbus.EventBus

class PixelBleMineViewModel : BaseViewModel() {

    /**
     * nickname and vipState are only declared here; nothing in this class sets them.
     */
    val nickname = MutableLiveData<String>()
    val vipState = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    fun cancelAccount() {
        loading.value = true
        API.inst().cancelAccount(object : SimpleRespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                loading.value = false
                if (success) {
                    API.cache().clean(LoginVO::class.java)
                    API.cache().clean(UserDetailInfo::class.java)
                    EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
                    ToastUtils.show("账号注销成功")
                } else {
                    ToastUtils.show("注销失败")
                }
            }
        })
    }

    fun logout() {
        loading.value = true
        API.inst().logout(object : SimpleRespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                loading.value = false
                API.cache().clean(LoginVO::class.java)
                API.cache().clean(UserDetailInfo::class.java)
                EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED")
            }
        })
    }
}
