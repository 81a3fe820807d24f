package com.weltario.weltario.repositories

import android.content.Context

import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.ApiResponse
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.Resource.Companion.Status.ERROR
import com.weltario.weltario.repositories.Resource.Companion.Status.LOADING
import com.weltario.weltario.repositories.Resource.Companion.Status.SUCCESS
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.ObservableSubscribeProxy

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

// Chains a follow-up resource request on success; the follow-up's own loading states are dropped.
fun <T, K> Observable<Resource<T>>.concatWithResource(createResource: (T) -> Observable<Resource<K>>): Observable<Resource<K>> {
    // switchMap drops any follow-up still running when the source emits again, so only the latest
    // success is chained.
    return switchMap { result ->
        when (result.status) {
            // Skipping the follow-up's loading states leaves a single loading state for the whole
            // chain.
            SUCCESS -> createResource(result.data!!).skipLoading()
            ERROR -> Observable.just(Resource.error(result.message ?: "unexpected error", null))
            LOADING -> Observable.just(Resource.loading(null))
        }
    }
}

fun <T> Observable<Resource<T>>.showError(context: Context): Observable<Resource<T>> {
    return uiThread().doOnNext { result ->
        if (result.status == ERROR)
            showErrorToast(context, result.message ?: "unexpected error")
    }
}

fun <T> Observable<Resource<T>>.showBlockLoading(
    context: Context,
    hideManually: Boolean = false
): Observable<Resource<T>> {
    // The loading dialog is always shown on LOADING. With hideManually the caller must pop it
    // after success or error.
    return uiThread().doOnNext { result ->
        when (result.status) {
            SUCCESS -> {
                if (!hideManually)
                    (context as? LanguageSupportActivity)?.popLoadingDialog()
            }

            ERROR -> {
                if (!hideManually)
                    (context as? LanguageSupportActivity)?.popLoadingDialog()
            }

            LOADING -> {
                (context as? LanguageSupportActivity)?.showLoadingDialog()
            }
        }
    }
}

fun <T> Single<T>.showBlockLoading(
    context: Context
): Single<T> {
    return doOnSubscribe {
        (context as? LanguageSupportActivity)?.showLoadingDialog()
    }.doOnSuccess {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }.doOnError {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }
}

fun Completable.showBlockLoading(
    context: Context
): Completable {
    // doAfterTerminate pops the dialog after either completion or error.
    return doOnSubscribe {
        (context as? LanguageSupportActivity)?.showLoadingDialog()
    }.doAfterTerminate {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }
}

fun <T> ObservableSubscribeProxy<Resource<T>>.subscribeSuccess(action: (T) -> Unit): Disposable {
    // Loading and error states are ignored, and so is a success with null data.
    return subscribe { result ->
        if (result.status == SUCCESS && result.data != null)
            action(result.data!!)
    }
}

fun <T> Observable<Resource<T>>.skipLoading(): Observable<Resource<T>> {
    return filter { it.status != LOADING }
}

fun <T> Observable<ApiResponse<T>>.mapToResource(): Observable<Resource<T>> {
    return mapToResource { it }
}

// Converts API responses into resources, emitting a loading state first.
fun <T> Observable<ApiResponse<T>>.mapToResource(action: (T) -> T): Observable<Resource<T>> {
    // The mapping runs on the IO scheduler, so action should not touch views.
    return observeOn(Schedulers.io()).map { response ->
        when (response) {
            is ApiSuccessResponse -> {
                Resource.success(action(response.body))
            }
            is ApiErrorResponse -> {
                Resource.error(response.errorMessage, null, response.errorCode)
            }
            else -> {
                // Any response that is neither success nor error becomes an error with the message
                // "empty".
                Resource.error("empty", null)
            }
        }
    }.startWith(Resource.loading(null))
}

fun <T> Observable<Resource<ReturnQuery<T>>>.mapUnWrap(): Observable<Resource<List<T>>> {
    return observeOn(Schedulers.io()).map { response ->
        when (response.status) {
            LOADING -> Resource.loading(null)

            SUCCESS -> {
                Resource.success(response.data!!.results)
            }

            ERROR -> {
                // Only the message is passed on; the error code is not.
                Resource.error(response.message ?: "unexpected error", null)
            }
        }
    }
}

fun <T> Observable<Resource<T>>.successOnly(): Observable<T> {
    // This filters on data, not status, so a loading or error resource that carries data passes
    // too.
    return filter { it.data != null }.map { it.data!! }
}

fun <T, K> Observable<Resource<T>>.mapToOther(action: (T) -> K): Observable<Resource<K>> {
    return observeOn(Schedulers.io()).map { result ->
        when (result.status) {
            LOADING -> {
                Resource.loading(null)
            }

            SUCCESS -> {
                Resource.success(action(result.data!!))
            }

            ERROR -> {
                Resource.error(result.message ?: "unexpected error", null)
            }
        }
    }
}

fun <K> Observable<Resource<K>>.doOnResourceSuccess(action: (K) -> Unit): Observable<Resource<K>> {
    return doOnNext { result ->
        if (result.status == SUCCESS)
            // A success with null data throws here, and the stream then ends with an error.
            action(result.data!!)
    }
}

// Maps each result of a paged query while keeping the paging fields.
fun <T, K> Observable<Resource<ReturnQuery<T>>>.mapToOtherReturnQuery(action: (T) -> K): Observable<Resource<ReturnQuery<K>>> {
    return observeOn(Schedulers.io()).map { result ->
        when (result.status) {
            LOADING -> {
                Resource.loading(null)
            }

            SUCCESS -> {
                Resource.success(
                    ReturnQuery(
                        cursor = result.data!!.cursor,
                        results = result.data!!.results.map {
                            // A null element in results throws, and the stream then ends with an
                            // error.
                            action(it!!)
                        }.toMutableList(),
                        num_returned = result.data!!.num_returned,
                        num_results = result.data!!.num_results
                    )
                )
            }

            ERROR -> {
                Resource.error(result.message ?: "unexpected error", null)
            }
        }
    }
}
