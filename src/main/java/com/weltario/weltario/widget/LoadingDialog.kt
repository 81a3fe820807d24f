/*
 * A blocking dialog that shows the loading_dialog layout; like InfoDialog, it needs an Activity
 * context.
 */
package com.weltario.weltario.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.weltario.weltario.R

class LoadingDialog(context: Context): Dialog(context) {

    init {
        val activity = (context as Activity)
        val window = activity.window
        val rootView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val inflater = LayoutInflater.from(context).inflate(R.layout.loading_dialog, rootView, false)
        this.setContentView(inflater)
        // Back presses and outside taps cannot close it, so the caller must dismiss it.
        setCancelable(false)
    }


}
