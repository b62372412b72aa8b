/*
 * Lists nearby BLE devices for a basic mode, and lets the user open a device's service screen or
 * view its advertisement data in a right-side drawer. onCreate connects the view model's one-shot
 * events (discovered device, scan error, missing location service, request to enable Bluetooth) to
 * the list adapter and to dialogs. It also registers the permission and Bluetooth-enable result
 * callbacks. Scanning follows the lifecycle: the first onResume calls rescan(true), later resumes
 * call startScan, and onPause stops the scan. Destroying the activity shuts down EasyBLE and ends
 * the whole process.
 */
package top.valvanix.blehelper.ui.basic

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.privacy.WithExplanationPermissionRequester
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.databinding.BasicScanDevActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideFragment
import top.valvanix.blehelper.ui.standard.main.PixelBleScanItem
import top.valvanix.blehelper.util.Utils
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

class BasicScanDevActivity : PixelBleBaseBindingActivity<BasicScanDevViewModel, BasicScanDevActivityBinding>() {
    /**
     * Assigned in onCreate by registerForActivityResult; until then it is null, so the safe-call
     * launches below do nothing.
     */
    private var enableBluetoothLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * True from the moment the explanation dialog is shown until the user denies or the requester
     * callback runs, so repeated taps on the permission text open only one dialog.
     */
    private var permissionRequesting = false
    private val permissionsRequester by lazy { WithExplanationPermissionRequester(this) }
    /**
     * Lets only the first onResume do a full rescan(true); later resumes call startScan.
     */
    private var firstEnter = true
    /**
     * Placed into rightSlideLayout in onCreate; its pageShowing flag follows the drawer's
     * movement.
     */
    private val advRightSlideFragment = PixelBleMainRightSlideFragment()
    @SuppressLint("MissingPermission")
    private fun handleScanError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlertDialog.Builder(this).setTitle("设备搜索失败")
                .setMessage("请确保定位和附近的设备(搜索、连接)权限均已允许，如被禁止，请设置为允许后重试，如已允许仍搜索失败，建议重启手机蓝牙")
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .setPositiveButton("查看权限") {  _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A package URI that names this app, as
                        // ACTION_APPLICATION_DETAILS_SETTINGS expects.
                        data = Uri.fromParts("package", packageName, null)
                    })
                }.setCancelable(false).show()
        } else {
            DefaultAlertDialog(this).setMessage(AppResources.StringRes.unable_to_start_scan_prompt)
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .setPositiveButton(AppResources.StringRes.restart) { _ ->
                    if (EasyBLE.getInstance().getBluetoothAdapter()?.disable() == true) {
                        // The one-second delay gives the adapter time to switch off before the
                        // enable request is sent.
                        binding.root.postDelayed({
                            enableBluetoothLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                        }, 1000)
                    }
                }.setCancelable(false).show()
        }
    }
    /**
     * Called from the adapter listener after the device has been removed from the list; the device
     * goes under the extra key "device".
     */
    internal fun navigateToDevServiceActivity(device: BleDevice) {
        Utils.startActivity(this, Intent(this, BasicDevServiceActivity::class.java).apply {
            putExtra("device", device)
        })
    }
    /**
     * Android 12 and up add BLUETOOTH_SCAN and BLUETOOTH_CONNECT to coarse and fine location, and
     * older versions request location only. The same prompt string fills both the requester's
     * explanation and this dialog. Here only the deny button clears permissionRequesting; the
     * grant path clears it in the callback set in onCreate.
     */
    private fun requestScanConnectPermission() {
        if (permissionRequesting) {
            return
        }
        val requiredPermission: ArrayList<String>
        val prompt: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            prompt = AppResources.StringRes.req_location_and_scan_permission_msg
            requiredPermission = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            prompt = AppResources.StringRes.req_location_permission_msg
            requiredPermission = arrayListOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Set before the dialog appears, so a second call made while it is open returns at the
        // guard above.
        permissionRequesting = true
        permissionsRequester.explanationDialog.setExplanation(getString(prompt))
        DefaultAlertDialog(this).setTitle("缺少必需权限").setMessage(prompt)
            .setNegativeButton(AppResources.StringRes.deny) { _ ->
                permissionRequesting = false
                ToastUtils.showShort("权限申请被拒绝，无法进行蓝牙搜索和连接")
            }
            .setPositiveButton("前往授权") { _ ->
                permissionsRequester.checkAndRequest(requiredPermission)
            }.setCancelable(false).show()
    }
    private fun showLackLocationServicePrompt() {
        // Cancel stops the running scan; the other button only opens the system location settings
        // and leaves the scan state unchanged.
        DefaultAlertDialog(this).setMessage(AppResources.StringRes.need_location_service)
            .setNegativeButton(AppResources.StringRes.cancel) { _ ->
                viewModel.stopScan()
            }
            .setPositiveButton(AppResources.StringRes.go_open) { _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }.setCancelable(false).show()
    }
    override fun getLayoutId(): Int = AppResources.LayoutRes.basic_scan_dev_activity
    override fun getViewModelClass(): Class<BasicScanDevViewModel> = BasicScanDevViewModel::class.java
    override fun handleOnBackPressed() {
        // Back closes the end drawer first if it is open; otherwise it asks before finish(), and
        // finish() then ends the process through onDestroy.
        if (binding.drawerLayout.isDrawerOpen(Gravity.END)) {
            binding.drawerLayout.closeDrawer(Gravity.END)
        } else {
            AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出应用吗？")
                .setPositiveButton(AppResources.StringRes.ok) { _, _ ->
                    finish()
                }.setNegativeButton("取消", null).show()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        binding.viewModel = viewModel
        // A weak reference, so the view model does not keep a destroyed activity in memory.
        viewModel.weakActivity = WeakReference(this)
        // EventBus throws when the same subscriber registers twice, which this check prevents.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The drawer is made as wide as the screen, so when open it covers the whole list.
        binding.rightSlideLayout.layoutParams = binding.rightSlideLayout.layoutParams.apply {
            this.width = UiUtils.getDisplayScreenWidth()
        }
        supportFragmentManager.beginTransaction().apply {
            replace(AppResources.IdRes.rightSlideLayout, advRightSlideFragment)
        }.commitAllowingStateLoss()
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        binding.drawerLayout.addDrawerListener(object: DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // pageShowing turns true as soon as the drawer starts moving, before it is fully
                // open, and false only once it is fully closed.
                advRightSlideFragment.pageShowing = true
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                advRightSlideFragment.pageShowing = false
            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        val adapter = BasicScanDevListAdapter(this, this, viewModel)
        binding.listView.adapter = adapter
        binding.refreshLayout.setOnRefreshListener {
            // The refresh spinner is hidden after 200 ms whatever the scan is doing; ongoing
            // scanning shows in the toolbar progress item instead.
            binding.refreshLayout.postDelayed({
                binding.refreshLayout.isRefreshing = false
            }, 200)
            viewModel.rescan(true)
        }
        viewModel.scanning.observe(this) {
            // Rebuilding the menu makes onCreateOptionsMenu read scanning again to show or hide
            // the progress item.
            invalidateOptionsMenu()
        }
        viewModel.availableDeviceChangeEvent.observe(this, EventObserver {
            // The list view's adapter is the one set above, so the empty layout appears exactly
            // when no device is listed.
            binding.layoutEmpty.visibility = if (binding.listView.adapter.isEmpty()) View.VISIBLE else View.GONE
        })
        adapter.listener = object: BasicScanDevListAdapter.Listener {
            override fun onConnectClick(device: BleDevice) {
                adapter.removeDevice(device)
                navigateToDevServiceActivity(device)
            }

            override fun onAdvertiseDataSelect(item: PixelBleScanItem) {
                binding.drawerLayout.openDrawer(GravityCompat.END)
                // The item is posted on EventBus 100 ms after the drawer starts opening, not
                // passed by a direct call.
                binding.drawerLayout.postDelayed({
                    EventBus.getDefault().post(item)
                }, 100)
            }

            override fun onPreAddToFavor(device: BleDevice) {

            }

            override fun onPreDeleteFavor(address: String) {

            }
        }
        viewModel.onDeviceDiscoverEvent.observe(this, EventObserver {
            adapter.add(it)
        })
        viewModel.requestEnableBluetoothEvent.observe(this, EventObserver {
            // On Android 12 and up only a toast asks the user to turn Bluetooth on by hand; older
            // versions launch the system enable request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
            } else {
                enableBluetoothLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
        })
        binding.permissionText.setOnClickListener {
            requestScanConnectPermission()
        }
        viewModel.onScanErrorEvent.observe(this, EventObserver {
            handleScanError()
        })
        viewModel.lackLocationServiceEvent.observe(this, EventObserver {
            showLackLocationServicePrompt()
        })
        // An empty list starts the scan; any entry shows the refusal toast. In both cases the
        // in-progress flag is cleared first.
        permissionsRequester.setCallback {
            permissionRequesting = false
            if (it.isEmpty()) {
                viewModel.startScan()
            } else {
                ToastUtils.showShort("权限申请被拒绝，无法进行蓝牙搜索和连接")
            }
        }
        // Any result other than RESULT_OK, including the user backing out, sets refuseEnableBt on
        // the view model.
        enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if  (it.resultCode != Activity.RESULT_OK) {
                viewModel.refuseEnableBt = true
            }
        }
        Utils.uploadFuncUsage("基础模式")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(AppResources.MenuRes.basic_scan, menu)
        // The progress item shows an indeterminate spinner and is visible only while scanning is
        // true; it is re-evaluated on each invalidateOptionsMenu.
        menu?.findItem(AppResources.IdRes.menuProgress)?.apply {
            setActionView(AppResources.LayoutRes.toolbar_indeterminate_progress)
            isVisible = viewModel.scanning.value == true
        }
        menu?.findItem(AppResources.IdRes.menuExitLiteMode)?.setOnMenuItemClickListener {
            AlertDialog.Builder(this)
                .setMessage("切换模式时会退出APP，需手动重启，确定退出基础模式吗？")
                .setPositiveButton("确定") { _, _ ->
                    AppConfigHelper.runningMode = 0
                    finish()
                }.setNegativeButton("取消", null).setCancelable(false).show()
            true
        }
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Runs in this order: unsubscribe, shut down EasyBLE, then exitProcess(0). As a result, any
     * destruction of this activity terminates the app process.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        EasyBLE.getInstance().destroy()
        super.onDestroy()
        exitProcess(0)
    }

    override fun onPause() {
        super.onPause()
        // Scanning stops whenever the screen leaves the foreground, including while the service
        // screen or settings are open.
        viewModel.stopScan()
    }

    override fun onResume() {
        super.onResume()
        if (firstEnter) {
            firstEnter = false
            viewModel.rescan(true)
        } else {
            // Later resumes, such as returning from settings or from the service screen, continue
            // scanning without the reset that rescan(true) does.
            viewModel.startScan()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        if (action == "top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE") {
            binding.drawerLayout.closeDrawer(Gravity.END)
        }
    }
}
