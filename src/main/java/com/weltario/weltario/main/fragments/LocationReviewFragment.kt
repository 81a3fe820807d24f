/*
 * Shows a location's reviews in a picker dialog. `newInstance` packs the location's name, address,
 * description and id into the fragment arguments, and `onViewRendered` reads them back, so the
 * fragment must be built through it. The address and description become header cells. A
 * `GeneralDataPool` fetches review pages from `MainRepository` and reports ADD, ERROR, LOADING and
 * END events, which the subscription turns into recycler cells and loading states. The first page
 * is requested directly and later pages come from a scroll listener. The confirm button opens
 * review creation for the same location id and closes the dialog.
 */
package com.weltario.weltario.main.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.activities.CreateLocationReviewActivity
import com.weltario.weltario.main.activities.PhotoActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.LocationReview
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.SimpleRecyclerViewLoadMoreListener
import com.uber.autodispose.AutoDispose

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable

class LocationReviewFragment : PickerDialogFragment() {
    private lateinit var locationReviewDataPool: GeneralDataPool<LocationReview>
    private var locationId = ""

    override fun onViewRendered(v: View) {
        super.onViewRendered(v)
        // The `!!` throws if the arguments lack the id. The field is assigned before the pool is
        // built, and `createDataCall` reads it each time a page is requested.
        locationId = arguments!!.getString(Constants.LOCATION_ID_TAG)!!
        locationReviewDataPool = object: GeneralDataPool<LocationReview>() {
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<LocationReview>>> {
                return MainRepository.listLocationReview(locationId, cursor, hit)
            }

        }
        // `Bundle.getString` with a default returns that default when the key is missing or maps
        // to null, which covers a location without an address.
        val address = arguments?.getString(ADDRESS_STRING_TAG, "") ?: ""
        val description = arguments?.getString(DESCRIPTION_STRING_TAG, "") ?: ""
        if (address.isNotEmpty()) {
            // Only the address cell shows a copy button; the description cell below passes false.
            addCells(listOf(LocationContentCell("${context?.getString(R.string.location_review_address_header)}: $address", true)))
        }
        if (description.isNotEmpty()) {
            addCells(listOf(LocationContentCell("${context?.getString(R.string.location_review_description_header)}: $description", false)))
        }

        // The subscription is bound to `scopeProvider` through AutoDispose, so it ends with that
        // scope rather than outliving the view.
        locationReviewDataPool.dataObservalbe.uiThread()
            .`as`(AutoDispose.autoDisposable<EventWithPayload<LocationReview>>(scopeProvider))
            .subscribe {
                when (it.event) {
                    // For an ADD event, `p!!` assumes a payload, and each review in it is appended
                    // as one cell.
                    EventWithPayload.EVENT.ADD -> { recyclerView.addCells(it.p!!.map { LocationReviewCell(it) }) }
                    // For an ERROR event, the loading indicator is cleared and a toast is shown,
                    // with "error" as the text when no message is given. The toast is skipped if
                    // the fragment has no context.
                    EventWithPayload.EVENT.ERROR -> { recyclerView.setLoadingMore(false); context?.let { context ->
                        context.showToast(it.errorMessage ?: "error")  }
                    }
                    EventWithPayload.EVENT.LOADING -> { recyclerView.setLoadingMore(true) }
                    // END shows the end-state view; any other event is ignored.
                    EventWithPayload.EVENT.END -> recyclerView.showEndStateView()
                    else -> {}
                }
            }

        // This loads the first page immediately, since the scroll listener below only fires once
        // the list is scrolled.
        locationReviewDataPool.getMore()
        recyclerView.addOnScrollListener(object : SimpleRecyclerViewLoadMoreListener() {
            override fun onShouldLoadMore() {
                locationReviewDataPool.getMore()
            }
        })


    }

    override fun getTitle(): String? = arguments?.getString(LOCATION_NAME_TAG, "")

    /**
     * The cast throws if the hosting context is not an `AppCompatActivity`. The location id comes
     * from the same argument key that `onViewRendered` reads.
     */
    override fun handleConfirmClick() {
        val activity = requireContext() as AppCompatActivity
        CreateLocationReviewActivity.startCreateLocationReviewActivity(
            activity, arguments!!.getString(Constants.LOCATION_ID_TAG)!!,
            0
        )
        this.dismiss()
    }

    override fun getConfirmText(): String = requireContext().getString(R.string.create_review)

