/*
 * Shows a list of DataFile images in a swipeable ViewPager. Callers start it through
 * startImageActivity, which stores the list in the intent as a Serializable under IMAGES_TAG.
 * onCreate reads it back under the same key and hands it to ImageAdapter.
 */
package com.weltario.weltario.main.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.views.ImageAdapter

import java.io.Serializable

class ImagesActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager

    companion object {
        private var IMAGES_TAG = "IMAGES_TAG"

        fun startImageActivity(
            context: Context,
            images: List<DataFile>
        ) {
            val intent = Intent(context, ImagesActivity::class.java)
            // The list's runtime class must itself be Serializable, or this cast throws
            // ClassCastException.
            intent.putExtra(IMAGES_TAG, images as Serializable)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images)
        viewPager = findViewById(R.id.activity_image_viewpager)

        // Expects a start through startImageActivity, because an absent extra makes this cast
        // throw.
        val images = intent.getSerializableExtra(IMAGES_TAG) as List<DataFile>

        viewPager.adapter = ImageAdapter(images)
    }

}
