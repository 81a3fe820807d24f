/*
 * Asks the user to confirm a return to the last save point. The dialog shows the save time from
 * the activity-scoped EditItinViewModel under a custom header, with a custom confirm label. On
 * confirm, the callback given to newInstance runs first, then the base picker's confirm handling.
 * The listener exists only in memory, so this fragment has to be created through newInstance
 * before confirm is tapped.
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

class ConfirmBackToSavePointFragment : PickerDialogFragment() {
    interface ConfirmBackToSavePointCallback {
        fun onConfirmClick()
    }

    companion object {
        fun newInstance(confirmBackToSavePointCallback: ConfirmBackToSavePointCallback)
                : ConfirmBackToSavePointFragment {
            val fragment =
                ConfirmBackToSavePointFragment()
            val args = Bundle()
            // The callback is kept in a lateinit field rather than in the arguments Bundle, which
            // stays empty.
            fragment.listener = confirmBackToSavePointCallback
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var vm: EditItinViewModel

    private lateinit var listener: ConfirmBackToSavePointCallback

    override fun onDialogCreated() {
        super.onDialogCreated()
    }

    override fun handleConfirmClick() {
        // The callback runs before the base class handles the confirm click.
        listener.onConfirmClick()
        super.handleConfirmClick()
    }

    override fun onViewRendered(v: View) {
        super.onViewRendered(v)
        vm = ViewModelProviders.of(requireActivity()).get(EditItinViewModel::class.java)
        // Both texts use hour:minute followed by day.month.two-digit year. The label joins the two
        // parts with an underscore, while the description uses a comma and a space.
        if(vm.getSaveTime() != null) {
            v.findViewById<TextView>(R.id.itin_last_save_date_time).text =
                    SimpleDateFormat("HH:mm_dd.MM.yy").format(vm.getSaveTime())
            v.findViewById<TextView>(R.id.description).text = getString(R.string.itin_confirm_back_to_save_point,
                    SimpleDateFormat("HH:mm, dd.MM.yy").format(vm.getSaveTime()))
        }else{
            // Without a save time the label is cleared and the description keeps the text from its
            // layout.
            v.findViewById<TextView>(R.id.itin_last_save_date_time).text = ""
        }

    }

    override fun getHeaderLayoutID(): Int? {
        return R.layout.itin_confirm_smart_arrange_fragment_header
    }

    override fun getConfirmText(): String? {
        return getString(R.string.itin_back_to_save_point_back)
    }

}
