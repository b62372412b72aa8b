// Stand-in for the maker's SDK helper (cn.wandersnail.internal.utils), not served: device identifiers.
package cn.wandersnail.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import java.util.UUID

/**
 * The client id is a random UUID made once and kept in SharedPreferences. The OAID comes from the
 * phone makers' identifier service, which is not here, so it is null unless one was stored before.
 */
object SysInfoUtil {
    private const val PREFS = "cn.wandersnail.internal.sys_info"
    private const val KEY_CLIENT_ID = "client_id"
    private const val KEY_OAID = "oaid"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun getClientId(context: Context): String {
        val prefs = prefs(context)
        prefs.getString(KEY_CLIENT_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_CLIENT_ID, id).apply()
        return id
    }

    @JvmStatic
    fun getClientIdFromSharedPreferences(context: Context): String? = prefs(context).getString(KEY_CLIENT_ID, null)

    @JvmStatic
    fun getOaid(context: Context): String? = null

    @JvmStatic
    fun getOaidFromSharedPreferences(context: Context): String? = prefs(context).getString(KEY_OAID, null)

    /**
     * Null when the system does not give it out (no permission, no telephony).
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String? {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.imei
        } catch (e: Throwable) {
            null
        }
    }
}
