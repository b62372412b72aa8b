// Stand-in for the maker's SDK helper (cn.wandersnail.internal.utils), not served: which phone maker's system this is.
package cn.wandersnail.internal.utils

import android.os.Build
import java.util.Locale

/**
 * Reads Build.MANUFACTURER / Build.BRAND and, for MIUI and EMUI, their system properties.
 */
object RomUtil {
    private fun maker(vararg names: String): Boolean {
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
        val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
        return names.any { manufacturer.contains(it) || brand.contains(it) }
    }

    private fun prop(key: String): String {
        return try {
            val get = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            (get.invoke(null, key) as? String) ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    @JvmStatic
    fun isHonor(): Boolean = maker("honor")

    @JvmStatic
    fun isHuawei(): Boolean = maker("huawei")

    @JvmStatic
    fun isEmui(): Boolean = prop("ro.build.version.emui").isNotEmpty()

    @JvmStatic
    fun isMiui(): Boolean = prop("ro.miui.ui.version.name").isNotEmpty()

    @JvmStatic
    fun isXiaomi(): Boolean = maker("xiaomi")

    @JvmStatic
    fun isBlackShark(): Boolean = maker("blackshark")

    @JvmStatic
    fun isVivo(): Boolean = maker("vivo")

    @JvmStatic
    fun isOppo(): Boolean = maker("oppo")

    @JvmStatic
    fun isOnePlus(): Boolean = maker("oneplus")

    @JvmStatic
    fun isSamsung(): Boolean = maker("samsung")

    @JvmStatic
    fun isLenovo(): Boolean = maker("lenovo")

    /**
     * Motorola (the name is spelt as the callers spell it).
     */
    @JvmStatic
    fun isMotolora(): Boolean = maker("motorola")
}
