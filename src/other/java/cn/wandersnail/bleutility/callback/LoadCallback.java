/*
 * Reports a load outcome: onLoaded carries the data, onDataNotAvailable signals none.
 */
package cn.wandersnail.bleutility.callback;

public interface LoadCallback<T> {

    void onLoaded(T data);

    void onDataNotAvailable();
}
