/*
 * Shows a list of currencies passed in by the caller and returns the one the user taps. The intent
 * supplies a serialized list of DataFxRate under fxRates and the current selection under
 * selectedCurrencyId. Each rate becomes a DialogEntryCell, marked as selected when its id matches
 * that selection. A tap sets RESULT_OK with the tapped rate's id under currencyId and closes the
 * activity.
 */
package com.weltario.weltario.fxRate.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.DialogEntryCell

class FxRateCurrencyListingActivity: LanguageSupportActivity() {
    private var selectedCurrencyId: String? = null
    private val fxRates = ArrayList<DataFxRate>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fx_rate_currency_listing)

        if (intent.extras != null) {
            // With no extras the list stays empty and no cell is selected.
            fxRates += intent.extras!!.getSerializable("fxRates") as ArrayList<DataFxRate>
            selectedCurrencyId = intent.extras!!.getString("selectedCurrencyId")
        }

        val recyclerView = findViewById<SimpleRecyclerView>(R.id.fx_rate_currency_listing_recycler_view)
        recyclerView.addCells(fxRates.map { fxRate ->
            DialogEntryCell(fxRate.name.parse(), fxRate.id == selectedCurrencyId).apply {
                setOnCellClickListener {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("currencyId", fxRate.id)
                    })
                    finish()
                }
            }
        })
    }
}
