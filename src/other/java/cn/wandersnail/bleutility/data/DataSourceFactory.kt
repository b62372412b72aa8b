/*
 * Hands out one lazily created, cached instance per data-source interface. Each supported
 * interface is mapped to its implementation class, which is then built by reflection through its
 * no-argument constructor. Later requests for the same interface return the cached object.
 */
package cn.wandersnail.bleutility.data

import cn.wandersnail.bleutility.data.local.source.FastSendCmdDataSouce
import cn.wandersnail.bleutility.data.local.source.FastSendCmdDataSouceImpl
import cn.wandersnail.bleutility.data.local.source.FavorDeviceDataSource
import cn.wandersnail.bleutility.data.local.source.FavorDeviceDataSourceImpl
import cn.wandersnail.bleutility.data.local.source.LogsDataSource
import cn.wandersnail.bleutility.data.local.source.LogsDataSourceImpl
import cn.wandersnail.bleutility.data.local.source.WriteHistoryDataSource
import cn.wandersnail.bleutility.data.local.source.WriteHistoryDataSourceImpl
import java.lang.reflect.InvocationTargetException

class DataSourceFactory {
    private val dataSourceMap: HashMap<Class<*>, DataSource> = HashMap()
    /**
     * Only four interfaces are supported. Any other class throws IllegalArgumentException; that
     * exception is not among those caught below, so it reaches the caller unwrapped.
     */
    private fun <S : DataSource?> getDataSourceImplClass(clazz: Class<S>): Class<out DataSource> {
        return when (clazz) {
            FavorDeviceDataSource::class.java -> {
                FavorDeviceDataSourceImpl::class.java
            }
            LogsDataSource::class.java -> {
                LogsDataSourceImpl::class.java
            }
            WriteHistoryDataSource::class.java -> {
                WriteHistoryDataSourceImpl::class.java
            }
            FastSendCmdDataSouce::class.java -> {
                FastSendCmdDataSouceImpl::class.java
            }
            else -> {
                throw IllegalArgumentException("不支持的类: $clazz")
            }
        }
    }

    fun <S : DataSource> getDataSource(cls: Class<S>): S {
        try {
            //获取该对应接口类实例,没有则创建
            var source = dataSourceMap[cls]
            // On a cache miss, the implementation is built and stored under the requested
            // interface. Setting isAccessible lets a non-public constructor be used.
            if (source == null) {
                val constructor = getDataSourceImplClass(cls).getDeclaredConstructor()
                constructor.isAccessible = true
                source = constructor.newInstance()
                dataSourceMap[cls] = source
            }
            // The cast holds because the value stored under cls was always built from the
            // implementation class mapped to cls.
            return source as S
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        }
    }
}
