// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: answer of a request without data.
package cn.wandersnail.internal.api.callback;

/**
 * Called on the main thread once a request is answered.
 */
public interface RespCallback {
    void onResponse(boolean success, int code, String msg);
}
