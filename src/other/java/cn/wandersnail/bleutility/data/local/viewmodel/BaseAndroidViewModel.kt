/*
 * Holds the data source for an Application-scoped view model and builds subclasses of it by
 * reflection. The Factory looks up a subclass constructor that takes Application and the class
 * given as dataSourceCls. It then calls that constructor with its stored application and data
 * source. Any of the four caught reflection failures is rethrown as a RuntimeException naming the
 * requested class.
 */
package cn.wandersnail.bleutility.data.local.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.wandersnail.bleutility.data.DataSource

import java.lang.reflect.InvocationTargetException

open class BaseAndroidViewModel<S : DataSource> : AndroidViewModel {
    protected val dataSource: S

    constructor(application: Application, dataSource: S) : super(application) {
        this.dataSource = dataSource
    }

    class Factory(
        private val dataSourceCls: Class<*>,
        private val application: Application,
        private val dataSource: DataSource
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return try {
                // The second parameter type must equal dataSourceCls exactly, since a supertype
                // would not match. For example, FavorDeviceViewModel needs FavorDeviceDataSource
                // here. The dataSource passed in must also be an instance of that class for
                // newInstance to accept it.
                val constructor = modelClass.getDeclaredConstructor(Application::class.java, dataSourceCls)
                // Lets constructors that are not public be invoked as well.
                constructor.isAccessible = true
                constructor.newInstance(application, dataSource)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }
}
