// Replaces cn.jpush.android.service.JPushMessageReceiver (JPush SDK, not served).
// Plain stand-in, not rebuilt: no push arrives, so a broadcast it gets is ignored.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
