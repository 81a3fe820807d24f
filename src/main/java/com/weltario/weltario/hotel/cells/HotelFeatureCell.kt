/*
 * Shows one HotelFeatures item as a row of a SimpleRecyclerView list. The cell supplies the
 * feature_layout resource and builds a ViewHolder that holds the icon and label views once. On
 * each bind, it loads the icon URL with Glide and sets the label to the name passed through
 * WeltarioPreferenceManager.parseLanguage.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.dataclasses.HotelFeatures

import kotlinx.android.synthetic.main.feature_layout.view.*

class HotelFeatureCell(features:HotelFeatures) : SimpleCell<HotelFeatures, HotelFeatureCell.ViewHolder>(features) {

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.imageView91
        val text = view.textView97
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(
            cellView
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.feature_layout
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Holders are recycled, so both branches set the visibility. Otherwise a row without an
        // icon could keep a previous row's VISIBLE state. INVISIBLE, not GONE, keeps the icon's
        // space reserved in the layout.
        if (item.icon != null){
            holder.image.visibility = View.VISIBLE
            Glide.with(context).load(item.icon?.url).into(holder.image)
        }else {
            holder.image.visibility = View.INVISIBLE
        }
        holder.text.text = WeltarioPreferenceManager.parseLanguage(item.name)

    }





}
