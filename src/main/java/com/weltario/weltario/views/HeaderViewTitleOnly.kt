/*
 * Builds a header holding a title and a back button, takes the title from XML attributes and
 * shifts itself below the status bar. The constructor does all the wiring, so title and close are
 * ready once it returns. The two setHeaderTitle overloads only replace the text afterwards.
 */
package com.weltario.weltario.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.setMarginTop

// header with a back button and a title
class HeaderViewTitleOnly : LinearLayout {

    val title : TextView
    val close : ImageView

    constructor(context : Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        // Inflating with attachToRoot set to true makes this view the parent, which is why the
        // lookups below can call findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.layout_header_title_only, this, true)

        title = findViewById(R.id.header_title)
        close = findViewById(R.id.header_back)

        val typed = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderViewTitleOnly)
        title.text = typed.getString(0)
        typed.recycle()

        // The back button only works inside a LanguageSupportActivity; in any other context a tap
        // does nothing.
        close.setOnClickListener { if(context is LanguageSupportActivity) { context.onBackPressed() } }

        // push the header below the status bar
        var statusHeight = 0
        val res: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimen is missing, which leaves only the extra margin.
        if (res > 0) {
            statusHeight = resources.getDimensionPixelSize(res)
        }
        statusHeight += Constants.STATUS_BAR_EXTRA_TOP_MARGIN
        findViewById<ConstraintLayout>(R.id.header_cl).setMarginTop(statusHeight)
    }

    fun setHeaderTitle(title: String) {
        this.title.text = title
    }

    fun setHeaderTitle(resId: Int) {
        this.title.setText(resId)
    }
}
