/*
 * Inflates the add_post_action_row layout into itself and fills its title and icon from XML
 * attributes during construction. It exposes the next view so that a screen can react when the row
 * is tapped.
 */
package com.weltario.weltario.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltario.weltario.R

class AddPostActionRowView(ctx: Context, attrs: AttributeSet) : ConstraintLayout(ctx, attrs) {
    val nextButton: View

    init {
        LayoutInflater.from (ctx).inflate(R.layout.add_post_action_row, this, true)
        val title: TextView = findViewById(R.id.action_title)
        val image: ImageView = findViewById(R.id.action_image)
        nextButton = findViewById(R.id.next)
        val attributes = ctx.obtainStyledAttributes(attrs, R.styleable.AddPostActionRowView)
        // index 1: row title, index 0: row icon
        title.text = attributes.getString(1)
        image.setImageDrawable(attributes.getDrawable(0))
        // Recycled only after both values are read. The TypedArray must not be used after this
        // call.
        attributes.recycle()
    }

    fun setNextButtonOnClickListener(l: OnClickListener) {
        nextButton.setOnClickListener(l)
    }
}
