/*
 * Supplies banner pages to a ViewPager: each page is a full-size, center-cropped ImageView that
 * Glide fills from the URL given by the banner image's phase(), and a tap on it acts according to
 * the banner type.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.weltario.weltario.shop.Dataclasses.ShopBanner

class ShopBannerAdapter(val list:List<ShopBanner>) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the view that instantiateItem added for this position.
        container.removeView(obj as? View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        val banner = list[position]
        Glide.with(container.context).load(banner.image.phase()?.url).into(view)
        container.addView(view)

        view.setOnClickListener {
            // Type 5 opens ShopActivity with obj_id as the shop ID, using 0 when it is null; type
            // 2 sends an ACTION_VIEW intent for the banner url; any other type ignores the tap.
            when (banner.banner_type) {
                5 -> {
                    view.context.startActivity(Intent(view.context, ShopActivity::class.java).putExtra(SHOP_ID_TAG, banner.obj_id ?: 0))

                }
                2 -> {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)))
                }
            }
        }
        return view
    }

    override fun getCount(): Int {
        return list.size
    }
}
