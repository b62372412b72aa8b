/*
 * Shows a white, full-width, bottom-anchored dialog explaining ads, with extra membership text
 * when AppConfigHelper.canPay() is true. The only close path set up here is the close image, which
 * dismisses the dialog and stores "ad_explanation_prompt_shown" as true in MMKV. Once
 * contentLayout has been laid out, the scroll area is sized to fit it.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import kotlin.math.min
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.AdExplanationDialogBinding
import top.valvanix.blehelper.model.AppConfigHelper

/**
 * By default the binding is inflated from the activity's layoutInflater, and its root is the view
 * the dialog shows.
 */
class AdExplanationDialog(activity: Activity, val binding: AdExplanationDialogBinding = AdExplanationDialogBinding.inflate(activity.layoutInflater)) : BaseDialog<AdExplanationDialog>(activity, binding.root) {

    init {
        setSize(UiUtils.getDisplayScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // With cancelable off, a back press or outside tap does not close the dialog, so the close
        // image is the exit provided here.
        setCancelable(false)
        setGravity(Gravity.BOTTOM)
        setAnimation(R.style.DialogAnimFromBottom)
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(10f), UiUtils.dp2pxF(10f))
        view.background = builder.build()
        binding.closeImage.setOnClickListener {
            dismiss()
            // The flag is written only on this tap, so dismissals from anywhere else do not record
            // it.
            BleApp.mmkv().encode("ad_explanation_prompt_shown", true)
        }
        // Both texts share the first paragraph; canPay() only decides whether the membership
        // sentence is added.
        if (AppConfigHelper.canPay()) {
            binding.messageText.text = "广告是我们的主要收入来源，所以没办法去掉，我们只能尽量不让广告影响大家的使用，基本只会在主页面会有一些广告，在调试界面进行通信调试过程不会有广告打扰。\n" +
                    "如果觉得我们的APP还不错，值得付费支持的话，可以开通会员，然后重启APP即可在会员有效期内免除广告。"
        } else {
            binding.messageText.text = "广告是我们的主要收入来源，所以没办法去掉，我们只能尽量不让广告影响大家的使用，基本只会在主页面会有一些广告，在调试界面进行通信调试过程不会有广告打扰。"
        }
        // The delay lets contentLayout be laid out first, so its height is real. The scroll area
        // then takes that height, capped at 75% of UiUtils.getDisplayScreenHeight(): with 2000, at most 1500.
        binding.contentLayout.postDelayed({
            val height = (UiUtils.getDisplayScreenHeight() * 0.75).toInt()
            val scrollHeight = min(binding.contentLayout.height, height)
            binding.rootScroll.layoutParams.height = scrollHeight
            binding.rootScroll.requestLayout()
        }, 100)
    }
}
