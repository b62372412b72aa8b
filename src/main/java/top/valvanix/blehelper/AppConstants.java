/*
 * Holds fixed build settings as compile-time constants: a debug flag set to false, the package
 * name, build type, distribution channel, and version code and name.
 */
package top.valvanix.blehelper;

public final class AppConstants {
    public static final boolean debugEnabled = false;
    public static final String packageName = "top.valvanix.blehelper";
    public static final String buildType = "release";
    public static final String channelName = "tencent";
    public static final int versionCode = 52;
    public static final String versionName = "1.4.8";
    public static final int buildVariant = 2;
}
