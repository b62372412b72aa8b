/*
 * Loads the user's feedback from Api when onCreate runs and publishes the result for the activity
 * to show.
 */
package cn.wandersnail.bleutility.ui.feedback

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.Feedback
import cn.wandersnail.internal.uicommon.BaseViewModel

class MyFeedbackViewModel : BaseViewModel() {
    val list = MutableLiveData<List<Feedback>>()
    val loading = MutableLiveData<Boolean>()

    override fun onCreate(owner: LifecycleOwner) {
        loading.value = true
        Api.instance().getMyFeedbacks(object : RespDataCallback<List<Feedback>>() {
            override fun onResponse(success: Boolean, code: Int, msg: String, data: List<Feedback>?) {
                // Loading is cleared whatever the outcome. A null data list leaves list unset, so
                // the screen keeps whatever it showed before.
                loading.value = false
                if (data != null) {
                    list.value = data!!
                }
            }
        })
    }
}
