/*
 * Lists self-pickup locations from a SelfPickupDataPool, with paging and a keyword filter typed
 * into the dialog header. keywordTextView must be set by onViewRendered before onDialogCreated
 * subscribes to its text changes.
 */
package com.weltario.weltario.shop

import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.Cells.SelfPickUpCell
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import com.weltario.weltario.shop.Repository.SelfPickupDataPool
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

import java.util.concurrent.TimeUnit

class SelfPickUpSelectDialogFragment: PickerDialogFragment() {
    private lateinit var repository:SelfPickupDataPool
    override fun getHeaderLayoutID(): Int? {
        return R.layout.self_pick_up_header
    }

    override fun onViewRendered(v: View) {
        super.onViewRendered(v)
        keywordTextView = v.findViewById<TextView>(R.id.textView271)
        // The minimum height is in pixels.
        recyclerView.minimumHeight = 200
    }

    private lateinit var  keywordTextView : TextView
    override fun onDialogCreated() {
        super.onDialogCreated()
        // Each dialog creation starts a new pool, so paging and the keyword begin fresh.
        repository = SelfPickupDataPool()
        object : RecyclerViewListHelper<SelfPickupLocation>(recyclerView, repository.dataObservalbe, scopeProvider){
            override fun onGetMore() {
                repository.getMore()
            }
            override fun getCellFromData(data: SelfPickupLocation, postition: Int): SimpleCell<*, *> {
                return prepareCell(SelfPickUpCell(data))
            }
        }
        // skip the event emitted right on subscription
        RxTextView.afterTextChangeEvents(keywordTextView).skip(1).debounce(1000, TimeUnit.MILLISECONDS).uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                // A keyword is sent only after one second with no further edits. Typing "abc"
                // quickly therefore results in one setKeyWord("abc") call. The subscription ends
                // with scopeProvider.
                repository.setKeyWord(it.view().text.toString())
            }
    }
}
