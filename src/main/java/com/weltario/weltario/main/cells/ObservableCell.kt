/*
 * Base cell whose item is an Observable. Each bind subscribes to it and ties that subscription to
 * the given Lifecycle's ON_DESTROY through AutoDispose. Every emission goes to rederLayout, and
 * for the first emission of a subscription firstLayout runs before it. Unbind and rebind dispose
 * the previous subscription along with any subscriptions a subclass registered through
 * addExtraDisposable, then call onMainDisposableDispose.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.util.Log

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.getStackTraceString

abstract class ObservableCell<T , R: Observable<T>, V: SimpleViewHolder> (obs: R, val lifecycle: Lifecycle): SimpleCell<R, V> (obs), LifecycleObserver {

    /**
     * Counts emissions seen since the current subscription began. A value of 0 marks the next
     * emission as the first one, and disposal resets it, so a rebind runs firstLayout again.
     */
    private var dataCount = 0
    private var mainDisposible: Disposable?  = null
    private val extraDisposableList  = mutableListOf<Disposable>()
    private val LOG_TAG = this::class.java.simpleName


    private val onDistroyScope by lazy { AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY) }

    @CallSuper
    override fun onBindViewHolder(holder: V, position: Int, context: Context, payload: Any?) {
        // The previous subscription is dropped first, so a cell that is bound again never has two
        // subscriptions writing into holders.
        disposeIfNeeded()

        // doOnDispose sends disposal that happens through the chain, such as at ON_DESTROY, into
        // the same cleanup of the extras and the count.
        mainDisposible = item.uiThread().doOnDispose {
            disposeIfNeeded()
        }
                .`as`(AutoDispose.autoDisposable<T>(onDistroyScope))
                .subscribe({
                    // Exceptions from the layout callbacks are only logged, so one bad emission
                    // does not end the subscription. An error from the Observable itself does end
                    // it, and that error is logged as well.
                    try {
                        if (dataCount == 0) {
                            firstLayout(it, holder)
                        }
                        dataCount++
                        rederLayout(it, holder)
                        Log.d(LOG_TAG, "called $this , observed $observed")
                    } catch (e: Exception) {
                        Log.e(LOG_TAG, "Observable Cell on error, exception: $e ${e.getStackTraceString()}")
                    }
                }, {
                    Log.e(LOG_TAG, "Observable Cell on error, exception: $it")
                })
    }

    @CallSuper
    override fun onUnbindViewHolder(holder: V) {
        super.onUnbindViewHolder(holder)
        Log.d(LOG_TAG, "unbind")

        disposeIfNeeded()
    }

    @CallSuper
    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        Log.d(LOG_TAG, "attach")
    }

    protected fun addExtraDisposable(disposable: Disposable) {
        extraDisposableList.add(disposable)
    }

    private fun disposeIfNeeded() {
        //extra
        extraDisposableList.forEach {
            it.dispose()
        }
        extraDisposableList.clear()

        //main
        mainDisposible?.let {
            if (!it.isDisposed) {
                dataCount = 0

                Log.d(LOG_TAG, "dispose")

                mainDisposible?.dispose()
                onMainDisposableDispose()
            }
        }
    }

    @CallSuper
    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        Log.d(LOG_TAG, "detached")
    }

    protected open fun onMainDisposableDispose() {

    }

    abstract fun rederLayout(t: T, v: V)
    protected open fun firstLayout(t: T, v: V){}


    private var observed: Boolean = true
}
