/*
 * Glide bitmap transformation that trims transparent side margins. It first checks every eighth
 * row of the columns at 30% and 70% of the width. If both columns have a visible pixel, the bitmap
 * is returned unchanged. Otherwise each failing edge steps toward the centre by 10% of the width,
 * checking five rows per column, and the bitmap is cut to the full-height strip between the edges.
 * Equality, hash and disk-cache key depend only on the class name, so Glide's cache treats all
 * instances as one.
 */
package com.weltario.weltario.utility

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class CropTranformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var leftPoint = (toTransform.width*0.3f).toInt()
        var rightPoint = toTransform.width - leftPoint

        var hasLeft = sampleBitMap(toTransform, leftPoint , false)
        var hasRight = sampleBitMap(toTransform, rightPoint, false)
        if( hasLeft && hasRight ) return toTransform

        // For a 100px-wide bitmap, left starts at 30, right at 70 and the step is 10. A left edge
        // with no visible pixels tries 40, 50 and 60, then stops at 70.
        var step = (toTransform.width * 0.1).toInt().coerceAtLeast(1)

        // move each edge inwards until a column with visible pixels is found
        while( !hasLeft ) {
            leftPoint += step
            if ( leftPoint >= rightPoint ) break
            if ( sampleBitMap(toTransform, leftPoint) ) hasLeft = true
        }
        // This loop runs after the left loop, so it stops against the left edge as already moved.
        while( !hasRight ) {
            rightPoint -= step
            if ( rightPoint <= leftPoint ) break
            if ( sampleBitMap(toTransform, rightPoint) ) hasRight = true
        }

        return Bitmap.createBitmap(toTransform, leftPoint, 0, rightPoint - leftPoint, toTransform.height)
    }

    private fun sampleBitMap(bitMap: Bitmap, col: Int, partail: Boolean = true) : Boolean {
        val h = bitMap.height

        if( partail ) {
            val w = arrayOf(0f, 0.2f, 0.4f, 0.6f, 0.8f)
            val samples: List<Float> = List(w.size) { i -> w[i] * h }

            val result = samples.map {
                bitMap.getPixel(col, it.toInt())
            }.let { containColor(it) }

            Log.d("bitmap", "sample bitmap return $result for col $col size ${bitMap.width}")
            return result
        }
        else {
            // Full mode reads rows 0, 8, 16 and so on, up to (h/9 - 1)*8. A 90px-high bitmap gives
            // rows 0 to 72, and with fewer than 9 rows nothing is read and the result is false.
            val sample = h/9
            val w = IntArray(sample)
            for( i in 0 until sample ) {
                w[i] = i*8
            }

            val result = w.map {
                bitMap.getPixel( col, it)
            }.let { containColor(it) }

            Log.d("bitmap", "sample bitmap return $result for col $col size ${bitMap.width}")
            return result
        }
    }

    private fun containColor(array: Iterable<Int>) : Boolean = array.any { isColor(it) }

    /**
     * Any pixel that is not fully transparent counts, whatever its colour.
     */
    private fun isColor(c: Int) : Boolean = Color.alpha(c) != 0

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(javaClass.name.toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean = other is CropTranformation

    override fun hashCode(): Int = javaClass.name.hashCode()
}
