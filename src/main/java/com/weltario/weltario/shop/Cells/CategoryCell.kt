/*
 * Square grid tile showing a shop category's image and name. The hotel category uses a bundled
 * drawable instead of its remote image; every other category loads its image url through
 * loadWithGlideColor with a color resource.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.loadWithGlideColor

class CategoryCell(category: ShopCategory): SimpleCell<ShopCategory, CategoryCell.CategoryCellViewHolder>(category) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CategoryCellViewHolder {
        return CategoryCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: CategoryCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Matching HOTEL_CAT_ID skips the remote image entirely, even when the category has one.
        if (item.id == ShopCategory.HOTEL_CAT_ID)
            holder.image.setImageResource(R.drawable.hotel_cate_icon)
        else
            holder.image.loadWithGlideColor(item.image?.url, R.color.color_shop_no_image_holder)
        holder.name.text = item.name?.parse()
    }

    override fun getLayoutRes(): Int {
        return R.layout.category_cell
    }


    class CategoryCellViewHolder(view: View): SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.textView231)
        val image = view.findViewById<RoundedImageView>(R.id.imageView170)
        init{
            // Width and height come from the same getWidthPixelToScreenWidth call, which keeps the
            // tile square. This replaces whatever layout params the inflated view had.
            itemView.layoutParams = ViewGroup.LayoutParams(itemView.getWidthPixelToScreenWidth(30.7f).toInt(), itemView.getWidthPixelToScreenWidth(30.7f).toInt())
        }
    }
}
