/*
 * Shows a bottom-sheet dialog with a title, a text entry and a confirm button, and hands the typed
 * text to a caller-supplied callback. newInstance stores the title and optional button label in
 * the public bundle field, onCreate copies them into private fields, and onCreateView puts them on
 * the views. setCallback has to be called before the confirm button is tapped.
 */
package com.weltario.weltario.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R

class GeneralTextInputDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // When the dialog is shown, the sheet is forced fully expanded; if the sheet view cannot
        // be found or cast, the exception is swallowed and the sheet keeps its default state.
        d.setOnShowListener { dialog ->
            try {
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheetInternal = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal!!)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } catch (ignored: Exception) {
            }
        }
        return d
    }

    private lateinit var  callback: GeneralTextInputDialogFragmentCallback

    /**
     * These start empty and are filled from bundle in onCreate; if bundle is null they stay empty.
     */
    private var dialog_title : String = ""
    private var dialog_ok : String = ""

    /**
     * The values travel in this field rather than in the fragment's arguments.
     */
    var bundle : Bundle? = null
    companion object {

        const val DIALOG_TITLE = "DIALOG_TITLE"

        const val DIALOG_OK = "DIALOG_OK"

        fun newInstance( dialog_title : String, dialog_ok : String? = null) =
                GeneralTextInputDialogFragment().apply {
                    this.bundle = Bundle().apply {
                        putString(DIALOG_TITLE, dialog_title)
                        // When the label is null the key is left out, so onCreate falls back to
                        // the default label.
                        if(dialog_ok != null){
                            putString(DIALOG_OK, dialog_ok)
                        }
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so that the dialog created afterwards uses it.
        setStyle(STYLE_NORMAL, R.style.DialogFragment)
        bundle?.apply {
            this@GeneralTextInputDialogFragment.dialog_title = getString(DIALOG_TITLE, "")
            // For newInstance("Title"), DIALOG_OK is absent, so the button shows the app's
            // comment_send_button string.
            this@GeneralTextInputDialogFragment.dialog_ok  = getString(DIALOG_OK, getString(R.string.comment_send_button))
        }

        super.onCreate(savedInstanceState)
    }

    fun setCallback(callback : GeneralTextInputDialogFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_text_input, container, false)
        val dialog = dialog!!
        dialog.setCanceledOnTouchOutside(true) // allow to cancel the dialog if clicked outside

        val titleView = view.findViewById<TextView>(R.id.input_view_title)
        titleView.text = dialog_title

        val confirmButton = view.findViewById<TextView>(R.id.input_view_confirm)
        confirmButton.text = dialog_ok
        confirmButton.setOnClickListener( object: View.OnClickListener{
            override fun onClick(v: View) {
                val entry = view.findViewById<EditText>(R.id.input_view_entry)
                // The text is read from the entry at click time and passed on as the live
                // Editable, not as a String.
                callback.onConfirm(entry.text)
            }

        })
        return view
    }

    interface GeneralTextInputDialogFragmentCallback{
        fun onConfirm(retval: Editable)
    }
}