    companion object {
        // These keys are only written by `newInstance` and read within this class, while the id
        // uses the shared `Constants` key.
        private var LOCATION_NAME_TAG = "LOCATION_NAME_TAG"
        private var ADDRESS_STRING_TAG = "ADDRESS_STRING_TAG"
        private var DESCRIPTION_STRING_TAG = "DESCRIPTION_STRING_TAG"

        // A null `location_address` is stored as a null value, which `onViewRendered` treats the
        // same as an empty address.
        fun newInstance(location: DataLocation): LocationReviewFragment {
            val frag = LocationReviewFragment()
            frag.arguments = bundleOf(
                LOCATION_NAME_TAG to location.name.parse(),
                ADDRESS_STRING_TAG to location.location_address?.parse(),
                DESCRIPTION_STRING_TAG to location.description.parse(),
                Constants.LOCATION_ID_TAG to location.location_id)
            return frag
        }
    }

    /**
     * Renders one review: author avatar and name, text, rating and an optional nested image list.
     */
    class LocationReviewCell(locationReview: LocationReview) : SimpleCell<LocationReview, LocationReviewCell.LocationReviewCellViewHolder>(locationReview) {
        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationReviewCellViewHolder = LocationReviewCellViewHolder(cellView)

        override fun onBindViewHolder(holder: LocationReviewCellViewHolder, position: Int, context: Context, payload: Any?) {
            holder.userIcon.loadWithGlideDrawable(item.user.image?.url, R.drawable.icon_profile_default)
            holder.userName.text = item.user.name
            holder.content.text = item.location_review
            // The rating is shown out of ten; for example, a rating of 7 displays as ": 7/10".
            holder.rating.text = ": ${item.rating}/10"
            // Cells are cleared first because view holders are reused, so a review without an
            // album would otherwise keep the previous review's images.
            holder.recyclerview.removeAllCells()
            item.album?.let { files ->
                holder.recyclerview.addCells(
                    files.mapIndexed { i, file ->
                        ReviewImageCell(file.url).apply {
                            // A tap opens the whole album at the tapped position; for example, the
                            // third image passes i = 2.
                            setOnCellClickListener {
                                PhotoActivity.startPhotoActivity(context, files, i)
                            }
                        }
                    }
                )
            }
            // Both the avatar and the name open the author's profile, using `item.user_id`.
            holder.userIcon.setOnClickListener {
                it.context.startOtherUserActivity(item.user_id)
            }
            holder.userName.setOnClickListener {
                it.context.startOtherUserActivity(item.user_id)
            }
        }

        override fun getLayoutRes(): Int = R.layout.loaction_review_cell

        /**
         * The views are looked up once per inflated cell view and then reused on each bind.
         */
        class LocationReviewCellViewHolder(view: View): SimpleViewHolder(view) {
            val userIcon = view.findViewById<CircleImageView>(R.id.location_review_cell_user_icon)
            val userName = view.findViewById<TextView>(R.id.location_review_cell_user_name)
            val rating = view.findViewById<TextView>(R.id.location_review_cell_rating)
            val content = view.findViewById<TextView>(R.id.location_review_cell_content)
            val recyclerview = view.findViewById<SimpleRecyclerView>(R.id.location_review_cell_recyclerview)
        }
    }

    /**
     * A header text cell whose copy button appears only when `needCopy` is true.
     */
    class LocationContentCell(content: String, var needCopy: Boolean) : SimpleCell<String, LocationContentCell.LocationContentCellViewHolder>(content) {
        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationContentCellViewHolder = LocationContentCellViewHolder(cellView)

        override fun onBindViewHolder(holder: LocationContentCellViewHolder, position: Int, context: Context, payload: Any?) {
            // Visibility is set in both branches because a reused holder may carry the other
            // state.
            if (needCopy) {
                holder.copy.visibility = View.VISIBLE
            } else {
                holder.copy.visibility = View.GONE
            }
            holder.content.text = item
            // The copied text is the whole `item`, including the header prefix added in
            // `onViewRendered`.
            holder.copy.setOnClickListener {
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipboardData = ClipData.newPlainText("content", item)
                clipboardManager.setPrimaryClip(clipboardData)
                context.showToast(R.string.copied_to_clipboard)
            }
        }

        override fun getLayoutRes(): Int = R.layout.location_content_cell

        class LocationContentCellViewHolder(view: View): SimpleViewHolder(view) {
            val content = view.findViewById<TextView>(R.id.location_content_cell_content)
            val copy = view.findViewById<ImageView>(R.id.location_content_cell_copy)
        }
    }
}
