// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the SDK's cache of server answers.
package cn.wandersnail.internal.api

/**
 * One object per class, kept in memory for the run.
 */
class ApiCache internal constructor() {
    private val map = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T> get(cls: Class<T>): T? = cls.cast(map[cls])

    @Synchronized
    fun clean(cls: Class<*>) {
        map.remove(cls)
    }

    @Synchronized
    fun cache(obj: Any) {
        map[obj.javaClass] = obj
    }
}
