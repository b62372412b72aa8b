/*
 * Gives R resource ids second names, grouped into nested holders by resource type: layout, id,
 * string, menu, color, style, drawable and mipmap. Each member is a const val, so its value is a
 * compile-time constant that can be used in when branches and annotation arguments. The ids are
 * plain ints with no type check, so a StringRes value passed where a layout id is wanted still
 * compiles. Nothing here holds state or needs a call order.
 */
package top.valvanix.blehelper

/**
 * Resource ids under the holder names some screens and bindings use instead of R (Java reads them
 * as static fields, e.g. AppResources.LayoutRes.item_scan). Each value is the R id of the same name.
 */
object AppResources {
    /**
     * Six of these layouts also have a factory in DataBinderMapperImpl's table.
     * ad_explanation_dialog, item_scan and toolbar_indeterminate_progress have none, so
     * DataBinderMapperImpl.getDataBinder returns null for those three.
     */
    object LayoutRes {
        const val ad_explanation_dialog = R.layout.ad_explanation_dialog
        const val basic_dev_service_activity = R.layout.basic_dev_service_activity
        const val basic_scan_dev_activity = R.layout.basic_scan_dev_activity
        const val benefit_package_activity = R.layout.benefit_package_activity
        const val feedback_activity = R.layout.feedback_activity
        const val item_scan = R.layout.item_scan
        const val mine_fragment = R.layout.mine_fragment
        const val my_feedback_activity = R.layout.my_feedback_activity
        const val toolbar_indeterminate_progress = R.layout.toolbar_indeterminate_progress
    }

    /**
     * An R.id value belongs to the id name, not to one layout, so a name used in several layouts
     * has one value. Look it up under the root of the layout meant.
     */
    object IdRes {
        const val appBar = R.id.appBar
        const val btnConnect = R.id.btnConnect
        const val ivBluetooth = R.id.ivBluetooth
        const val ivClose = R.id.ivClose
        const val ivFavor = R.id.ivFavor
        const val layoutContent = R.id.layoutContent
        const val layoutEmpty = R.id.layoutEmpty
        const val layoutIcon = R.id.layoutIcon
        const val layoutInfo = R.id.layoutInfo
        const val lv = R.id.lv
        const val magicIndicator = R.id.magicIndicator
        const val menuAction = R.id.menuAction
        const val menuConnect = R.id.menuConnect
        const val menuDisconnect = R.id.menuDisconnect
        const val menuExitLiteMode = R.id.menuExitLiteMode
        const val menuProgress = R.id.menuProgress
        const val refreshLayout = R.id.refreshLayout
        const val rightSlideLayout = R.id.rightSlideLayout
        const val toolbar = R.id.toolbar
        const val tvAddr = R.id.tvAddr
        const val tvBondState = R.id.tvBondState
        const val tvConnectable = R.id.tvConnectable
        const val tvDfu = R.id.tvDfu
        const val tvFavor = R.id.tvFavor
        const val tvLe = R.id.tvLe
        const val tvMsg = R.id.tvMsg
        const val tvName = R.id.tvName
        const val tvReqPermission = R.id.tvReqPermission
        const val tvRssi = R.id.tvRssi
        const val tvSubMsg = R.id.tvSubMsg
        const val tvTitle = R.id.tvTitle
        const val viewPager = R.id.viewPager
    }

    object StringRes {
        const val ble_service = R.string.ble_service
        const val cancel = R.string.cancel
        const val cannot_find_ble_service = R.string.cannot_find_ble_service
        const val connect_fail = R.string.connect_fail
        const val connectable = R.string.connectable
        const val deny = R.string.deny
        const val go_open = R.string.go_open
        const val need_location_service = R.string.need_location_service
        const val non_connectable = R.string.non_connectable
        const val ok = R.string.ok
        const val paired = R.string.paired
        const val realtime_log = R.string.realtime_log
        const val req_location_and_scan_permission_msg = R.string.req_location_and_scan_permission_msg
        const val req_location_permission_msg = R.string.req_location_permission_msg
        const val restart = R.string.restart
        const val unable_to_start_scan_prompt = R.string.unable_to_start_scan_prompt
        const val unpaired = R.string.unpaired
    }

    object MenuRes {
        const val basic_device = R.menu.basic_device
        const val basic_scan = R.menu.basic_scan
        const val single_item_menu = R.menu.single_item_menu
    }

    /**
     * These are color resource ids, not ARGB values, so resolve them through a Context before
     * passing them where a color is taken.
     */
    object ColorRes {
        const val hintTextColor = R.color.hintTextColor
        const val subTextColor = R.color.subTextColor
    }

    /**
     * A style resource id: pass it where an API takes a style id, not a color or dimension.
     */
    object StyleRes {
        const val Toolbar_SubTitleText = R.style.Toolbar_SubTitleText
    }

    /**
     * Holds two more R.string ids beside StringRes. Inside AppResources an unqualified String
     * names this object rather than kotlin.String, so any string-typed member added here must be
     * written as kotlin.String.
     */
    object String {
        const val buy_offline_use_license_tips = R.string.buy_offline_use_license_tips
        const val feedback = R.string.feedback
    }

    object Drawable {
        const val ic_benefit_pkg = R.drawable.ic_benefit_pkg
        const val ic_canncel_user = R.drawable.ic_canncel_user
        const val ic_feedback = R.drawable.ic_feedback
        const val ic_invite_code = R.drawable.ic_invite_code
        const val ic_invite_friend = R.drawable.ic_invite_friend
        const val ic_kefu = R.drawable.ic_kefu
        const val ic_offline = R.drawable.ic_offline
        const val ic_qr_code = R.drawable.ic_qr_code
        const val ic_sign_in = R.drawable.ic_sign_in
        const val ic_vip = R.drawable.ic_vip
    }

    object mipmap {
        const val my_launcher_icon = R.mipmap.my_launcher_icon
    }
}
