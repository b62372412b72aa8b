/*
 * Shows one BLE device's screen. It reads the device from the intent, ties it to a page object
 * fetched by address from BleApp, builds a two-tab pager for services and realtime logs, and
 * starts the connection; on Android 12 and later it first asks for BLUETOOTH_CONNECT. As an
 * EasyBLE observer it refreshes the connect/disconnect menu on state changes and shows toasts on
 * connect timeouts. A repeating timer flags the services fragment once notifications have run for
 * over a minute, and records the address in the scan screen's shared view model so a limited
 * device stays limited when reopened.
 */
package top.valvanix.blehelper.ui.basic

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.R
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.privacy.WithExplanationPermissionRequester
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import java.util.Calendar
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.BasicDevServiceActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleDevPage
import top.valvanix.blehelper.ui.standard.dev.PixelBleServicesFragment
import top.valvanix.blehelper.ui.standard.dev.RealtimeLogsFragment
import top.valvanix.blehelper.util.Utils

/**
 * 基本设备界面
 */
class BasicDevServiceActivity : PixelBleBaseSimpleBindingActivity<BasicDevServiceActivityBinding>(), EventObserver {
    /**
     * Assigned only once the intent holds a device with an address. onPause and onResume check
     * isInitialized because the early finish() in onCreate leaves it unset.
     */
    private lateinit var page: PixelBleDevPage
    private var device: BleDevice? = null
    private var servicesFragment: PixelBleServicesFragment? = null
    private var realtimeLogsFragment: RealtimeLogsFragment? = null
    /**
     * Null when BasicScanDevActivity is no longer held by AppHolder. In that case the timer can
     * neither record nor read the limited addresses.
     */
    private var scanViewModel: BasicScanDevViewModel? = null
    private val permissionsRequester: WithExplanationPermissionRequester by lazy {
        WithExplanationPermissionRequester(this)
    }
    private val timer = object : AbstractTimer(true) {
        override fun onTick() {
            // Falls back to 0 when there is no fragment or notifications have not started, so the
            // elapsed-time branch below is skipped.
            val startTime = servicesFragment?.startNotifyTime ?: 0L
            // Once the flag is set, later ticks do nothing.
            if (servicesFragment?.liteLimitNotifyFunc == true) return
            // Example: a start time of 10,000 ms and a current time of 75,000 ms give 65,000 ms,
            // which is over 60,000, so the flag is set. At exactly 60,000 ms it is not set yet.
            if (startTime > 0 && System.currentTimeMillis() - startTime > (60 * 1000L)) {
                servicesFragment?.liteLimitNotifyFunc = true
                // Keeps the address in the scan view model so the limit outlives this activity.
                device?.address?.let {
                    scanViewModel?.notifyLimitDeviceMap?.add(it)
                }
            } else {
                // A device already recorded there is flagged on the next tick, even before a
                // minute of notifications has passed.
                scanViewModel?.notifyLimitDeviceMap?.forEach {
                    if (device?.address == it) {
                        servicesFragment?.liteLimitNotifyFunc = true
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return AppResources.LayoutRes.basic_dev_service_activity
    }

    /**
     * Leaving asks for confirmation first. Confirming releases the connection and then finishes;
     * cancelling keeps the screen open.
     */
    override fun handleOnBackPressed() {
        DefaultAlertDialog(this).setMessage("确定断开连接并退出吗？").setNegativeButton("取消", null).setPositiveButton("确定") {
            EasyBLE.getInstance().releaseConnection(device)
            finish()
        }.setCancelable(false).show()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectTimeout(dev: Device, type: Int) {
        // Reacts only to this screen's device. Type 1 and type 2 get different toasts, and any
        // other type is ignored.
        if (dev == device) {
            if (type == 1) {
                ToastUtils.showShort(AppResources.StringRes.connect_fail)
            } else if (type == 2) {
                ToastUtils.showShort(AppResources.StringRes.cannot_find_ble_service)
            }
        }
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(dev: Device) {
        // Other devices' state changes are ignored.
        if (dev != device) {
            return
        }
        // Makes the system call onCreateOptionsMenu again, which swaps the connect and disconnect
        // items.
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without saved state: the fragments take the page in their constructors, so the system
        // cannot rebuild them after a rotation or process death. They are built again below.
        super.onCreate(null)
        setSupportActionBar(binding.toolbar)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Finds the scan activity by its class name and shares its view model scope.
        AppHolder.getInstance().getActivity(BasicScanDevActivity::class.java.name)?.let {
            scanViewModel = ViewModelProvider(it as ViewModelStoreOwner).get(BasicScanDevViewModel::class.java)
        }
        timer.start(1000 * 5, 1000)
        // A missing device or address ends the activity before the page and fragments exist. The
        // timer was already started above, and onDestroy stops it.
        device = intent.getParcelableExtra("device")
        if (device?.address == null) {
            finish()
            return
        }

        // The selected tab is stored on this page object (read below and written by the pager
        // listener), so it holds as long as BleApp returns the same page.
        page = BleApp.instance.getPage(device?.address!!)
        page.device = device
        // Each fragment gets the page through its constructor and the device through its
        // arguments.
        servicesFragment = PixelBleServicesFragment(page).apply {
            val args = Bundle()
            args.putParcelable("device", device)
            arguments = args
        }
        realtimeLogsFragment = RealtimeLogsFragment(page).apply {
            val args = Bundle()
            args.putParcelable("device", device)
            arguments = args
        }
        title = device!!.name
        binding.toolbar.subtitle = device!!.address
        binding.toolbar.setSubtitleTextAppearance(this, AppResources.StyleRes.Toolbar_SubTitleText)

        // android 12以上连接需要BLUETOOTH_CONNECT权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without the permission, no connection is started here; it waits for the dialog or
            // the permission callback.
            if (!permissionsRequester.hasPermissions(mutableListOf("android.permission.BLUETOOTH_CONNECT"))) {
                // MMKV's decodeLong returns 0 when no denial has been stored.
                val lastDenyTime = BleApp.mmkv().decodeLong("deny_connect_permission_time")
                // 近期拒绝过授权则不再申请
                if (DateUtils.isWithin(Calendar.DATE, System.currentTimeMillis(), lastDenyTime)) {
                    ToastUtils.showShort("APP未获得蓝牙连接权限，无法与设备建立连接")
                } else {
                    permissionsRequester.explanationDialog.setExplanation("蓝牙连接权限是与蓝牙设备建立连接的必需权限")
                    DefaultAlertDialog(this)
                        .setTitle("权限申请")
                        .setMessage(
                            "蓝牙连接权限是与蓝牙设备建立连接的必需权限，应用需要先获取此权限，请" +
                                    "授权"
                        ).setNegativeButton(AppResources.StringRes.deny) {
                            // Saves the denial time so the prompt is skipped next time while the
                            // check above still holds.
                            BleApp.mmkv().encode(
                                "deny_connect_permission_time",
                                System.currentTimeMillis()
                            )
                        }.setPositiveButton("立即授权") {
                            // The result arrives through the callback set later in onCreate. That
                            // callback is in place before any button can be tapped, because the
                            // click runs on the main thread after onCreate returns.
                            permissionsRequester.checkAndRequest(mutableListOf("android.permission.BLUETOOTH_CONNECT"))
                        }.setCancelable(false).show()
                }
            } else {
                // The permission is already granted, so the connection starts straight away.
                page.connect()
            }
        } else {
            page.connect()
        }

        // The adapter must be set before the saved tab index is applied.
        initViewPager()
        binding.viewPager.currentItem = page.selectedPageItem
        EasyBLE.getInstance().registerObserver(this)
        // The code treats the list as the permissions still refused. If it contains
        // BLUETOOTH_CONNECT, the denial time is saved; otherwise the connection starts.
        permissionsRequester.setCallback { permissions ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (permissions.contains("android.permission.BLUETOOTH_CONNECT")) {
                    BleApp.mmkv().encode("deny_connect_permission_time", System.currentTimeMillis())
                } else {
                    page.connect()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(AppResources.MenuRes.basic_device, menu)
        // A null or disconnected device shows Connect; any other state shows Disconnect.
        if (device == null || device!!.isDisconnected) {
            menu?.findItem(AppResources.IdRes.menuDisconnect)?.isVisible = false
            menu?.findItem(AppResources.IdRes.menuConnect)?.isVisible = true
        } else {
            menu?.findItem(AppResources.IdRes.menuDisconnect)?.isVisible = true
            // Returning early here gives the same result as the final return.
            menu?.findItem(AppResources.IdRes.menuConnect)?.run {
                isVisible = false
                return true
            }
        }
        return true
    }

    override fun onDestroy() {
        // Stopped before unregistering so neither the timer nor the observer keeps running after
        // the activity ends.
        timer.stop()
        EasyBLE.getInstance().unregisterObserver(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Disconnect keeps this screen open. The menu then switches back to Connect through
            // onConnectionStateChanged.
            AppResources.IdRes.menuDisconnect -> EasyBLE.getInstance()
                .disconnectConnection(device!!)

            AppResources.IdRes.menuConnect -> page.connect()
        }
        // The result of super is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // page is unset when onCreate finished early.
        if (this::page.isInitialized) {
            page.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (this::page.isInitialized) {
            page.resume()
        }
        super.onResume()
    }

    private fun initViewPager() {
        // The fragment order here must match the titles array below, because tabs are matched by
        // index.
        binding.viewPager.adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(
                servicesFragment,
                realtimeLogsFragment,
            )
        )
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles evenly across the navigator's width.
        commonNavigator.isAdjustMode = true
        val titles = arrayOf(
            getString(AppResources.StringRes.ble_service),
            getString(AppResources.StringRes.realtime_log),
        )
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2px(2f).toFloat()
                // R is androidx.appcompat.R here, so colorPrimary is the AppCompat theme attribute
                // resolved from the current theme.
                indicator.setColors(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.selectedColor = Utils.getColorByAttrId(context, R.attr.colorPrimary)
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, AppResources.ColorRes.subTextColor)
                simplePagerTitleView.text = titles[index]
                // Tapping a title selects the page with the same index.
                simplePagerTitleView.setOnClickListener {
                    binding.viewPager.currentItem = index
                }
                return simplePagerTitleView
            }
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Saves the chosen tab on the page so it is restored when this screen is built
                // again.
                page.selectedPageItem = position
            }
        })
        binding.magicIndicator.navigator = commonNavigator
        // Binds the indicator to the pager so swipes also move the indicator and the title
        // colours.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }
}
