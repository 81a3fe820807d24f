/*
 * Shows a confirm dialog whose header displays when the itinerary was last saved, read from the
 * activity-scoped EditItinViewModel. On confirm it runs the caller's PauseAutoSaveCallback before
 * the base confirm handling. The callback is attached only through newInstance, and the view model
 * is fetched once the view is rendered.
 */
package com.weltario.weltario.itin.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.fragments.PickerDialogFragment
import java.text.SimpleDateFormat

class PauseAutoSaveFragment : PickerDialogFragment()   {

    /**
     * Assigned in onViewRendered, so it must not be read before the view exists.
     */
    private lateinit var vm:EditItinViewModel
    private lateinit var listener: PauseAutoSaveCallback

    interface PauseAutoSaveCallback {
        fun onConfirmClick()
    }


    companion object {

        fun newInstance(pauseAutoSaveCallback: PauseAutoSaveCallback): PauseAutoSaveFragment {
            val fragment = PauseAutoSaveFragment()
            val args = Bundle()
            // The listener is set only here, so create this dialog through newInstance; a
            // recreated dialog has none and its confirm only closes it.
            fragment.listener = pauseAutoSaveCallback
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDialogCreated() {
        super.onDialogCreated()



    }

    override fun handleConfirmClick() {
        // The isInitialized check lets a dialog without a listener still reach the base confirm
        // handling.
        if (::listener.isInitialized) listener.onConfirmClick()
        super.handleConfirmClick()
    }

    override fun onViewRendered(v: View) {
        super.onViewRendered(v)
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)

        // With no save time the label is cleared rather than left with whatever text the layout
        // gives it.
        if(vm.getSaveTime() != null)  v.findViewById<TextView>(R.id.itin_last_save_date_time).let {
            // No locale or time zone is passed, so the pattern is applied with the device
            // defaults.
            val formatter = SimpleDateFormat("HH:mm_dd.MM.yy")
            it.text = formatter.format(vm.getSaveTime())
        }
        else v.findViewById<TextView>(R.id.itin_last_save_date_time).let {
            it.text = ""
        }

    }

    override fun getHeaderLayoutID(): Int? {

        return  R.layout.itin_pause_auto_fragment_header
    }

    override fun getConfirmText(): String {
        return getString(R.string.confirm_change)
    }
}
