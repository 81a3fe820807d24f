/*
 * A ConstraintLayout subclass shows one trip summary cell filled from a DataUserItin. The init
 * block inflates the layout into this view and caches each child in a field, so bindView can only
 * run after construction. bindView can be called again for each new item and writes the cached
 * views from that one item. Optional sections are shown or hidden on every bind, so a reused cell
 * does not keep the previous item's visibility. The item's owner is compared with
 * SelfUserRepository to choose the name text.
 */
package com.weltario.weltario.itin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.toddmmyyy

/**
 * Only the two-argument constructor is declared, so the view is meant to be created from XML or
 * with a non-null AttributeSet.
 */
class ItinCellView(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet) {

    var days: TextView
    var background: ImageView
    var city: TextView
    var userName: TextView

    var spendingTitle: TextView
    var spendingText: TextView
    var spendingView: View

    var viewPercentageText: TextView
    var shoppingPercentageText: TextView
    var restaurantPercentageText: TextView
    var nightLifePercentageText: TextView
    var transportPercentageText: TextView

    var dateText: TextView
    var peopleText: TextView

    var profileImageBg: ImageView
    var profileImage: ImageView

    var itinApplyTour: LinearLayout
    var itinTourFee: TextView
    var itinNumberOfEditorLayout: LinearLayout
    var itinNumberOfEditor: TextView

    init {
        val inflater = LayoutInflater.from(context)
        // Passing this with attachToRoot true makes the inflated children direct content of this
        // layout, which is why the findViewById calls below, run on this view, can find them.
        inflater.inflate(R.layout.itin_cell, this, true)

        viewPercentageText = findViewById(R.id.text_mountain)
        shoppingPercentageText = findViewById(R.id.text_shop)
        restaurantPercentageText = findViewById(R.id.text_food)
        nightLifePercentageText = findViewById(R.id.text_drink)
        transportPercentageText = findViewById(R.id.text_car)
        background = findViewById(R.id.itin_cell_background)
        days = findViewById(R.id.itin_cell_days)
        userName = findViewById(R.id.itin_cell_user_name)
        dateText = findViewById(R.id.text_date)
        peopleText = findViewById(R.id.text_ppl)
        spendingText = findViewById(R.id.itin_cell_spending_text)
        spendingTitle = findViewById(R.id.itin_cell_spending_title)
        spendingView = findViewById(R.id.itin_cell_view1)

        profileImage = findViewById(R.id.itin_cell_pic)
        profileImageBg = findViewById(R.id.itin_cell_pic_bg)

        city = findViewById(R.id.itin_cell_city)

        itinApplyTour = findViewById(R.id.itin_apply_tour)
        itinTourFee = findViewById(R.id.itin_tour_fee)
        itinNumberOfEditorLayout = findViewById(R.id.itin_number_of_editor_layout)
        itinNumberOfEditor = findViewById(R.id.itin_number_of_editor)

    }

    fun bindView(item: DataUserItin) {

        // The day count is shown only when both the arrival and the departure dates are present;
        // otherwise the text is cleared.
        if(item.departure_Date?:null != null && item.arrival_date?.timeInMillis != null){

            val diff = item.departure_Date!!.timeInMillis - item.arrival_date!!.timeInMillis
            // The count is inclusive and drops partial days. For example, arrival on 1st 00:00 and
            // departure on 3rd 00:00 gives 172,800,000 ms, which is 2 whole days, plus 1, so 3
            // days.
            val diffDays = (diff / (1000 * 60 * 60 * 24)) + 1


            val name = item.name
            days.text = context.getString(R.string.itin_days, diffDays) + " \u2022 " + name
        }else{
            days.text = ""
        }

        // If the name lookup or parse throws, the raw city_id is shown instead.
        try {
            city.text = item.city?.name?.parse()
        }catch (e: Exception) {
            city.text = item.city_id
        }

        // The itinerary's own cover image is preferred, and the city image is the fallback.
        if(item.cover_image?.url!=null){
            background.loadWithGlideColor(item.cover_image?.url, R.color.totalTransparant)
        }else{
            background.loadWithGlideColor(item.city?.image?.url, R.color.totalTransparant)
        }

        // These views are made visible first, so a cell that hid them for an earlier item shows
        // them again before the checks below.
        profileImage.visibility = View.VISIBLE
        profileImageBg.visibility = View.VISIBLE
        userName.visibility = View.VISIBLE
        if (item.user?.image?.url!= null) {
            Glide.with(this).load(item.user?.image?.url).into(profileImage)
        } else {
            // INVISIBLE rather than GONE keeps the picture's space, so the views placed around it
            // do not move.
            profileImage.visibility = View.INVISIBLE
            profileImageBg.visibility = View.INVISIBLE
        }
        if(item.number_of_editor>0){
            this.itinNumberOfEditorLayout.visibility = View.VISIBLE
            val text = this.context.getString(R.string.itin_number_of_editor, item.number_of_editor)
            this.itinNumberOfEditor.text = text
        } else {
            this.itinNumberOfEditorLayout.visibility = View.GONE
        }
        // Another user's itinerary is labelled with the "shared by" string, while the user's own
        // itinerary shows the bare name.
        if (item.userid != SelfUserRepository.getUserID()) {
            userName.text = context.getString(R.string.itin_shared_by, item.user?.name)
        } else {
            userName.text = item.user?.name
        }

        // A missing percentage is shown as 0%.
        viewPercentageText.text = "${item.attractionPercent ?: 0}%"
        shoppingPercentageText.text = "${item.shoppingPercent ?: 0}%"
        restaurantPercentageText.text = "${item.resturantPercent ?: 0}%"
        nightLifePercentageText.text = "${item.nightLifePercent ?: 0}%"
        transportPercentageText.text = "${item.transportPercent ?: 0}%"

        dateText.text = "${item.arrival_date?.toddmmyyy(2) ?: ""} - ${item.departure_Date?.toddmmyyy(2) ?: ""}"
        // The head count is adults plus children plus seniors.
        peopleText.text = (item.adult + item.child + item.senior).toString()

        // A null or zero expenditure hides all three spending views. toInt drops the fraction, so
        // 12.9 is shown as 12.
        if((item.expenditure ?: 0f) > 0){
            spendingText.text = (item.city?.currency?.symbol ?: "") + context.getString(R.string.itin_list_cost, item.expenditure?.toInt())
            spendingText.visibility = View.VISIBLE
            spendingTitle.visibility = View.VISIBLE
            spendingView.visibility = View.VISIBLE
        }else{
            spendingText.visibility = View.GONE
            spendingTitle.visibility = View.GONE
            spendingView.visibility = View.GONE
        }

        if(item.item != null) {
            this.itinApplyTour.visibility = View.VISIBLE
            // The fee text is the active currency code followed directly by the item's price
            // string.
            this.itinTourFee.text = "${WeltarioPreferenceManager.activeCurrencyCode}${item.item?.getDefaultDisplayPriceStringInUserCurrency()}"
        } else {
            this.itinApplyTour.visibility = View.GONE
        }
    }
}
