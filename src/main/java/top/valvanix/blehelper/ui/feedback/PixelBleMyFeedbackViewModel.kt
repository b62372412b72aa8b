/*
 * Loads the user's past feedback when the owner reaches onCreate. It exposes the list and a
 * loading flag as LiveData for PixelBleMyFeedbackActivity.
 */
package top.valvanix.blehelper.ui.feedback

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.Feedback
import cn.wandersnail.internal.uicommon.BaseViewModel

class PixelBleMyFeedbackViewModel : BaseViewModel() {
    private val list = MutableLiveData<List<Feedback>>()
    private val loading = MutableLiveData<Boolean>()

    fun getList(): MutableLiveData<List<Feedback>> {
        return list
    }

    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    override fun onCreate(owner: LifecycleOwner) {
        loading.value = true
        Api.instance().getMyFeedbacks(object : RespDataCallback<List<Feedback>?> {
            override fun onResponse(success: Boolean, code: Int, msg: String, data: List<Feedback>?) {
                loading.value = false
                // When data is null, list is left as it was and msg is dropped. Observers keep
                // whatever they last received, or get nothing on a first load.
                if (data != null) {
                    list.value = data
                }
            }
        })
    }
}
