/*
 * Full-screen viewer that pages through DataFile images and shows an "n / total" counter.
 * startPhotoActivity writes the list and start index as intent extras, and onCreate reads them
 * back. If the list can't be read, it shows a toast and closes. Otherwise it builds the pager and
 * wires the close button, and PagerAdapter loads each page's url into a zoomable view with Glide.
 */
package com.weltario.weltario.main.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.ortiz.touchview.TouchImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.utility.showToast

import java.io.Serializable

class PhotoActivity : LanguageSupportActivity() {
    lateinit var viewPager: ViewPager
    lateinit var images: List<DataFile>
    lateinit var titleTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        viewPager = findViewById(R.id.activity_photo_viewPager)
        titleTextView = findViewById(R.id.photo_activity_page_textview)

        val topLayout = findViewById<ConstraintLayout>(R.id.activity_photo_top_layout)
        setMarginTopForStatusBar(topLayout)

        // getSerializableExtra gives null for a missing extra, and casting null or a non-List
        // value to the non-null List throws, so both cases land in the catch.
        try {
           images = intent.getSerializableExtra(DATAFILES_TAG) as List<DataFile>
        }catch (e:Exception){
            showToast(R.string.unexpected_error)
            finish()
            // This return is required, because initPager and setPagerTitle read images, which is
            // still uninitialized here.
            return
        }

        initPager()
        setupListener()
    }

    private fun setupListener() {
        findViewById<ImageView>(R.id.photo_activity_close_image).setOnClickListener {
            finish()
        }
    }

    private fun initPager() {
        val currentPage = intent.getIntExtra(CURRENT_PAGE, 0)

        viewPager.adapter = PagerAdapter(images)
        viewPager.currentItem = currentPage

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(newIndex: Int) {
                setPagerTitle(newIndex)
            }

            override fun onPageScrollStateChanged(p0: Int) {}
        })

        // The listener is attached after currentItem is set, so it misses the start page and the
        // title is set directly here.
        setPagerTitle(currentPage)
    }

    private fun setPagerTitle(newIndex:Int){
        // The index is zero-based, so index 0 of 4 images shows "1 / 4".
        titleTextView.text = "${newIndex+1} / ${images.size}"
    }

    class PagerAdapter(val images: List<DataFile>) : androidx.viewpager.widget.PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean =
            view == obj

        override fun getCount(): Int =images.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.image_detail_layout, container, false)
            // The page view must be attached here because the pager only receives the returned
            // key, and destroyItem detaches that same view.
            container.addView(view)

            Glide.with(container.context).load(images[position].url).into(view.findViewById<TouchImageView>(R.id.detail_image))

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }

    companion object {
        const val CURRENT_PAGE = "CURRENTPAGE"
        const val DATAFILES_TAG = "datafile"
        fun startPhotoActivity(context: Context, images:List<DataFile>,currentPos:Int=0){
            val intent = Intent(context,PhotoActivity::class.java).apply {
                // The cast to Serializable throws at runtime if the caller's List implementation
                // is not serializable.
                putExtra(DATAFILES_TAG,images as Serializable)
                putExtra(CURRENT_PAGE,currentPos)
            }
            context.startActivity(intent)
        }
    }
}
