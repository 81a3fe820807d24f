package com.weltario.weltario.views

import android.content.Context
import android.util.AttributeSet

/**
 * The smaller selection mark of the cart and transaction rows; its size comes from the layout.
 */
class RadioButtonSmall(context: Context, attrs: AttributeSet? = null) : RadioButton(context, attrs)
