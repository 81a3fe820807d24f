/*
 * Pager adapter that inflates one page per entry in imagesUrl and loads that entry's image with
 * Glide after appending a resize query. Pages are added to and removed from the ViewPager when the
 * pager asks for them.
 */
package com.weltario.weltario

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

class ViewPageAdaptor(private val context: Context) : PagerAdapter() {
    private var layoutInflater: LayoutInflater? = null
    var images : Array<String> = arrayOf("")
    /**
     * getCount reads only this array, so with the default single empty string the pager shows one
     * page.
     */
    var imagesUrl : Array<String> = arrayOf("")

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object returned by instantiateItem is the inflated view itself, so an identity
        // check is enough.
        return view == `object`
    }

    override fun getCount(): Int {
        return imagesUrl.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater!!.inflate(R.layout.tutorial_view_pager_layout, null)
        val imageView = view.findViewById(R.id.tutorial_view_papger_layout_image_view) as ImageView
        val metrics = DisplayMetrics()

        Log.d("commentCellDebug", "vh height:" + imageView.layoutParams.height + "," + imageView.layoutParams.width)

        // The suffix is appended as-is; for example "a.jpg" becomes
        // "a.jpg?x-oss-process=image/resize,m_mfit,h_800,w_450".
        val url = imagesUrl[position] + "?x-oss-process=image/resize,m_mfit,h_800,w_450"

        Glide.with(context).load(url).into(imageView)

        val vp = container as ViewPager
        // The view is inserted at index 0, and the same view is returned as the page key that
        // destroyItem later removes.
        vp.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val vp = container as ViewPager
        val view = `object` as View
        vp.removeView(view)
    }
}
