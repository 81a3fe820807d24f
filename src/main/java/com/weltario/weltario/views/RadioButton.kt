package com.weltario.weltario.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.weltario.weltario.R

/**
 * A round selection mark: its look follows isSelected, which the screens set themselves.
 */
open class RadioButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        if (drawable == null) setImageResource(R.drawable.radio_button_state)
    }
}
