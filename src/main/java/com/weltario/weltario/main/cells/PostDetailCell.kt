/*
 * Shows one post full-screen in a list cell, plays its video and reports viewing progress for
 * point rewards. firstLayout binds the post once: it stores the id, video URL and data, then
 * either sizes the PlayerView and preview image for the video's proportions or fills a ViewPager
 * with the post's images. rederLayout refreshes the counts and the pin, follow and viewed state.
 * onFoucus, the FocusableCell entry point, takes the shared player from PlayerProvider, prepares
 * the cached video and polls its position every 500 ms for PostPointHandler, and onUnFoucus
 * releases the player. A focus that arrives before firstLayout is remembered and replayed there,
 * and player callbacks reach the views only through the holder stored in onBindViewHolder.
 */
package com.weltario.weltario.main.cells

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.palette.graphics.Palette
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoListener
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.app.PostPointHandler
import com.weltario.weltario.extension.startCityViewActivity
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.activities.LocationActivity
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.players.CacheDataSourceFactory
import com.weltario.weltario.players.PlayerProvider
import com.weltario.weltario.utility.converToKString
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.showDebugToast

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * Playback state lives in fields of the cell, not in the holder, so one cell instance keeps its
 * player, polling subscription and retry flag across rebinds. hideButton makes onBindViewHolder
 * hide every view in the holder's buttonsToHide list.
 */
