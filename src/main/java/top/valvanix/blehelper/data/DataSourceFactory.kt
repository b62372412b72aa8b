/*
 * Maps a data source interface to its implementation class and builds that class by reflection
 * through its no-argument constructor. Each built instance is cached per interface, so later calls
 * to the same factory return the same object. Separate factory instances keep separate caches, so
 * each one builds its own copies.
 */
package top.valvanix.blehelper.data

import java.lang.reflect.InvocationTargetException

import top.valvanix.blehelper.data.local.source.FastSendCmdDataSource
import top.valvanix.blehelper.data.local.source.FastSendCmdDataSourceImpl
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSourceImpl
import top.valvanix.blehelper.data.local.source.LogsDataSource
import top.valvanix.blehelper.data.local.source.LogsDataSourceImpl
import top.valvanix.blehelper.data.local.source.WriteHistoryDataSource
import top.valvanix.blehelper.data.local.source.WriteHistoryDataSourceImpl

class DataSourceFactory {
    /**
     * The key is the interface asked for, not the implementation class.
     */
    private val dataSourceMap = HashMap<Class<*>, DataMarker>()
    @Suppress("UNCHECKED_CAST")
    fun <S : DataMarker> getDataSource(clazz: Class<S>): S {
        try {
            var dataSource = dataSourceMap[clazz]
            if (dataSource == null) {
                val implClass = getDataSourceImplClass(clazz)
                val constructor = implClass.getDeclaredConstructor()
                // This allows a private no-argument constructor to be used.
                constructor.isAccessible = true
                dataSource = constructor.newInstance() as S
                dataSourceMap[clazz] = dataSource
            }
            // Reflection failures below are wrapped in RuntimeException. The
            // IllegalArgumentException for an interface with no mapping is not caught and reaches
            // the caller as it is.
            return dataSource as S
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        }
    }

    /**
     * A new data source must be added here, or getDataSource throws for it.
     */
    private fun <S : DataMarker> getDataSourceImplClass(clazz: Class<S>): Class<out DataMarker> {
        return when (clazz) {
            FavorDeviceDataSource::class.java -> FavorDeviceDataSourceImpl::class.java
            LogsDataSource::class.java -> LogsDataSourceImpl::class.java
            WriteHistoryDataSource::class.java -> WriteHistoryDataSourceImpl::class.java
            FastSendCmdDataSource::class.java -> FastSendCmdDataSourceImpl::class.java
            else -> throw IllegalArgumentException("不支持的类: $clazz")
        }
    }
}
