/*
 * Entry with a title, resource id and a mutable value defaulting to empty.
 */
package cn.wandersnail.bleutility.entity

class MineItem(
        val title: String,
        val resId: Int,
        var value: String = ""
)
