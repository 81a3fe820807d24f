/*
 * Shows a place card with a cover image, name, pin count, opening hours with a bottom-sheet
 * detail, and a two-page pager. The constructor inflates the layout and caches its views.
 * setupLocation must then be called with a DataLocation to fill them, and each call installs a
 * fresh Pager built from that location. Page 0 of the Pager holds website, call and directions
 * buttons, each launching an external intent, and page 1 shows the description.
 */
package com.weltario.weltario.views

import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.utility.showErrorToast

import android.content.Context

class LocationView : LinearLayout {
    /**
     * These views are looked up once in the constructor from the inflated layout and reused by
     * setupLocation.
     */
    val image : ImageView
    val name : TextView
    val pinText : TextView
    val openingText : TextView
    val pager : ViewPager
    val moreText : TextView

    constructor(context: Context, attributeSet: AttributeSet) :
            super(context, attributeSet) {
        // The layout is inflated without attaching, so its root is returned, the views are found
        // on it, and only then does addView attach it.
        val inflater = LayoutInflater.from(context).inflate(R.layout.location_view, this, false)

        image = inflater.findViewById(R.id.roundedImageView5)
        name = inflater.findViewById(R.id.textView187)
        pinText = inflater.findViewById(R.id.textView197)
        openingText = inflater.findViewById(R.id.textView198)
        pager = inflater.findViewById(R.id.location_view_pager)
        moreText = inflater.findViewById(R.id.location_view_more_text)

        addView(inflater)

    }

    fun setupLocation(location : DataLocation) {
        // The first album entry supplies the cover; a null or empty album passes a null url.
        Glide.with(context).load(location.album?.firstOrNull()?.url).into(image)
        name.text = location.name.parse()
        // With no stats or no pins, the count text is left empty.
        pinText.text = location.stats?.pins?.toString() ?: ""

        // The more link and its listener are only set up when opening hours exist.
        if(location.opening != null) {
            openingText.text = location.opening.parseToString(context)
            moreText.visibility = View.VISIBLE

            moreText.setOnClickListener {
                val bottomSheetDialog = BottomSheetDialog(context)
                bottomSheetDialog.setContentView(R.layout.opening_dialog)
                // Each tap builds a new dialog and parses the opening hours again with the
                // dialog's own context.
                bottomSheetDialog.findViewById<TextView>(R.id.opening_dialog_textview)?.text =
                    location.opening!!.parseToString(bottomSheetDialog.context)
                bottomSheetDialog.show()
            }
        }

        // A new Pager replaces any previous adapter, so the pages always reflect this location.
        pager.adapter = Pager(location)
    }

    // page 0: website, call and direction buttons; page 1: description
    private class Pager(val location : DataLocation) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // getCount returns 2, so the pager only asks for positions 0 and 1; any other position
            // throws.
            val view = when(position) {
                0 -> LayoutInflater.from(container.context).inflate(R.layout.location_view_pager_first, container, false)
                1 -> LayoutInflater.from(container.context).inflate(R.layout.location_view_pager_second, container, false)
                else -> throw Exception()
            }

            when(position) {
                0 -> {
                    val website = view.findViewById<ConstraintLayout>(R.id.location_view_website)
                    // A missing website or phone hides its button instead of leaving one that does
                    // nothing.
                    if(location.website == null) {
                        website.visibility = View.GONE
                    } else {
                        website.setOnClickListener {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(location.website)
                            website.context.startActivity(intent)
                        }
                    }

                    val phone = view.findViewById<ConstraintLayout>(R.id.location_view_call)
                    if(location.phone == null) {
                        phone.visibility = View.GONE
                    } else {
                        phone.setOnClickListener {
                            val intent = Intent(Intent.ACTION_DIAL)
                            // ACTION_DIAL with a tel: uri opens the dialer with the number filled
                            // in but does not place the call; a phone of 555 becomes tel:555.
                            intent.data = Uri.parse("tel:" + location.phone)
                            phone.context.startActivity(intent)
                        }
                    }

                    val direction = view.findViewById<ConstraintLayout>(R.id.location_view_direction)

                    direction.setOnClickListener {
                        // With lat 48.2 and lng 16.37, the uri is google.navigation:q=48.2,16.37.
                        val navigationIntentUri = Uri.parse("google.navigation:q=" + location.lat + "," + location.lng)//creating intent with latlng
                        val mapIntent = Intent(Intent.ACTION_VIEW, navigationIntentUri)
                        // Because the intent is pinned to the Google Maps package, resolveActivity
                        // returns null whenever that app cannot handle it, and the toast is shown
                        // instead.
                        mapIntent.setPackage("com.google.android.apps.maps")
                        if (mapIntent.resolveActivity(direction.context.packageManager) != null) {
                            direction.context.startActivity(mapIntent)
                        }
                        else
                        {
                            direction.context.showErrorToast("No google map app found on this device")
                        }
                    }

                }

                1 -> {
                    val descriptionView = view.findViewById<TextView>(R.id.textView200)
                    // A missing description leaves the text empty.
                    descriptionView.text = location.description?.parse()
                }
            }


            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are the inflated roots returned by instantiateItem, so the key is cast back to
            // View in order to remove it.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int = 2
    }
}
