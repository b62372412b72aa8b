/*
 * Models one row of a settings list: label, value, arrow and switch flags, trailing image
 * resource, ad flag and an untyped payload. setData and the makeIt methods change the item in
 * place and return it, so calls chain, and only they can set the display flags.
 */
package cn.wandersnail.bleutility.entity

import kotlin.jvm.JvmOverloads

class SettingItem @JvmOverloads constructor(
        val content: String = "",
        var value: String = "",
        val showArrow: Boolean = false,
        val showSw: Boolean = false,
        var swOn: Boolean = false,
        val endImageRes: Int = 0,
        val isAd: Boolean = false) : Comparable<SettingItem> {
    /**
     * Null until setData runs; setData accepts only non-null values, so the payload cannot be
     * cleared afterwards.
     */
    private var data: Any? = null
    var isRecommendApp = false
        private set
    var isTitle = false
        private set
    var isSpace = false
        private set

    fun setData(data: Any): SettingItem {
        this.data = data
        return this
    }

    fun getData(): Any? {
        return data
    }

    /**
     * 让item在外观上看起来像推荐应用
     */
    fun makeItRecommendApp(): SettingItem {
        // Nothing resets this flag once it is set.
        isRecommendApp = true
        return this
    }

    /**
     * Title and space are mutually exclusive; each setter clears the other.
     */
    fun makeItTitle(): SettingItem {
        isTitle = true
        isSpace = false
        return this
    }

    fun makeItSpace(): SettingItem {
        isTitle = false
        isSpace = true
        return this
    }

    /**
     * Sorts by content only; items with equal content compare as 0.
     */
    override fun compareTo(other: SettingItem): Int {
        return content.compareTo(other.content)
    }
}
