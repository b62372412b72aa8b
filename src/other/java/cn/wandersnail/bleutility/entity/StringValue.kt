/*
 * Adapts a fixed string to IText, returning it unchanged from getText.
 */
package cn.wandersnail.bleutility.entity

import cn.wandersnail.commons.base.interfaces.IText

class StringValue(val value: String) : IText {
    override fun getText(): String {
        return value
    }
}
