/*
 * Binds a list of featured cities into tab rows, each showing the result of its city's
 * name.parse(). Tapping a row starts the shop category screen for that city's id and passes the
 * same parsed name as a hint. onCreateViewHolder inflates one tab layout per row and the holder
 * keeps its text view, so binding only sets the text and the click listener.
 */
package com.weltario.weltario.shop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopCategoryActivity
import com.weltario.weltario.shop.Dataclasses.ShopFeatureCity

/**
 * The hot cities row of ShopFragment; a tap opens the shop filtered to that city.
 */
class ShopCitiesAdapter(val cities: List<ShopFeatureCity>) : RecyclerView.Adapter<ShopCitiesAdapter.ShopCityViewHolder>() {

    class ShopCityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.shop_feature_city_tab_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopCityViewHolder =
            ShopCityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shop_feature_city_tab, parent, false))

    override fun getItemCount(): Int = cities.size

    override fun onBindViewHolder(holder: ShopCityViewHolder, position: Int) {
        val city = cities[position].city
        holder.name.text = city.name.parse()
        holder.itemView.setOnClickListener {
            // The listener captures the city of this bind, so a recycled holder gets a new
            // listener on each bind.
            it.context.startShopCategoryActivity(cityId = city.city_id, cityNameHint = city.name.parse())
        }
    }
}
