/*
 * Pager adapter that shows one Glide-loaded image for each DataFile and, on a tap, opens
 * PhotoActivity with the whole list and the tapped position. Each page's ImageView is itself the
 * key returned by instantiateItem. isViewFromObject compares against that key, and destroyItem
 * removes it.
 */
package com.weltario.weltario.views

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.main.data.DataFile

import java.io.Serializable

// pager of images, tapping one opens PhotoActivity at that page
class ImageAdapter(val list: List<DataFile>, val scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP)
    : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int = list.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        view.scaleType = scaleType

        view.setOnClickListener {
            val intent = Intent(it.context, PhotoActivity::class.java)
            // The full list travels with the intent, and CURRENTPAGE carries the index of the page
            // that was tapped.
            intent.putExtra("datafile", list as Serializable)
            intent.putExtra("CURRENTPAGE", position)
            it.context.startActivity(intent)
        }

        // Glide loads the url asynchronously, so the image may appear after the view has been
        // returned and added.
        Glide.with(container.context).load(list[position].url).into(view)

        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as? View)
    }
}
