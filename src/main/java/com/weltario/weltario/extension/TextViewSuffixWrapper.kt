/*
 * Fits a long text into a TextView's maxLines with a suffix after the cut. setMainContent shows
 * the full text. suffixColor records the span range, colour and click listener. collapse then
 * measures on the view's next post with StaticLayout at the view's content width and replaces the
 * text with the cut version. The span offsets count from the start of the suffix, so collapsedText
 * shifts them by the cut position.
 */
package com.weltario.weltario.extension

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Shows a long text in the TextView's maxLines: when it does not fit, it is cut and the suffix
 * (e.g. "...more") is put after it, with a coloured, clickable part of the suffix.
 */
class TextViewSuffixWrapper(val textView: TextView) {
    private var mainContent: CharSequence = ""
    var suffix: CharSequence? = null
    var sceneRoot: ViewGroup? = null
    /**
     * spanStart and spanEnd are offsets inside the suffix, not inside the whole text; the start is
     * included and the end excluded.
     */
    private var spanStart = 0
    private var spanEnd = 0
    private var spanColor = 0
    private var spanClick: View.OnClickListener? = null

    fun setMainContent(content: CharSequence) {
        mainContent = content
        textView.text = content
    }

    fun suffixColor(start: Int, end: Int, @ColorRes colorRes: Int, onClick: View.OnClickListener?) {
        spanStart = start
        spanEnd = end
        spanColor = ContextCompat.getColor(textView.context, colorRes)
        spanClick = onClick
    }

    fun collapse(animate: Boolean = true) {
        // The transition starts before the posted text change, so that change is animated.
        if (animate) sceneRoot?.let { TransitionManager.beginDelayedTransition(it) }
        // Posting lets layout run first; before layout the width is 0 and collapsedText returns
        // the full text unchanged.
        textView.post { textView.text = collapsedText() }
    }

    private fun lines(text: CharSequence, width: Int) =
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(textView.paint), width).build()

    private fun fits(text: CharSequence, width: Int): Boolean = lines(text, width).lineCount <= textView.maxLines

    private fun collapsedText(): CharSequence {
        val suffix = suffix ?: return mainContent
        // This is the width available to the text, with padding and compound drawables removed.
        val width = textView.width - textView.compoundPaddingLeft - textView.compoundPaddingRight
        if (width <= 0) return mainContent
        val full = lines(mainContent, width)
        if (full.lineCount <= textView.maxLines) return mainContent
        // what goes past the last line that is shown is cut at once; the suffix then takes its room
        var cut = full.getLineEnd(textView.maxLines - 1)
        // The cut steps back one character at a time until the text plus suffix fits; e.g. if 120
        // characters plus the suffix take one line too many, 119 is tried, and so on down to 0.
        while (cut > 0 && !fits(SpannableStringBuilder(mainContent, 0, cut).append(suffix), width)) cut--
        val text = SpannableStringBuilder(mainContent, 0, cut).append(suffix)
        // For example, with cut 118 and the suffix "...more" with span 3 to 7, positions 121 to
        // 125 are coloured, which is the word "more".
        text.setSpan(ForegroundColorSpan(spanColor), cut + spanStart, cut + spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanClick?.let { click ->
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = click.onClick(widget)
            }, cut + spanStart, cut + spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        return text
    }
}
