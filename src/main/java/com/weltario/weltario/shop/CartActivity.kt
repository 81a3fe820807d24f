/*
 * Hosts a three-tab pager of cart, wished items and transactions, and implements the cart, wish
 * and hotel-service callback interfaces. Each callback forwards to CartViewModel or WishViewModel,
 * passes the result through uiThread() and binds the subscription to the activity's destroy scope.
 * An intent carrying TRANSACTION_ID_TAG opens that transaction's view, both at creation and on
 * later intents.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.R
import com.weltario.weltario.extension.startTransSactionViewActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.shop.HotelService.HotelServiceCartChangeInterface
import com.weltario.weltario.shop.ViewModel.CartViewModel
import com.weltario.weltario.shop.ViewModel.WishViewModel
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class CartActivity : LanguageSupportActivity(), CartChangeInterface, WishInterface
    , HotelServiceCartChangeInterface {

    // Hotel services are keyed by a String id, while the Int overload below handles cart items;
    // results of both are subscribed with no handlers.
    override fun quantityChange(id: String, isAdd: Boolean) {
        vm.updateHotelServiceQuantity(id,isAdd).uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe()
    }
    override fun toggleSelect(id: String) {
        vm.selectOrUnselectHotelService(id)
    }

    override fun wishOrUnwish(id: Int, wish: Boolean) {
        // The empty handler means nothing in this activity reacts to the wish change.
        wishVm.wishUnwishItem(id,wish).uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe{

        }
    }

    override fun checkout() {
        // Shows a blocking loader and any error, and opens the confirmation screen only on
        // success.
        vm.createTransation().uiThread().showBlockLoading(this).showError(this)
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {

            // The id is converted with toInt() because the confirmation screen receives it as an
            // Int extra under TRANSACTION_ID_TAG.
            startActivity(Intent(this,ConfirmTransactionActivity::class.java).putExtra(TRANSACTION_ID_TAG,it.transaction_id.toInt()))

        }
    }

    override fun quantityChange(id: Int, add: Boolean) {
        vm.updateQuantity(id,add).uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe()
    }

    private lateinit var viewPager: ViewPager
    private lateinit var vm: CartViewModel
    private lateinit var wishVm: WishViewModel

    override fun selectUnSelectItem(id: Int) {
        vm.selectOrUnselectItem(id)

    }

    override fun deleteSelected() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        // The launch intent takes the same path as later intents, but viewPager is still unset
        // here, so only the transaction view opens and the tab stays unchanged.
        onNewIntent(intent)
        viewPager = findViewById(R.id.view_pager)

        vm = ViewModelProviders.of(this).get(CartViewModel::class.java)
        wishVm = ViewModelProviders.of(this).get(WishViewModel::class.java)

        class CartPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> CartFragment()
                    1 -> WishFragment()
                    else -> TransactionFragment()
                }
            }

            // Position 2 is the transaction tab, and any other unexpected position falls back to
            // the cart title.
            override fun getPageTitle(position: Int) =
                    getString(
                            when (position) {
                                0 -> R.string.cart_pending
                                1 -> R.string.wished_item
                                2 -> R.string.transaction
                                else -> R.string.cart_pending
                            }
                    )

            override fun getCount() = 3
        }
        viewPager.adapter = CartPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if(intent != null && intent.hasExtra(TRANSACTION_ID_TAG))
        {
            // The guard covers the call from onCreate; on later intents it switches to the
            // transactions tab.
            if(::viewPager.isInitialized)
                viewPager.currentItem = 2

            // A missing value falls back to -1 before being passed on.
            startTransSactionViewActivity(intent.getIntExtra(TRANSACTION_ID_TAG,-1))

        }
    }
}
