/*
 * Base fragment for shop search screens. It inflates one shared layout holding a current-city row,
 * two search-history rows, a featured-city grid and a recycler view, then spaces them by screen
 * height. Subclasses use the protected view fields after onCreateView and may override
 * setSearchText. finish hands a result back to a hosting SearchActivity. AdapterClass is a list
 * adapter that shows each item as one line of text in a hotel_city_box view.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.shop.SearchActivity
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.setMarginLeftRight
import com.weltario.weltario.utility.setMarginTop

open class ShopSearchBaseFragment: AutoDisposeFragment() {

    protected lateinit var currentCityButton: ConstraintLayout
    protected lateinit var currentCityDivider: View

    protected lateinit var recyclerView: SimpleRecyclerView
    /**
     * Readable from outside but settable only here or in subclasses; it holds a value only once
     * onCreateView has run.
     */
    lateinit var gridView: GridView
        protected set

    protected lateinit var searchHistoryText: TextView
    protected lateinit var historyDivider: View
    protected lateinit var featuredTextView: TextView

    lateinit var history1: ConstraintLayout
        protected set
    lateinit var history2: ConstraintLayout
        protected set
    lateinit var history1Title: TextView
        protected set
    lateinit var history2Title: TextView
        protected set
    lateinit var history1Sub: TextView
        protected set
    lateinit var history2Sub: TextView
        protected set



    /**
     * Every view lookup must finish before initViewSize, because that method reads the lateinit
     * fields directly.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_shop_search_base, container, false)

        currentCityButton = v.findViewById(R.id.constraintLayout30)
        currentCityDivider = v.findViewById(R.id.view11)

        recyclerView = v.findViewById(R.id.recycler_view)
        gridView = v.findViewById(R.id.grid_view)

        history1 = v.findViewById(R.id.constraintLayout33)
        history2 = v.findViewById(R.id.constraintLayout31)
        history1Title = v.findViewById(R.id.search_title_1)
        history2Title = v.findViewById(R.id.search_title_2)
        history1Sub = v.findViewById(R.id.textView282)
        history2Sub = v.findViewById(R.id.textView283)

        searchHistoryText = v.findViewById(R.id.textView281)
        historyDivider = v.findViewById(R.id.view13)
        featuredTextView = v.findViewById(R.id.feature_city)



        // Placed after all lookups because initViewSize uses the fields directly.
        initViewSize(v)

        return v
    }


    /**
     * Vertical gaps come from getHeightPixelToScreenHeight, so they follow the screen height. The
     * grid's column spacing (19 dp) and side margins (15 dp each) are fixed dp values converted to
     * pixels. This needs an attached context, since context!! throws otherwise.
     */
    private fun initViewSize(v: View) {

        // Current City
        currentCityButton.setMarginTop(v.getHeightPixelToScreenHeight(2.83f))
        currentCityDivider.setMarginTop(v.getHeightPixelToScreenHeight(2.83f))


        // History
        searchHistoryText.setMarginTop(v.getHeightPixelToScreenHeight(3.5f))
        history1.setMarginTop(v.getHeightPixelToScreenHeight(2.83f))
        historyDivider.setMarginTop(v.getHeightPixelToScreenHeight(3.5f))


        // Featured City
        featuredTextView.setMarginTop(v.getHeightPixelToScreenHeight(3.5f))
        gridView.setMarginTop(v.getHeightPixelToScreenHeight(2.4f))
        gridView.setHorizontalSpacing(Util.convertDPtoPX(19, context!!))
        gridView.setMarginLeftRight(Util.convertDPtoPX(15, context!!), Util.convertDPtoPX(15, context!!))
        gridView.setVerticalSpacing(v.getHeightPixelToScreenHeight(1.5f))

    }

    /**
     * Empty by default, so subclasses that ignore search text need not override it.
     */
    open fun setSearchText(text: String) {

    }

    /**
     * Does nothing when the host is not a SearchActivity, because of the safe cast; data defaults
     * to null.
     */
    fun finish(type: SearchActivity.SEARCH_TYPE, data: Any? = null) {
        (context as? SearchActivity)?.finish(type, data)
    }


    /**
     * Items are shown in the order of the given list, and each item id is simply its position.
     */
    abstract class AdapterClass<T : Any> (list: List<T>): BaseAdapter() {
        val list: List<T> = list

        abstract fun getStringFromObject(t: T): String

        /**
         * Reuses convertView when the grid passes one and inflates hotel_city_box only otherwise;
         * parent must be non-null for that first inflation.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var v = convertView

            if(v == null) {
                v = LayoutInflater.from(parent!!.context).inflate(R.layout.hotel_city_box, parent, false)
            }

            // For position 2 this shows getStringFromObject(list[2]), so each subclass decides
            // only the text, not the layout.
            v!!.findViewById<TextView>(R.id.hotel_city_box_textview).text = getStringFromObject(list[position])
            return v
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

}
