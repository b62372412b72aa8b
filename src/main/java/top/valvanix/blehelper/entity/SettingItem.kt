/*
 * A settings list entry built from optional constructor values. The chainable makeIt… and setData
 * calls change the same instance and return it, and items sort by their content text.
 */
package top.valvanix.blehelper.entity

class SettingItem @JvmOverloads constructor(
    content: String = "",
    value: String = "",
    showArrow: Boolean = false,
    showSw: Boolean = false,
    swOn: Boolean = false,
    endImageRes: Int = 0,
    isAd: Boolean = false
) : Comparable<SettingItem> {
    val content: String
    var value: String
    val showArrow: Boolean
    val showSw: Boolean
    val endImageRes: Int
    var swOn: Boolean
    var data: Any? = null
        private set
    var isRecommendApp = false
        private set
    var isSpace = false
        private set
    var isTitle = false
        private set
    val isAd: Boolean

    override operator fun compareTo(other: SettingItem): Int {
        return content.compareTo(other.content)
    }

    fun makeItRecommendApp(): SettingItem {
        isRecommendApp = true
        return this
    }

    /**
     * Space and title exclude each other, because each of these setters clears the other flag,
     * while the recommend-app flag is set on its own.
     */
    fun makeItSpace(): SettingItem {
        isTitle = false
        isSpace = true
        return this
    }

    fun makeItTitle(): SettingItem {
        isTitle = true
        isSpace = false
        return this
    }

    fun setData(data: Any): SettingItem {
        this.data = data
        return this
    }

    /**
     * Copies the constructor parameters into the properties declared above.
     */
    init {
        this.content = content
        this.value = value
        this.showArrow = showArrow
        this.showSw = showSw
        this.endImageRes = endImageRes
        this.swOn = swOn
        this.isAd = isAd
    }
}
