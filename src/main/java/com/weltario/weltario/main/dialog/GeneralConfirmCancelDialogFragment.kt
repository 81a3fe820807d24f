/*
 * Shows a bottom sheet with a title, message, image and confirm and cancel buttons. newInstance
 * packs the texts and an optional image into a Bundle stored in the bundle property, not the
 * fragment arguments. onCreate unpacks that Bundle into fields, filling missing button labels from
 * string resources. onCreateView then copies those fields, the colours and the confirm listener
 * onto the inflated layout, so the setters must be called before the view is created. Cancel
 * always dismisses, while confirm gets a listener only if one was set.
 */
package com.weltario.weltario.main.dialog

import android.app.Dialog
import android.graphics.Color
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

class GeneralConfirmCancelDialogFragment: BottomSheetDialogFragment() {
    companion object {
        const val DIALOG_TITLE = "DIALOG_TITLE"
        const val DIALOG_CONTENT = "DIALOG_CONTENT"
        const val DIALOG_IMAGE = "DIALOG_IMAGE"
        const val DIALOG_CONFIRM = "DIALOG_CONFIRM"
        const val DIALOG_CANCEL = "DIALOG_CANCEL"

        /**
         * Null image, confirmText or cancelText leave their keys out, so onCreate's defaults
         * apply. For example, newInstance("Delete?", "Gone for good") ends up with the launcher
         * icon and the confirm and cancel string resources.
         */
        fun newInstance(dialog_title: String, dialog_content: String, dialog_image: Int? = null, confirmText: String? = null, cancelText: String? = null): GeneralConfirmCancelDialogFragment {
            val fragment = GeneralConfirmCancelDialogFragment()
            val args = Bundle()
            args.putString(DIALOG_TITLE,dialog_title)
            args.putString(DIALOG_CONTENT,dialog_content)
            if (dialog_image != null) {
                args.putInt(DIALOG_IMAGE,dialog_image)
            }
            if (confirmText != null) {
                args.putString(DIALOG_CONFIRM,confirmText)
            }
            if (cancelText != null) {
                args.putString(DIALOG_CANCEL,cancelText)
            }
            fragment.bundle = args
            return fragment
        }
    }

    private var dialog_title: String = ""
    private var dialog_content: String = ""
    private var dialog_image: Int =R.mipmap.ic_launcher_round
    private var dialog_confirm: String = ""
    private var dialog_cancel: String = ""
    private var titleTextColor: Int = Color.BLACK
    /**
     * The hex literal is a Long in Kotlin because it exceeds Int.MAX_VALUE. toInt keeps the same
     * 32 bits as a colour Int.
     */
    private var confirmTextColor: Int = 0xff166fdf.toInt()
    private var confirmText: TextView?= null
    /**
     * Set by newInstance and read once in onCreate. If it is null, every field keeps its initial
     * value, including empty button labels.
     */
    var bundle: Bundle? = null

    private var onClickListener: View.OnClickListener? = null
    fun setConfirmOnClickListener(onClickListenerImpl: View.OnClickListener?= null) {
        onClickListener = onClickListenerImpl
    }

    fun setTitleTextColor(color: Int) {
        titleTextColor = color
    }

    fun setConfirmTextColor(color: Int) {
        confirmTextColor = color
    }

    /**
     * The show listener forces the sheet to STATE_EXPANDED so it opens at full height. Any
     * failure, such as the dialog not being a BottomSheetDialog or the sheet view not being found,
     * is swallowed, and the sheet keeps its default state.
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
        // setStyle only takes effect before the dialog is created, so it runs first here.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogFragment)
        bundle?.apply {
            dialog_title = this.getString(DIALOG_TITLE, "")
            dialog_content = this.getString(DIALOG_CONTENT, "")
            dialog_image = this.getInt(DIALOG_IMAGE, R.mipmap.ic_launcher_round)
            // The two-argument getString returns the default only when the key is absent or null,
            // so labels passed to newInstance take precedence over the resource strings.
            dialog_confirm = this.getString(DIALOG_CONFIRM, this@GeneralConfirmCancelDialogFragment.getString(R.string.confirm))
            dialog_cancel = this.getString(DIALOG_CANCEL, this@GeneralConfirmCancelDialogFragment.getString(R.string.cancel))
        }
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.general_confirm_cancel_dialog, container, false)!!
        // Tapping outside the sheet cancels it, unlike GeneralDialogFragment.
        dialog!!.setCanceledOnTouchOutside(true)

        // An empty title hides the title view. The title colour is applied either way.
        if (dialog_title.isEmpty()) view.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE else view.findViewById<TextView>(R.id.dialog_title).text = dialog_title
        view.findViewById<TextView>(R.id.dialog_title).setTextColor(titleTextColor)
        view.findViewById<Button>(R.id.confirm).setTextColor(confirmTextColor)
        view.findViewById<TextView>(R.id.dialog_content).text = dialog_content
        view.findViewById<ImageView>(R.id.dialog_image).setImageResource(dialog_image)
        view.findViewById<Button>(R.id.confirm).text = dialog_confirm
        view.findViewById<Button>(R.id.cancel).text = dialog_cancel
        // Without a listener, the confirm button gets no click handler here. A supplied listener
        // has to dismiss the sheet itself if that is wanted.
        if (onClickListener != null) {
            view.findViewById<Button>(R.id.confirm).setOnClickListener(onClickListener)
        }

        view.findViewById<Button>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        return view
    }
}
