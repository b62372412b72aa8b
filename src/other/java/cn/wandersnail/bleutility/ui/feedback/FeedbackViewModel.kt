/*
 * Holds the feedback text bound to the form and sends it through Api. Its loading and
 * submitSuccess fields report progress back to the activity.
 */
package cn.wandersnail.bleutility.ui.feedback

import androidx.lifecycle.MutableLiveData
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

class FeedbackViewModel : BaseViewModel() {
    val content = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val submitSuccess = MutableLiveData<Event<Unit>>()

    fun submit() {
        // A null value has a null length, which is outside the range, so empty input is rejected.
        // For example, 9 characters are rejected while 10 and 500 are accepted.
        if (content.value?.length !in 10..500) {
            ToastUtils.showShort("字数需在10到500之间")
            return
        }
        loading.value = true
        // The value is non-null here because a null value failed the range check above.
        Api.instance().submitFeedback(content.value!!, object : RespCallback {
            override fun onResponse(success: Boolean, code: Int, msg: String) {
                // Cleared before branching, so the dialog closes on both success and failure.
                loading.value = false
                if (success) {
                    // Clearing the text empties the bound form before the success event is posted.
                    content.value = ""
                    ToastUtils.showShort("提交成功")
                    submitSuccess.value = Event(Unit)
                } else {
                    ToastUtils.showShort(msg)
                }
            }
        })
    }
}
