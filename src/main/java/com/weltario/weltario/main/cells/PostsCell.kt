/*
 * Lays out a post card from an Observable of DataPost through the ObservableCell base, which also
 * receives a Lifecycle. firstLayout fills the thumbnail, city, location, title and pin count from
 * a post. onUnbindViewHolder cancels Glide's request and blanks most of those views, so a recycled
 * holder starts empty.
 */
package com.weltario.weltario.main.cells

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.utility.isNullorEmpty
import io.reactivex.Observable

open class PostsCell(item:Observable<DataPost>, lifecycle :Lifecycle) : ObservableCell<DataPost,Observable<DataPost>, PostsCell.ViewHolder>(item, lifecycle) {

    override fun firstLayout(t: DataPost, v: ViewHolder) {

        // The thumbnail source is chosen in order: the video's thumbnail attribute first,
        // otherwise the first image's URL. A post with neither loads nothing, and the image stays
        // as the unbind step left it.
        if(t.video!=null){
            Glide.with(v.itemView.context).load(t.video?.attributes?.thumbnail).into(v.thumbnails)
        }else if(!t.images.isNullorEmpty()){
            Glide.with(v.itemView.context).load(t.images?.first()?.url).into(v.thumbnails)
        }

        v.city.text = t.location.city?.name?.parse()
        // The pin count is shown as its plain decimal string, so 12 becomes "12".
        v.pin.text = t.stats.pins.toString()
        v.location.text = t.location.name.parse()
        v.title.text = t.title.parse()

        Log.d("PostCell","$this for ${t.post_id}")
    }

    override fun rederLayout(t: DataPost, v: ViewHolder) {

    }

    override fun onUnbindViewHolder(holder: ViewHolder) {
        super.onUnbindViewHolder(holder)
        holder.city.text = ""
        // Clearing Glide's request first stops a pending load for the old post from landing in
        // this view after the holder is reused.
        Glide.with(holder.itemView.context).clear(holder.thumbnails)
        holder.thumbnails.apply {
            this.findViewById<RoundedImageView>(R.id.image).setImageDrawable(null)
        }
        holder.location.text = ""
        holder.pin.text = ""
    }



    override fun getLayoutRes(): Int {
        return R.layout.post_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(itemview: View) :SimpleViewHolder(itemview){
        val location:TextView = itemview.findViewById(R.id.location)
        val thumbnails:RoundedImageView = itemview.findViewById(R.id.image)
        val city:TextView = itemview.findViewById(R.id.city)
        val pin:TextView = itemview.findViewById(R.id.pin_count)
        val title:TextView = itemview.findViewById(R.id.textView181)
    }
}
