/*
 * The start command (see the README): starts the stand-in server, then the app as Android would,
 * under Robolectric: EntryActivity, the launcher, through its start-up loads to MainActivity's home
 * tab, and prints the texts that the screen then shows.
 */
package com.weltario.standin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltario.weltario.AppTest
import org.junit.Test

class StartApp : AppTest() {

    @Test
    fun start() {
        val main = startApp()
        idleUntil(100) { false }
        println("== ${main.javaClass.simpleName} shows:")
        texts(main.window.decorView).forEach { println(it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
