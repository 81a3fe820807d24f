/*
 * Section header for a shop category. Its title is the parsed category name, or "" when there is
 * none, and its "more" link opens the category screen one layer deeper, carrying the shop and city
 * filters.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context

import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopCategoryActivity
import com.weltario.weltario.shop.Dataclasses.ShopCategory

class CateHeaderCell(c: ShopCategory, var currentLayer: Int, val shopId: Int?, val cityId: String?, val cityNameHint: String?): HeaderCell(c) {
    override val title
        get() = (item as ShopCategory).name?.parse() ?: ""


    override fun onBindViewHolder(holder: HeaderCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.more.setOnClickListener {
            val categroy = item as ShopCategory
            // currentLayer is a var read at click time, so a change after binding is still used.
            // From layer 1 the link opens layer 2.
            it.context.startShopCategoryActivity(categroy.id, currentLayer + 1, shopId, cityId, cityNameHint)
        }
    }

    override fun getMoreText(context: Context): String {
        return context.getString(R.string.shop_category_more)
    }
}
