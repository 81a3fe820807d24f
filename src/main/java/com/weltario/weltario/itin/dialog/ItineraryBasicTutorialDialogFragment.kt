/*
 * Shows a bottom-sheet tutorial dialog that opens fully expanded. A boolean flag, set through
 * newInstance and read in onCreate before the view is built, decides the layout. When it is set, a
 * detail button opens ItinTutorialActivity. When it is not, that button is hidden and an image
 * gets a bottom margin instead. The confirm button dismisses the sheet, and tapping outside also
 * closes it.
 */
package com.weltario.weltario.itin.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.ItinTutorialActivity
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.setMarginBot

/**
 * The flag travels in a plain field and in the arguments. A fragment recreated by the system
 * starts with bundle null and takes the flag from its arguments.
 */
class ItineraryBasicTutorialDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val SHOW_GO_TO_DETAIL_BUTTON = "SHOW_GO_TO_DETAIL_BUTTON"

        /**
         * One Bundle object is assigned to both bundle and arguments, so both sources hold the
         * same value until the system recreates the fragment.
         */
        fun newInstance(showGoToDetailButton: Boolean) =
            ItineraryBasicTutorialDialogFragment().apply {
                val args = Bundle()
                args.putBoolean(SHOW_GO_TO_DETAIL_BUTTON, showGoToDetailButton)
                this.bundle = args
                arguments = args
            }
    }

    var bundle : Bundle? = null
    /**
     * This default of true survives only when both bundle and arguments are null. getBoolean
     * returns false for a missing key, so an arguments Bundle without the key turns the button
     * off.
     */
    var showGoToDetailButton:Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        //show the bottom sheet fully expanded
        dialog.setOnShowListener { dialog ->
            try {
                val d = dialog as BottomSheetDialog
                val bottomSheet =
                    d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            } catch (e: Exception) {
            }
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle has to take effect before onCreateDialog builds the dialog, and onCreateDialog
        // runs after onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogFragment)
        (bundle ?: arguments)?.let {
            showGoToDetailButton = it.getBoolean(SHOW_GO_TO_DETAIL_BUTTON)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.itinerary_basic_tutorial_dialog, container, false)
        // DialogFragment creates its dialog before onCreateView, so the dialog is present here
        // when the fragment is shown as a dialog.
        val dialog = dialog!!

        dialog.setCanceledOnTouchOutside(true)

        if (showGoToDetailButton){
            view.findViewById<Button>(R.id.detail).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.detail).setOnClickListener {
                val intent = Intent(context, ItinTutorialActivity::class.java)
                startActivity(intent)
            }
        }else{
            view.findViewById<Button>(R.id.detail).visibility = View.GONE
            // The 22 is in dp and is converted to pixels for the current context. With the button
            // gone, this gives the last image spacing at the bottom of the sheet.
            view.findViewById<ImageView>(R.id.content_3_image).setMarginBot(Util.convertDPtoPX(22,context!!))
        }

        view.findViewById<Button>(R.id.confirm).setOnClickListener {
            this.dismiss()
        }
        return view
    }

}
