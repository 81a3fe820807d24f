/*
 * Startup screen that shows a fullscreen layout with the app version and runs four startup tasks
 * together on the io scheduler. When all of them complete it opens MainActivity, forwards the
 * launch intent's data and sets the push server status. On any failure it stays on this screen,
 * shows an error toast and logs the error with its stack trace.
 */
package com.weltario.weltario

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.TextView

import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.LocationCateRepository
import com.weltario.weltario.repositories.PushServer
import com.weltario.weltario.repositories.RateRepository
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.autoDispose
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.uiThread

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.getStackTraceString

class EntryActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_entry)

        // A launch intent with the crash flag set to true shows the crash message first; a missing
        // extra counts as false.
        if(intent.getBooleanExtra(Constants.CRASH_TAG, false)) {
            showErrorToast(R.string.crash_message)
        }

        // The four tasks are only listed here; the merge below completes after all of them
        // complete, or errors as soon as any one fails.
        val completables = listOf(
                SelfUserRepository.onAppStartLoginCheck(),
                LocationCateRepository.getLocationReady(),
                CityLevelRepository.getCityLevelReady(),
                RateRepository.getRateReady()
            )

        // If the package cannot be found, only the stack trace is printed and the version view
        // keeps its layout text.
        try {
            val info: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName: String = info.versionName
            val versionText = findViewById<TextView>(R.id.version_tv)
            versionText.text = versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // subscribeOn moves the subscription to the io scheduler; the first lambda runs on success
        // and the second on the first error.
        Completable.merge(completables).subscribeOn(Schedulers.io()).uiThread().autoDispose(onDestroyScopeProvide).subscribe({
            startMain()
            PushServer.setPushServerStatus(this@EntryActivity)
        }, { it ->
            showErrorToast(R.string.app_start_failed)
            Log.e("app Start", "error ${it.toString()} ${it.message} trace: ${it.getStackTraceString()}")
        })
    }

    private fun startMain() {
        val main = Intent(this, MainActivity::class.java)
        // Copying the launch intent's data lets a deep link reach MainActivity; finish() then
        // removes this screen from the back stack.
        main.setData(this.intent.data)

        startActivity(main)
        finish()
    }


}
