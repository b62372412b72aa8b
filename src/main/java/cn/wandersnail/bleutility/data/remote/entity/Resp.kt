/*
 * Open base for responses that carry a numeric code and message text, defaulting to 0 and empty.
 */
package cn.wandersnail.bleutility.data.remote.entity

open class Resp {
    var code = 0
    var msg = ""
}
