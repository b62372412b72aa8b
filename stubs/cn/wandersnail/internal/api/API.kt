// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the second name callers use for Api.
package cn.wandersnail.internal.api

object API {
    @JvmStatic
    fun inst(): Api = Api.instance()

    @JvmStatic
    fun cache(): ApiCache = Api.cache()
}
