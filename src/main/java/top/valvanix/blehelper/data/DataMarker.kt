/*
 * Marker interface for data sources; the clear hook does nothing by default.
 */
package top.valvanix.blehelper.data

/**
 * 数据源基类
 *
 */
interface DataMarker {
    fun clear() {}
}
