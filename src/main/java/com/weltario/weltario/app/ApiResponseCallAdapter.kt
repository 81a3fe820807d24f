/*
 * Adapts a Retrofit call into an Observable that emits a single ApiResponse. The call runs
 * synchronously inside a Single subscribed on the IO scheduler. Exceptions thrown while executing
 * are logged and turned into an error response instead of an error signal. Disposing the
 * subscription cancels the underlying call and logs the URL.
 */
package com.weltario.weltario.app

import android.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ApiResponseCallAdapter<R>(val res: Type) : CallAdapter<R, Observable<ApiResponse<R>>> {
    override fun responseType(): Type {
        return res
    }
    override fun adapt(call: Call<R>?): Observable<ApiResponse<R>> {
        return object : Single<ApiResponse<R>>() {
                override fun subscribeActual(observer: SingleObserver<in ApiResponse<R>>) {
                    // Disposing cancels the underlying call, so a blocked execute can stop early.
                    val disposable = Disposables.fromAction { call?.cancel() }
                    observer.onSubscribe(disposable)
                    val apiResponse =
                            try {
                                // execute blocks, which is why the Single is subscribed on
                                // Schedulers.io().
                                val response = call!!.execute()
                                ApiResponse.create(response)
                            } catch (e: Exception) {
                                Log.d(
                                    "WeltarioAPI",
                                    "failed for call ${call?.request()?.url} \n body: ${call?.request()?.body}  \n exception: $e \n msg: ${e.message}}"
                                )
                                e.printStackTrace()
                                ApiResponse.create<R>(e)
                            }
                    // After disposal the observer receives nothing, so the result of a cancelled
                    // call is dropped.
                    if (!disposable.isDisposed) observer.onSuccess(apiResponse)
                }
            }.subscribeOn(Schedulers.io()).doOnDispose {
                Log.e("WeltarioAPI", "disposing ${call?.request()?.url}")
            }.toObservable()
    }
}
