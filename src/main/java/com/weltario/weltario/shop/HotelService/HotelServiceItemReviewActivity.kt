/*
 * Shows one hotel service item's reviews: a header with image, title, score and review count, then
 * a paged list of reviews. onCreate reads the item id from the launching intent, passes it to the
 * view model through init, fills the header from the view model's item stream on the UI thread,
 * and hands the list stream to a list helper. The helper asks the view model for further pages
 * through getMoreReview and wraps each review in a cell. Both subscriptions are bound to
 * onDestroyScopeProvide.
 */
package com.weltario.weltario.shop.HotelService

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceItemReviewCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import com.weltario.weltario.shop.HotelService.viewModels.HotelServiceItemReviewViewModel
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.functions.Consumer

class HotelServiceItemReviewActivity : LanguageSupportActivity() {
    private lateinit var image: ImageView
    private lateinit var name: TextView
    private lateinit var score: TextView
    private lateinit var count: TextView

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var vm: HotelServiceItemReviewViewModel
    private lateinit var listHelper: RecyclerViewListHelper<HotelServiceItemReview>

    companion object {
        // Stores the id under the same extra key that onCreate reads, so the activity receives the
        // item it was opened for.
        fun startHotelServiceItemReviewActivity(context: Context, hotelServiceItemId: Int) {
            val intent = Intent(context, HotelServiceItemReviewActivity::class.java)
            intent.putExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG, hotelServiceItemId)
            context.startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_item_review)
        // Falls back to -1 when the extra is absent, and that value still goes to vm.init
        // unchanged.
        val id = intent.getIntExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG, -1)
        // The layout view is a CircleImageView, but it is kept only through the ImageView field
        // type.
        image = findViewById<CircleImageView>(R.id.activity_shop_item_review_item_image)
        name = findViewById(R.id.activity_shop_item_review_item_name)
        score = findViewById(R.id.activity_shop_item_review_item_score)
        count = findViewById(R.id.activity_shop_item_review_item_review_count)
        recyclerView = findViewById(R.id.activity_shop_item_review_item_recyclerview)
        vm = ViewModelProviders.of(this).get(HotelServiceItemReviewViewModel::class.java)
        vm.init(id)

        // AutoDispose ends this subscription when the onDestroyScopeProvide scope closes, so no
        // header update outlives the activity.
        vm.itemObservable.uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe(Consumer<HotelServiceItem> {
                    // Uses the first image's url, or null when images is null or empty, with a
                    // transparent colour resource passed alongside.
                    image.loadWithGlideColor(it.images?.firstOrNull()?.url, R.color.totalTransparant)
                    name.text = it.title.parse()
                    // The score is rounded to one decimal in the default locale, so 4.26 gives
                    // "4.3" followed by a space, the description text for 4.26, and "!".
                    score.text = "%.1f".format(it.review_score) + " " + Constants.getReviewDescriptionText(this, it.review_score) + "!" 
                    // The count is joined to the string resource with no separator, so 12 yields
                    // "12" followed directly by that text.
                    count.text = "${it.number_of_review}${getString(R.string.item_review_word_all)}"
                })

        listHelper = object: RecyclerViewListHelper<HotelServiceItemReview>(recyclerView, vm.getListObservable(), onDestroyScopeProvide) {
            // The helper calls this when it needs the next page, and the view model loads more
            // reviews into the list stream.
            override fun onGetMore() {
                vm.getMoreReview()
            }

            // Each review becomes its own cell, and the position is not used.
            override fun getCellFromData(data: HotelServiceItemReview, postition: Int): SimpleCell<*, *> {
                return HotelServiceItemReviewCell(data)
            }
        }
    }
}
