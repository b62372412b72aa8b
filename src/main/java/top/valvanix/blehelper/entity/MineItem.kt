/*
 * List row with a title, a resource id and a mutable value that defaults to empty.
 */
package top.valvanix.blehelper.entity

class MineItem(
    val title: String,
    val resId: Int,
    var value: String = ""
)
