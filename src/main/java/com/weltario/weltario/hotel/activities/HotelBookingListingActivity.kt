/*
 * Shows a paged list of hotel transactions in a SimpleRecyclerView fed by
 * HotelTransactionViewModel. onCreate subscribes to the view model's event stream before asking
 * for the first page, and the recycler's load-more callback requests further pages through the
 * same getMore call. ADD events append one HotelTransactionCell per payload item, CLEAR empties
 * the list and ERROR shows a toast, while other events are ignored. The subscription is
 * auto-disposed with the activity's lifecycle.
 */
package com.weltario.weltario.hotel.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.OnLoadMoreListener
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.HotelTransactionCell
import com.weltario.weltario.hotel.viewModels.HotelTransactionViewModel
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.autoDispose
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class HotelBookingListingActivity: AppCompatActivity() {

    private lateinit var vm: HotelTransactionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_booking_listing)
        vm = ViewModelProviders.of(this).get(HotelTransactionViewModel::class.java)
        val recyclerView = findViewById<SimpleRecyclerView>(R.id.hotel_booking_listing_view_pager)
        recyclerView.setOnLoadMoreListener(object: OnLoadMoreListener {
            // Returns true every time, so this listener never stops paging itself; whether more
            // data exists is left to getMore.
            override fun shouldLoadMore(): Boolean = true

            override fun onLoadMore() {
                vm.getMore()
            }
        })
        // The handler is subscribed before the initial getMore call below, so the first page's
        // events reach it.
        vm.getObs().uiThread().autoDispose(AndroidLifecycleScopeProvider.from(this)).subscribe {
            when (it.event) {
                EventWithPayload.EVENT.ADD -> {
                    recyclerView.addCells(it.p.map { HotelTransactionCell(it) })
                }

                EventWithPayload.EVENT.CLEAR -> {
                    recyclerView.removeAllCells()
                }

                EventWithPayload.EVENT.ERROR -> {
                    // Falls back to the text "error" when the event carries no message.
                    showToast(it.errorMessage ?: "error")
                }
                else -> {}
            }
        }


        vm.getMore()
    }

    private fun goToSpecificTransaction(id: Int) {
        Intent(this, HotelTransactionViewActivity::class.java).apply {
            putExtra(Constants.TRANSACTION_ID_TAG, id)
        }.also(::startActivity)
    }

}
