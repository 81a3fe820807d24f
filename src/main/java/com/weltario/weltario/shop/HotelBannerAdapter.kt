/*
 * Shows one full-size, center-cropped ImageView page per HotelBanner in a ViewPager, loading its
 * image with Glide and attaching a click action. instantiateItem adds the page to the container
 * and returns the view itself as its key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.weltario.weltario.shop.Dataclasses.HotelBanner

/*
 * Adapter for banner
 */
class HotelBannerAdapter(val list: List<HotelBanner>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as? View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val it = ImageView(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        val banner = list[position]

        Glide.with(container.context).load(banner.banner.phase()?.url)
                .into(it)
        container.addView(it)

        it.setOnClickListener {
            // Only banner_type 2 and 5 respond to taps. Type 2 opens banner.url with ACTION_VIEW,
            // and type 5 opens ShopActivity with obj_id under ITEM_ID_TAG, or 0 when obj_id is
            // null. Any other type does nothing.
            when(banner.banner_type){
                2 -> {
                    it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)))
                }
                5 -> {
                    it.context.startActivity(Intent(it.context, ShopActivity::class.java).putExtra(ITEM_ID_TAG, banner.obj_id ?: 0))
                }
            }
        }
        return it
    }
}
