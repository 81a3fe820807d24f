/*
 * A base bottom-sheet fragment that uses a transparent-background dialog style and reports show
 * and dismiss events to an optional OnLifeCyclerListener. The three-argument show stores the
 * listener first and then calls the overridden show, so onShowCalled fires for that call.
 * onShowCalled runs right after the show transaction is committed, which is before the dialog has
 * actually appeared. The listener stays set after dismissal.
 */
package com.weltario.weltario.video

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R

open class TransparentDiaglogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!, R.style.transparent_background_dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Invoked after the base dismissal handling has run.
        onLifeCyclerListener?.onDismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        onLifeCyclerListener?.onShowCalled()
    }

    interface OnLifeCyclerListener {
        fun onDismiss()
        fun onShowCalled()
    }

    var onLifeCyclerListener: OnLifeCyclerListener? = null

    fun show(fragmentManager: FragmentManager, onLifeCyclerListener: OnLifeCyclerListener, tag: String) {
        this.onLifeCyclerListener = onLifeCyclerListener
        show(fragmentManager, tag)
    }
}
