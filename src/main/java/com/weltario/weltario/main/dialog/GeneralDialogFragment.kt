/*
 * Shows a single-button bottom sheet with a title, message and image. newInstance stores a Bundle
 * in the bundle property, onCreate reads it into fields with defaults, and onCreateView applies
 * those fields and any listeners. The OK button dismisses by default. setOkOnClickListener
 * replaces that behaviour, so a replacement has to dismiss the sheet itself, and passing null
 * leaves the button without a handler.
 */
package com.weltario.weltario.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R

class GeneralDialogFragment: BottomSheetDialogFragment() {
    companion object {
        const val DIALOG_TITLE = "DIALOG_TITLE"
        const val DIALOG_CONTENT = "DIALOG_CONTENT"
        const val DIALOG_IMAGE = "DIALOG_IMAGE"
        const val DIALOG_OK = "DIALOG_OK"

        /**
         * A null image or OK label leaves its key out, so onCreate falls back to the launcher icon
         * and the ok string resource.
         */
        fun newInstance(dialog_title: String, dialog_content: String, dialog_image: Int? = null, dialog_ok: String? = null): GeneralDialogFragment {
            val fragment = GeneralDialogFragment()
            val args = Bundle()
            args.putString(DIALOG_TITLE,dialog_title)
            args.putString(DIALOG_CONTENT,dialog_content)
            if (dialog_image != null) {
                args.putInt(DIALOG_IMAGE,dialog_image)
            }
            if (dialog_ok != null) {
                args.putString(DIALOG_OK,dialog_ok)
            }
            fragment.bundle = args
            return fragment
        }
    }

    private var dialog_title: String = ""
    private var dialog_content: String = ""
    private var dialog_image: Int =R.mipmap.ic_launcher_round
    private var dialog_ok: String = ""
    var bundle: Bundle? = null
    private var contentTextOnClickListener: View.OnClickListener? = null
    /**
     * The default listener closes the sheet. It only runs if it is still in place when
     * onCreateView wires the button.
     */
    private var okOnClickListener: View.OnClickListener? = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            dismiss()
        }
    }

    /**
     * Must be called before onCreateView. Null, the default, leaves the message text without a
     * click handler.
     */
    fun setContentTextOnClickListener(onClickListenerImpl: View.OnClickListener?= null) {
        contentTextOnClickListener = onClickListenerImpl
    }

    fun setOkOnClickListener(onClickListenerImpl: View.OnClickListener?= null) {
        okOnClickListener = onClickListenerImpl
    }

    /**
     * Expands the sheet fully when shown. Any exception, such as a missing sheet view, is
     * swallowed and the default state stays.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Show the bottom sheet fully expanded
        dialog.setOnShowListener {
            try {
                val bottomSheetDialog = it as BottomSheetDialog
                val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
            } catch (e: Exception) {
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogFragment)
        bundle?.apply {
            dialog_title = this.getString(DIALOG_TITLE, "")
            dialog_content = this.getString(DIALOG_CONTENT, "")
            dialog_image = this.getInt(DIALOG_IMAGE, R.mipmap.ic_launcher_round)
            // The default resource string is used only when no OK label was passed to newInstance.
            dialog_ok = this.getString(DIALOG_OK, this@GeneralDialogFragment.getString(R.string.ok))
        }
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.general_dialog, container, false)!!
        // Outside taps do not cancel the sheet, so the OK button is the visible way to close it.
        dialog!!.setCanceledOnTouchOutside(false)

        // Unlike the confirm/cancel variant, an empty title is set as empty text rather than
        // hidden.
        view.findViewById<TextView>(R.id.dialog_title).text = dialog_title
        view.findViewById<TextView>(R.id.dialog_content).text = dialog_content
        view.findViewById<ImageView>(R.id.dialog_image).setImageResource(dialog_image)
        if (contentTextOnClickListener != null) {
            view.findViewById<TextView>(R.id.dialog_content).setOnClickListener(contentTextOnClickListener)
        }
        view.findViewById<Button>(R.id.ok).text = dialog_ok
        // Set unconditionally, so a null okOnClickListener leaves the button with no click
        // handler.
        view.findViewById<Button>(R.id.ok).setOnClickListener(okOnClickListener)

        return view
    }
}
