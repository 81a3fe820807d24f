/*
 * Lists the available currencies with the active one marked. Picking one stores it as the
 * preferred currency and restarts MainActivity so screens reload with it.
 */
package com.weltario.weltario.profile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.MainActivity
import com.weltario.weltario.app.DataManager
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.data.DataInternalCurrency
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.R

class CurrencyFragment : AutoDisposeFragment() {

    companion object {
        fun newInstance() =
            CurrencyFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Throws unless the container is non-null and the layout's root is a SimpleRecyclerView.
        val view = inflater.inflate(R.layout.list_fragment,container!!,false) as SimpleRecyclerView
        DataManager.currencyList.map {
            // A cell is checked when its currency tag equals the stored active currency code.
            DialogEntryCell(it,it.tag == WeltarioPreferenceManager.activeCurrencyCode).apply {
                setOnCellClickListener{
                    WeltarioPreferenceManager.setUserPreferCurrency((it as DataInternalCurrency).tag)
                    context!!.startActivity(Intent(context, MainActivity::class.java).apply {
                        // CLEAR_TOP finishes the activities above an existing MainActivity,
                        // including this profile screen, so the user lands back on MainActivity
                        // with the new currency applied.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                }
            }
        }.also {
            view.addCells(it)
        }

        return view
    }
}
