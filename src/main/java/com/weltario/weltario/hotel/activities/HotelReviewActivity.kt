/*
 * Shows the reviews of one hotel that is passed in as a serialized extra. The hotel is handed to a
 * view model, whose observable feeds a paging list helper that turns each review into a cell. The
 * header, image and point summaries are filled once from the view model's hotel. The view model
 * gets the hotel before the list helper is built and before the summaries are rendered, because
 * both read from it.
 */
package com.weltario.weltario.hotel.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.HotelReviewCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.hotel.viewModels.HotelReviewViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.views.HeaderView
import com.weltario.weltario.widget.RecyclerViewListHelper
import de.hdodenhof.circleimageview.CircleImageView

class HotelReviewActivity : LanguageSupportActivity() {


    companion object {
        /**
         * Intent extra key under which callers must put a Serializable Hotel.
         */
        const val HotelTAG = "hotel"
    }


    private lateinit var vm : HotelReviewViewModel
    private lateinit var headerView : HeaderView
    private lateinit var helper : RecyclerViewListHelper<HotelReview>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_review)
        headerView = findViewById(R.id.activity_hotel_review_header)
        // A missing or non-Hotel extra makes this cast throw, so the screen cannot open without
        // one.
        val hotel = intent.getSerializableExtra(HotelTAG) as Hotel


        vm = ViewModelProviders.of(this).get(HotelReviewViewModel::class.java)
        // Must run before the helper and renderGeneralStuff below, which read the observable and
        // vm.hotel.
        vm.init(hotel)


        val recyclerView = findViewById<SimpleRecyclerView>(R.id.hotel_review_recyclerview)
        // The helper gets the recycler view, the view model's observable and the destroy-scope
        // provider. It calls back here for more data and for one cell per review.
        helper = object : RecyclerViewListHelper<HotelReview>(recyclerView, vm.getHotelObs(), onDestroyScopeProvide = onDestroyScopeProvide){
            override fun onGetMore() {
                vm.getMore()
            }

            override fun getCellFromData(data: HotelReview, postition: Int): SimpleCell<*, *> =
                HotelReviewCell(data)

        }

        renderGeneralStuff()


        findViewById<ImageView>(R.id.hotel_back_button).setOnClickListener {
            onBackPressed()
        }

    }

    private fun renderGeneralStuff() {
         val name = vm.hotel.location.name
        headerView .setTitle(name.parse())

        val image = findViewById<CircleImageView>(R.id.activity_hotel_review_hotel_image)
        // Null when the hotel has no album or an empty one. The grey colour resource is passed
        // along with the possibly null url.
        val url = vm.hotel.album?.firstOrNull()?.url
        image.loadWithGlideColor(url,R.color.color_grey)

        val rating = findViewById<TextView>(R.id.activity_hotel_review_rating)
        // Each summary line formats one point value from the hotel into its own string resource.
        rating.text = getString(R.string.review_rating_detail_head,vm.hotel.total_point)

        val service = findViewById<TextView>(R.id.activity_hotel_review_service)
        service.text = getString(R.string.review_rating_service, vm.hotel.service_point)

        val hygiene = findViewById<TextView>(R.id.activity_hotel_review_hygiene)
        hygiene.text = getString(R.string.review_rating_hygiene, vm.hotel.hygiene_point)

        val location = findViewById<TextView>(R.id.activity_hotel_review_location)
        location.text = getString(R.string.review_rating_position, vm.hotel.position_point)

        val comfy = findViewById<TextView>(R.id.activity_hotel_review_comfy)
        comfy.text = getString(R.string.review_rating_comfy, vm.hotel.ce_point)

    }
}
