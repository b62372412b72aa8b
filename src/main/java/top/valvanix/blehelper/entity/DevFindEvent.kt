package top.valvanix.blehelper.entity

import cn.wandersnail.ble.Device

/**
 * 此事件用于传递找到的设备
 */
data class DevFindEvent(val device: Device)
