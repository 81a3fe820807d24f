/*
 * Shows one itinerary country as an expandable row whose nested SimpleRecyclerView lists its
 * cities as ItinCityCell items. The expand state, the currently bound holder and a cached city
 * list are stored on the cell, not on the holder, so they persist when the holder is recycled.
 * Expanding calls addCitiesToRecyclerView. That method clears the nested list and fills it from
 * the cache, or, if there is no cache yet, fetches the cities from the API on the main thread and
 * then calls itself again to fill them.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiResponse
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataItinCites
import com.weltario.weltario.main.data.DataItinCountry

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.ArrayList

class ItinCountryCell(dataItinCountry: DataItinCountry,val defaultExpend:Boolean = false,val isPickCity:Boolean = false):SimpleCell<DataItinCountry,ItinCountryCell.ViewHolder>(dataItinCountry){

    override fun getLayoutRes(): Int {
        return R.layout.itin_country_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ItinCountryCell.ViewHolder(cellView)
    }
    /**
     * Starts from defaultExpend and is flipped by the expand button. onBindViewHolder reads it, so
     * a rebound row reopens in the same state.
     */
    private var isExpended = defaultExpend
    /**
     * Set on bind and cleared on unbind. addCitiesToRecyclerView works only through this field, so
     * a reply that arrives after unbinding still fills cityList but touches no view.
     */
    private var bindedHolder:ViewHolder? =null
    /**
     * Stays null until the first successful fetch. After that, expanding reuses it and makes no
     * new request.
     */
    private var cityList:List<DataCity>? =null
    override fun onUnbindViewHolder(holder: ViewHolder) {
        super.onUnbindViewHolder(holder)

        bindedHolder = null
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        bindedHolder = holder
        holder.countryName.text = WeltarioPreferenceManager.parseLanguage(item.name)

        if(this.isExpended){
            holder.recyclerView.visibility = View.VISIBLE
            holder.arrowView.setImageResource(R.drawable.arrow_up_grey)
            addCitiesToRecyclerView()
        }else{
            holder.recyclerView.visibility = View.GONE
            holder.arrowView.setImageResource(R.drawable.arrow_down_grey)
        }


        holder.expendbuton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                if(isExpended){
                    holder.recyclerView.visibility = View.GONE
                    holder.arrowView.setImageResource(R.drawable.arrow_down_grey)
                    isExpended = false
                }else{
                    holder.recyclerView.visibility = View.VISIBLE
                    holder.arrowView.setImageResource(R.drawable.arrow_up_grey)
                    isExpended = true
                    addCitiesToRecyclerView()
                }
            }
        })
    }

    private fun addCitiesToRecyclerView(){
        val holder = bindedHolder
        if(holder != null){
            // Clearing first keeps repeated expands from appending duplicate city cells.
            holder.recyclerView?.removeAllCells()
        }

        holder?.recyclerView?.setLoadingMore(true)
        if(cityList != null){
            val list = ArrayList<SimpleCell<*,*>>()
            for(i in cityList!!){
                list.add(ItinCityCell(i,isPickCity))
            }
            holder?.recyclerView?.addCells(list)
        }else{
            // Only an ApiSuccessResponse is handled. Any other response leaves cityList null, so
            // the next expand sends the request again.
            NewWeltarioAPIConnect.connect.getItinCities(item.itinerary_country_id).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<ApiResponse<DataItinCites>>{
                        override fun accept(response: ApiResponse<DataItinCites>) {
                            if(response is ApiSuccessResponse){
                                this@ItinCountryCell.cityList = response.body.cities
                                // The second call finds cityList set and takes the cache branch,
                                // so the recursion stops after one level.
                                addCitiesToRecyclerView()
                            }
                        }

                    })
        }

    }


    class ViewHolder(itemView: View):SimpleViewHolder(itemView){
        val expendbuton = itemView.findViewById<ConstraintLayout>(R.id.itin_country_cell_expend_layout)
        val recyclerView = itemView.findViewById<SimpleRecyclerView>(R.id.itin_country_cell_recyclerview)
        val arrowView = itemView.findViewById<ImageView>(R.id.itin_country_cell_arrow_image)
        val countryName = itemView.findViewById<TextView>(R.id.itin_country_cell_country_name)
    }

}
