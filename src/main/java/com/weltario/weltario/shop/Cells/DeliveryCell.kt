/*
 * Draws one delivery option as a row with an icon, a title and a radio button. The title string
 * and icon drawable are both chosen from the item's deliverWay. The radio state comes from the
 * mutable selected flag, which the owner sets outside this class.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.DELIVERY_METHOD
import com.weltario.weltario.shop.Dataclasses.DeliveryData
import com.weltario.weltario.views.RadioButton

class DeliveryCell(delivery: DeliveryData) :
    SimpleCell<DeliveryData, DeliveryCell.DeliveryCellViewHolder>(delivery) {
    /**
     * Read only during binding, so after changing it the cell must be bound again before the radio
     * button shows the new state.
     */
    var selected = false
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): DeliveryCellViewHolder {
        return DeliveryCellViewHolder(
            cellView
        )
    }

    override fun onBindViewHolder(
        holder: DeliveryCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.title.setText(
            when (item.deliverWay) {
                DELIVERY_METHOD.TO_DOOR -> R.string.delivery
                // VENDING_MACHINE and SELF_PICKUP show the same title, and they also share the
                // icon_route drawable below.
                DELIVERY_METHOD.VENDING_MACHINE -> R.string.delivery_self_pick_up
                DELIVERY_METHOD.ETICKET -> R.string.delivery_by_email
                DELIVERY_METHOD.SELF_PICKUP -> {
                    R.string.delivery_self_pick_up
                }
            }
        )
        holder.radioButton.isSelected = selected


        holder.icon.setImageResource(
            when (item.deliverWay) {
                DELIVERY_METHOD.TO_DOOR -> R.drawable.icon_delivery
                DELIVERY_METHOD.VENDING_MACHINE -> R.drawable.icon_route
                DELIVERY_METHOD.ETICKET -> R.drawable.icon_qr_code
                DELIVERY_METHOD.SELF_PICKUP -> {
                    R.drawable.icon_route
                }
            }
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.delivery_cell
    }

    class DeliveryCellViewHolder(view: View) : SimpleViewHolder(view) {
        val icon = view.findViewById<ImageView>(R.id.delivery_icon)
        val title = view.findViewById<TextView>(R.id.title)
        val radioButton = view.findViewById<RadioButton>(R.id.radio_button)
        val content = view.findViewById<TextView>(R.id.content)
    }
}
