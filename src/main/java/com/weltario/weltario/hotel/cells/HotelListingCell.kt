/*
 * Shows one Hotel as a listing card in a SimpleRecyclerView. The ViewHolder looks up every card
 * view once, and onBindViewHolder fills them on each bind. It sets the name, first album photo,
 * price, star row and review rating, plus optional discount and promotion badges, and an original
 * price derived from the discount. Holders are reused between hotels, so every optional element
 * has its visibility set in both branches.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.HOTEL_DEFAULT_CURRENCY
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.convertToUserCurrencyStringNoHint
import com.weltario.weltario.views.StrikeTextView

import kotlinx.android.synthetic.main.hotel_listing_cell.view.*

class HotelListingCell(hotel: Hotel) : SimpleCell<Hotel, HotelListingCell.ViewHolder>(hotel) {

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.image
        val name = view.name
        val rating = view.rating
        val price = view.price
        /**
         * The strike colour is the same for every hotel, so the init block below sets it once per
         * holder rather than on each bind.
         */
        val orginalprice: StrikeTextView = view.origin_price
        val promoteText= view.promote_text
        val discountPercent = view.discount_percent
        val hotelStarView = view.hotel_star_view
        val ratingText = view.rating
        val currency = view.listing_cell_currency_text
        val line = view.view25
        val ratingStar = view.imageView26
        val discountPercentbg = view.constraintLayout51
        val discountPercentshadow = view.imageView48
        val promoteTextshadow = view.imageView55
        val ifNoRating = view.HotelIfNoRating



        init {
            orginalprice.setStrikeColorRes(R.color.color_dark)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.hotel_listing_cell
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // firstOrNull handles an empty album, and the safe calls handle a null album. In both
        // cases Glide gets a null URL instead of throwing.
        Glide.with(context)
            .load(item.album?.firstOrNull()?.url)
            .into(holder.image)
        holder.name.text = item.location.name.parse()
        // For a hotel with a rating, the text set here is replaced further down by the score plus
        // its description text.
        holder.rating.text = item.review_rating.toString()
        // If min_price_per_room_per_day is null, the price text is set to null.
        holder.price.text = item.min_price_per_room_per_day?.let { it.convertToUserCurrencyStringNoHint(HOTEL_DEFAULT_CURRENCY) }
        holder.discountPercent.bindWithData(item.discount_percent)

        // The discount badge background and its shadow show only when the hotel has a
        // discount_percent value.
        if (item.discount_percent != null) {
            holder.discountPercentbg.visibility = View.VISIBLE
            holder.discountPercentshadow.visibility = View.VISIBLE
            val text = holder.discountPercent.context.getString(
                R.string.percent_off,
                item.discount_percent
            )

        } else {
            holder.discountPercentbg.visibility = View.GONE
            holder.discountPercentshadow.visibility = View.GONE

        }

        holder.promoteText.bindWithData(item.promote_text?.parse())
        // The shadow follows the parsed promotion text, so a present but empty text hides it just
        // like a null one.
        if (!item.promote_text?.parse().isNullOrEmpty()){
            holder.promoteTextshadow.visibility = View.VISIBLE

        }else{
            holder.promoteTextshadow.visibility = View.GONE
        }


        // A hotel with no stars value is drawn with zero stars.
        holder.hotelStarView.setStar(item.stars ?: 0)

        // The separator line appears only when the hotel has a stars value.
        if (item.stars == null){
            holder.line.visibility = View.GONE
        }else{
            holder.line.visibility = View.VISIBLE
        }

        // With no review rating, the numeric rating view is hidden and the HotelIfNoRating view is
        // shown in its place.
        if (item.review_rating == null){
            holder.ratingStar.visibility = View.VISIBLE
            holder.rating.visibility = View.GONE
            holder.ifNoRating.visibility = View.VISIBLE
        }else{
            holder.ratingStar.visibility = View.VISIBLE
            holder.rating.visibility = View.VISIBLE
            holder.ifNoRating.visibility = View.GONE
            // The text is built as the rating, a space, then Constants.getReviewDescriptionText
            // for that rating as a Float.
            holder.rating.text = "${item.review_rating} ${Constants.getReviewDescriptionText(context,item.review_rating!!.toFloat())}"
        }
        // The currency label always shows the user's active currency code, whatever currency the
        // hotel prices use.
        holder.currency.text = WeltarioPreferenceManager.activeCurrencyCode

        // The struck-through original price appears only when there is a non-zero discount and a
        // price to work back from.
        if ( item.discount_percent == null || item.discount_percent == 0 || item.min_price_per_room_per_day == null) {
            holder.orginalprice.visibility = View.GONE
        } else {
            // The original price is found by undoing the discount. For example, a price of 80 with
            // a 20 percent discount gives 80 / (1 - 0.2) = 100.
            val originalPrice =
                item.min_price_per_room_per_day!!.toFloat() / (1f - item.discount_percent!!.toFloat() / 100f)
            holder.orginalprice.visibility = View.VISIBLE
            holder.orginalprice.text = originalPrice.convertToUserCurrencyString(
                HOTEL_DEFAULT_CURRENCY
            )
        }

    }
}
