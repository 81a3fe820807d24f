/*
 * Fills the item search screen from two sources: popular keywords fetched from ShopRepository into
 * a grid, and the last two item search history entries in two fixed rows. Tapping any entry calls
 * finish with SEARCH_TYPE.ITEM and that keyword. The fetch is bound to scopeProvider through
 * AutoDispose, so its subscription ends with that scope. The history rows are rebuilt on every
 * onResume, so searches made elsewhere show up when the screen returns.
 */
package com.weltario.weltario.shop

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.fragments.ShopSearchBaseFragment
import com.weltario.weltario.shop.Dataclasses.ShopPopularSearch
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import kotlin.collections.getOrNull

/**
 * Fragment for keyword search and trending search response
 */
class ProductSearchFragment : ShopSearchBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentCityButton.visibility = View.GONE
        currentCityDivider.visibility = View.GONE
        ShopRepository.getShopPopularSearch().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            it.let {res ->
                res.data?.results?.let { list ->
                    gridView.adapter = object : AdapterClass<ShopPopularSearch>(list) {
                        override fun getStringFromObject(t: ShopPopularSearch): String {
                            return t.keyword.parse()
                        }
                    }
                    // Grid position i indexes the same results list the adapter was built from.
                    gridView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
                        finish(SearchActivity.SEARCH_TYPE.ITEM, it.data!!.results[i].keyword.parse())
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // takeLast keeps at most the last two entries. For example, [a, b, c] becomes [b, c], so b
        // goes in row 1 and c in row 2; shorter histories give fewer rows.
        WeltarioPreferenceManager.getItemSearchHistory().takeLast(2).let { history ->
            when(history.size){
                // INVISIBLE hides both rows but keeps their space in the layout.
                0 -> {
                    history1.visibility = View.INVISIBLE
                    history2.visibility = View.INVISIBLE
                }
                1 -> {
                    history2.visibility = View.INVISIBLE
                    history1.visibility = View.VISIBLE
                    history1Title.text = history.firstOrNull()
                    // History rows show only the keyword, so the subtitle is removed.
                    history1Sub.visibility = View.GONE
                    history1.setOnClickListener {
                        finish(SearchActivity.SEARCH_TYPE.ITEM, history.firstOrNull())
                    }
                }
                2 -> {
                    history1.visibility = View.VISIBLE
                    history2.visibility = View.VISIBLE
                    history1Title.text = history.firstOrNull()
                    history2Title.text = history.getOrNull(1)
                    history1Sub.visibility = View.GONE
                    history2Sub.visibility = View.GONE

                    history1.setOnClickListener {
                        finish(SearchActivity.SEARCH_TYPE.ITEM, history.firstOrNull())
                    }
                    history2.setOnClickListener {
                        finish(SearchActivity.SEARCH_TYPE.ITEM, history[1])
                    }
                }
            }
        }

    }
}
