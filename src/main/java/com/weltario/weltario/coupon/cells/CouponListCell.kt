/*
 * Renders one DataCoupon as a list row. The holder finds the row's views once, and each bind fills
 * the texts, logo, city and view count from the coupon. The redeem button takes one of three
 * states, chosen from stats.has_redeemed and point. Taps reach the owner's CellCallback with the
 * coupon and its bound position.
 */
package com.weltario.weltario.coupon.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.coupon.data.DataCoupon

/**
 * selectedCityId picks which of the coupon's cities is named; when it is left null, the first city
 * is used.
 */
class CouponListCell(data: DataCoupon, val cellCallback: CellCallback, val selectedCityId: String? = null) : SimpleCell<DataCoupon, CouponListCell.CouponCellViewHolder>(data) {

    override fun getLayoutRes(): Int {
        return R.layout.coupon_list_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CouponCellViewHolder {
        return CouponCellViewHolder(cellView)
    }

    public override fun onBindViewHolder(holder: CouponCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = getItem().name.parse()
        holder.description.text = getItem().description.parse()

        // Glide loads the logo when one exists; for a coupon without one (a null model) it clears
        // the image view.
        Glide
            .with(context)
            .load(getItem().company_logo_image?.url)
            .into(holder.image)

        // Without a selected city the first city is shown, otherwise the selected one
        if (selectedCityId.isNullOrEmpty()) {
            // An empty cities list leaves the city label blank instead of indexing out of range.
            holder.cityName.text = if (getItem().cities.isNotEmpty()) getItem().cities[0].name.parse() else ""
        } else
            holder.cityName.text = getItem().cities.filter { it.id == selectedCityId }[0].name.parse()

        holder.noOfView.text = context.getString(R.string.no_of_view, getItem().stats.views)

        if (getItem().stats.has_redeemed) {
            holder.button.isSelected = true
            holder.coinImage.visibility = View.GONE
            holder.point.visibility = View.GONE
            holder.button.text = context.getString(R.string.coupon_redeemed)
            holder.button.isClickable = false
        } else {
            // Each state is reset here because a recycled holder may still carry the redeemed look
            // from an earlier coupon.
            holder.button.isSelected = false

            // A positive cost shows the coin and the number with a blank label, e.g. point 50
            // shows "50"; zero or less shows the free label.
            if (getItem().point > 0) {
                holder.coinImage.visibility = View.VISIBLE
                holder.point.visibility = View.VISIBLE
                holder.point.text = getItem().point.toString()
                holder.button.text = ""
            } else {
                holder.coinImage.visibility = View.GONE
                holder.point.visibility = View.GONE
                holder.button.text = context.getString(R.string.coupon_free_to_redeem)
            }

            // setOnClickListener also makes the button clickable, undoing the redeemed branch's
            // setting on a recycled holder; position is fixed at this bind.
            holder.button.setOnClickListener {
                cellCallback.onRedeemClick(getItem(), position)
            }
        }
    }

    interface CellCallback {
        fun onRedeemClick(dataCoupon: DataCoupon, position: Int)
    }

    /**
     * Looks up each row view once, when the cell view is created, so binds only assign values.
     */
    class CouponCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.name)
        val image = view.findViewById<ImageView>(R.id.image)
        val description = view.findViewById<TextView>(R.id.description)
        val cityName = view.findViewById<TextView>(R.id.city_name)
        val noOfView = view.findViewById<TextView>(R.id.no_of_view)
        val button = view.findViewById<Button>(R.id.button)
        val coinImage = view.findViewById<ImageView>(R.id.coin_image)
        val point = view.findViewById<TextView>(R.id.point)
    }
}
