/*
 * Lists the user's wished shop items, with each row backed by its own Observable<ShopItem> instead
 * of a plain value. The CartViewModel comes from the host activity in onCreate, and the recycler
 * view is captured in onCreateView. onViewCreated gives both, together with the scope provider, to
 * a RecyclerViewListHelper. Its hooks ask the view model for more wished items and build one
 * WishedCell per observable.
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
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.shop.Cells.WishedCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.ViewModel.CartViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import io.reactivex.Observable

class WishFragment : AutoDisposeFragment() {
    private lateinit var vm: CartViewModel
    private lateinit var  recyclerView:SimpleRecyclerView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_wish, container, false)
        recyclerView=view.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rcv = recyclerView

        object : RecyclerViewListHelper<Observable<ShopItem>>(
            rcv,
            vm.getWishedIteObservable(), scopeProvider
        ) {
            override fun onGetMore() {

                vm.getWishedMore()

            }

            override fun getCellFromData(data: Observable<ShopItem>, postition: Int): SimpleCell<*, *> {


                // The host activity must implement WishInterface, or this cast throws
                // ClassCastException. The cell also gets the fragment's lifecycle.
                val cell =  WishedCell(data, lifecycle, activity as WishInterface)

                return cell

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProviders.of(activity!!).get(CartViewModel::class.java)
    }

}
