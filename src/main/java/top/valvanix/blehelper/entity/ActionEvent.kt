/*
 * Event pairing an action string with a payload that defaults to a bare Object.
 */
package top.valvanix.blehelper.entity

open class ActionEvent(val action: String,val data: Any = Object())
