// Stand-in for the maker's server/account SDK (cn.wandersnail.internal), not served: where the SDK keeps the application.
package cn.wandersnail.internal

import android.app.Application

/**
 * Set by Api.initialize; the helpers that are called without a Context read it.
 */
internal object LibContext {
    @Volatile
    var app: Application? = null
}
