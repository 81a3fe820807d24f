/*
 * A PagerAdapter whose pages are SimpleRecyclerViews, one for each observable that a subclass
 * returns from getObservable. Creating a page subscribes to that page's observable, keeps the
 * subscription in disposMap under the page position, hooks up load-more and asks for the first
 * load. Destroying a page removes its view and disposes the subscription kept for that position.
 */
package com.weltario.weltario.hotel.views

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.jaychang.srv.OnLoadMoreListener
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.Updatable
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class RecyclerviewViewPagerAdapter : PagerAdapter()
{
    /**
     * Holds one subscription per page position, replaced when the page is created again.
     */
    val disposMap = mutableMapOf<Int,Disposable>()
    abstract fun getObservable() : List<Observable<Resource<List<Any>>>>

    abstract fun buildCellsFromData(data : List<Any>) : List<Updatable<*>>

    abstract fun onLoadMore(position: Int)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page's key object is the recycler view returned from instantiateItem.
        return view == `object`
    }

    override fun getCount(): Int
    {
        // The page count follows the size of whatever list getObservable returns at the moment.
        return getObservable().size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        val simpleRecyclerView = SimpleRecyclerView(container.context)

        disposMap[position] = getObservable()[position].subscribeOn(AndroidSchedulers.mainThread()).subscribe {
        }
        simpleRecyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                onLoadMore(position)
            }

            override fun shouldLoadMore(): Boolean {
                // This always reports that more can be loaded, so any end of paging is left to the
                // subclass's onLoadMore.
                return true
            }

        })
        // Asks the subclass for the first batch as soon as the page is created.
        onLoadMore(position)

        container.addView(simpleRecyclerView)

        return simpleRecyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // A position with no stored subscription is skipped.
        this.disposMap[position]?.also {
            it.dispose()
        }
    }
}
