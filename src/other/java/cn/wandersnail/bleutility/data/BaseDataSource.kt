/*
 * Tracks RxJava subscriptions so that clear() can dispose all of them in one call. Subclasses
 * register each subscription through addDisposable. The compose overloads apply SchedulerUtils'
 * shared scheduler transformer for each Rx type. The two list methods are synchronized on the
 * instance, so adding and clearing never run at the same time.
 */
package cn.wandersnail.bleutility.data

import cn.wandersnail.http.util.SchedulerUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.LinkedList

open class BaseDataSource : DataSource {
    private val disposables = LinkedList<Disposable>()

    @Synchronized
    protected fun addDisposable(disposable: Disposable) {
        // Once the list holds 100 or more entries, finished subscriptions are pruned before the
        // add. The list therefore grows past 100 only while every entry is still live.
        if (disposables.size >= 100) {
            val iterator = disposables.iterator()
            while (iterator.hasNext()) {
                val o = iterator.next()
                if (o.isDisposed) {
                    iterator.remove()
                }
            }
        }
        disposables.add(disposable)
    }

    @Synchronized
    override fun clear() {
        // Only live subscriptions are disposed. Emptying the list afterwards lets the data source
        // take new subscriptions after a clear.
        disposables.forEach { if (!it.isDisposed) it.dispose() }
        disposables.clear()
    }

    protected fun compose(completable: Completable): Completable {
        return completable.compose(SchedulerUtils.applyGeneralCompletableSchedulers())
    }

    protected fun <T : Any> compose(single: Single<T>): Single<T> {
        return single.compose(SchedulerUtils.applyGeneralSingleSchedulers<T>())
    }

    protected fun <T : Any> compose(flowable: Flowable<T>): Flowable<T> {
        return flowable.compose(SchedulerUtils.applyGeneralFlowableSchedulers<T>())
    }

    protected fun <T : Any> compose(observable: Observable<T>): Observable<T> {
        return observable.compose(SchedulerUtils.applyGeneralObservableSchedulers<T>())
    }
}
