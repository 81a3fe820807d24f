/*
 * Lets Retrofit adapt service methods that return Observable<ApiResponse<T>>. For any other raw
 * return type it returns null, so Retrofit tries its other factories. An Observable that does not
 * wrap a parameterized ApiResponse throws instead.
 */
package com.weltario.weltario.app

import io.reactivex.Observable
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ApiResponseCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
            returnType: Type?,
            annotations: Array<Annotation>?,
            retrofit: Retrofit?
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Observable::class.java) {
            return null  // 如果不是rx observable注解则忽略
        }

        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        val rawObservableType = getRawType(observableType)

        if (rawObservableType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be a resource")
        }

        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized")
        }

        // For Observable<ApiResponse<SelfUser>>, the inner argument SelfUser becomes the body type
        // given to the adapter.
        val bodyType = getParameterUpperBound(0, observableType)
        return ApiResponseCallAdapter<Any>(bodyType)
    }

}
