package com.weltario.weltario.video.Adapter

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher

/**
 * The thumbnail strip under the crop selector: a spacer of footerHeaderWitd px at each end and
 * count frames between them, evenly spread over the fetcher's duration, each itemWidth x
 * itemHeight px.
 */
class ThumbnailAdapter(
    val count: Int,
    val fetcher: AliyunIThumbnailFetcher,
    val itemWidth: Int,
    val itemHeight: Int
) : RecyclerView.Adapter<ThumbnailAdapter.ViewHolder>() {

    var footerHeaderWitd = 0

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
    }

    override fun getItemCount(): Int = count + 2

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = holder.image
        image.setImageBitmap(null)
        if (position == 0 || position == itemCount - 1) {
            image.layoutParams = ViewGroup.LayoutParams(footerHeaderWitd, itemHeight)
            return
        }
        image.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
        // the frame in the middle of the part of the timeline this thumbnail stands for
        val time = fetcher.totalDuration * (2 * (position - 1) + 1) / (2 * count)
        image.tag = time
        fetcher.requestThumbnailImage(longArrayOf(time), object : AliyunIThumbnailFetcher.OnThumbnailCompletion {
            override fun onThumbnailReady(frameBitmap: Bitmap?, time: Long) {
                image.post { if (image.tag == time) image.setImageBitmap(frameBitmap) }
            }

            override fun onError(errorCode: Int) {}
        })
    }
}
