/*
 * Gathers the app's shared string keys, intent action strings, charset names and small integer
 * codes in one interface, so every field is implicitly public, static and final. Fields of
 * different kinds are interleaved rather than grouped, so line order carries no meaning. Code
 * matches these by exact string or int value, so changing a value cuts off anything already stored
 * or registered under the old one.
 */
package top.valvanix.blehelper;

public interface PrefKeys {
    String adSettingsShownTime = "ad_settings_shown_time";
    String instAdShowingMillis = "inst_ad_showing_millis";
    String fullVideoAdShowingMillis = "full_video_ad_showing_millis";
    String mainSplashAdShowingMillis = "main_splash_ad_showing_millis";

    /**
     * optionNone to optionThree are the codes 0 to 3, and stateZero to stateTwo below reuse 0 to
     * 2, so a bare int does not tell which set it came from.
     */
    int optionNone = 0;
    int optionOne = 1;
    int optionTwo = 2;
    int optionThree = 3;

    /**
     * These key strings need not match their field names letter for letter, so always refer to the
     * field instead of retyping the string.
     */
    String deviceKey = "device";
    String addressKey = "address";
    String aliasKey = "alias";
    String writeServiceKey = "writeService";
    String writeCharacteristicKey = "writeCharacteristic";
    String writeTypeKey = "wirteType";
    String urlKey = "url";
    String titleKey = "title";
    String valueKey = "value";
    String encodingKey = "encoding";
    String orderData = "order_data";
    String showAdOnly = "show_ad_only";
    String canOpenInBrowser = "can_open_in_browser";

    /**
     * Every action string begins with the app's package name, which keeps it from clashing with
     * intent actions defined by other packages.
     */
    String actionRescan = "top.valvanix.blehelper.ACTION_RESCAN";
    String actionRecreateActivity = "top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY";
    String actionTextBannerGot = "top.valvanix.blehelper.ACTION_TEXT_BANNER_GOT";
    String actionFillDataToWriteBox = "top.valvanix.blehelper.ACTION_FILL_DATA_TO_WRITE_BOX";
    String actionOnActivityResult = "top.valvanix.blehelper.ACTION_ON_ACTIVITY_RESULT";

    String autoReconnect = "auto_reconnect";
    String actionOnDeviceActivityDestroyed = "top.valvanix.blehelper.ACTION_ON_DEVICE_ACTIVITY_DESTORYED";
    String lastUpdatePromptTime = "last_update_prompt_time";
    String actionCloseAllAds = "top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS";
    String scanFilter = "scan_filter";
    String actionCloseRightSlide = "top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE";
    String appTheme = "app_theme";
    String actionOnLoginRequired = "top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED";
    String scanPeriod = "scan_period";
    String actionQueryPayResultRequired = "top.valvanix.blehelper.ACTION_QUERY_PAY_RESULT_REQUIRED";
    String cyclicScan = "cyclic_scan";
    String actionOnOrderPlaceFail = "top.valvanix.blehelper.ACTION_ON_ORDER_PLACE_FAIL";
    String language = "language";
    String actionCloseMineSlide = "top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE";
    String scannerType = "scanner_type";
    String actionOnUserInfoGot = "top.valvanix.blehelper.ACTION_ON_USER_INFO_GOT";
    String privacyPolicyShownTime = "privacy_policy_shown_time";
    int constantTwelve = 12;
    String lastConnectedDev = "last_connected_dev";
    /**
     * hexFormat sits among the charset names but is not one, so any value drawn from this set has
     * to be checked for it before a charset lookup, which would fail on it; us-ascii, iso-8859-1
     * and utf-8 are among the charsets every Java platform must support, and charset name lookup
     * ignores case.
     */
    String hexFormat = "hex";
    String isCurrentLite = "is_current_lite";
    String charsetUsAscii = "us-ascii";
    String devPageSettings = "dev_page_settings";
    String charsetIso88591 = "iso-8859-1";
    String denyReadPhoneStatePermissionTime = "deny_read_phone_state_permission_time";
    String charsetUtf8 = "utf-8";
    String denyCameraPermissionTime = "deny_camera_permission_time";
    String charsetGbk = "gbk";
    String denyScanPermissionTime = "deny_scan_permission_time";
    String charsetGb2312 = "gb2312";
    String denyConnectPermissionTime = "deny_connect_permission_time";
    String charsetGb18030 = "gb18030";
    String denyStoragePermissionTime = "deny_storage_permission_time";

    int stateZero = 0;
    String denyAdvertisingPermissionTime = "deny_advertising_permission_time";
    int stateOne = 1;
    String slaveModeSettings = "slave_mode_settings";
    int stateTwo = 2;
    String toEnterLogSelectionTipShown = "to_enter_log_selection_tip_shown";
    String numericTokenFirst = "YOUR_APP_ID_1";
    String lineBreak = "line_break";
    String emptyString = "";
    String logEnableCount = "log_enable_count";
    String numericTokenSecond = "YOUR_APP_ID_2";
    String mainInstAdShowingMillis = "main_inst_ad_showing_millis";
    String policyUrl = "https://www.vendor.example/policy/btdebug/index.html";
    String lastGetAppUniversalMillis = "last_get_app_universal_millis";
    String lastGetAdDataMillis = "last_get_ad_data_millis";
    String lastGetUserInfoMillis = "last_get_user_info_millis";
}
