/*
 * Shows one shop as a cell spanning two grid columns, filled from a Shop delivered through an
 * Observable and tied to a Lifecycle by the ObservableCell base class. Each rendered Shop sets the
 * image, name and description, and a tap opens the shop detail screen for that shop's id.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopDetailActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.utility.loadWithGlideColor

import io.reactivex.Observable

class FullSpanShopCell(observable: Observable<Shop>, lifecycle: Lifecycle) :
    ObservableCell<Shop, Observable<Shop>, FullSpanShopCell.FullSpanShopCellViewHolder>(
        observable,
        lifecycle
    ) {
    init {
        setSpanSize(2)
    }

    override fun rederLayout(t: Shop, v: FullSpanShopCellViewHolder) {
        v.image
            .loadWithGlideColor(
                t.images?.phase()?.firstOrNull()?.url,
                R.color.color_shop_no_image_holder
            )
        v.name.text = t.name.parse()
        v.description.text = t.description?.parse()
        // The listener is set again on every render and captures the current t, so a recycled view
        // opens the shop it is now showing.
        v.itemView.setOnClickListener {
            v.itemView.context.startShopDetailActivity(t.id)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): FullSpanShopCellViewHolder {
        return FullSpanShopCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.full_span_shop_cell
    }

    class FullSpanShopCellViewHolder(view: View) : SimpleViewHolder(view) {
        val description = view.findViewById<TextView>(R.id.textView237)
        val name = view.findViewById<TextView>(R.id.textView238)
        val image = view.findViewById<RoundedImageView>(R.id.imageView178)
    }


}
