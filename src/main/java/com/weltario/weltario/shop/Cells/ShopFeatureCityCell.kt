/*
 * Renders one featured city as a tab-style cell with a single text view. The ShopFeatureCity is
 * the cell's item, and each bind sets its nested city's name, passed through parse(), as the
 * label.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.ShopFeatureCity
import kotlinx.android.synthetic.main.shop_feature_city_tab.view.*

class ShopFeatureCityCell(city: ShopFeatureCity): SimpleCell<ShopFeatureCity, ShopFeatureCityCell.ShopFeatureCityCellViewHolder>(city){
    override fun getLayoutRes(): Int {
        return R.layout.shop_feature_city_tab
    }

    override fun onBindViewHolder(holder: ShopFeatureCityCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Position and payload are ignored, so rebinding the same cell always gives the same
        // label.
        holder.name.setText(item.city.name.parse())
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ShopFeatureCityCellViewHolder {
        return ShopFeatureCityCellViewHolder(cellView)
    }

    class ShopFeatureCityCellViewHolder(view: View): SimpleViewHolder(view){
        val name = view.shop_feature_city_tab_text
    }
}
