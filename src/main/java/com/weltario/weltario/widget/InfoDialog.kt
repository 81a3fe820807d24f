/*
 * A dialog that shows a title and a message from string resource ids in the info_dialog layout,
 * and closes when its OK area is tapped.
 */
package com.weltario.weltario.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltario.weltario.R

class InfoDialog(context: Context, titleID:Int, messageID:Int): Dialog(context) {

    init {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        val activity = (context as Activity)
        val window = activity.window

        val rootView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // The content view is passed only so that layout params resolve; attachToRoot is false, so
        // the view is not added there.
        val inflater = LayoutInflater.from(context).inflate(R.layout.info_dialog, rootView, false)

        val title = inflater.findViewById<TextView>(R.id.info_dialog_title)
        title.text = activity.resources.getText(titleID)

        val message = inflater.findViewById<TextView>(R.id.info_dialog_message)
        message.text = activity.resources.getText(messageID)

        inflater.findViewById<ConstraintLayout>(R.id.info_dialog_ok)
            .setOnClickListener { dismiss() }

        this.setContentView(inflater)
    }

}
