package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.utility.loadWithGlideColor

class CityCell(city: DataCity) : SimpleCell<DataCity, CityCell.CityCellViewHolder>(city) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CityCellViewHolder {
        return CityCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: CityCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Without a banner image URL any pending Glide load is cancelled and the grey drawable is
        // set. Setting it on every bind also replaces any image left by a previous city on a
        // recycled view.
        holder.image.loadWithGlideColor(item.banner?.image?.url, R.drawable.map_grey_bg)
        holder.name.text = item.name.parse()
    }

    override fun getLayoutRes(): Int {
        return R.layout.hotel_search_city_cell
    }

    class CityCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.textView231)
        val image = view.findViewById<RoundedImageView>(R.id.imageView170)
    }
}
