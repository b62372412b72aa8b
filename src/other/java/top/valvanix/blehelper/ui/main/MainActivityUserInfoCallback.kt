/*
 * After a user info request returns, stores the current time under last_get_user_info_millis,
 * passes the close-all-ads action string to EventBus when Utils.isVip() is true, and refreshes the
 * activity's avatar.
 */
package top.valvanix.blehelper.ui.main

import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.d0_2

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.util.Utils

class MainActivityUserInfoCallback(
    private val activity: MainActivity
) : RespDataCallback<UserDetailInfo> {
    override fun onOriginResponse(response: d0_2<ResponseBody>) {
        super.onOriginResponse(response)
    }

    override fun onResponse(
        success: Boolean,
        code: Int,
        msg: String,
        info: UserDetailInfo?
    ) {
        // Runs whatever success, code and info hold; the info argument itself is not read here.
        BleApp.mmkv().encode(
            "last_get_user_info_millis",
            System.currentTimeMillis()
        )
        if (Utils.isVip()) {
            EventBus.getDefault().q("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
        }
        activity.updateAvatar()
    }
}
