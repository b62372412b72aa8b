// Stand-in for the maker's SDK helper (cn.wandersnail.internal.utils), not served: the app's name, version and channel.
package cn.wandersnail.internal.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import cn.wandersnail.internal.LibContext

/**
 * Version and channel come from setAppInfo; until it is called, the version is read from the
 * package manager and the channel is empty. The calls without a Context use the application that
 * Api.initialize recorded.
 */
object AppInfoUtil {
    private var versionCode: Int? = null
    private var versionName: String? = null
    private var channel: String? = null
    private var buildVersion = 0

    @JvmStatic
    fun setAppInfo(versionCode: Int, versionName: String, channel: String, buildVersion: Int) {
        this.versionCode = versionCode
        this.versionName = versionName
        this.channel = channel
        this.buildVersion = buildVersion
    }

    @JvmStatic
    fun getAppName(): String = LibContext.app?.let { getAppName(it) } ?: ""

    @JvmStatic
    fun getAppName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    @JvmStatic
    fun getVersionCode(): Int = versionCode ?: LibContext.app?.let { getVersionCode(it) } ?: 0

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        versionCode?.let { return it }
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    @JvmStatic
    fun getVersionName(): String = versionName ?: LibContext.app?.let { getVersionName(it) } ?: ""

    @JvmStatic
    fun getVersionName(context: Context): String {
        versionName?.let { return it }
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getChannel(): String = channel ?: ""

    @JvmStatic
    fun getChannel(context: Context): String = getChannel()

    @JvmStatic
    fun getBuildVersion(context: Context): Int = buildVersion

    /**
     * Whether the WeChat client (package com.tencent.mm) is installed.
     */
    @JvmStatic
    fun isWXInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo("com.tencent.mm", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
