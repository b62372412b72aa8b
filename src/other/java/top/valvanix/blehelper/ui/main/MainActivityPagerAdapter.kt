/*
 * Supplies the tab strip for MainActivity's pager: one title view per entry of titles, a line
 * indicator in the theme's colorPrimary, and titles that shift from subTextColor to colorPrimary
 * when selected. Tapping a title sets the current item of the activity's F binding to that title's
 * index, so titles must be listed in page order.
 */
package top.valvanix.blehelper.ui.main

import android.content.Context

import androidx.appcompat.R as AppCompatR
import androidx.core.content.ContextCompat

import cn.wandersnail.commons.util.t0_2

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import top.valvanix.blehelper.R
import top.valvanix.blehelper.util.Utils

class MainActivityPagerAdapter(
    private val titles: Array<String>,
    private val activity: MainActivity
) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // The height is whatever t0_2.b returns for 2f, converted to float.
            setLineHeight(t0_2.b(2f).toFloat())
            setColors(Utils.getColorByAttrId(context, AppCompatR.attr.colorPrimary))
            mode = 1
        }
    }

    /**
     * i is a page index from 0 up to getCount() minus one, and it picks the title.
     */
    override fun getTitleView(context: Context, i: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.setSelectedColor(Utils.getColorByAttrId(context, AppCompatR.attr.colorPrimary))
        titleView.setNormalColor(
            ContextCompat.getColor(
                context,
                R.color.subTextColor
            )
        )
        titleView.text = titles[i]
        titleView.setOnClickListener { activity.binding.F.currentItem = i }
        return titleView
    }
}
