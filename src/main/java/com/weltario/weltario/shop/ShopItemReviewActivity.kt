/*
 * Shows one shop item's header (image, title, score, review count) above a paged list of its
 * reviews. The item id arrives as an intent extra and is passed to the view model's init. The view
 * model's item observable then fills the header. A RecyclerViewListHelper takes the view model's
 * list observable and asks it for more reviews. Both the header subscription and the helper use
 * the same onDestroyScopeProvide scope.
 */
package com.weltario.weltario.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.shop.Cells.ItemReviewCell
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.shop.ViewModel.ItemReviewViewModel
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer

class ShopItemReviewActivity : LanguageSupportActivity() {

    companion object {
        /**
         * Callers start the screen through this method so the id is stored under ITEM_ID_TAG, the
         * key onCreate reads back.
         */
        fun startShopItemReviewActivity(context : Context, shopItemId : Int){
            val intent = Intent(context, ShopItemReviewActivity::class.java)
            intent.putExtra(ITEM_ID_TAG, shopItemId)
            context.startActivity(intent)
        }
    }

    private lateinit var vm : ItemReviewViewModel
    private lateinit var image : ImageView
    private lateinit var name : TextView
    private lateinit var score : TextView
    private lateinit var count : TextView
    private lateinit var recyclerView : SimpleRecyclerView
    private lateinit var listHelper : RecyclerViewListHelper<ItemReview>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_item_review)
        // Without the extra, itemId is -1, and that value still reaches vm.init.
        val itemId = intent.getIntExtra(ITEM_ID_TAG, -1)

        // ViewModelProviders hands back the same view model across configuration changes, so init
        // runs again on every onCreate.
        vm = ViewModelProviders.of(this).get(ItemReviewViewModel::class.java)
        vm.init(itemId)

        image = findViewById(R.id.activity_shop_item_review_item_image)
        name = findViewById(R.id.activity_shop_item_review_item_name)
        score = findViewById(R.id.activity_shop_item_review_item_score)
        count = findViewById(R.id.activity_shop_item_review_item_review_count)
        recyclerView = findViewById(R.id.activity_shop_item_review_item_recyclerview)

        // Each emitted item rewrites the header, and AutoDispose ends the subscription through
        // onDestroyScopeProvide's scope.
        vm.itemObservable
            .uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe(Consumer { item ->
                image.loadWithGlideColor(item.images?.firstOrNull()?.url, R.color.totalTransparant)
                name.text = item.title.parse()
                // With a score such as 4.25f, "%.1f" gives "4.3" in a dot-decimal locale. The
                // description text and '!' follow it.
                if (item.review_score != null) {
                    score.text =
                        String.format("%.1f", item.review_score) + " " + Constants.getReviewDescriptionText(
                            this,
                            item.review_score ?: 0.0f
                        ) + '!'
                    count.text = item.number_of_review.toString() + " " + getString(R.string.item_review_word_all)
                } else {
                    // Unrated items get a fixed "5.0" with the description for 0.0f, since
                    // review_score is null here, and ifNoRating replaces the count.
                    score.text = "5.0 " + Constants.getReviewDescriptionText(this, item.review_score ?: 0.0f) + '!'
                    count.text = getString(R.string.ifNoRating)
                }
            })

        // onGetMore forwards to vm.getMoreReview, and each ItemReview becomes an ItemReviewCell;
        // the position argument is not used.
        listHelper = object : RecyclerViewListHelper<ItemReview>(
            recyclerView,
            vm.getListObservable(),
            onDestroyScopeProvide
        ){
            override fun onGetMore() {
                vm.getMoreReview()
            }

            override fun getCellFromData(data: ItemReview, postition: Int) = ItemReviewCell(data)

        }

    }

}
