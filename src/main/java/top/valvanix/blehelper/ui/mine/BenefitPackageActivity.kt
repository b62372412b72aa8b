/*
 * Shows the benefit-package screen with a vertical list and its no-record image. The two overrides
 * hand the layout id and the view model class to the base binding activity. onCreate then sets the
 * toolbar and binds viewModel to the layout.
 */
package top.valvanix.blehelper.ui.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.BenefitPackageActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

/**
 * The user's benefit packages. The account stand-in has no packages to list, so the screen shows
 * its no-record image.
 */
class BenefitPackageActivity : PixelBleBaseBindingActivity<BenefitPackageViewModel, BenefitPackageActivityBinding>() {
    override fun getLayoutId(): Int = R.layout.benefit_package_activity

    override fun getViewModelClass(): Class<BenefitPackageViewModel> = BenefitPackageViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Nothing here fills the list or hides this image again, so the image stays visible.
        binding.noRecordImage.visibility = View.VISIBLE
    }
}
