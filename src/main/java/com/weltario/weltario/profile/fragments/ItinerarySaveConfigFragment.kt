/*
 * Shows two selectable rows, auto save and manual save, in a list fragment. onCreateView inflates
 * the list, and onViewCreated fills it through addCell. Each row's click stores the chosen flag,
 * then clears the list and rebuilds both rows, so the checked state is always read fresh from
 * preferences.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.fragments.AutoDisposeFragment

/**
 * Two mutually exclusive entries, auto save and manual save, both backed by
 * WeltarioPreferenceManager.itineraryIsAutoSave.
 */
class ItinerarySaveConfigFragment : AutoDisposeFragment() {

    lateinit var srv: SimpleRecyclerView

    companion object {
        fun newInstance(): ItinerarySaveConfigFragment = ItinerarySaveConfigFragment()
    }

    /**
     * This is read once at construction, but addCell reads it again before every build, so this
     * first value is replaced before any row shows it.
     */
    var isAutoSave = WeltarioPreferenceManager.getItineraryIsAutoSave()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container!! call throws if the fragment is inflated without a parent view group.
        srv = inflater.inflate(R.layout.list_fragment, container!!, false) as SimpleRecyclerView
        return srv
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addCell()
    }

    fun addCell(){
        // The flag is re-read on each rebuild, so both rows reflect the value a click has just
        // written.
        isAutoSave = WeltarioPreferenceManager.getItineraryIsAutoSave()

        srv.addCell(DialogEntryCell(
                getString(R.string.setting_itineary_auto_save),
                isAutoSave
            ).apply {
                setOnCellClickListener {
                    WeltarioPreferenceManager.setItineraryIsAutoSave(true)
                    // Clearing first keeps the list at two rows; without it, one click would leave
                    // four.
                    srv.removeAllCells(false)
                    addCell()
                }
            })
        srv.addCell(DialogEntryCell(
            getString(R.string.setting_itineary_manual_save),
            !isAutoSave
        ).apply {
            setOnCellClickListener {
                WeltarioPreferenceManager.setItineraryIsAutoSave(false)
                srv.removeAllCells(false)
                addCell()
            }
        })
    }


}
