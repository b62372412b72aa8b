/*
 * Builds the account side panel: the header shows the logged-in user's avatar, nickname and VIP
 * state, and below it is a menu whose entries depend on payment, license, sign-in and invite
 * settings. Each menu tap is routed to its action. On resume, when the app is not in offline mode
 * and no login is required, it fetches the purchase count and then the sign-in info, chained in
 * that order, and only then calls updateState so the menu can use both values. updateState fills
 * the header from the cached login and a possibly refreshed user-info request, then rebuilds the
 * adapter. Taps are dispatched on the item title string, so the titles added in updateState and
 * the cases in Adapter must match exactly.
 */
package top.valvanix.blehelper.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.ContinuousSignInInfo
import cn.wandersnail.internal.api.entity.resp.ContinuousSignInResult
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.OfflineUseLicense
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.uicommon.pay.BuyOfflineUseLicenseActivity
import cn.wandersnail.widget.dialog.DialogEventObserver
import cn.wandersnail.widget.dialog.MessageDialog

import com.bumptech.glide.Glide

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

import org.freesdk.easyads.EasyAds
import org.freesdk.easyads.RewardAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.RewardAdOption
import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.MineFragmentBinding
import top.valvanix.blehelper.databinding.MineItemBinding
import top.valvanix.blehelper.entity.MineItem
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingFragment
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.feedback.FeedbackActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.ui.standard.reginvite.InputInviteCodeActivity
import top.valvanix.blehelper.ui.reginvite.InviteFriendActivity
import top.valvanix.blehelper.util.Utils

