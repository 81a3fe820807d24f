/*
 * Draws the bitmap icons for map markers, the line between two location types being chosen by
 * getIcon. Markers tagged with MARKER_TYPE_TAG get a category icon with a number badge in the
 * corner. Other airports and hotels get a coloured ring with a fixed icon inside. Everything else
 * gets a ring coloured by category, with the badge number as centred text. Each call makes a new
 * bitmap but reuses the shared paints and reuseRectF, resetting the values it needs before
 * drawing.
 */
package com.weltario.weltario.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.utility.Util

class DefaultRenderer(val context: Context) : Renderer {

    companion object {
        /**
         * Markers whose typeTagId equals this value take the badge path in getIcon; the private
         * setter means only this class can reassign it.
         */
        var MARKER_TYPE_TAG = "TYPE_2"
            private set
    }

    /**
     * Pixel size of the ring text, also used in getDefaultIcon to shift the text baseline down.
     */
    val TEXT_SIZE = Util.convertDPtoPX(20, context).toFloat()
    val BADAGE_TEXT_SIZE = Util.convertDPtoPX(13, context).toFloat()
    val BOARDER_WIDTH = Util.convertDPtoPX(2, context)

    val textPaint = Paint().apply {
        this.color = context.resources.getColor(R.color.color_dark)
        this.isAntiAlias = true
        this.textAlign = Paint.Align.CENTER
        this.textSize = TEXT_SIZE.toFloat()
    }
    val badagePaint = Paint().apply {
        this.color = context.resources.getColor(R.color.color_dark)
        this.isAntiAlias = true
        this.textAlign = Paint.Align.CENTER
        this.textSize = BADAGE_TEXT_SIZE.toFloat()
        this.isFakeBoldText = true
    }
    val ringPaint = Paint().apply {
        this.color = context.resources.getColor(R.color.color_blue)
        this.isAntiAlias = true
    }
    val badageBackgroundPaint = Paint().apply {
        this.color = Color.WHITE
        this.isAntiAlias = true
    }
    val badageStrokePaint = Paint().apply {
        this.color = Color.BLACK
        this.isAntiAlias = true
        this.strokeWidth = 3.0f
        style = android.graphics.Paint.Style.STROKE
        isDither = true
    }

    val innerRingPaint = Paint().apply {
        this.color = Color.WHITE
        this.isAntiAlias = true
    }

    /**
     * An integer Rect despite its name, set again before each drawBitmap call as the destination
     * area.
     */
    val reuseRectF = Rect()

    val ICON_WIDTH: Int = Util.convertDPtoPX(33, context)
    val ICON_HEIGHT: Int = Util.convertDPtoPX(33, context)
    /**
     * getLocationTypeIcon widens and heightens its bitmap by this radius so the badge can stick
     * out past the icon.
     */
    val NUMBE_BADGE_RADIUS: Int = Util.convertDPtoPX(10, context)

    override fun getIcon(locationMarker: LocationMarker): Bitmap {
        // The order of checks sets priority: a tagged marker gets the category icon even if it is
        // an airport or hotel, and an airport wins over a hotel.
        if (locationMarker.typeTagId == MARKER_TYPE_TAG) {
            return getLocationTypeIcon(locationMarker)
        }
        if (Checker.isAirport(locationMarker.location)) {
            return getAirportIcon()
        }
        if (Checker.isHotel(locationMarker.location)) {
            return getHotelIcon()
        }
        return getDefaultIcon(locationMarker)
    }

