// Stand-in for Anko Commons (org.jetbrains.anko), written from the app's calls: background work
// with a way back to the UI thread.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task gets: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun runOnMainThread(f: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post(f)
}

/**
 * Runs task on a background thread; a failure goes to exceptionHandler, or else is logged, and is
 * kept in the returned Future.
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t) ?: Log.e("doAsync", "task failed", t)
            throw t
        }
    }
}

/**
 * Runs f on the UI thread with the object that started the task, unless it is gone or is an
 * activity that is finishing. Returns whether f was run or posted.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    runOnMainThread { f(ref) }
    return true
}

/** Runs f on the UI thread with the object that started the task, if it is still referenced. */
fun <T> AnkoAsyncContext<T>.onComplete(f: (T) -> Unit) {
    val ref = weakRef.get() ?: return
    runOnMainThread { f(ref) }
}
