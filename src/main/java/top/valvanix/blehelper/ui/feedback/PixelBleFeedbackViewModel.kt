/*
 * Holds the feedback form's text, a loading flag and a success event. submit() checks the text
 * length, sends the text through Api, and on the callback clears the form and posts the event. The
 * activity turns that event into navigation.
 */
package top.valvanix.blehelper.ui.feedback

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

class PixelBleFeedbackViewModel : BaseViewModel() {
    private val content = MutableLiveData<String>()
    private val loading = MutableLiveData<Boolean>()
    private val submitSuccess = MutableLiveData<Event<Unit>>()

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getContent(): MutableLiveData<String> {
        return content
    }

    fun getSubmitSuccess(): MutableLiveData<Event<Unit>> {
        return submitSuccess
    }

    fun submit() {
        // Null content counts as length 0, so it fails the check below with the same message as
        // text that is too short.
        val length = if (content.value == null) 0 else content.value!!.length
        // The bounds are inclusive: 10 and 500 characters pass, while 9 and 501 do not.
        if (length in 10..500) {
            loading.value = true
            Api.instance().submitFeedback(content.value!!, object : RespCallback {
                override fun onResponse(success: Boolean, code: Int, msg: String) {
                    loading.value = false
                    if (success) {
                        // The text is cleared only on success, so after a failure the user can
                        // edit and resend it.
                        content.value = ""
                        ToastUtils.showShort("提交成功")
                        submitSuccess.value = Event(Unit)
                    } else {
                        ToastUtils.showShort(msg)
                    }
                }
            })
        } else {
            ToastUtils.showShort("字数需在10到500之间")
        }
    }
}
