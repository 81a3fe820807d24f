// Stand-in for Anko Commons (org.jetbrains.anko), written from the app's calls: view lookup,
// intents for a web page or an e-mail, and small context helpers.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import java.io.PrintWriter
import java.io.StringWriter

fun <T : View> View.find(id: Int): T = findViewById(id)

/** The root view set by setContentView, or null before it. */
val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

fun Throwable.getStackTraceString(): String {
    val writer = StringWriter()
    printStackTrace(PrintWriter(writer))
    return writer.toString()
}

/** Opens url in a browser; false when no app can show it. */
fun Context.browse(url: String): Boolean {
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/** Opens an e-mail app with a message to email; false when there is none. */
fun Context.email(email: String): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    if (intent.resolveActivity(packageManager) == null) return false
    startActivity(intent)
    return true
}
