/*
 * The start command (see the README): starts the stand-in server, then the app as Android would,
 * under Robolectric: EntryActivity, the launcher, through its start-up loads to MainActivity's home
 * tab, and prints the texts that the screen then shows.
 */
package com.weltario.standin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltario.weltario.EntryActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = StandInServer().start()
        System.setProperty("weltario.api", server.url)
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        run(200) { entry.isFinishing }
        val main = Robolectric.buildActivity(Class.forName(shadowOf(entry).nextStartedActivity.component!!.className)
            .asSubclass(android.app.Activity::class.java), shadowOf(entry).nextStartedActivity).setup().get()
        run(100) { false }
        println("== ${main.javaClass.simpleName} shows:")
        texts(main.window.decorView).forEach { println(it) }
        server.stop()
    }

    private fun run(times: Int, done: () -> Boolean) {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
