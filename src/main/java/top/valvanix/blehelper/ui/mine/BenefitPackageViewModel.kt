package top.valvanix.blehelper.ui.mine

import cn.wandersnail.internal.uicommon.BaseViewModel

/**
 * View model of BenefitPackageActivity (the layout variable of BenefitPackageActivityBinding).
 */
class BenefitPackageViewModel : BaseViewModel()
