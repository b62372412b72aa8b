/*
 * Last step of invite code submission. Whatever the user info response contains, it shows a
 * success toast and posts a new Event to the view model's submitSuccess, which closes the input
 * screen.
 */
package top.valvanix.blehelper.ui.standard.reginvite

import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.entity.Event

class SubmitInviteUserInfoCallback internal constructor(private val model: InputInviteCodeViewModel) :
    RespDataCallback<UserDetailInfo> {
    override fun onResponse(success: Boolean, code: Int, msg: String, info: UserDetailInfo?) {
        ToastUtils.showShort("提交成功")
        model.submitSuccess.value = Event(Unit)
    }
}
