/*
 * Renders itinerary markers for a clustered Baidu map. When an item has both a category icon and a
 * badge number, the renderer decodes the icon and pads it with transparent space. It then overlays
 * the number with DrawableBadge and converts the resulting drawable back into a bitmap for the
 * marker. Every item it renders gets a fixed high z-index, whatever its icon.
 */
package com.weltario.weltario.map.RevampMap.BaiduMap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.minibugdev.drawablebadge.DrawableBadge
import com.weltario.weltario.R
import com.weltario.weltario.main.data.LocationType
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterManager
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.view.DefaultClusterRenderer

class ItinMarkerClusterRender(val context: Context,
                              bdmap : BaiduMap,
                              clusterManager: ClusterManager<BdMapLocationMarker>)
    : DefaultClusterRenderer<BdMapLocationMarker>(context,bdmap,clusterManager) {


    companion object{
        /**
         * At 500, items drawn here sit above markers given lower z-indexes, such as the value 1
         * used by MarkerClusterRender.
         */
        const val INIT_ITEM_Z_INDEX = 500
        const val INIT_CLUSTER_Z_INDEX = 3

    }

    /**
     * Widens the canvas by padding_x and heightens it by padding_y, then draws the source centred
     * horizontally but pushed down by the full padding_y, so all vertical space goes on top. For
     * example, a 40x40 bitmap with padding 20 and 10 becomes 60x50, drawn at (10, 10).
     */
    private fun addPaddingToBitMap (bitmap : Bitmap,padding_x : Int,padding_y : Int) : Bitmap{
        val output = Bitmap.createBitmap(bitmap.width + padding_x,
            bitmap.height +padding_y, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Clears the new canvas to fully transparent, so the padding shows no colour around the
        // icon.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawBitmap(bitmap, padding_x.toFloat()/2,padding_y.toFloat(),null)
        return output
    }
    /**
     * Returns a BitmapDrawable's own bitmap directly, without copying it. Any other drawable is
     * drawn onto a new ARGB bitmap of its intrinsic size, or onto 1x1 when it has no positive
     * size.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        var bitmap: Bitmap?
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable
            if (bitmapDrawable.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }


    /**
     * Does nothing when either argument is null. Otherwise it sets the position from the
     * location's coordinates and the z-index in every case, but sets an icon only for badged items
     * with a known category icon.
     */
    override fun onBeforeClusterItemRendered(item: BdMapLocationMarker?, markerOptions: MarkerOptions?) {
        if (item == null || markerOptions == null) return
        val imgID = LocationType.getIconResIdWithID(item.location.category_id)
        markerOptions.position(LatLng(item.location.lat,item.location.lng))
        if (imgID != null && item.markerBadgeNumer != null) {
            // This plain icon is set first and is then replaced by the badged bitmap below.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(imgID))

            val graphic = BitmapFactory.decodeResource(context.resources,imgID)
            // The horizontal padding is the full badge size and the vertical padding is half of
            // it, which leaves room on the sides and top of the icon.
            val graphicWithPadding = addPaddingToBitMap(graphic,
                context.resources.getDimensionPixelOffset(R.dimen.mapBadageSize),
                context.resources.getDimensionPixelOffset(R.dimen.mapBadageSize)/2,
            )
            val marker_layer = DrawableBadge.Builder(context)
                .bitmap(graphicWithPadding)
                .badgeBorderSize(R.dimen.mapBadageBorderSize)
                .badgeSize(R.dimen.mapBadageSize)
                .build()

            val composeMarker = marker_layer.get(item.markerBadgeNumer)
            markerOptions.icon( BitmapDescriptorFactory.fromBitmap(drawableToBitmap(composeMarker)))

        }
        markerOptions.zIndex(INIT_ITEM_Z_INDEX)
    }


}
