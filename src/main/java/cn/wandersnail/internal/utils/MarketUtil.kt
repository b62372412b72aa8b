/*
 * Opens an app-store details page for an app, picking the store package from device-brand checks
 * in RomUtil and, when none matches, from the first installed candidate store. When no store is
 * found or launching it fails, it opens a fallback web address instead. The Activity overload
 * relies on getMarketPackageName and always shows the caller's own package. The other overload
 * limits candidates to the stores named in publishedMarkets. isRealMeUI, isSysApp and isHarmonyOS
 * feed the brand checks, and no state is kept between calls.
 */
package cn.wandersnail.internal.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import cn.wandersnail.commons.util.SystemUtils
import java.util.TreeSet

internal object MarketUtil {
    /**
     * The device counts as this kind only when com.heytap.market is installed as a system app.
     */
    private fun isRealMeUI(context: Context): Boolean = isSysApp(context, "com.heytap.market")
    fun navigateToAppMarket(activity: Activity, url: String? = null) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val pkgName = getMarketPackageName(activity)
            // The details URI always names the calling activity's own package; url is used only as
            // the fallback target.
            intent.data = Uri.parse("market://details?id=${activity.packageName}")
            if (pkgName != null) {
                intent.setPackage(pkgName)
                activity.startActivity(intent)
            } else {
                // Throwing here sends the no-store case into the same catch as a failed
                // startActivity, so both end in the url fallback.
                throw Throwable("未找到合适应用市场")
            }
        } catch (e: Throwable) {
            // Opens url with whatever app handles it; a null or empty url, or a second failure,
            // makes the call silently do nothing.
            try {
                if (!url.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    activity.startActivity(intent)
                }
            } catch (e: Throwable) {
            }
        }
    }
    /**
     * The brand checks run in order and the first match wins. For example, a Honor device on
     * HarmonyOS skips the Honor store and falls through to the later checks. A package chosen this
     * way is returned without checking that it is installed.
     */
    fun getMarketPackageName(context: Context): String? {
        var pkg: String? = null
        if (RomUtil.isLenovo() || RomUtil.isMotolora()) {
            pkg = "com.lenovo.leos.appstore"
        } else if (RomUtil.isHonor() && !isHarmonyOS()) {
            pkg = "com.hihonor.appmarket"
        } else if (RomUtil.isMiui() || RomUtil.isXiaomi() || RomUtil.isBlackShark()) {
            pkg = "com.xiaomi.market"
        } else if (RomUtil.isVivo()) {
            pkg = "com.bbk.appstore"
        } else if (isRealMeUI(context)) {
            pkg = "com.heytap.market"
        } else if (RomUtil.isOnePlus()) {
            pkg = "com.oneplus.market"
        } else if (RomUtil.isOppo()) {
            pkg = "com.oppo.market"
        } else if (RomUtil.isEmui() || RomUtil.isHuawei()) {
            pkg = "com.huawei.appmarket"
        } else if (RomUtil.isSamsung()) {
            pkg = "com.sec.android.app.samsungapps"
        }
        // Candidates are tried in array order, so the Honor store outranks Huawei's when both are
        // installed; the result stays null if none is installed.
        if (pkg == null) {
            //找不到特定应用市场的时候，尝试使用常用的
            val pkgs = arrayOf(
                "com.hihonor.appmarket",//荣耀
                "com.huawei.appmarket",//华为
                "com.xiaomi.market",//小米
                "com.bbk.appstore",//Vivo
                "com.oppo.market",//OPPO
                "com.sec.android.app.samsungapps",//三星
                "com.tencent.android.qqdownloader",//腾讯
                "com.baidu.appsearch",//百度
                "com.qihoo.appstore",//360
                "com.pp.assistant",//豌豆荚
                "com.wandoujia.phoenix2",//豌豆荚
                "com.lenovo.leos.appstore"//Lenovo
            )
            for (name in pkgs) {
                if (SystemUtils.isAppInstalled(context, name)) {
                    pkg = name
                    break
                }
            }
        }
        return pkg
    }
    //判断系统品牌是否为鸿蒙
    fun isHarmonyOS(): Boolean {
        try {
            // Any failure, such as the class or method being absent, lands in the catch and yields
            // false; only a brand string equal to "harmony", ignoring case, gives true.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
            return "harmony".equals(osBrand?.toString(), ignoreCase = true)
        } catch (e: Throwable) {
        }
        return false
    }
    fun isSysApp(context: Context, packageName: String): Boolean {
        try {
            // A package that is not installed raises NameNotFoundException and gives false; other
            // exceptions are not caught here.
            val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS)
            packageInfo ?: return false
            // A missing applicationInfo counts as flags 0, so the result is false.
            return ((packageInfo.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) != 0
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }
    /**
     * 截至目前已知的应用市场包名参见上面的代码。具体支持哪些包名可能需要看市场类应用的版本。
     * 
     * [appId] 应用id
     * 
     * [publishedMarkets] 应用上架的市场，不能为空，取值：huawei、honor、xiaomi、oppo、vivo、samsung、tencent、baidu、wandoujia、pp、lenovo、qihu360
     */
    fun navigateToAppMarket(context: Context, appId: String?, publishedMarkets: String, tipsWebsite: String?) {
        // An empty appId or publishedMarkets skips all store lookup and goes straight to the
        // tipsWebsite fallback.
        try {
            if (appId.isNullOrEmpty() || publishedMarkets.isEmpty()) {
                throw Exception("包名或上级应用市场为空")
            }
            val intent = Intent(Intent.ACTION_VIEW)
            var pkg: String? = null
            // publishedMarkets is matched by substring, so a value like "huawei,xiaomi" works with
            // any separator. A Samsung device also accepts a "tencent" listing for the Samsung
            // store.
            if (RomUtil.isHonor() && !isHarmonyOS() && (publishedMarkets.contains("honor") || publishedMarkets.contains("huawei"))) {
                pkg = "com.hihonor.appmarket"
            } else if ((RomUtil.isEmui() || RomUtil.isHuawei()) && publishedMarkets.contains("huawei")) {
                pkg = "com.huawei.appmarket"
            } else if ((RomUtil.isMiui() || RomUtil.isXiaomi() || RomUtil.isBlackShark()) && publishedMarkets.contains("xiaomi")) {
                pkg = "com.xiaomi.market"
            } else if (RomUtil.isVivo() && publishedMarkets.contains("vivo")) {
                pkg = "com.bbk.appstore"
            } else if (isRealMeUI(context) && publishedMarkets.contains("oppo")) {
                pkg = "com.heytap.market"
            } else if (RomUtil.isOnePlus() && publishedMarkets.contains("oppo")) {
                pkg = "com.oneplus.market"
            } else if (RomUtil.isOppo() && publishedMarkets.contains("oppo")) {
                pkg = "com.oppo.market"
            } else if ((RomUtil.isLenovo() || RomUtil.isMotolora()) && publishedMarkets.contains("lenovo")) {
                pkg = "com.lenovo.leos.appstore"
            } else if (RomUtil.isSamsung() && (publishedMarkets.contains("tencent") || publishedMarkets.contains("samsung"))) {
                pkg = "com.sec.android.app.samsungapps"
            }
            if (pkg == null) {
                //找不到特定应用市场的时候，尝试使用已上架市场中已安装的
                val pkgs = TreeSet<String>()
                if (publishedMarkets.contains("honor")) {
                    pkgs.add("com.hihonor.appmarket")
                }
                if (publishedMarkets.contains("huawei")) {
                    pkgs.add("com.huawei.appmarket")
                    pkgs.add("com.hihonor.appmarket")
                }
                if (publishedMarkets.contains("xiaomi")) {
                    pkgs.add("com.xiaomi.market")
                }
                if (publishedMarkets.contains("vivo")) {
                    pkgs.add("com.bbk.appstore")
                }
                if (publishedMarkets.contains("oppo")) {
                    pkgs.add("com.oppo.market")
                    pkgs.add("com.heytap.market")
                    pkgs.add("com.oneplus.market")
                }
                if (publishedMarkets.contains("samsung")) {
                    pkgs.add("com.sec.android.app.samsungapps")
                }
                if (publishedMarkets.contains("tencent")) {
                    pkgs.add("com.tencent.android.qqdownloader")
                    pkgs.add("com.sec.android.app.samsungapps")
                }
                if (publishedMarkets.contains("baidu")) {
                    pkgs.add("com.baidu.appsearch")
                }
                if (publishedMarkets.contains("wandoujia")) {
                    pkgs.add("com.wandoujia.phoenix2")
                }
                // "oppo" contains "pp", so it is removed first. "oppo" alone adds nothing here,
                // while "oppo,pp" adds com.pp.assistant.
                if (publishedMarkets.replace("oppo", "").contains("pp")) {
                    pkgs.add("com.pp.assistant")
                }
                if (publishedMarkets.contains("lenovo")) {
                    pkgs.add("com.lenovo.leos.appstore")
                }
                if (publishedMarkets.contains("qihu360")) {
                    pkgs.add("com.qihoo.appstore")
                }
                for (name in pkgs) {
                    if (SystemUtils.isAppInstalled(context, name)) {
                        pkg = name
                        break
                    }
                }
            }
            intent.data = Uri.parse("market://details?id=$appId")
            // Installation is checked again here, so a brand match whose store is absent falls
            // back to tipsWebsite instead of reaching startActivity.
            if (pkg != null && SystemUtils.isAppInstalled(context, pkg)) {
                intent.setPackage(pkg)
                context.startActivity(intent)
            } else {
                throw Throwable("未找到合适应用市场")
            }
        } catch (e: Throwable) {
            // Any earlier failure, including invalid input, opens tipsWebsite if it is given;
            // otherwise the call ends silently.
            try {
                if (!tipsWebsite.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(tipsWebsite)
                    context.startActivity(intent)
                }
            } catch (e: Throwable) {
            }
        }
    }
}
