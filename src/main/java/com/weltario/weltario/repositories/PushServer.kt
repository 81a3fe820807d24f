/*
 * Registers or unregisters this device for push notifications on the server. setPushServerStatus
 * collects app version, device model, OS release, the signed-in user id, the Android ID and the
 * JPush registration id into a request and pushes it onto a subject. That subject is subscribed
 * once when the object is initialised, sends each request through regDevicePush and only logs
 * loading, error and success. switchLatest makes a newer request replace one still in flight, so
 * only the latest status result is reported.
 */
package com.weltario.weltario.repositories

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataPushServerRegRequest
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.subscribeOnSituation

import io.reactivex.rxkotlin.switchLatest
import io.reactivex.subjects.PublishSubject

object PushServer {

    private var  LOG_TAG :String = "PushServer"

    private val requestStream = PublishSubject.create<DataPushServerRegRequest>()
    init {
        LOG_TAG = "PushServer"
        requestStream
            .doOnNext{Log.d(LOG_TAG,"receive request $it")}
            .map{
                NewWeltarioAPIConnect.connect.regDevicePush(it).mapToResource()
            }.switchLatest()
            .subscribeOnSituation(
            onLoading = {Log.d(LOG_TAG,"updating pushServer")},
            onError = {Log.e(LOG_TAG,"unable toupdate Push Server Status ")},
            onSuccess = {Log.d(LOG_TAG,"updated pushServer")}
        )
    }

    fun setPushServerStatus(context : Context,isReg:Boolean = true){
        val dataPushServerRegRequest = DataPushServerRegRequest()

        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName,0)

            // Android P and later expose the long version code; older releases only provide the
            // int versionCode.
            dataPushServerRegRequest.client_version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()
            dataPushServerRegRequest.device_model = Util.getDeviceName()
            // "1" asks the server to enable push for this device, "0" to disable it.
            dataPushServerRegRequest.enable_push = if (isReg) "1" else "0"
            dataPushServerRegRequest.os_version = Build.VERSION.RELEASE
            // blockingFirst waits on the calling thread until SelfUserRepository emits; a null
            // user or userid leaves userid null.
            dataPushServerRegRequest.userid = SelfUserRepository.getSelfUser().blockingFirst().user?.userid?.toString()
            dataPushServerRegRequest.deviceid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            dataPushServerRegRequest.device_token = JPushInterface.getRegistrationID(context)
        } catch (e: Exception) {
                // Any failure while building the request, such as the package not being found,
                // shows a debug toast, logs, and returns without sending anything.
                context.showDebugToast("unable to update Push Server Status: failed to build request")
                Log.e(LOG_TAG,"unable to update Push Server Status: failed to build request")
            return
        }

        requestStream.onNext(dataPushServerRegRequest)
    }


}
