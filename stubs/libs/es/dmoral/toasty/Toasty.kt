// Replaces es.dmoral.toasty.Toasty (not served).
// Working replacement: toasts whose text sits on a green (success) or red (error) box; withIcon
// is accepted but no icon is drawn.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import android.widget.Toast

object Toasty {
    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        custom(context, message, duration, Color.rgb(56, 142, 60))

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        custom(context, message, duration, Color.rgb(211, 47, 47))

    @Suppress("DEPRECATION")
    private fun custom(context: Context, message: CharSequence, duration: Int, color: Int): Toast =
        Toast.makeText(context, message, duration).apply {
            val pad = (12 * context.resources.displayMetrics.density).toInt()
            view = TextView(context).apply {
                text = message
                setTextColor(Color.WHITE)
                setPadding(pad * 2, pad, pad * 2, pad)
                background = GradientDrawable().apply { setColor(color); cornerRadius = pad * 2f }
            }
        }
}
