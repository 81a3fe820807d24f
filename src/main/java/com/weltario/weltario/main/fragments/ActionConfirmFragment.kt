/*
 * Reuses the picker dialog as a confirmation prompt for an action on a location. The action is
 * stored in the arguments by newInstance, and both the title and the confirm label are chosen from
 * it. The list from the base class is hidden.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.View
import com.weltario.weltario.R

class ActionConfirmFragment : PickerDialogFragment() {
    override fun getTitle(): String {
        return when (getAction()) {
            ACTION.DETAIL -> requireContext().getString(R.string.itin_location_action_detail)
            ACTION.NAV -> requireContext().getString(R.string.itin_location_action_nav)
            ACTION.CALL -> requireContext().getString(R.string.itin_location_action_call)
            ACTION.WEB -> requireContext().getString(R.string.itin_location_action_web)
            ACTION.EMAIL-> requireContext().getString(R.string.itin_location_action_email)
        }
    }

    override fun getConfirmText(): String? {
        return when (getAction()) {
            // DETAIL gets no confirm label; the other actions get an action-specific one, for
            // example CALL gets call_now.
            ACTION.DETAIL -> null
            ACTION.NAV -> requireContext().getString(R.string.itin_location_action_nav)
            ACTION.CALL -> requireContext().getString(R.string.call_now)
            ACTION.WEB -> requireContext().getString(R.string.open_broswer)
            ACTION.EMAIL-> requireContext().getString(R.string.send_email)
        }
    }

    enum class ACTION{
        DETAIL,
        NAV,
        CALL,
        WEB,
        EMAIL
    }

    private fun getAction() : ACTION {
        // This requires arguments set by newInstance; an instance created without them throws
        // here.
        return arguments!!.getSerializable(ACTION_TAG) as ACTION
    }

    companion object {

        private var ACTION_TAG = "ACTION_TAG"


        fun newInstance(action : ACTION) =
                ActionConfirmFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(ACTION_TAG, action)
                    }
                }
    }

    override fun onDialogCreated() {
        super.onDialogCreated()
        // The list is hidden after the base setup has run, which leaves only the title and the
        // confirm control.
        recyclerView.visibility = View.GONE
    }
}