class MineFragment :
    PixelBleBaseBindingFragment<PixelBleMineViewModel, MineFragmentBinding>() {
    /**
     * Registered in onViewCreated and null before that; the offline-license menu action does
     * nothing while it is null.
     */
    private var buyOfflineUseLicenseLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Created on first use, so requireActivity is only called once the fragment is attached; the
     * view model's loading flag shows and dismisses it.
     */
    private val loadDialog: LoadDialog by lazy { LoadDialog(requireActivity()) }
    /**
     * Purchase count from the last successful queryPayCount. It stays 0 on failure, which makes
     * updateState add the VIP entry without the count subtitle.
     */
    private var payCount = 0L
    /**
     * Latest sign-in info from onResume, replaced even by null on failure. updateState reads it
     * for the sign-in entry, and the sign-in menu action reads it too.
     */
    private var signInInfo: ContinuousSignInInfo? = null

    override fun getLayoutId(): Int = AppResources.LayoutRes.mine_fragment

    override fun getViewModelClass(): Class<PixelBleMineViewModel> = PixelBleMineViewModel::class.java

    /**
     * Refreshes remote data each time the panel comes back into view. In offline mode, or when
     * login is required, nothing is fetched and updateState is not called from here.
     */
    override fun onResume() {
        super.onResume()
        if (!AppConfigHelper.isOfflineMode) {
            if (!API.inst().isLoginRequired) {
                API.inst().queryPayCount(null, object : RespDataCallback<Long> {
                    override fun onResponse(
                        success: Boolean,
                        code: Int,
                        msg: String,
                        data: Long?
                    ) {
                        if (success && data != null) {
                            this@MineFragment.payCount = data
                        }
                        // The sign-in request is issued inside the pay-count callback whether or
                        // not that call succeeded, so both fields are set before updateState reads
                        // them.
                        API.inst().getSignInfo(object : RespDataCallback<ContinuousSignInInfo> {
                            override fun onResponse(
                                success: Boolean,
                                code: Int,
                                msg: String,
                                data: ContinuousSignInInfo?
                            ) {
                                this@MineFragment.signInInfo = data
                                // The response can arrive after the fragment is detached or its
                                // view is destroyed; updateState touches binding and
                                // requireContext, so it is skipped then.
                                if (isAdded && this@MineFragment.view != null) {
                                    updateState()
                                }
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * Wires the header and the menu list and registers the purchase launcher;
     * registerForActivityResult must be called here, before the fragment is started, as the result
     * API requires.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModel
        // Closing is requested by posting a string action on the default EventBus, not done by
        // this fragment itself.
        binding.actionIcon.setOnClickListener {
            EventBus.getDefault()
                .post("top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE")
        }
        binding.menuList.layoutManager = LinearLayoutManager(requireContext())
        binding.footerText.setOnClickListener { viewModel.logout() }
        // A value of true shows the dialog; false or null dismisses it.
        viewModel.loading.observe(viewLifecycleOwner) {  b->
            if (b == true) {
                loadDialog.show()
            } else {
                loadDialog.dismiss()
            }
        }
        buyOfflineUseLicenseLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    // The purchase result carries no data here. The license is read back from the
                    // API cache, and if it is absent nothing else happens.
                    val license = API.cache().get(OfflineUseLicense::class.java)
                    if (license != null) {
                        AppConfigHelper.saveLocalOfflineUseLicense(license)
                        EventBus.getDefault()
                            .post("top.valvanix.blehelper.ACTION_ON_OFFLINE_USE_LICENSE_PURCHASE_SUCCESS")
                        AlertDialog
                            .Builder(this.requireActivity())
                            .setTitle("提示")
                            .setMessage(
                                "已获得离线使用许可，入口在主页右上角更多图标-“离线模式”，切换模式时会退出APP，需手动重启。是否现在进入离线模式？"
                            )
                            .setPositiveButton("进入") { _, _ ->
                                AppConfigHelper.isOfflineMode = true
                                // Finishing the activity after setting the flag matches the dialog
                                // text: the app exits and must be restarted by hand to run in
                                // offline mode.
                                this@MineFragment.activity?.finish()
                            }
                            .setNegativeButton("暂不", null)
                            .setCancelable(false)
                            .show()
                    }
                }
            }
    }

    /**
     * Fills the header and rebuilds the menu. refresh forces a fresh user-info fetch; otherwise a
     * fetch is forced only when more than 30 minutes have passed since the stored timestamp. In
     * offline mode it returns at once and leaves the panel as it was.
     */
    fun updateState(refresh: Boolean = false) {
        if (AppConfigHelper.isOfflineMode) {
            return
        }
        val loginVO = API.cache().get(LoginVO::class.java)
        if (loginVO != null) {
            val userInfo = loginVO.userInfo
            // The avatar is loaded only for a non-empty URL, so a user without one keeps whatever
            // image the view already holds.
            if (userInfo != null && userInfo.figureUrl != null && userInfo.figureUrl.isNotEmpty()) {
                Glide.with(requireContext())
                    .load(userInfo.figureUrl)
                    .into(binding.avatarView)
            }
            // Nickname order: first the profile nickname if it is non-empty. Otherwise the bound
            // account flagged as the current login is used, shown by its identifier for email or
            // username accounts and by its own nickname for other types. Failing both, a fixed
            // placeholder is shown. For example, a current email account with no profile nickname
            // shows the email identifier.
            if (loginVO.userInfo != null && loginVO.userInfo.nickname != null && loginVO.userInfo.nickname.isNotEmpty()) {
                loginVO.userInfo.nickname.also { viewModel.nickname.value = it }
            } else {
                val account =
                    loginVO.boundAccounts != null && loginVO.boundAccounts.isNotEmpty()
                        && loginVO.boundAccounts.any{ it.currentLogin == true }
                if (account) {
                    val account = loginVO.boundAccounts.first{ it.currentLogin == true }
                    if (account.identityType == "email" || account.identityType == "username") {
                        viewModel.nickname.value = account.identifier
                    } else {
                        (account.nickname ?: "无昵称").also { viewModel.nickname.value = it }
                    }
                } else {
                    "无昵称".also { viewModel.nickname.value = it }
                }
            }
        }
        // isVip is read before the request, so the menu title below reflects the cached state
        // rather than the response.
        val isVip = Utils.isVip()
        val time = System.currentTimeMillis()
        // decodeLong yields 0 for a missing key, so the first call always counts as stale and
        // forces a fetch.
        val lastTime = BleApp.mmkv().decodeLong("last_get_user_info_millis")
        // Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000, which fits in an Int.
        val timePass = (time - lastTime) > 1000 * 60 * 30
        API.inst().getUserInfo(
            refresh || timePass,
            object : RespDataCallback<UserDetailInfo> {
                override fun onResponse(
                    success: Boolean,
                    code: Int,
                    msg: String,
                    data: UserDetailInfo?
                ) {
                    // The timestamp is only advanced when the stale window triggered this call,
                    // and it is written even if the request failed.
                    if (timePass) {
                        BleApp.mmkv().encode("last_get_user_info_millis", System.currentTimeMillis())
                    }
                    if (success) {
                        // Expiry in epoch milliseconds, or 0 when there is no VIP info, which
                        // makes the remaining-time check below fail.
                        val millis = if (data?.vipInfo?.expirationTime != null) data.vipInfo!!.expirationTime.time else 0L
                        // The expiry is shown only while it is still in the future and the user is
                        // VIP or payment is enabled. For example, an expiry one hour ahead gives a
                        // positive difference, so the text turns gold and the close-all-ads action
                        // is posted.
                        if ((isVip || AppConfigHelper.canPay()) && (millis - System.currentTimeMillis()) > 0) {
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                            viewModel.vipState.value = "VIP于${dateFormat.format(millis)}到期"
                            binding.w.setTextColor(Color.parseColor("#FFBB12"))
                            EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
                        } else {
                            // Without a live VIP, the line advertises VIP when payment and ads are
                            // both enabled; otherwise it names the login type, and an unlisted
                            // type gives an empty string.
                            viewModel.vipState.value = if (AppConfigHelper.canPay() && AppConfigHelper.canAdShow()) {
                                "开通VIP可去广告"
                            } else {
                                when (loginVO?.loginType) {
                                    "微信" -> "微信登录"
                                    "QQ" -> "QQ登录"
                                    "微博" -> "微博登录"
                                    "抖音" -> "抖音登录"
                                    "百度" -> "百度登录"
                                    "邮箱" -> "邮箱登录"
                                    else -> ""
                                }
                            }
                            binding.w.setTextColor(Color.parseColor("#80FFFFFF"))
                        }
                        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_USER_INFO_GOT")
                    } else if (API.inst().isLoginRequired) {
                        EventBus
                            .getDefault()
                            .post("top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE")
                    }
                }
            })
        // The list is rebuilt on every call, and a new adapter replaces the old one rather than
        // updating it.
        val list = ArrayList<MineItem>()
        list.add(MineItem("我的二维码", AppResources.Drawable.ic_qr_code))
        // The VIP and offline-license entries appear only when payment is enabled or the app is in
        // debug mode.
        if (AppConfigHelper.canPay() || BleApp.instance.isDebugMode()) {
            if (payCount > 0) {
                // The subtitle uses the grouped count; for example, 12345 purchases read as
                // 12,345.
                list.add(MineItem(if (isVip) "续费VIP" else "开通VIP", AppResources.Drawable.ic_vip,"已有${formatPayCount(payCount)}人开通"))
            } else {
                list.add(MineItem(if (isVip) "续费VIP" else "开通VIP", AppResources.Drawable.ic_vip))
            }
            if (AppConfigHelper.isOfflineUseLicenseValid()) {
                val license = API.cache().get(OfflineUseLicense::class.java)
                // Shows the cached license expiry formatted as a date, or a generic obtained label
                // when there is no cached license or no expiry.
                val time = license?.expireTime?.takeIf { license != null }?.run { SimpleDateFormat("yyyy-MM-dd到期", Locale.CHINA).format(this) } ?: "已获得"
                list.add(MineItem("离线使用许可", AppResources.Drawable.ic_offline, time))
            } else {
                list.add(MineItem("购买离线使用许可", AppResources.Drawable.ic_offline))
            }
        }
        list.add(MineItem("权益包", AppResources.Drawable.ic_benefit_pkg))
        val appConfig = AppConfigHelper.appConfig
        val universalConfig = appConfig?.universal
        val signInfo = signInInfo
        val signInValidDays = signInfo?.record?.count ?: 0
        val signInEnabled = signInfo?.config?.enabled == true
        // The sign-in entry needs three things: sign-in enabled in the fetched info, ads allowed
        // by the universal config, and the ad SDK ready. A null signInInfo hides it.
        if (signInEnabled && universalConfig?.canShowAd == true && EasyAds.isReady()) {
            list.add(MineItem("签到送VIP", AppResources.Drawable.ic_sign_in, "已连续签到${signInValidDays}天"))
        }
        val inviteCodePromotion = universalConfig?.inviteCodePromotion == true
        if (AppConfigHelper.canPay() && inviteCodePromotion) {
            list.add(MineItem("邀请有奖", AppResources.Drawable.ic_invite_friend))
        }
        // Shown only while the cached login reports no registration invite; a null login VO does
        // not equal false, so the entry is hidden then.
        if (inviteCodePromotion && Utils.getLoginVO()?.isRegInvited == false) {
            list.add(MineItem("提交邀请码", AppResources.Drawable.ic_invite_code))
        }
        list.add(MineItem(getString(AppResources.String.feedback), AppResources.Drawable.ic_feedback))
        list.add(MineItem("联系我们", AppResources.Drawable.ic_kefu))
        list.add(MineItem("注销账号", AppResources.Drawable.ic_canncel_user))
        binding.menuList.adapter = Adapter(requireActivity(), list, isVip)
    }

    /**
     * The pattern groups thousands with the default locale's separator, for example 1234567
     * becomes 1,234,567; a Long has no fraction, so no decimals appear.
     */
    private fun formatPayCount(count: Long): String {
        return DecimalFormat("#,###.##").format(count)
    }

    /**
     * Explains the sign-in rule, then on confirmation plays a rewarded video; the sign-in is sent
     * to the server only when the reward arrives. If the last sign-in was today, it shows a toast
     * and returns early.
     */
    private fun handleSignIn(signInfo: ContinuousSignInInfo) {
        // A missing record counts as time 0, which is not today, so a first-time user gets the
        // dialog.
        val lastSignTime = signInfo.record?.lastSignInTime ?: 0L
        if (DateUtils.isToday(lastSignTime)) {
            ToastUtils.showShort("今日已签到")
            return
        }
        val df = DecimalFormat("#.##")
        MessageDialog(requireActivity())
            .setTitle("签到说明")
            .setMessage(
                "通过完整观看视频完成签到，连续签到${signInfo.config?.signInDays}天可获得${
                    df.format(
                        signInfo.config?.awardVipDays ?: 0
                    )
                }天VIP奖励。\n\n注意：中途不能中断，否则重新计数。"
            ).apply {
                (signInfo.record?.lastSignInTime ?: 0L).also {
                    // The previous sign-in line is added only when a real timestamp exists.
                    if (it > 0) setSubMessage("上次签到：${DateUtils.formatDate(it, "yyyy-MM-dd HH:mm")}")
                }
            }.setPositiveButton("立即签到") {
                AdHelper.showReward(requireActivity(), RewardAdOption().apply {
                    this.loadingMask = LoadingDialog(requireActivity())
                    this.forceShow = true
                    ignoreLimit = true
                    listener = object : RewardAdListener {
                        override fun onCreate(ad: IAd) {
                        }

                        override fun onVideoError(ad: IAd) {
                            ToastUtils.showLong("签到失败，视频播放失败，请稍后重试")
                            ad.destroy()
                        }

                        override fun onSkip(ad: IAd) {
                            ToastUtils.showLong("签到失败，未看完视频")
                            ad.destroy()
                        }

                        // The ad is destroyed right after the request is sent, not after its
                        // response arrives.
                        override fun onRewardArrived(ad: IAd) {
                            API.inst().signIn(object : RespDataCallback<ContinuousSignInResult> {
                                override fun onResponse(
                                    success: Boolean,
                                    code: Int,
                                    msg: String,
                                    data: ContinuousSignInResult?
                                ) {
                                    // When the server reports an award, the streak resets, and
                                    // updateState(true) forces a user-info refresh so the new VIP
                                    // expiry shows.
                                    if (success) {
                                        if (data?.awarded == true) {
                                            MessageDialog(requireActivity()).setMessage("恭喜你，你已获得VIP天数奖励，签到天数已重置。")
                                                .setPositiveButton("知道了", null)
                                                .show()
                                            updateState(true)
                                        } else {
                                            ToastUtils.showShort("签到成功")
                                        }

                                    } else {
                                        ToastUtils.showLong("签到失败，$msg")
                                    }
                                }
                            })
                            ad.destroy()
                        }

                        override fun onLoadFail(ad: IAd?) {
                            ToastUtils.showLong("签到失败，视频拉取失败，请稍后重试")
                            ad?.destroy()
                        }
                    }
                })
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Holds the data binding for one menu row; the click listener reads the binding's item
     * variable back at click time.
     */
    internal class ViewHolder(val itemBinding: MineItemBinding) :
        RecyclerView.ViewHolder(
            itemBinding.root
        )

    /**
     * An inner class, so its click handlers can reach the fragment's viewModel, signInInfo,
     * launcher and updateState. isVip only selects the warning text for account deletion.
     */
    private inner class Adapter(
        private val activity: Activity,
        val list: List<MineItem>,
        private val isVip: Boolean
    ) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemBinding = MineItemBinding.inflate(activity.layoutInflater, parent, false)
            // The listener is set once per created holder and reads the row's bound item when
            // clicked, so a recycled row acts on whichever item was bound to it last.
            itemBinding.root.setOnClickListener {
                // item is set in onBindViewHolder, which RecyclerView runs before a row can be
                // shown and clicked.
                itemBinding.item!!.title.run {
                    when(this) {
                        "开通VIP", "续费VIP" -> Utils.goOpenVip(activity)
                        // The feedback title comes from a string resource, so this case matches
                        // against the same resource text that was used when the list was built.
                        activity.getString(AppResources.String.feedback) ->Utils.startActivity(activity, Intent(activity, FeedbackActivity::class.java))
                        "注销账号" -> {
                            // Deleting the account takes two confirmations: first the warning
                            // dialog, then a second dialog whose positive button alone calls
                            // cancelAccount.
                            val tips = if (isVip) {
                                "账号注销将清除您的所有数据，包括回收您已开通的VIP，这是一个不可逆的操作！"
                            } else {
                                "账号注销将清除您的所有数据，这是一个不可逆的操作！"
                            }
                            MessageDialog(activity).setTitle("警告").setMessage(tips)
                                .setPositiveButton("注销") {
                                    MessageDialog(activity).setMessage("请再次确认是否注销账号")
                                        .setPositiveButton("确认注销") {
                                            viewModel.cancelAccount()
                                        }
                                        .setNegativeButton("取消", null)
                                        .show()
                                }
                                .setNegativeButton("取消", null)
                                .show()
                        }
                        "联系我们" -> {
                            PixelBleCustomerServiceDialog(activity).show()
                        }
                        "签到送VIP" -> signInInfo?.run { handleSignIn(this) }
                        "邀请有奖" -> Utils.startActivity(requireContext(), InviteFriendActivity::class.java)
                        "提交邀请码" -> Utils.startActivity(requireContext(), InputInviteCodeActivity::class.java)
                        "我的二维码" -> {
                            // The QR bitmap is encoded on the app executor, off the main thread,
                            // at 70% of screen width (a 1080 px screen gives 756), and the dialog
                            // is then shown on the UI thread. If the content or the bitmap is
                            // null, nothing is shown.
                            AppConfigHelper.generatePersonalQrCode()?.run {
                                BleApp.instance.executor.execute {
                                    val bitmap = QRCodeEncoder.syncEncodeQRCode(this, (UiUtils.getScreenWidth() * 0.7).toInt())
                                    if (bitmap != null) {
                                        activity.runOnUiThread {
                                            (PersonalQrCodeDialog(activity, bitmap).show()).apply {
                                                registerEventObserver(object : DialogEventObserver {
                                                    override fun onDismiss() {
                                                        // The observer removes itself on dismiss so it fires
                                                        // once, then refreshes the panel with a forced
                                                        // user-info fetch.
                                                        unregisterEventObserver(this)
                                                        updateState(true)
                                                    }
                                                })
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        "购买离线使用许可" -> {
                            // Works only when the host is MainActivity. Without storage permission
                            // it requests the permission and returns, so the user must tap again
                            // after granting it.
                            val mainActivity = activity as? MainActivity
                            if (mainActivity != null) {
                                if (!mainActivity.hasStoragePermission()) {
                                    mainActivity.doRequestStoragePermission()
                                    return@setOnClickListener
                                }
                                if (buyOfflineUseLicenseLauncher != null) {
                                    val intent = Intent(requireContext(), BuyOfflineUseLicenseActivity::class.java)
                                    intent.putExtra("pay_tips", getString(AppResources.String.buy_offline_use_license_tips))
                                    intent.putExtra("dev_ids", AppConfigHelper.devIds)
                                    // The result comes back to the callback registered in
                                    // onViewCreated, which saves the cached license.
                                    buyOfflineUseLicenseLauncher?.launch(intent)
                                }
                            }
                        }
                        "权益包" -> Utils.startActivity(requireContext(), BenefitPackageActivity::class.java)
                    }
                }
            }
            return ViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = list[position]
            holder.itemBinding.item = item
            holder.itemBinding.q.setImageResource(item.resId)
            // Every icon is tinted with the same fixed color regardless of the drawable's own
            // colors.
            holder.itemBinding.q.setColorFilter(Color.parseColor("#969CB2"))
            // The divider is hidden on the last row only; with 8 items, position 7 has no divider.
            holder.itemBinding.showDivider = position != list.size - 1
            // Applies the binding at once, so the row's views match the new item before layout
            // instead of waiting for the next frame.
            holder.itemBinding.executePendingBindings()
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }
}
