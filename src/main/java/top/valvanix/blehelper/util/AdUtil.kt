/*
 * Converts an AdData2 ad configuration into an EasyAdsData by feeding each of its lists into one
 * EasyAdsData.Builder: GroMore apps and networks, code slots, display controls, then normal ad
 * apps. Null fields fall back to empty strings or fixed defaults, and a failing build yields null
 * instead of an exception.
 */
package top.valvanix.blehelper.util

import cn.wandersnail.internal.api.entity.resp.AdData2
import org.freesdk.easyads.EasyAds
import org.freesdk.easyads.bean.EasyAdsData
import org.freesdk.easyads.bean.GroMoreADN
import org.freesdk.easyads.bean.GroMoreCode
import org.freesdk.easyads.bean.NormalAdApp
import top.valvanix.blehelper.BleApp

object AdUtil {
    fun toEasyAdsData(data: AdData2): EasyAdsData? {
        val builder = EasyAdsData.Builder()
        // A null request type falls back to "GroMore".
        builder.setRequestType(data.requestType ?: "GroMore")
        data.groMoreAppList?.forEach {
            // A "pangle" entry sets the builder's GroMore app and is dropped when its app id is
            // null or empty; every other entry becomes a GroMoreADN.
            if (it.adnName == "pangle") {
                if (!it.adnAppId.isNullOrEmpty()) {
                    builder.setGroMoreApp(it.adnAppId!!, it.enabled == true)
                }
            } else {
                val adnItem = GroMoreADN()
                adnItem.id = it.adnId ?: ""
                adnItem.appId = it.adnAppId ?: ""
                adnItem.name = it.adnName ?: ""
                adnItem.appKey = it.adnAppKey ?: ""
                adnItem.setEnabled(it.enabled == true)
                builder.addGroMoreADN(adnItem)
            }
        }
        data.groMoreCodeList?.forEach {
            val codeItem = GroMoreCode()
            // A null enabled flag counts as disabled, and a null render type becomes 0.
            codeItem.setEnabled(it.enabled == true)
            codeItem.type = it.type ?: ""
            codeItem.codeId = it.codeId ?: ""
            codeItem.renderType = it.renderType ?: 0
            codeItem.aspectRatio = it.aspectRatio ?: ""
            it.bottomCode?.let {
                val b = GroMoreCode.BottomCode()
                b.codeId = it.codeId ?: ""
                b.appId = it.appId ?: ""
                b.appKey = it.appKey ?: ""
                b.adnName = it.adnName ?: ""
                codeItem.bottomCode = b
            }
            builder.addGroMoreCode(codeItem)
        }
        data.showCtrlList?.forEach {
            // Entries with no type are skipped; a missing interval becomes 60 and a missing daily
            // maximum -1.
            if (!it.type.isNullOrEmpty()) {
                builder.addShowCtrl(
                    it.type!!,
                    it.interval ?: 60,
                    it.dailyMax ?: -1
                )
            }
        }
        val gson = BleApp.gson
        data.normalAdAppList?.forEach {
            // 使用json转换，避免包名不同
            val item = gson.fromJson(gson.toJson(it), NormalAdApp::class.java)
            // The JSON copy does not fill appId and appKey, so they are set here from adnAppId and
            // adnAppKey.
            item.appId = it.adnAppId
            item.appKey = it.adnAppKey
            builder.addNormalAdApp(item)
        }
        // Any Throwable from build() is logged and turned into a null result.
        return try {
            builder.build()
        } catch (e: Throwable) {
            EasyAds.getLogger().d("EasyAds广告配置填充失败")
            null
        }
    }
}