    private fun getHotelIcon(): Bitmap {
        val bitmap: Bitmap = drawRingforLocation(R.color.color_itin_hotel)
        val canvas = Canvas(bitmap)
        val iconBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.itin_icon_hotel_grey)
        // Insets the icon by the border width so it sits inside the ring; with ICON_WIDTH 99px and
        // border 6px the rect spans 6 to 93 on both axes.
        reuseRectF.set(BOARDER_WIDTH, BOARDER_WIDTH, ICON_WIDTH - BOARDER_WIDTH, ICON_HEIGHT - BOARDER_WIDTH)
        canvas.drawBitmap(iconBitmap, null, reuseRectF, null) // Draw the image bitmap into the cnavas
        return bitmap
    }

    private fun drawRingforLocation(locationMarker: DataLocation): Bitmap {
        return drawRingforLocation(getColorResForLocation(locationMarker))
    }

    private fun drawRingforLocation(colorRes: Int): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The shared paint is recoloured on every call, so it keeps whatever colour was used last.
        ringPaint.color = context.resources.getColor(colorRes)
        canvas.drawCircle(ICON_WIDTH / 2.0f, ICON_HEIGHT / 2.0f, ICON_WIDTH / 2.0f, ringPaint)
        // A white circle smaller by BOARDER_WIDTH covers the filled coloured circle, leaving a
        // ring BOARDER_WIDTH thick.
        canvas.drawCircle(ICON_WIDTH / 2.0f, ICON_HEIGHT / 2.0f, ICON_WIDTH / 2.0f - BOARDER_WIDTH, innerRingPaint)
        return bitmap
    }


    private fun getDefaultIcon(locationMarker: LocationMarker): Bitmap {
        val bitmap: Bitmap = drawRingforLocation(locationMarker.location)
        val canvas = Canvas(bitmap)
        // A null badge number becomes an empty string, so only the ring shows.
        val markerBadgeNumer = locationMarker.markerBadgeNumer?.let {
            return@let it.toInt().toString()
        } ?: ""
        // textPaint centres the text horizontally, and adding a third of the text size to the
        // middle puts the baseline low enough to centre digits roughly vertically.
        canvas.drawText(markerBadgeNumer, (ICON_WIDTH / 2.0f) , (ICON_HEIGHT / 2.0f) + TEXT_SIZE / 3, textPaint)
        return bitmap
    }

    private fun getLocationTypeIcon(locationMarker: LocationMarker): Bitmap {
        // For example, a 99px icon and a 30px radius give a 129x129 bitmap.
        val bitmap: Bitmap = Bitmap.createBitmap(ICON_WIDTH + NUMBE_BADGE_RADIUS, ICON_HEIGHT + NUMBE_BADGE_RADIUS, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val iconRes =  getLocationTypeIconRes(locationMarker.location)
        val iconBitmap = BitmapFactory.decodeResource(context.resources, iconRes)
        // The icon is left-aligned and moved down by half the radius; with a 30px radius and a
        // 99px icon it spans y 15 to 114.
        reuseRectF.set(0, NUMBE_BADGE_RADIUS/2 , ICON_WIDTH , ICON_HEIGHT + NUMBE_BADGE_RADIUS/2)
        canvas.drawBitmap(iconBitmap, null, reuseRectF, null) // Draw the image bitmap into the cnavas

        // Centred at (ICON_WIDTH, radius), the badge touches the top edge and reaches exactly to
        // the right edge of the widened bitmap.
        canvas.drawCircle(ICON_WIDTH.toFloat(), NUMBE_BADGE_RADIUS.toFloat(), NUMBE_BADGE_RADIUS.toFloat(), badageBackgroundPaint)
        //draw stroke with half outside of the badage circle
        canvas.drawCircle(ICON_WIDTH.toFloat(), NUMBE_BADGE_RADIUS.toFloat(), NUMBE_BADGE_RADIUS.toFloat() - 1, badageStrokePaint)

        // The baseline sits at the bottom of the badge circle, raised by the font descent and one
        // pixel so descenders stay inside.
        canvas.drawText(locationMarker.markerBadgeNumer.toString(), ICON_WIDTH - 0.8f, NUMBE_BADGE_RADIUS*2.0f - badagePaint.descent() - 1.0f, badagePaint)
        return bitmap
    }



    private fun getLocationTypeIconRes(location: DataLocation): Int {
        return LocationCateIconProvider.getIconResWithBg(location)
    }

    /**
     * Priority when a location matches several checks: hotel, airport, nightlife, shopping,
     * restaurant, then the view colour as fallback.
     */
    private fun getColorResForLocation(location: DataLocation) : Int {
        if (Checker.isHotel(location)) {
            return R.color.color_itin_hotel
        }
        if (Checker.isAirport(location)) {
            return R.color.color_itin_airport
        }
        if (Checker.isNightLife(location)) {
            return R.color.color_itin_nightlife
        }
        if (Checker.isShopping(location)) {
            return R.color.color_itin_shopping
        }
        if (Checker.isResturant(location)) {
            return R.color.color_itin_restaurant
        }

        return R.color.color_itin_view
    }

    private fun getAirportIcon(): Bitmap {
        val bitmap: Bitmap = drawRingforLocation(R.color.color_itin_airport)
        val canvas = Canvas(bitmap)
        val iconBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_airport_black)
        reuseRectF.set(BOARDER_WIDTH, BOARDER_WIDTH, ICON_WIDTH - BOARDER_WIDTH, ICON_HEIGHT - BOARDER_WIDTH)
        canvas.drawBitmap(iconBitmap, null, reuseRectF, null) // Draw the image bitmap into the cnavas
        return bitmap
    }

    /**
     * Converted from dp again each time it is read.
     */
    override val fitBoundPadding: Int get() {
        return Util.convertDPtoPX(16, context)
    }

    override fun getZIndexByTag(tag: String?): Float {
        if (tag == null) {
            // untagged markers are drawn above tagged ones
            return 2.0f
        }
        // Any non-null tag, even an empty one, gets the lower z-index.
        return 1.0f
    }

}
