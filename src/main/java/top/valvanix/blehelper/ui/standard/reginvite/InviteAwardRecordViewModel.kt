/*
 * Loads the invite award record once, when its lifecycle owner is created. The result is exposed
 * as three LiveData values: a loading flag, the record list and the total days awarded.
 */
package top.valvanix.blehelper.ui.standard.reginvite

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.RegisterInviteAwardRecord
import cn.wandersnail.internal.api.entity.resp.RegisterInviteAwardRecordItem
import cn.wandersnail.internal.uicommon.BaseViewModel

class InviteAwardRecordViewModel : BaseViewModel() {
    val loading = MutableLiveData(false)
    val records = MutableLiveData<List<RegisterInviteAwardRecordItem>>(emptyList())
    val totalDays = MutableLiveData(0f)

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        loading.value = true
        API.inst().getRegisterInviteAwardRecord(object : RespDataCallback<RegisterInviteAwardRecord> {
            override fun onResponse(
                success: Boolean,
                code: Int,
                msg: String,
                record: RegisterInviteAwardRecord?
            ) {
                loading.value = false
                // The success flag is not read. Any response without a record yields an empty list
                // and 0 days, so the list screen simply shows no rows.
                records.value = record?.records ?: emptyList()
                totalDays.value = record?.totalDays ?: 0f
            }
        })
    }
}
