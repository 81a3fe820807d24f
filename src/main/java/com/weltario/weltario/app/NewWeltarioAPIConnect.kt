/*
 * Builds the shared Gson and the lazily created Retrofit service the app uses to reach its
 * backend. The Gson registers the custom adapters for dates, itinerary times, prices, currencies
 * and multi-language text, and it also backs the Retrofit converter. The OkHttp client runs three
 * interceptors in the order added. The first appends the locale query value, the second adds the
 * access token header when one is stored, and the third logs each request as a curl command with
 * that header masked.
 */
package com.weltario.weltario.app

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.moczul.ok2curl.CurlInterceptor
import com.moczul.ok2curl.logger.Loggable
import com.weltario.weltario.itin.data.ItinArrivalTimeData
import com.weltario.weltario.itin.data.ItinDurationData
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataUserItinLocation
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.Dataclasses.PRICE_TYPE
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Currency
import java.util.Date
import java.util.concurrent.TimeUnit

object NewWeltarioAPIConnect {

    /**
     * setLenient lets this Gson accept loosely formed JSON. Each registerTypeAdapter binds exactly
     * one class, so subclasses of these types are not covered.
     */
    val gson: Gson = GsonBuilder().setLenient()
            .registerTypeAdapter(Date::class.java, MyDateTypeAdapter())
            .registerTypeAdapter(ItinDurationData::class.java, ItinDataTypeAdapter())
            .registerTypeAdapter(ItinArrivalTimeData::class.java, ItinArrivalTimeAdapter())
            .registerTypeAdapter(DataUserItin::class.java, UsetItinAdapter())
            .registerTypeAdapter(DataUserItinLocation::class.java, DataUserItinLocationAdapter())
            .registerTypeAdapter(PRICE_TYPE::class.java, PriceTypeAdapter())
            .registerTypeAdapter(Currency::class.java, CurrencyTypeAdapter())
            .registerTypeAdapter(MultipleLanguage::class.java,MultiLanguageDeSerializer())
            .create()

    /**
     * Built on first access, so using gson alone does not create the client or the service.
     */
    val connect: NewWeltarioAPI by lazy {

        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder().apply {
            // Each limit is 120 seconds. callTimeout bounds the whole call, including redirects
            // and retries, on top of the separate read, write and connect limits.
            readTimeout(120, TimeUnit.SECONDS)
            writeTimeout(120, TimeUnit.SECONDS)
            connectTimeout(120, TimeUnit.SECONDS)
            callTimeout(120, TimeUnit.SECONDS)
        }
                .addInterceptor { chain ->
                    val original = chain.request()

                    val originalHttpUrl = original.url

                    // The locale is read from preferences on every request, so a language change
                    // applies to the next call without rebuilding the client. addQueryParameter
                    // appends, so an endpoint that declares its own locale ends up with two.
                    val url = originalHttpUrl.newBuilder()
                            .addQueryParameter("locale", WeltarioPreferenceManager.getServerNeededLocale())
                            .build()

                    // Request customization: add the locale query parameter
                    val requestBuilder = original.newBuilder()
                            .url(url)
                            .method(original.method, original.body)

                    val request = requestBuilder.build()
                    return@addInterceptor chain.proceed(request)
                }
                .addInterceptor { chain ->
                    val original = chain.request()
                    // getToken is called per request, so a login or logout takes effect on the
                    // next call, and with no token the request proceeds unchanged. The header name
                    // matches NewWeltarioAPI.authenHeader.
                    SelfUserRepository.getToken()?.let {
                        val requestBuilder = original.newBuilder()
                                .addHeader("X-REDSO-SECURITY-ACCESS-TOKEN", it)
                                .method(original.method, original.body)
                        val request = requestBuilder.build()
                        return@addInterceptor chain.proceed(request)

                    } ?: return@addInterceptor chain.proceed(chain.request())
                }.addInterceptor(object :CurlInterceptor(Loggable{
                    // The access token header is masked before the curl command is logged
                    Log.d("CURL_LOG",it.replace(Regex("(X-REDSO-SECURITY-ACCESS-TOKEN:\\s*)[^\"']*"), "\$1<redacted>"))
                }){})
                .build()

        // The call adapter factory lets Observable<ApiResponse<T>> methods be adapted. The
        // converter uses the gson above, so the custom adapters apply to every request and
        // response body.
        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(ApiResponseCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                // The system property weltario.api points the app at another server, such as the stand-in
                .baseUrl(System.getProperty("weltario.api", "https://server.example/api/")!!)
                .build()

        retrofit.create(NewWeltarioAPI::class.java)





    }

}
