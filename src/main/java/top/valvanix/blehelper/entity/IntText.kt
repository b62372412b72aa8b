package top.valvanix.blehelper.entity

import cn.wandersnail.commons.base.interfaces.IText

/**
 * Wraps a number as IText; getText returns its decimal form.
 */
class IntText(val value: Int) : IText {
    override fun getText(): String {
        return value.toString()
    }
}
