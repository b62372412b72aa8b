/*
 * Callback for a load: onLoaded receives the value, and onDataNotAvailable reports that none was
 * there.
 */
package top.valvanix.blehelper.callback;

public interface LoadCallback<T> {
    void onLoaded(T t);
    void onDataNotAvailable();
}
