/*
 * Shows a city with its image, its localized name and a pin count, and handles taps in one of two
 * modes. In pick mode, a tap returns the city to the hosting LanguageSupportActivity as a
 * RESULT_OK extra and finishes that activity. Otherwise, a tap opens ItinEntryActivity and passes
 * both the city id and the city object. ItinCountryCell creates these cells for its nested list
 * and passes its own isPickCity flag down.
 */
package com.weltario.weltario.itin.cells

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.activities.ItinEntryActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity

class ItinCityCell( city: DataCity,val isPickCity:Boolean = false): SimpleCell<DataCity,ItinCityCell.Viewholder>(city){


    override fun getLayoutRes(): Int {
        return R.layout.itin_city_cell
    }
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): Viewholder {
        return Viewholder(cellView)
    }
    override fun onBindViewHolder(holder: Viewholder, position: Int, context: Context, payload: Any?) {
        // Both branches load the same image and differ only in the pin label. Counts above 99 are
        // capped: 150 pins shows "99+" and 42 shows "42". Missing stats or zero pins shows "0".
        if(item.stats != null && item.stats!!.pins >0){
            Glide.with(context).load(item.image?.url).into(holder.image)
            if(item.stats!!.pins >99){
                holder.pintext.setText("99+")
            }else{
                holder.pintext.setText(item.stats!!.pins.toString())
            }
        }else{
            Glide.with(context).load(item.image?.url).into(holder.image)
            holder.pintext.setText("0")
        }

        val city_image = if(item.image != null) item.image!!.url else null
        holder.text.setText(WeltarioPreferenceManager.parseLanguage(item.name))
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {


                if(isPickCity){
                    // When the context is not a LanguageSupportActivity, a tap in pick mode does
                    // nothing.
                    if(context is LanguageSupportActivity){
                        context.apply {
                            // The whole DataCity goes into the CITY_TAG extra, so it has to be a
                            // type that Intent extras accept, such as Parcelable or Serializable.
                            setResult(Activity.RESULT_OK, Intent().putExtra(Constants.CITY_TAG,item))
                        }.finish()
                    }

                }else{
                    view.context.startActivity(Intent(view.context,ItinEntryActivity::class.java)
                            .putExtra(Constants.CITY_ID_TAG,item.city_id)
                            .putExtra(Constants.CITY_TAG,item))
                }

            }


        })
    }


    class Viewholder(itemView: View):SimpleViewHolder(itemView){

        val image = itemView.findViewById<RoundedImageView>(R.id.itiin_city_cell_image)
        val text = itemView.findViewById<TextView>(R.id.itin_city_cell_name)
        val pintext = itemView.findViewById<TextView>(R.id.itin_city_cell_pin_text)

    }


}
