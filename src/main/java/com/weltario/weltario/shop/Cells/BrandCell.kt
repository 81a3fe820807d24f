/*
 * Shows one Brand as a square card. The brand is wrapped in a single-value Observable for
 * ObservableCell. rederLayout fills the name and description through parse() and loads the image
 * from images?.phase() with Glide. The view holder finds the long_cell views and sizes the item
 * when it is created.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.Brand
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

class BrandCell (brand:Brand, lifecycle: Lifecycle):
    ObservableCell<Brand, Observable<Brand>, BrandCell.BrandCellViewHolder>(Observable.just(brand), lifecycle) {

    override fun rederLayout(t: Brand, v: BrandCellViewHolder) {
        v.brandName.text = t.name.parse()
        // A null description sets null text, which a TextView shows as empty.
        v.description.text = t.description?.parse()

        Glide.with(v.itemView)
            .load(t.images?.phase()?.url)
            .into(v.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): BrandCellViewHolder =BrandCellViewHolder(cellView)

    class BrandCellViewHolder(view: View) : SimpleViewHolder(view) {
        val brandName: TextView = view.findViewById(R.id.first)
        val description: TextView = view.findViewById(R.id.second)
        val image: RoundedImageView = view.findViewById(R.id.image)
        init {
            // Width and height come from the same getWidthPixelToScreenWidth(37.8f) call, so the
            // card is always square.
            itemView.layoutParams =
                ViewGroup.LayoutParams(
                    itemView.getWidthPixelToScreenWidth(37.8f),
                    itemView.getWidthPixelToScreenWidth(37.8f)
                )
        }
    }

    override fun getLayoutRes(): Int = R.layout.long_cell
}
