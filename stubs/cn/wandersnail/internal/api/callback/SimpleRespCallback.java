// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: the name some callers use for RespCallback.
package cn.wandersnail.internal.api.callback;

/**
 * Same single method as {@link RespCallback}, so it is accepted wherever that one is.
 */
public interface SimpleRespCallback extends RespCallback {
}
