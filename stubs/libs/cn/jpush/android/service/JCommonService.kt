// Replaces cn.jpush.android.service.JCommonService (JPush SDK, not served).
// Plain stand-in, not rebuilt: a service that nothing binds to.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
