/*
 * Holds an injected data source of type S next to the Application, and provides a factory that
 * builds subclasses by reflection. The factory looks up a declared constructor taking
 * (Application, dataSourceCls) on the requested class and calls it with its stored application and
 * data source, so each subclass built this way must declare that exact signature.
 */
package top.valvanix.blehelper.data.local.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException
import top.valvanix.blehelper.data.DataMarker

open class BaseAndroidViewModel<S : DataMarker> : AndroidViewModel {

    protected val dataSource: S

    constructor(application: Application, dataSource: S) : super(application) {
        this.dataSource = dataSource
    }

    class Factory(
        private val dataSourceCls: Class<*>,
        private val application: Application,
        private val dataSource: DataMarker
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                // dataSourceCls must equal the declared parameter type exactly, because
                // getDeclaredConstructor does not match supertypes.
                val constructor = modelClass.getDeclaredConstructor(
                    Application::class.java,
                    dataSourceCls
                )
                // Lets non-public constructors be invoked.
                constructor.isAccessible = true
                return constructor.newInstance(application, dataSource)
            } catch (e: NoSuchMethodException) {
                // Each of the four caught reflection failures is rethrown as an unchecked
                // RuntimeException naming the class.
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
