/*
 * A confirmation dialog that shows a target user's nickname and avatar, and runs the caller's
 * action only when confirm is pressed. The activity is kept so Glide can load the avatar.
 */
package top.valvanix.blehelper.ui.mine

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog

import com.bumptech.glide.Glide

import top.valvanix.blehelper.databinding.ConfirmTransferTargetUserDialogBinding

class ConfirmTransferTargetUserDialog(
    val activity: FragmentActivity,
    val binding: ConfirmTransferTargetUserDialogBinding =
        ConfirmTransferTargetUserDialogBinding.inflate(activity.layoutInflater)
) : BaseDialog<ConfirmTransferTargetUserDialog>(activity, binding.root) {

    init {
        setSize((UiUtils.getScreenWidth() * 0.7).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun show(nickname: String?, avatar: String?, callback: () -> Unit) {
        binding.tvNickname.text = nickname
        // A null or blank avatar skips loading, so the image view keeps whatever it already
        // showed.
        if (!avatar.isNullOrBlank()) {
            // 使用 Glide 加载头像
            Glide.with(activity).load(avatar).into(binding.ivAvatar)
        }
        binding.btnConfirm.setOnClickListener {
            dismiss()
            callback()
        }
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
        show()
    }
}
