/*
 * Holds the app's switch configuration and ad configuration, both null until assigned.
 */
package top.valvanix.blehelper.entity

import cn.wandersnail.internal.api.entity.resp.AdData2
import cn.wandersnail.internal.api.entity.resp.AppUniversal

class AppConfig {
    /**
     * 开关配置
     */
    var universal: AppUniversal? = null

    /**
     * 广告配置
     */
    var adData: AdData2? = null
}
