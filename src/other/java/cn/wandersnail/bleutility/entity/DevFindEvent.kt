/*
 * Wraps a single Device; equality and hashing follow that device's own equals.
 */
package cn.wandersnail.bleutility.entity

import cn.wandersnail.ble.Device

data class DevFindEvent(val device: Device)
