/*
 * Shows exchange rates against a base currency, with every other currency listed as a cell that
 * converts the amount typed in the edit text. Rates arrive as events from the view model and are
 * appended to fxRates. renderUI then picks the base currency and rebuilds the cells from every
 * other rate. Amounts travel through amountSource, whose subscriber writes the amount and base
 * currency into every cell and refreshes the list. The picker activity returns a new base currency
 * id through onActivityResult, which calls renderUI again.
 */
package com.weltario.weltario.fxRate.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.fxRate.cells.FxRateCell
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.fxRate.viewModels.FxRateListingViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderSearchView
import com.uber.autodispose.AutoDispose
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.activity_fx_rate_listing.*

@Suppress("NAME_SHADOWING")
class FxRateListingActivity : LanguageSupportActivity() {

    private lateinit var fxRateVm: FxRateListingViewModel
    private lateinit var fxRateRecyclerView: SimpleRecyclerView
    private lateinit var rateNameTextView: TextView
    private lateinit var rateImage: ImageView
    private lateinit var rateDropDownImageView: ImageView
    // Set only by renderUI when a rate matches the requested id, so readers check isInitialized
    // first.
    private lateinit var activeCurrency: DataFxRate
    private lateinit var rateEditText: EditText
    // Holds every rate received, including the base currency, and is sent whole to the picker.
    private var fxRates = arrayListOf<DataFxRate>()
    // Mirrors the recycler's cells, because the amount subscriber updates these objects rather
    // than the view.
    private var fxRateCells = arrayListOf<FxRateCell>()
    // A BehaviorSubject keeps the latest amount, so re-emitting it refills freshly built cells.
    private val amountSource: BehaviorSubject<Float> = BehaviorSubject.create()
    private var firstTimeClick = true

    // Request code 0 matches both picker launches below, and a missing currencyId extra throws.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val currencyID = data!!.getStringExtra("currencyId")!!
            renderUI(currencyID)
        }
    }

    // The base-currency lookup ignores case, but the exclusion below compares exactly.
    private fun renderUI(currencyId: String) {
        val currency = fxRates.filter { it.id.equals(currencyId, true) }
        if (currency.isNotEmpty()) {
            // Copies the first match's fields into a new DataFxRate.
            activeCurrency = DataFxRate(
                currency[0].id,
                currency[0].name,
                currency[0].rate,
                currency[0].image,
                currency[0].symbol
            )
            rateNameTextView.text = activeCurrency.name.parse()
            // Without an image, the previously loaded picture stays in rateImage.
            if (activeCurrency.image != null) {
                Glide.with(this).load(activeCurrency.image?.url).into(rateImage)
            }
        }
        // When nothing matched, activeCurrency keeps its earlier value and the list still holds
        // every rate but an exact id match.
        val fxRateListing = fxRates.filter { it.id != currencyId }
        // New cells carry no amount until the re-emission below.
        fxRateRecyclerView.removeAllCells()
        fxRateCells.clear()
        fxRateCells.addAll(fxRateListing.map { FxRateCell(it) })
        fxRateRecyclerView.addCells(fxRateCells)
        // Text that does not parse falls back to 1, so "abc" gives 1f, while empty text emits
        // nothing and leaves the new cells without an amount.
        if (rateEditText.text.isNotEmpty()) {
            val amount = rateEditText.text.toString().toFloatOrNull()
            if (amount != null) {
                amountSource.onNext(amount)
            } else {
                amountSource.onNext(1f)
            }
        }
    }

    // Life Cycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fx_rate_listing)
        // The intent extra wins, and otherwise the stored preference is used.
        val activeCurrencyCode = intent.getStringExtra(Constants.CURRENCY_ID_TAG)
            ?: WeltarioPreferenceManager.activeCurrencyCode
        activity_fx_rate_listing_header.loadUserProfile(this)
        activity_fx_rate_listing_header.setSearchTextViewOnClickListener {

        }
        rateEditText = rate_et
        rateNameTextView = rate_name_tv
        rateImage = rate_image
        rateDropDownImageView = rate_dropdown
        fxRateRecyclerView = fx_rate_listing_recycler_view
        // Shows the raw code until renderUI replaces it with the currency name.
        rateNameTextView.text = activeCurrencyCode
        // Only parseable text is emitted, so "12.5" gives 12.5f, while "1,5" or an empty field
        // leaves cells at the last amount.
        RxTextView.afterTextChangeEvents(rateEditText).subscribe {
            if (it.view().text.isNotEmpty()) {
                val amount = it.view().text.toString().toFloatOrNull()
                if (amount != null) {
                    amountSource.onNext(amount)
                }
            }
        }

        // Only the first tap clears the field, and later taps keep the text.
        rateEditText.setOnClickListener {
            if (firstTimeClick) {
                firstTimeClick = false
                rateEditText.setText("")
            }
        }

        amountSource.subscribe {
            if (it != null) {
                fxRateCells.forEach { cell ->
                    cell.amount = it
                    // Every amount change also pushes the current base currency into each cell,
                    // once renderUI has set activeCurrency.
                    if (::activeCurrency.isInitialized) cell.baseCurrency = activeCurrency
                }
                fxRateRecyclerView.notifyAllItemChage()
            }
        }

        // Tapping the name or the drop-down arrow opens the same picker, and only once rates
        // exist.
        rate_name_tv.setOnClickListener {
            // The picker opens only after rates have loaded, and passes activeCurrency when
            // renderUI has set it.
            if (fxRates.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("fxRates", fxRates)
                bundle.putString("selectedCurrencyId", if (::activeCurrency.isInitialized) activeCurrency.id else null)
                startActivityForResult(
                    Intent(
                        this,
                        FxRateCurrencyListingActivity::class.java
                    ).putExtras(bundle), 0
                )
            }
        }

        rateDropDownImageView.setOnClickListener {
            if (fxRates.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putSerializable("fxRates", fxRates)
                bundle.putString("selectedCurrencyId", if (::activeCurrency.isInitialized) activeCurrency.id else null)
                startActivityForResult(
                    Intent(
                        this,
                        FxRateCurrencyListingActivity::class.java
                    ).putExtras(bundle), 0
                )
            }
        }
        fxRateVm = ViewModelProviders.of(this).get(FxRateListingViewModel::class.java)
        // Arguments are passed to the view model as given.
        fxRateVm.init(null, 999)

        // Events are handled on the UI thread and disposed when the activity is destroyed.
        fxRateVm.getFxRateObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {

                when (it.event) {
                    EventWithPayload.EVENT.LOADING -> fxRateRecyclerView.setLoadingMore(true)
                    EventWithPayload.EVENT.ERROR -> {
                        fxRateRecyclerView.setLoadingMore(false)
                    }
                    EventWithPayload.EVENT.ADD -> {
                        fxRateRecyclerView.setLoadingMore(false)
                        // Each non-empty batch is appended, then 1 is pushed to the existing cells
                        // before the list is rebuilt around the code resolved in onCreate.
                        if (it.p.isNotEmpty()) {
                            fxRates.addAll(it.p)
                            amountSource.onNext(1f)
                            renderUI(activeCurrencyCode)
                        }
                    }
                    EventWithPayload.EVENT.CLEAR -> {
                        // Only the view is emptied, while fxRates and fxRateCells are kept.
                        fxRateRecyclerView.removeAllCells()
                    }
                    else -> {
                    }
                }
            }

        // Starts the first load, whose events reach the subscriber above.
        fxRateVm.getMore()
    }
}
