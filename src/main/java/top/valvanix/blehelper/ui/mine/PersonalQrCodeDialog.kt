/*
 * A dialog that shows one given QR code bitmap at 80% of the screen width. The bitmap is set once
 * at construction, so showing a different code needs a new dialog.
 */
package top.valvanix.blehelper.ui.mine

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog

import top.valvanix.blehelper.databinding.PersonalQrCodeDialogBinding

class PersonalQrCodeDialog(
    activity: Activity,
    bitmap: Bitmap,
    val binding: PersonalQrCodeDialogBinding = PersonalQrCodeDialogBinding.inflate(activity.layoutInflater)
) : BaseDialog<PersonalQrCodeDialog>(activity, binding.root) {

    init {
        setSize((UiUtils.getScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.ivQrCode.setImageBitmap(bitmap)
    }

}
