/*
 * Shows the product results for a keyword taken from the intent. The list is paged and filled from
 * ShopSearchResultViewModel, and wish toggles from each cell are sent through WishViewModel.
 */
package com.weltario.weltario.shop

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.shop.Cells.HalfSpanItemCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.ViewModel.WishViewModel
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.autoDispose
import com.weltario.weltario.views.HeaderView
import com.weltario.weltario.widget.RecyclerViewListHelper

import io.reactivex.Observable

class SearchResultActivity: LanguageSupportActivity(), WishInterface {
    override fun wishOrUnwish(id: Int, wish: Boolean) {
        // The wish result is ignored. The subscription lives until the activity is destroyed.
        ViewModelProviders.of(this).get(WishViewModel::class.java).wishUnwishItem(id, wish).uiThread().autoDispose(onDestroyScopeProvide).subscribe {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        recyclerView = findViewById(R.id.recyclerview)
        vm = ViewModelProviders.of(this).get(ShopSearchResultViewModel::class.java)
        // A missing keyword becomes an empty string, which is used both for the query and for the
        // title.
        val keyword = intent.getStringExtra(Constants.KEYWORD_TAG) ?: ""
        vm.init(keyword)
        // The helper is not stored. It binds the model's item stream to the list and asks the
        // model for the next page through onGetMore.
        object : RecyclerViewListHelper<Observable<ShopItem>>(recyclerView, vm.getItemObservable(), onDestroyScopeProvide){
            override fun onGetMore() {
                vm.getMore()
            }

            override fun getCellFromData(data: Observable<ShopItem>, postition: Int): SimpleCell<*, *> {
                // The last flag alternates by position: 0 and 2 pass true, 1 and 3 pass false.
                return HalfSpanItemCell(lifecycle, data, this@SearchResultActivity, true, postition % 2 == 0)
            }
        }
        findViewById<HeaderView>(R.id.header_view).setTitle(getString(R.string.search_result, keyword))
    }

    /**
     * Both fields are assigned in onCreate before any use.
     */
    private lateinit var recyclerView:SimpleRecyclerView
    private lateinit var vm : ShopSearchResultViewModel
}
