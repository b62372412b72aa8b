/*
 * Wraps a fixed string as IText, and getText returns it unchanged.
 */
package top.valvanix.blehelper.entity

import cn.wandersnail.commons.base.interfaces.IText

class StringValue(val value: String) : IText {
    override fun getText(): String {
        return value
    }
}
