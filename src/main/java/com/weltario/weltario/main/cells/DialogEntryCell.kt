/*
 * Binds one row of a picker dialog in a SimpleRecyclerView list, either from an arbitrary item
 * object or from a fixed icon and text resource pair. The primary constructor leaves the cell in
 * the default mode, where onBindViewHolder switches on the runtime type of the item and fills the
 * matching views. The secondary constructor switches the cell to the resource-driven mode, which
 * onBindForNew handles. The selected flag passed in at construction decides whether the check-mark
 * image shows. onUnbindViewHolder hides the optional center and bold views so a recycled holder
 * starts clean for the next item.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataInternalCurrency
import com.weltario.weltario.main.data.DataInternalLanguage
import com.weltario.weltario.main.data.DataInternalPriceOrder
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataPrice
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.Language
import com.weltario.weltario.main.data.LocationType

/**
 * The item is typed Any so one cell class can carry cities, categories, languages, strings, pairs,
 * prices, itineraries and internal settings.
 */
class DialogEntryCell(item:Any, val selected:Boolean):
    SimpleCell<Any, DialogEntryCell.ViewHolder>(item) {

    companion object {
        // "new" cells are bound from the icon and text resources instead of the item type
        private enum class TYPE {
            old,
            new
        }
    }

    /**
     * Stays old unless the secondary constructor runs, which is the only place it changes.
     */
    private var type: TYPE = TYPE.old

    /**
     * Both resource ids are null in old mode and are set together only by the secondary
     * constructor.
     */
    private var iconRes: Int? = null
    private var textRes: Int? = null

    /**
     * The payload still becomes the cell item, but it is not read during binding in this mode.
     */
    constructor(payload: Any, iconRes:Int, stringRes:Int, selected:Boolean) : this(
        payload,
        selected
    ) {
        this.type = TYPE.new
        this.iconRes = iconRes
        this.textRes = stringRes
    }

    /**
     * Every view is looked up once per created holder and reused across binds.
     */
    class ViewHolder(itemView: View): SimpleViewHolder(itemView) {
        val contentText: TextView = itemView.findViewById<TextView>(R.id.dialog_cell_content_textView)
        val selectedImg: ImageView = itemView.findViewById<ImageView>(R.id.dialog_cell_selected_img)
        val icon: ImageView = itemView.findViewById<ImageView>(R.id.dialog_content_cell_icon)
        val centerLayout = itemView.findViewById<ConstraintLayout>(R.id.dialog_cell_center_layout)
        val centerImage = itemView.findViewById<ImageView>(R.id.dialog_cell_center_layout_image)
        val centerText = itemView.findViewById<TextView>(R.id.dialog_cell_center_layout_text)
        val boldContentText = itemView.findViewById<TextView>(R.id.dialog_cell_bold_content_textView)
        val dialogCellLayout = itemView.findViewById<ConstraintLayout>(R.id.dialog_cell)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        if(this.type == TYPE.new){
            onBindForNew(holder,position,context,payload)
        } else {
            // Item types not listed here leave the holder's views as they were.
            when (val item = getItem()) {
                is DataCity -> {
                    holder.contentText.text = WeltarioPreferenceManager.parseLanguage(item.name)
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is DataLocationCategory -> {
                    holder.contentText.text = WeltarioPreferenceManager.parseLanguage(item.name)
                    // The category id picks the icon, which is loaded straight into the holder's
                    // icon view.
                    LocationType.loadIcon(item.category_id, holder.icon)
                    holder.icon.visibility = View.VISIBLE
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is Language -> {
                    holder.contentText.text = item.languageDisplayName
                    holder.icon.visibility = View.INVISIBLE
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is Pair<*, *> -> {
                    holder.icon.visibility = View.INVISIBLE
                    val first_object = item.first
                    val second_object = item.second
                    if(second_object is String && first_object is String){
                        holder.contentText.text = second_object
                    } else if(first_object is Int && second_object is String){
                        holder.centerLayout.visibility = View.VISIBLE
                        holder.centerImage.visibility = View.VISIBLE
                        holder.centerText.visibility = View.VISIBLE
                        // Any exception from setting the drawable is ignored, so the label below
                        // is still bound.
                        try{
                            holder.centerImage.setImageResource(first_object)
                        } catch (e : Exception){}
                        holder.centerText.text = second_object
                    } else if(first_object is Int && second_object is Int){
                        holder.centerLayout.visibility = View.VISIBLE
                        holder.centerImage.visibility = View.VISIBLE
                        holder.centerText.visibility = View.VISIBLE
                        try{
                            holder.centerImage.setImageResource(first_object)
                        } catch (e : Exception){}
                        holder.centerText.text = context.resources.getText(second_object)
                    }
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is String -> {
                    holder.icon.visibility = View.GONE
                    holder.contentText.text = item
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is DataInternalPriceOrder -> {
                    holder.icon.visibility = View.VISIBLE
                    holder.contentText.text = context.getString(item.nameID)
                    holder.icon.setImageResource(item.resID)
                }
                is DataInternalCurrency -> {
                    holder.icon.visibility = View.GONE
                    holder.contentText.text = context.getString(item.nameID)
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is DataPrice -> {
                    holder.icon.visibility = View.VISIBLE
                    holder.icon.setImageResource(R.drawable.post_point_coin)
                    if(item.point > 0 && item.price > 0){
                        holder.boldContentText.text = "${item.point}"
                        holder.boldContentText.visibility = View.VISIBLE
                        holder.contentText.text = " +${item.currency}${item.price}"
                    } else if(item.point > 0){
                        holder.boldContentText.text = "${item.point}"
                        holder.boldContentText.visibility = View.VISIBLE
                    } else if(item.price > 0){
                        holder.icon.visibility = View.GONE
                        val price = "${item.currency}${item.price}"
                        holder.boldContentText.text = price
                        holder.boldContentText.visibility = View.VISIBLE
                    }
                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        holder.selectedImg.visibility = View.INVISIBLE
                    }
                }
                is DataUserItin -> {
                    holder.icon.visibility = View.GONE
                    holder.selectedImg.visibility = View.INVISIBLE
                    holder.boldContentText.visibility = View.VISIBLE
                    holder.boldContentText.text = item.name
                }
                is DataInternalLanguage -> {
                    holder.icon.visibility = View.GONE
                    holder.contentText.text = item.name

                    if(selected){
                        holder.selectedImg.visibility = View.VISIBLE
                    } else {
                        // GONE rather than INVISIBLE here, so an unselected language row reserves
                        // no space for the check mark.
                        holder.selectedImg.visibility = View.GONE
                    }
                }
            }
        }



    }

    /**
     * The resources come from the secondary constructor, which always sets both, so the null
     * checks only guard the old-mode defaults.
     */
    private fun onBindForNew(
        holder: ViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.icon.visibility = View.VISIBLE
        iconRes?.let {
            holder.icon.setImageResource(it)
        }
        holder.boldContentText.visibility = View.VISIBLE
        textRes?.let {
            holder.boldContentText.setText(it)
        }
    }

    /**
     * The center and bold views are shown only by some item types, so without this reset a
     * recycled holder would keep showing them under an item that never sets them.
     */
    override fun onUnbindViewHolder(holder: ViewHolder) {
        super.onUnbindViewHolder(holder)
        holder.centerLayout.visibility = View.GONE
        holder.centerImage.visibility = View.GONE
        holder.centerText.visibility = View.GONE
        holder.boldContentText.visibility = View.GONE
    }

    /**
     * The cell view is already inflated from getLayoutRes, so this only wraps it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun getLayoutRes(): Int = R.layout.dialog_cell

}
