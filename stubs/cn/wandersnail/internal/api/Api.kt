// Stand-in for the maker's server/account SDK (cn.wandersnail.internal.api), not served: there is no server here.
// Plain answers: the initial-data query answers the defaults; no one is signed in; VIP, purchases and
// ads are off; feedback sent in this run is kept in memory and listed back with no replies; messages
// and award records are empty.
package cn.wandersnail.internal.api

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import cn.wandersnail.internal.LibContext
import cn.wandersnail.internal.api.callback.RespCallback
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.AdData2
import cn.wandersnail.internal.api.entity.resp.AppUniversal
import cn.wandersnail.internal.api.entity.resp.ContinuousSignInInfo
import cn.wandersnail.internal.api.entity.resp.ContinuousSignInResult
import cn.wandersnail.internal.api.entity.resp.Feedback
import cn.wandersnail.internal.api.entity.resp.Message
import cn.wandersnail.internal.api.entity.resp.RegisterInviteAwardRecord
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.utils.AppInfoUtil
import com.google.gson.Gson
import config.ApiInitCallback
import java.util.Date

/**
 * Every answer is delivered on the main thread, after the call has returned.
 */
class Api private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val feedbacks = ArrayList<Feedback>()

    /**
     * The client's address as located by the server; empty, as there is no server.
     */
    val ipGeoAddress: String
        get() = ""

    /**
     * Always true: there is no sign-in here. Read as a property or called.
     */
    @get:JvmName("loginRequired")
    val isLoginRequired: Boolean
        get() = true

    fun isLoginRequired(): Boolean = isLoginRequired

    /**
     * Records the application and returns true. Nothing is fetched, so the callback is not consulted.
     */
    fun initialize(app: Application, appKey: String, callback: ApiInitCallback): Any {
        LibContext.app = app
        return true
    }

    /**
     * No payment or ad service stands behind this stand-in, so neither may be offered.
     */
    fun canPayOrShowAd(debug: Boolean): Boolean = false

    /**
     * The initial data: the defaults (every switch unset) for this app's channel. It is also kept in
     * the cache.
     */
    fun queryInitData(remote: Boolean, useCache: Boolean, callback: RespDataCallback<in AppUniversal>) {
        val universal = AppUniversal()
        universal.channel = AppInfoUtil.getChannel()
        cache.cache(universal)
        answer(callback, universal)
    }

    fun getAdData2(name: String, callback: RespDataCallback<in AdData2>) {
        fail(callback, CODE_NOT_FOUND, "无广告配置")
    }

    fun getUserInfo(refresh: Boolean, callback: RespDataCallback<in UserDetailInfo>) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    fun checkTokenValidity(callback: RespCallback) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    /**
     * There is no server to receive the device's details.
     */
    fun uploadDeviceInfo(activity: Activity) {
    }

    fun submitFeedback(content: String, callback: RespCallback) {
        synchronized(feedbacks) {
            feedbacks.add(Feedback(content, Date()))
        }
        handler.post { callback.onResponse(true, CODE_OK, MSG_OK) }
    }

    /**
     * The feedback sent in this run, newest first, with no replies.
     */
    fun getMyFeedbacks(callback: RespDataCallback<in List<Feedback>>) {
        val list = synchronized(feedbacks) { feedbacks.reversed() }
        answer(callback, list)
    }

    fun cancelAccount(callback: RespCallback) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    /**
     * Nothing to sign out of, so it succeeds.
     */
    fun logout(callback: RespCallback) {
        handler.post { callback.onResponse(true, CODE_OK, MSG_OK) }
    }

    /**
     * How many users paid: none through this stand-in.
     */
    fun queryPayCount(product: String?, callback: RespDataCallback<in Long>) {
        answer(callback, 0L)
    }

    fun getSignInfo(callback: RespDataCallback<in ContinuousSignInInfo>) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    fun signIn(callback: RespDataCallback<in ContinuousSignInResult>) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    fun getRegisterInviteAwardRecord(callback: RespDataCallback<in RegisterInviteAwardRecord>) {
        answer(callback, RegisterInviteAwardRecord())
    }

    fun setRegisterInviteCode(code: String, callback: RespCallback) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    fun submitScore(market: String, content: String, callback: RespCallback) {
        fail(callback, CODE_NOT_SIGNED_IN, MSG_NOT_SIGNED_IN)
    }

    fun queryMessage(callback: RespDataCallback<in List<Message>>) {
        answer(callback, emptyList())
    }

    private fun <T> answer(callback: RespDataCallback<in T>, data: T) {
        handler.post { callback.onResponse(true, CODE_OK, MSG_OK, data) }
    }

    private fun <T> fail(callback: RespDataCallback<in T>, code: Int, msg: String) {
        handler.post { callback.onResponse(false, code, msg, null) }
    }

    private fun fail(callback: RespCallback, code: Int, msg: String) {
        handler.post { callback.onResponse(false, code, msg) }
    }

    companion object {
        private const val CODE_OK = 200
        private const val CODE_NOT_SIGNED_IN = 401
        private const val CODE_NOT_FOUND = 404
        private const val MSG_OK = "成功"
        private const val MSG_NOT_SIGNED_IN = "未登录"
        private val inst = Api()
        private val cache = ApiCache()
        private val gson = Gson()

        @JvmStatic
        fun instance(): Api = inst

        @JvmStatic
        fun cache(): ApiCache = cache

        @JvmStatic
        fun gson(): Gson = gson
    }
}
