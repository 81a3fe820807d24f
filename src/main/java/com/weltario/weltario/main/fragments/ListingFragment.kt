/*
 * Base class for fragments that show a SimpleRecyclerView fed by an Observable of
 * EventWithPayload<T>. Subclasses supply the layout, the recycler view inside it, the stream, cell
 * creation, paging and two notification hooks. This class wires them into a
 * RecyclerViewListHelper. onCreateView stores the recycler view before onViewCreated builds the
 * helper, so that order is required.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.widget.RecyclerViewListHelper

import io.reactivex.Observable

abstract class ListingFragment<T> : AutoDisposeFragment(){

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var helper : RecyclerViewListHelper<T>

    abstract fun getRecyclerView(view: View): SimpleRecyclerView
    abstract fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View
    abstract fun getObserVable(): Observable<EventWithPayload<T>>
    abstract fun getMore()
    abstract fun getCellFromData(data: T, position: Int): SimpleCell<out Any, *>
    abstract fun onAfterFirstAddSent()
    abstract fun onCellsAdded()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = getView(inflater, container, savedInstanceState)
        this.recyclerView = getRecyclerView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new helper, with a fresh getObserVable call, is built each time the view is created.
        helper = object : RecyclerViewListHelper<T>(recyclerView, getObserVable(), scopeProvider){
            override fun onGetMore() {
                getMore()
            }

            override fun getCellFromData(data: T, postition: Int): SimpleCell<*,*> {
                // The qualified this sends the call to the fragment's abstract method rather than
                // recursing into the helper's method of the same name.
                return this@ListingFragment.getCellFromData(data, postition)
            }

            override fun afterFirstAddSent() {
                onAfterFirstAddSent()
            }
            override fun cellsAdded(){
                onCellsAdded()
            }
        }
    }

}
