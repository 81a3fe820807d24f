/*
 * Renders a city as a tab in a popular-cities strip and asks the ICityPopular owner whether this
 * city is selected. A selected tab gets 19dip bold text and a visible underline; other tabs get
 * 15dip normal text and a hidden underline. The style is decided only at bind time, so the owner
 * must rebind the cells after the selection changes.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCity

class CityPopularCell(dataCity : DataCity, val iCityPopular: ICityPopular) : SimpleCell<DataCity, CityPopularCell.DataCityCellViewHolder>(dataCity) {

    override fun getLayoutRes(): Int = R.layout.city_popular_tab

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): DataCityCellViewHolder {
        return DataCityCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: DataCityCellViewHolder, position: Int, context: Context, payload: Any?) {
        with(holder){
            cityPopularTabText.setText(item.name.parse())
            // Both branches set text size, typeface and underline visibility, so a recycled view
            // never keeps the other state's styling.
            if (iCityPopular.isCitySelected(item.city_id) ){
                holder.cityPopularTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                holder.cityPopularTabText.setTypeface(null, Typeface.BOLD);
                holder.cityPopularTabTextUnerline.visibility = View.VISIBLE
            }else{
                holder.cityPopularTabText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                holder.cityPopularTabText.setTypeface(null, Typeface.NORMAL);
                // INVISIBLE rather than GONE keeps the underline's space in the layout, so the
                // tab's layout does not shift when the selection changes.
                holder.cityPopularTabTextUnerline.visibility = View.INVISIBLE
            }
        }
    }

    class DataCityCellViewHolder(view: View) : SimpleViewHolder(view) {
        val cityPopularTabText: TextView = view.findViewById(R.id.city_popular_tab_text)
        val cityPopularTabTextUnerline: ImageView = view.findViewById(R.id.city_popular_tab_text_underline)
    }
}
