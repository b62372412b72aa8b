/*
 * Screen for entering an invite code. It puts the view model into the layout and shows one reused
 * loading dialog while the view model's loading flag is true. It closes itself when the view model
 * posts a submit success event.
 */
package top.valvanix.blehelper.ui.standard.reginvite

import android.os.Bundle

import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.InputInviteCodeActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class InputInviteCodeActivity : PixelBleBaseBindingActivity<InputInviteCodeViewModel, InputInviteCodeActivityBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.input_invite_code_activity
    }

    override fun getViewModelClass(): Class<InputInviteCodeViewModel> {
        return InputInviteCodeViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.d)
        binding.viewModel = viewModel
        val dialog = LoadDialog(this)
        dialog.setText("提交中...")
        // Only an explicit true shows the dialog; false or null dismisses it. The flag drops as
        // soon as the invite code response arrives, before the user info request finishes.
        viewModel.loading.observe(this) {
            if (it == true) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }
        // SubmitInviteUserInfoCallback posts this event after the user info reload answers, so the
        // screen closes only after that second request.
        viewModel.submitSuccess.observe(this, EventObserver {
            finish()
        })
    }
}
