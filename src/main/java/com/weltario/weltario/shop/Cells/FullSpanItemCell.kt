/*
 * Reuses HalfSpanItemCell's layout, binding and wish handling, and changes only the span and the
 * side padding.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.WishInterface
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

import io.reactivex.Observable

/**
 * An item over the whole row of the two-column grid, with the same look as HalfSpanItemCell.
 */
class FullSpanItemCell(
        lifecycle: Lifecycle,
        obs: Observable<ShopItem>,
        wishInterface: WishInterface,
        hasTopMargin: Boolean
) : HalfSpanItemCell(lifecycle, obs, wishInterface, hasTopMargin, true) {

    init {
        // Runs after the parent's init, so this 2 replaces its setSpanSize(1).
        setSpanSize(2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemCellViewHolder {
        // Both sides get the outer padding; the isLeft passed up as true is not read here.
        val outer = cellView.getWidthPixelToScreenWidth(5.6f)
        setPadding(cellView, outer, outer)
        return ItemCellViewHolder(cellView)
    }
}
