// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: answer of a request with data.
package cn.wandersnail.internal.api.callback;

/**
 * Called on the main thread once a request is answered; data is null when success is false.
 */
public interface RespDataCallback<T> {
    void onResponse(boolean success, int code, String msg, T data);
}
