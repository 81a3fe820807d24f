/*
 * Sets up process-wide services when the app starts: logging, JPush, the database, the player
 * cache and the time-zone library. It then installs a crash handler that logs the stack trace,
 * schedules EntryActivity to start again half a second later and kills the process. The companion
 * holds the application context for code that has no Context of its own.
 */
package com.weltario.weltario.app

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.jakewharton.threetenabp.AndroidThreeTen
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.weltario.weltario.Constants
import com.weltario.weltario.EntryActivity
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.players.CacheProvider
import com.weltario.weltario.repositories.PostDataPool

import org.jetbrains.anko.getStackTraceString

class WeltarioApplication : Application() {

    companion object {
        /**
         * This is lateinit, so getApplicationContext throws UninitializedPropertyAccessException
         * if it is called before onCreate has run.
         */
        private lateinit var application : Context
        fun getApplicationContext() = application

        var recentPostRepository: PostDataPool? = null
    }

    override fun onCreate() {
        super.onCreate()

        Logger.addLogAdapter(AndroidLogAdapter())
        // This is assigned before JPushInterface.init, which receives it.
        application = this

        JPushInterface.setDebugMode(false)
        JPushInterface.init(application)

        DaoProvider.init(this)

        CacheProvider.init(this)
        AndroidThreeTen.init(this)

        // The handler is installed last, so a crash in the setup calls above still goes to the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler(ExpectionHandler(this))
    }

    // Logs the crash and schedules a restart of the app shortly after the process exits
    class ExpectionHandler(val application: WeltarioApplication): Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            Log.e("UncaughtException", exception.getStackTraceString())

            val intent = Intent(application, EntryActivity::class.java)
            // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK
            // discards the old back stack, so the restart opens a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(Constants.CRASH_TAG, true)
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this
            // kind; FLAG_IMMUTABLE is required on newer Android versions.
            val pendingIntent = PendingIntent.getActivity(application.baseContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val alarmMgr = application.baseContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The system holds the alarm, so it still fires after the process has exited; RTC does
            // not wake a sleeping device.
            alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent)
            // Exiting here skips the previous default handler, so the system crash dialog is not
            // shown.
            System.exit(2)
        }
    }

}
