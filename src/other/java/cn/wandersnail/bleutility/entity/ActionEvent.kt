/*
 * Event tagged with an action string; data defaults to a fresh Any instance.
 */
package cn.wandersnail.bleutility.entity

open class ActionEvent(val action: String, val data: Any = Any())