class PostDetailCell(
    post: Observable<DataPost>, lifecycle: Lifecycle,
    val postActionInterface: PostActionInterface, val hideButton:Boolean =false) :
    ObservableCell<DataPost, Observable<DataPost>,PostDetailCell.PostDetailcellViewHolder>(post,lifecycle), FocusManager.FocusableCell,
    VideoListener, Player.EventListener {


    /**
     * Mirrors stats.has_viewed from the latest rederLayout. While it is false, the polling loop in
     * onFoucus keeps reporting progress and may reveal the coin.
     */
    private var postViewed: Boolean=false
    val LOG_TAG ="PostDetailCell"
    /**
     * Callbacks implemented by the host screen. The cell only forwards taps with the toggled flag;
     * it never changes the post data itself.
     */
    interface PostActionInterface{
        fun commentClick(postId: Int)
        fun followClick(userid: Int, isFollow:Boolean)
        fun pinClick(postId: Int, isPin:Boolean,post: DataPost)
        fun userMoreClick(post: DataPost)
    }

    /**
     * Refreshes the parts of the cell that change with the post's stats. For a viewed post the
     * tick coin is shown, and the coin animation stays visible only while it is still playing, so
     * a refresh mid-animation does not cut it off.
     */
    override fun rederLayout(data: DataPost, holder: PostDetailcellViewHolder) {
        holder.commentText.text = holder.itemView.context.getString(R.string.post_comment_with_count, data.stats.comments);
        postViewed = data.stats.has_viewed == true
        if(postViewed){
            holder.pointIcon.setImageResource(R.drawable.main_pin_coin_tick)
            if(holder.coinLottie.isAnimating){
                holder.coinLottie.visibility=View.VISIBLE
            } else{
                holder.coinLottie.visibility=View.INVISIBLE
            }

        } else {
            holder.coinLottie.visibility=View.INVISIBLE
            holder.pointIcon.setImageResource(R.drawable.main_pin_coin_question)
        }

        // A pinned post shows the heart animation parked at frame 74 in place of the pin button.
        // Unpinning rewinds the animation to frame 0 and shows the plain button again.
        holder.pinButton.isActivated = data.stats.has_pinned == true
        if(data.stats.has_pinned){
            holder.heartLottie.setFrame(74)
            holder.heartLottie.visibility = View.VISIBLE
            holder.pinButton.visibility = View.GONE
        } else {
            holder.heartLottie.setFrame(0)
            holder.heartLottie.visibility = View.GONE
            holder.pinButton.visibility = View.VISIBLE
        }

        val user = data.user
        if(user.stats.has_followed){
            holder.followButton.visibility = View.INVISIBLE
        }else {
            holder.followButton.visibility = View.VISIBLE
            // Registered only for users not yet followed, so the flag passed is always true. A
            // followed user's button is hidden and keeps whatever listener it already had.
            holder.followButton.setOnClickListener( object :View.OnClickListener{
                override fun onClick(v: View?) {
                    postActionInterface.followClick(user.userid, !user.stats.has_followed)
                }
            })
        }

        // buttonsToHide contains followButton, pinButton and heartLottie, so each of these checks
        // reduces to hideButton. They re-hide controls whose visibility was just changed above.
        if(holder.buttonsToHide.contains(holder.followButton) && hideButton) {
            holder.followButton.visibility = View.INVISIBLE
        }

        if(holder.buttonsToHide.contains(holder.pinButton) && hideButton) {
            holder.pinButton.visibility = View.INVISIBLE
        }
        if(holder.buttonsToHide.contains(holder.heartLottie) && hideButton) {
            holder.heartLottie.visibility = View.INVISIBLE
        }

        holder.pinText.text = holder.itemView.context.getString(R.string.post_pin_with_count, data.stats.pins.converToKString())
    }
    /**
     * Video URL captured in firstLayout, or empty for image posts. onFoucus prepares exactly this
     * string, and an empty value marks the post as non-video.
     */
    private var lastURl:String =""
// render first Layout
    private var postId=-1
    /**
     * Binds everything that depends on the post's identity: playback inputs, layout sizing for
     * video or images, and click listeners that capture this data object. postId stays -1 until
     * this runs, which is the signal onFoucus uses to defer.
     */
    override fun firstLayout(data: DataPost, holder: PostDetailcellViewHolder) {
        super.firstLayout(data, holder)
        val context = holder.itemView.context
        context.showDebugToast("w:${holder.itemView.width},h:${holder.itemView.height}")

        // These fields must be set before the pending-focus check below. onFoucus returns early
        // while postId is -1, and it chooses the video path from isVideoPost.
        postId=data.post_id

        dataPost=data

        lastURl =  data.video?.url ?:""

        isVideoPost=lastURl.length>0

        Log.d(LOG_TAG,"firstLayout hasPending "+hasPendingFoucusEvent)

        // Replays a focus event that came in before any data was bound.
        if(hasPendingFoucusEvent){
            onFoucus(holder.itemView.context)
        }

        // Replaced further down by OpenLocationClickListener, because a view keeps only its last
        // click listener.
        holder.location.setOnClickListener(LocationClickListener(data))


        // Video posts hide the image pager and size the player and preview to the video's
        // height-to-width ratio, compared against 5/3 and against the cell's own ratio.
        if(data.video!=null) {
            holder.viewPager.visibility=View.GONE
            // try to change ImageView ScaleType to match Videoize ratio to reach fit Best ScaleType expreince
            try {
                // The ratio is height over width, so a 1080x1920 portrait video gives 1.78. With
                // missing attributes the division is 0/0, which gives NaN in float math. Every
                // comparison below is then false, and the last branch runs with FIT_CENTER.
                val imageRatio:Float = (data.video.attributes?.height?:0).toFloat()/(data.video.attributes?.width?:0).toFloat()
                if(holder.itemView.height==0){
                    holder.itemView.measure(0,0)
                }
                // If the item still reports zero height, the display's height over width is used
                // instead. For example, a 1080x2340 screen gives 2.17.
                val screenRatio:Float = if(holder.itemView.height==0){
                    context.resources.displayMetrics.heightPixels/context.resources.displayMetrics.widthPixels.toFloat()
                } else {
                    holder.itemView.height/holder.itemView.width.toFloat()
                }

                Log.d(LOG_TAG," height${holder.itemView.height} width${holder.itemView.width}")
                Log.d(LOG_TAG," ${data.location.name.parse()} $imageRatio $screenRatio")
                Log.d("DEBUG","$imageRatio >16:9 ${imageRatio>=16/9f} screen Ratio $screenRatio screen ratio>width ratio")

                // A tall video that is at least as tall, proportionally, as the cell. For example,
                // a 1.78 video in a 1080x1920 cell (also 1.78) gets a full-width player that wraps
                // its height, and the preview is cropped.
                if(imageRatio>=5/3f && imageRatio>=screenRatio) {
                    // remove top and bottom margin grid by setting ScaleType
                    // to CENTER_CROP

                    holder.playerView.layoutParams = holder.playerView.layoutParams.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }

                    holder.playerView.resizeMode=AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    holder.previewImage.scaleType = ImageView.ScaleType.CENTER_CROP




                } else if (imageRatio>=5/3f && imageRatio<screenRatio) {

                    // A tall video in a proportionally taller cell, such as 1.78 against 2.17. The
                    // player fills the cell and keeps the height fixed, so the width grows to
                    // match the video's proportions. A 2340 px tall cell gets a frame about 1316
                    // px wide, and the sides are cut instead of leaving bars at the top and
                    // bottom.
                    holder.playerView.layoutParams = holder.playerView.layoutParams.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }



                    holder.playerView.resizeMode=AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    holder.previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    // Videos with a ratio below 5/3, such as a 1920x1080 landscape clip at 0.56,
                    // get a full-width player that wraps its height. The preview is cropped only
                    // if the video is proportionally taller than the cell.
                    holder.playerView.layoutParams = holder.playerView.layoutParams.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }

                    holder.playerView.resizeMode=AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH


                    if(imageRatio>screenRatio) {
                        holder.previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        holder.previewImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    }



                }
            } catch (e:Exception){
                Log.e(LOG_TAG,"failed to set imageview scale type e:${e}")
            }

            // A transparent shutter lets the background colour or image show through until the
            // first frame renders.
            holder.playerView?.setShutterBackgroundColor(Color.TRANSPARENT)

            // Black base colour. The other branch below animates over it, starting from
            // transparent.
            holder.videoBackground.setBackgroundColor(Color.BLACK)

            holder.videoBackgroundImage.visibility=View.GONE

            // When the post has a background image, the preview and background image both start
            // fully transparent and are revealed by a cross fade once the thumbnail loads.
            if(data.video_background_image != null && data.video_background_image.url!=null) {

                holder.previewImage.alpha = 0f

                holder.videoBackgroundImage.alpha = 0f

                holder.videoBackgroundImage.visibility=View.VISIBLE

                Glide.with(holder.itemView.context)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .load(data.video.attributes?.thumbnail)
                    .listener(
                        object : RequestListener<Bitmap> {
                            // Returning false leaves Glide to do its default failure handling on
                            // the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false

                            }

                            // For the first resource delivered to the target, the background image
                            // fades in and the preview fades out over one second. For any later
                            // resource, both are shown fully at once.
                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // start a cross fade if success

                                if(isFirstResource) {

                                    holder.videoBackgroundImage.alpha = 0f
                                    holder.videoBackgroundImage.visibility = View.VISIBLE


                                    // launch the cross fade animation
                                    ObjectAnimator.ofFloat(
                                        holder.videoBackgroundImage,
                                        View.ALPHA,
                                        0f,1f
                                    ).apply {
                                        duration = 1000
                                        start()
                                    }

                                    ObjectAnimator.ofFloat(
                                        holder.previewImage,
                                        View.ALPHA,
                                        1f, 0f
                                    ).apply {
                                        duration = 1000
                                        start()
                                    }

                                    holder.previewImage.alpha = 0f


                                } else {
                                    holder.previewImage.alpha = 1f
                                    holder.videoBackgroundImage.alpha = 1f
                                    holder.videoBackgroundImage.visibility =
                                        View.VISIBLE

                                }

                                // Returning false lets Glide still set the bitmap into
                                // previewImage.
                                return false
                            }
                        }
                    ).into(holder.previewImage)

            } else {
                // Without a background image, the preview is shown directly and the backdrop
                // colour is taken from the loaded thumbnail.
                holder.previewImage.alpha = 1f
                holder.videoBackgroundImage.visibility=View.GONE

                Glide.with(holder.itemView.context)
                    .asBitmap()
                    .thumbnail(0.1f)
                    .load(data.video.attributes?.thumbnail)
                    .listener(
                        object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                e?.printStackTrace()
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // fade the background to the thumbnail's dark muted color
                                if(resource!=null) {
                                    // Builds a palette from the thumbnail bitmap. If it has no
                                    // dark muted swatch, TRANSPARENT is the fallback, and the
                                    // animation below then stays transparent throughout.
                                    val swatch = Palette.from(resource).generate()

                                    val transitionColor =
                                        swatch.getDarkMutedColor(Color.TRANSPARENT)

                                    Log.e(LOG_TAG," color $transitionColor")


                                    // Animates the backdrop from transparent to the extracted
                                    // colour over 2.5 s through the view's backgroundColor
                                    // property, replacing the black set earlier.
                                    ObjectAnimator.ofArgb(
                                        holder.videoBackground, "backgroundColor", Color.TRANSPARENT,
                                        transitionColor
                                    ).apply {
                                        duration = 2500
                                        start()
                                    }



                                }

                                return false


                            }
                        }
                    ).into(holder.previewImage)


            }
        } else {
            // Image posts swap the preview for the pager. A null image list leaves the pager
            // without an adapter.
            holder.previewImage.visibility=View.GONE
            holder.viewPager.visibility=View.VISIBLE
            if(data.images!=null) {
                holder.viewPager.adapter =
                    ViewPagerAdapter(data.images)
            }

        }
        // Opens LocationActivity, passing the post's location id under Constants.LOCATION_ID_TAG.
        holder.location.setOnClickListener(OpenLocationClickListener(data))
        holder.pointText.text=holder.itemView.context.getString(R.string.post_point_with_count, data.point)
        holder.pointText.setOnClickListener(PointTextClickListener(holder))
        holder.pinText.setOnClickListener(PinTextClickListener(holder))
        holder.city.text=data.location.city?.name?.parse()
        holder.description.text=data.title.parse()
        holder.description.setOnClickListener(DescriptionClickListener(data,holder))
        holder.location.text=data.location.name.parse()
        holder.city.setOnClickListener(CityClickListener(data))
        holder.layoutUser.setOnClickListener(LayoutUserClickListener(data))
        holder.userName.text=data.user.name
        // Updates the UI before reporting: an unpinned post immediately swaps the button for the
        // heart and plays its animation. The host then receives the negated has_pinned.
        holder.pinButton.setOnClickListener ( object: View.OnClickListener  {
            override fun onClick(v: View?) {
                // data is the object captured at firstLayout, so has_pinned is read from that
                // binding and not from later rederLayout data.
                v?.isActivated = !data.stats.has_pinned
                if(!data.stats.has_pinned) {
                    holder.pinButton.visibility = View.GONE
                    holder.heartLottie.visibility = View.VISIBLE
                    holder.heartLottie.playAnimation()
                }
                postActionInterface.pinClick(data.post_id, !data.stats.has_pinned, data)
            }
        } )
        // Tapping the heart on a pinned post restores the plain button and rewinds the animation
        // before reporting. The flag passed is false for a pinned post.
        holder.heartLottie.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(data.stats.has_pinned){
                    holder.pinButton.visibility = View.VISIBLE
                    holder.heartLottie.visibility = View.GONE
                    holder.heartLottie.frame = 0
                }
                postActionInterface.pinClick(data.post_id, !data.stats.has_pinned, data)
            }
        })
        holder.commentText.setOnClickListener ( object: View.OnClickListener  {
            override fun onClick(v: View?) {
                postActionInterface.commentClick(data.post_id)
            }
        } )
        holder.moreButton.setOnClickListener { postActionInterface.userMoreClick(data) }

        Glide.with(holder.itemView.context)
            .load(data.user.image?.url)
            .into(holder.user)

        val user = data.user
        holder.user.setOnClickListener(UserImageClickListener(user))

        // The cart row is shown only when the post has at least one item; a null or empty list
        // hides the icon, text and container. The price text always comes from the first item.
        if(data.items?.firstOrNull()==null){
            holder.cartIcon.visibility= View.GONE
            holder.cartText.visibility = View.GONE
            holder.cartLayout.visibility = View.GONE
        } else {
            holder.cartIcon.visibility=View.VISIBLE
            holder.cartText.visibility = View.VISIBLE
            holder.cartLayout.visibility = View.VISIBLE
            holder.cartText.setText(data.items.first().getDefaultDisplayPriceStringInUserCurrency())
            holder.cartText.setOnClickListener(CartTextClickListener(data))
            holder.cartIcon.setOnClickListener(CartIconClickListener(data))
        }

        holder.mainCateIcon.setImageResource(LocationCateIconProvider.getIconRes(data.location))

        // Caps the coin animation at frame 47 for its first run. CoinAnimatorListener widens the
        // range to 47–94 once that run ends.
        holder.coinLottie.setMaxFrame(47)

        // Clearing first keeps rebinding from stacking several listeners that would each reset the
        // frames.
        holder.coinLottie.removeAllAnimatorListeners()
        holder.coinLottie.addAnimatorListener(CoinAnimatorListener(holder))

        if(!WeltarioPreferenceManager.shouldNotifyCheckOut()){
            holder.scanButton.visibility=View.GONE
        } else {
            holder.scanButton.visibility=View.VISIBLE
        }

    }

    class CartTextClickListener (val post: DataPost): View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    class CartIconClickListener (val post: DataPost): View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * Routes a tap on the pin count to whichever pin control is on screen. isShown is true only if
     * the view and all its ancestors are visible. The checks run in order: pin button, then heart,
     * then a visible coin (which does nothing), then the points text.
     */
    class PinTextClickListener (val holder: PostDetailcellViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (holder.pinButton.isShown) {
                holder.pinButton.performClick()
            } else if (holder.heartLottie.isShown) {
                holder.heartLottie.performClick()
            } else if (holder.coinLottie.isShown){
                // nothing to do while the coin is shown
            } else {
                //we dont have the pin button currently visible perform click on coin star
                holder.pointText.performClick()
            }
        }
    }

    class PointTextClickListener (val holder: PostDetailcellViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * Toggles play and pause on the player attached to the PlayerView. With no player attached,
     * the safe call skips the assignment entirely.
     */
    class DescriptionClickListener (val post: DataPost, val holder: PostDetailcellViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.playerView.player?.playWhenReady = !(holder.playerView.player?.playWhenReady ?: false)
        }
    }

    class LocationClickListener (val post: DataPost) : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    class OpenLocationClickListener (val post: DataPost) : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.context?.startActivity(Intent(v.context, LocationActivity::class.java).putExtra(Constants.LOCATION_ID_TAG, post.location.location_id))
        }
    }

    /**
     * Opens the city view for the post's location city.
     */
    class CityClickListener (val post: DataPost) : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.context?.startCityViewActivity(post.location.city)
        }
    }


    /**
     * Opens the author's profile from the user row; UserImageClickListener does the same from the
     * avatar.
     */
    class LayoutUserClickListener (val post: DataPost) : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.context?.startOtherUserActivity(post.user.userid)
        }
    }

    class UserImageClickListener (val user: DataUser) : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.context?.startOtherUserActivity(user.userid)
        }
    }


    /**
     * Runs on each bind, after the superclass bind. It shows the preview again so a reused view
     * does not show an old frame, and it stores the holder for the player callbacks.
     */
    override fun onBindViewHolder(holder: PostDetailcellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.previewImage.visibility=View.VISIBLE
        // onFoucus, onRenderedFirstFrame and the polling loop have no holder argument. They reach
        // the views only through this field.
        postDetailcellViewHolder=holder
            holder.searchButton.setOnClickListener(SearchButtonClickListener(holder))
            holder.scanButton.setOnClickListener(ScanButtonClickListener(holder))

            // Applies hideButton to every listed view. rederLayout later re-hides the follow and
            // pin controls whose visibility it changes.
            if(hideButton) {
                holder.buttonsToHide.forEach {
                    it.visibility=View.INVISIBLE
                }
            } else {
                holder.buttonsToHide.forEach {
                    it.visibility=View.VISIBLE
                }
            }

        holder.close.setOnClickListener(CloseClickListener)
        // Shows the currency code currently active in preferences.
        holder.cartCurrency.setText(WeltarioPreferenceManager.activeCurrencyCode)

    }

    /**
     * Holds no state, so one object serves every cell. It finds the hosting activity from the
     * view's context and triggers back navigation.
     */
    object CloseClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Util.scanForActivity(v?.context)?.onBackPressed()
        }
    }

    class ScanButtonClickListener(val holder: PostDetailcellViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            v?.context?.startActivity(Intent(v.context, QRCodeActivity::class.java))
        }
    }

    class SearchButtonClickListener (val holder: PostDetailcellViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * Detaches the holder: player callbacks become no-ops through the null field, and the video
     * surface is cleared so a reused view starts blank.
     */
    override fun onUnbindViewHolder(holder: PostDetailcellViewHolder) {
        super.onUnbindViewHolder(holder)
        postDetailcellViewHolder=null
        holder.previewImage.setImageDrawable(null)
        holder.location.text=""
        holder.city.text=""
        // Requires the PlayerView to render into a TextureView; the cast throws for any other
        // surface type.
        val textureView = holder.playerView.videoSurfaceView as TextureView
        textureView.isOpaque=false
        // lockCanvas returns null when the surface is not available, and then nothing is cleared.
        val canvas = textureView.lockCanvas()
        if(canvas!=null) {
            // Fills the surface with fully transparent pixels, so the last frame of the previous
            // video is not visible when the view is reused.
            canvas.drawARGB(0, 0, 0, 0)
            textureView.draw(canvas)
            textureView.unlockCanvasAndPost(canvas)
        }
        // Stays hidden until onRenderedFirstFrame sets alpha back to 1.
        holder.playerView.alpha=0f
    }

    /**
     * Set in firstLayout from whether the video URL is non-empty. It decides between image
     * registration and video playback in onFoucus.
     */
    private var isVideoPost: Boolean=false
    /**
     * Shared instance from PlayerProvider, assigned in onFoucus. After onUnFoucus it still refers
     * to the released player.
     */
    private var player: SimpleExoPlayer? =null



    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onSeekProcessed() {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

    }

    /**
     * Recovers by releasing the player and building a fresh one with the same URL. The rebuild
     * happens once until a frame renders, and only while a holder is bound.
     */
    override fun onPlayerError(error: ExoPlaybackException) {

        onUnFoucus()
        val context = postDetailcellViewHolder?.itemView?.context
        if(context!=null && !retriedAfterError) {
            retriedAfterError=true
            onFoucus(context)
        }
        Log.d("EXOPLAYER", "onError $error")

    }



    /**
     * Cleared by onRenderedFirstFrame, so each successful start allows one more retry.
     */
    private var retriedAfterError: Boolean=false

        override fun onLoadingChanged(isLoading: Boolean) {

        }

    // Player.EventListener implementation
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // ExoPlayer also reports READY again after seeks, after rebuffering and when
            // playWhenReady flips, so registerVideoPost can be called several times for one post.
            // player is non-null here, because this listener is only added after onFoucus assigns
            // it.
            PostPointHandler.registerVideoPost(dataPost,player!!.duration)
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }
    override fun onPositionDiscontinuity(reason: Int) {

    }
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

    }
    private var isPlayingVideo: Boolean =false
    // VideoListener implementaion

    override fun onRenderedFirstFrame() {
        // Called for the first decoded frame. It reveals the player view hidden in
        // onUnbindViewHolder, removes the thumbnail preview and re-enables the error retry.
        Log.e(LOG_TAG,"rendered first, holder:${postDetailcellViewHolder}")
        retriedAfterError=false
        postDetailcellViewHolder?.playerView?.alpha=1f
        postDetailcellViewHolder?.previewImage?.visibility = View.GONE


    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {

    }



    /**
     * Set when focus arrives before firstLayout; firstLayout replays it.
     */
    private var hasPendingFoucusEvent:Boolean=false
    /**
     * Starts this post's reward tracking. Image posts register at once. Video posts attach the
     * shared player, prepare the URL through a caching data source, loop it, and poll progress
     * twice a second.
     */
    override fun onFoucus(context: Context) {
        Log.d(LOG_TAG,"onfocus $postId")
        // -1 means firstLayout has not run, so dataPost and lastURl are not set yet.
        if(postId==-1){
            hasPendingFoucusEvent=true
            return
        }

        // Image posts need no player, so they are registered with PostPointHandler immediately.
        if(!isVideoPost){
            PostPointHandler.registerImagePost(dataPost)
            return
        }
        player = PlayerProvider.requireInstance()

        // The cell listens to the player for rendering, readiness and errors.
        // onRenderedFirstFrame, onPlayerStateChanged and onPlayerError all depend on these
        // registrations.
        player!!.addVideoListener(this)
        player!!.addListener(this)
        player?.playWhenReady=true

        // Attaches the player to the bound view, if there is one.
        postDetailcellViewHolder?.playerView?.player=player

        Log.e(LOG_TAG,"lasturl $lastURl")

        // Reads the progressive stream through CacheDataSourceFactory, built from the given
        // context.
        val dataSourceFactory = CacheDataSourceFactory(context)
        val mediaSource = ProgressiveMediaSource.Factory(
            dataSourceFactory).createMediaSource(Uri.parse(lastURl))

        player?.prepare(mediaSource)
        isPlayingVideo=true

        // loop playback
        player?.repeatMode = Player.REPEAT_MODE_ALL

        // Disposing any earlier subscription first ensures that only one polling loop runs per
        // cell.
        pollingDisposable?.dispose()
        // Emits every 500 ms on the main thread (ticks 0, 1, 2, …), so the views can be touched
        // directly. The tick value itself is unused.
        pollingDisposable=Observable.interval(500,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long?) {
                // Once postViewed is true, which happens after a rederLayout with has_viewed, each
                // tick does nothing.
                if(!postViewed) {
                    // When PostPointHandler accepts the current position, the coin is shown. The
                    // isAnimating check keeps it from restarting on every 500 ms tick.
                    if(PostPointHandler.notifyVideoProgress(dataPost,player?.currentPosition?:0L)){
                        postDetailcellViewHolder?.coinLottie?.visibility=View.VISIBLE
                        if(postDetailcellViewHolder?.coinLottie?.isAnimating == false){
                            postDetailcellViewHolder?.coinLottie?.playAnimation()
                        }
                    }
                }
            }
        })

        hasPendingFoucusEvent=false
    }


    private var pollingDisposable: Disposable?=null



    /**
     * Set in firstLayout and null until then. onFoucus avoids using it early by deferring while
     * postId is -1.
     */
    private var dataPost: DataPost?=null

    /**
     * Stops playback and reward polling. It shows the preview again so the view does not sit on a
     * stale frame, releases the player and drops any pending focus.
     */
    override fun onUnFoucus() {
        postDetailcellViewHolder?.previewImage?.visibility = View.VISIBLE
        player?.playWhenReady=false
        player?.release()
        pollingDisposable?.dispose()
        isPlayingVideo=false
        hasPendingFoucusEvent=false
    }

    /**
     * Layout inflated for every cell of this type.
     */
    override fun getLayoutRes(): Int {
        return R.layout.post_detail_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PostDetailcellViewHolder {
        return PostDetailcellViewHolder(cellView)
    }

    /**
     * Looks up every view once at construction. buttonsToHide groups the overlay controls that
     * hideButton hides; the player, preview, pager and cart views are not in it.
     */
    class PostDetailcellViewHolder(view : View):SimpleViewHolder(view) {
        val searchButton=view.findViewById<ConstraintLayout>(R.id.main_list_view_layout)
        val scanButton=view.findViewById<ConstraintLayout>(R.id.main_scan_layout)
        val main_scan=view.findViewById<ImageView>(R.id.main_scan)
        val main_scan_text=view.findViewById<TextView>(R.id.main_scan_text)
        val previewImage = view.findViewById<ImageView>(R.id.media_preview)
        val city = view.findViewById<TextView>(R.id.city)
        val location = view.findViewById<TextView>(R.id.location)
        val description = view.findViewById<AppCompatTextView>(R.id.description)
        val user = view.findViewById<CircleImageView>(R.id.user)
        val mainCateIcon = view.findViewById<ImageView>(R.id.main_cate_icon)
        val layoutUser = view.findViewById<ConstraintLayout>(R.id.layout_user)
        val playerView = view.findViewById<PlayerView>(R.id.player_view)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        val pinButton = view.findViewById<ImageView>(R.id.pin_button)
        val commentText = view.findViewById<TextView>(R.id.comment_text)
        val pinText = view.findViewById<TextView>(R.id.pin_text)
        val pointText = view.findViewById<TextView>(R.id.point_text)
        val followButton = view.findViewById<ImageView>(R.id.follow_button)
        val moreButton = view.findViewById<ImageView>(R.id.imageView111)
        val userName = view.findViewById<TextView>(R.id.textView99)
        val videoBackground = view.findViewById<View>(R.id.video_background)
        val hashTag = view.findViewById<TextView>(R.id.hashtag)
        val cityTriangle = view.findViewById<ImageView>(R.id.city_trangle)
        val locationTriangle = view.findViewById<ImageView>(R.id.location_trangle)
        val line1 = view.findViewById<View>(R.id.view_horizontal_left)
        val line2 = view.findViewById<View>(R.id.view_horizontal_right)
        val line3 = view.findViewById<View>(R.id.view75)
        val line4 = view.findViewById<View>(R.id.view_left)
        val line5 = view.findViewById<View>(R.id.view_right)
        val pointIcon = view.findViewById<ImageView>(R.id.imageView8)
        val coinLottie = view.findViewById<LottieAnimationView>(R.id.coin_lottie)
        val heartLottie = view.findViewById<LottieAnimationView>(R.id.pin_button_lottie)
        val close = view.findViewById<ImageView>(R.id.post_detail_cell_back_button)

        /**
         * Order does not matter: the list is only used for bulk visibility changes and contains
         * checks.
         */
        val buttonsToHide = listOf<View>(searchButton, scanButton, city, location, description,
            user, pinButton, commentText, pinText, pointText, followButton,moreButton, layoutUser,
            hashTag, cityTriangle, locationTriangle, mainCateIcon, line1, line2, line3, line4, line5,
            pointIcon, coinLottie, pinButton, heartLottie)

        val cartIcon = view.findViewById<ImageView>(R.id.cart)
        val cartText = view.findViewById<TextView>(R.id.cart_text)
        val cartCurrency = view.findViewById<TextView>(R.id.cart_currency)
        val cartLayout = view.findViewById<ConstraintLayout>(R.id.contraintLayout59)

        val videoBackgroundImage = view.findViewById<ImageView>(R.id.video_background_image)

    }

    /**
     * Turns the coin animation into a two-stage sequence. The first run plays up to frame 47; when
     * it ends, the range becomes 47–94, the animation parks at 47 and the coin hides, so the next
     * play runs frames 47 to 94.
     */
    class CoinAnimatorListener(val holder: PostDetailcellViewHolder) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            holder.coinLottie.setMinAndMaxFrame(47,94)
            holder.coinLottie.setFrame(47)
            holder.coinLottie.visibility=View.INVISIBLE
        }

        override fun onAnimationStart(animation: Animator?) {

        }
    }

    /**
     * Set in onBindViewHolder and cleared in onUnbindViewHolder. Callbacks treat null as "no view
     * to update".
     */
    private var postDetailcellViewHolder: PostDetailcellViewHolder?=null

    /**
     * Builds pager pages for image posts, one per DataFile. Each page shows the image over a
     * blurred copy of itself.
     */
    class ViewPagerAdapter(val images: List<DataFile>) : PagerAdapter() {


        /**
         * Pages are keyed by the view itself, because instantiateItem returns the inflated view.
         */
        override fun isViewFromObject(view: View, value: Any): Boolean {
            return view == value
        }

        /**
         * Removes exactly the view that instantiateItem added for this page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, value: Any) {
            val view = value as View
            container.removeView(view)
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(parent: ViewGroup, position: Int): Any {
            // Inflated with no root and added to the container by hand; the pager expects
            // instantiateItem to do this.
            val retView = LayoutInflater.from(parent.context).inflate(R.layout.post_detail_cell_view_pager, null)
            val mainImage = retView.findViewById<ImageView>(R.id.main_image)
            val backgroundImage = retView.findViewById<ImageView>(R.id.background_image)
            parent.addView(retView)

            // The background copy uses a blur transformation of radius 20. Both loads request a
            // 0.1-scale thumbnail first.
            Glide.with(parent.context)
                .load(images[position].url)
                .thumbnail(0.1f)
                .apply(RequestOptions().transform(jp.wasabeef.glide.transformations.BlurTransformation(20)))
                .into(backgroundImage)

            Glide.with(parent.context)
                .load(images[position].url)
                .thumbnail(0.1f)
                .into(mainImage)

            return retView
        }
    }

}
