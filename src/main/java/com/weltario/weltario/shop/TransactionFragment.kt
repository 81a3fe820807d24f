/*
 * Shows the user's transactions as a paged list and opens a detail screen for the tapped one. The
 * CartViewModel is taken from the host activity in onCreate, so this fragment and WishFragment get
 * the same instance when they share an activity. onViewCreated then gives the transaction
 * observable and the fragment's scope provider to a RecyclerViewListHelper. Its hooks turn each
 * DataTransaction into a TransactionCell and pass requests for more rows on to the view model.
 */
package com.weltario.weltario.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startTransSactionViewActivity
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.shop.Cells.TransactionCell
import com.weltario.weltario.shop.ViewModel.CartViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper

class TransactionFragment : AutoDisposeFragment() {
    private lateinit var vm: CartViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not attached; because onCreate runs before
        // onViewCreated, vm is always set by the time the list helper is built.
        vm = ViewModelProviders.of(activity!!).get(CartViewModel::class.java)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rcv = view.findViewById<SimpleRecyclerView>(R.id.recycler_view)

        object : RecyclerViewListHelper<DataTransaction>(
                rcv,
                vm.getTransactionObservable(), scopeProvider
        ) {
            override fun onGetMore() {

                vm.getMoreTransaction()

            }

            override fun getCellFromData(data: DataTransaction, postition: Int): SimpleCell<*, *> {

                val cell = TransactionCell(data!!)

                // A tap passes the clicked transaction's id to the detail screen, which reads it
                // back as an int extra.
                cell.setOnCellClickListener { it ->
                    requireContext().startTransSactionViewActivity(it!!.id)
                }
                return cell
            }

        }
    }


}
