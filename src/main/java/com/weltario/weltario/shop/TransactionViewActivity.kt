/*
 * Displays one transaction, found by the id in the launching intent, as a list of cells, or hands
 * hotel transactions to their own screen. onCreate asks TransactionViewViewModel to load that id
 * and then subscribes to its observable. The subscription shows a blocking loader, delivers on the
 * UI thread and is disposed at destroy. A RESULT_OK from any started activity rebuilds the whole
 * screen.
 */
package com.weltario.weltario.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.hotel.activities.HotelTransactionViewActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.shop.Cells.TransactionViewHotelServiceCell
import com.weltario.weltario.shop.Cells.TransactionViewItemCell
import com.weltario.weltario.shop.Cells.TransactionViewPriceCell
import com.weltario.weltario.shop.Dataclasses.TransactionHotelServiceCellData
import com.weltario.weltario.shop.Dataclasses.TransactionItemCellData
import com.weltario.weltario.shop.ViewModel.TransactionViewViewModel
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderView
import com.uber.autodispose.AutoDispose

class TransactionViewActivity : LanguageSupportActivity() {
    private lateinit var vm: TransactionViewViewModel
  private lateinit var recyclerView: SimpleRecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_view)
        recyclerView = findViewById(R.id.recycler_view)
        // A missing extra yields -1, which is still passed to init and shown as the header title.
        val trasaction_id = intent.getIntExtra(TRANSACTION_ID_TAG, -1)

        vm = ViewModelProviders.of(this).get(TransactionViewViewModel::class.java)
        vm.init(trasaction_id)
        var headerView = findViewById<HeaderView>(R.id.header_view)
        headerView.setTitle(trasaction_id.toString())

         vm.getTransactionObservable().showBlockLoading(this).uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe({

             // A response without data adds no cells and leaves the screen as it is.
             if (it.data == null)
                 return@subscribe

             // hotel transactions are shown by their own screen
             if (it.data!!.hotel != null) {
                 HotelTransactionViewActivity.startHotelTransactionView(this, it.data!!)
                 finish()

             } else {
                 // Service items from all baskets are flattened into one run of cells, and each is
                 // flagged as first or last within its own basket. A basket of 3 gives
                 // (true,false), (false,false), (false,true), and a basket of 1 gives (true,true).
                 recyclerView.addCells(it.data!!.hotel_serviec_item_basket.map{ basket ->
                     basket.transaction_hotel_service_items.mapIndexed{i,item ->  TransactionHotelServiceCellData(item,item.user_note,i==0,i==basket.transaction_hotel_service_items.lastIndex)} }.flatten().map{TransactionViewHotelServiceCell(it,lifecycle)})


                 // Shop items get the same first/last flagging per basket. The order of these
                 // addCells calls sets the order on screen, with the price summary added last.
                 recyclerView.addCells(it.data!!.item_basket.map{ basket ->
                     basket.shop_baskets.mapIndexed{i,shopBasket -> TransactionItemCellData(shopBasket,i==0,i==basket.shop_baskets.lastIndex)}}.flatten().map{TransactionViewItemCell(it,lifecycle)})

                 recyclerView.addCell(TransactionViewPriceCell(it.data!!))

             }



         })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode== Activity.RESULT_OK) {
            // The request code is not checked. recreate() builds a new activity, so onCreate runs
            // again and refills the list.
            recreate()
        }
    }
}
