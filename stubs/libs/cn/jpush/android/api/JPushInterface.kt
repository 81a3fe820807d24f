// Replaces cn.jpush.android.api.JPushInterface (JPush push service SDK, not served).
// Plain stand-in, not rebuilt: no push server is reached, so the device never gets a
// registration id (the empty string, as before a registration).
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    fun setDebugMode(debug: Boolean) {}

    @JvmStatic
    fun init(context: Context) {}

    @JvmStatic
    fun getRegistrationID(context: Context): String = ""
}
