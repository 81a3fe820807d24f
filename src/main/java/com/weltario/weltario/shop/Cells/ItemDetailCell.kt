/*
 * Renders a shop item's detail card and the user's current purchase choice inside a list cell, fed
 * by an observable of ShopItemSelectionZip tied to a lifecycle. rederLayout copies item and
 * selection fields into the holder's views, showing or hiding sections as data is present.
 * firstLayout adds a shop-category lookup on top of the parent's first render. onBindViewHolder
 * wires the quantity buttons and the terms toggle, which read no item data. Option, date, quantity
 * and payment taps are not applied here: they are passed to the hosting context when it implements
 * ShopSelectionChangeInterface, and wish taps go to the given WishInterface.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopDetailActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection
import com.weltario.weltario.shop.Dataclasses.ShopItemSelectionZip
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.shop.ShopItemReviewActivity
import com.weltario.weltario.shop.ShopSelectionChangeInterface
import com.weltario.weltario.shop.Views.ItemOptionView
import com.weltario.weltario.shop.WishInterface
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import java.util.Date

/**
 * The cell keeps no selection state of its own; each render reads everything from the
 * ShopItemSelectionZip it is handed.
 */
class ItemDetailCell(observable: Observable<ShopItemSelectionZip>, lifecycle: Lifecycle, private val wishInterface: WishInterface): ObservableCell<ShopItemSelectionZip, Observable<ShopItemSelectionZip>, ItemDetailCell.ItemDetailCellViewHolder>(observable, lifecycle) {
    override fun getLayoutRes() = R.layout.item_detail_cell


    override fun rederLayout(t: ShopItemSelectionZip, v: ItemDetailCellViewHolder) {
        val context = v.itemView.context
        v.name.text = t.item.title.parse()
        // All three option slots are hidden first, so a recycled holder does not keep slots from a
        // selection with more entries.
        v.itemOptionViews.forEach {
            it?.let {
                it.visibility = View.GONE
            }

        }
        // Entry i goes to slot i, and getOrNull drops any entry past the third, as only three
        // option views exist. A tap sends that entry's key and value to the context as a Pair.
        t.selection.selectionMap.onEachIndexed {i, entry ->
            v.itemOptionViews.getOrNull(i)?.visibility = View.VISIBLE
            val optionClickListener = View.OnClickListener {
                (v.itemView.context as? ShopSelectionChangeInterface)?.skuChange(Pair(entry.key, entry.value))
            }

            v.itemOptionViews.getOrNull(i)?.setOnClickListener(optionClickListener)
            v.itemOptionViews.getOrNull(i)?.setUpWithShopItemOption(entry)


        }

        val stockLeftString = t.selection.selectedSku?.quota.toString()
        // No selected SKU, or a quota above 20, hides the stock line. 20 or fewer shows
        // the number. For example, a quota of 7 fills shop_stock_left with "7".
        if (t.selection.selectedSku?.quota?.let { it > 20 } != false) {
            v.stock.visibility = View.GONE
        } else {
            v.stock.visibility = View.VISIBLE
            v.stock.text = context.getString(R.string.shop_stock_left, stockLeftString)
        }

        // The two divider views depend on the option count: with 0 entries both are hidden, with 1
        // or 2 only itemOptionViewsHori is hidden, and with 3 or more neither is touched here.
        if (t.selection.selectionMap.entries.size < 1) {
            v.itemOptionViewsHori.visibility = View.GONE
            v.itemOptionViewsHori2.visibility = View.GONE
        }
        if (t.selection.selectionMap.entries.size <= 2) {
            v.itemOptionViewsHori.visibility = View.GONE
        }
        v.shopName.bindWithData(t.item.shop?.name?.parse())
        v.quantity.bindWithData(t.selection.quantity)
        // With no item score, a fixed "5.0" is shown, the count is hidden and the label text
        // becomes the ifNoRating string.
        if (t.item.review_score != null) {
            v.reviewRating.bindWithData(t.item.review_score, true)
            v.reviewCount.bindWithData(t.item.number_of_review, true)
        } else {
            v.reviewRating.text = "5.0"
            v.reviewCount.visibility = View.GONE
            v.reviewFixedText.text = context.getString(R.string.ifNoRating)
        }

        // The lambda parameter named context is the tapped View, so its own context starts the
        // review screen.
        v.reviewCount.setOnClickListener { context ->
            ShopItemReviewActivity.startShopItemReviewActivity(context.context,t.item.id )
        }
        // callOnClick runs the count's listener directly, so tapping the label opens the reviews
        // even while the count view is hidden.
        v.reviewFixedText.setOnClickListener {
            v.reviewCount.callOnClick()
        }
        v.priceReduced.bindWithData(t.selection.getCashString(v.itemView.context), useGone = false)
        v.price.bindWithData(t.selection.getCashPreReduceString())
        v.sold.bindWithData(v.itemView.context.getString(R.string.sale_volume, t.item.sales_volume ?: 0), useGone = false)
        // The shop score is shown with one decimal, for example 4.56 gives "4.6", or "0.0" when
        // absent. itemShopReview and shopRating hold the same shop_rating view, so the null branch
        // below hides this text.
        v.itemShopReview.bindWithData(String.format("%.1f", t.item.shop?.review_score ?: 0F), useGone = false)
        if (t.item.shop?.review_score == null) {
            v.shopRating.visibility = View.GONE
            v.slash.visibility = View.GONE
            v.shopReviewWord.visibility = View.GONE
        } else {
            v.shopRating.visibility = View.VISIBLE
            v.slash.visibility = View.VISIBLE
            v.shopReviewWord.visibility = View.VISIBLE
        }
        v.description.bindWithData(t.item.description?.parse())
        // Items with a calendar show the date slot; a tap asks the context to change the date,
        // starting from the current selection or from now when none is set.
        if (t.item.has_calendar) {
            v.dateOptionView.visibility = View.VISIBLE
            v.dateOptionView.setupWithDate(t.selection.date)
            v.dateOptionView.setOnClickListener {
                (context as? ShopSelectionChangeInterface)?.dateChange(t.selection.date ?: Date(), )
            }
        } else {
            v.dateOptionView.visibility = View.GONE
        }





        // Any pay mode other than CASH hides the pre-discount price and shows the points block.
        if (t.selection.payWith != ShopItemSelection.PayWith.CASH) {
            v.price.visibility = View.GONE
            v.pointLayout.visibility = View.VISIBLE
        } else {
            v.pointLayout.visibility = View.GONE
        }

        // The payment chooser appears only when at least two payment methods are available.
        if (t.selection.getAvailablePaymentMethod().size < 2) {
            v.pointOptionLayout.visibility = View.GONE
        } else {
            v.pointOptionLayout.visibility = View.VISIBLE
            v.pointOptionLayout.setOnClickListener {
                (context as? ShopSelectionChangeInterface)?.payOptionClick(t.selection.payWith, t.selection)
            }
            // POINT_CASH and POINT_ONLY are labelled as themselves; any other pay mode gets the
            // CASH label.
            val pointString: CharSequence? =  if (t.selection.payWith == ShopItemSelection.PayWith.POINT_CASH) {
                t.selection.getRepresentingStringForPayWay(context, ShopItemSelection.PayWith.POINT_CASH)
            } else if (t.selection.payWith == ShopItemSelection.PayWith.POINT_ONLY) {
                t.selection.getRepresentingStringForPayWay(context, ShopItemSelection.PayWith.POINT_ONLY)
            } else {
                t.selection.getRepresentingStringForPayWay(context, ShopItemSelection.PayWith.CASH)

            }
            v.pointOptionSelected.text = pointString

        }


        // Each of the three tags shows its own row only when it parses to a non-empty string, and
        // any shown tag also shows the shared promiseBg. A null or empty tag hides just that row.
        t.item.tag1?.parse()?.takeIf { it.isNotEmpty() }?.let {tag ->
            v.promiseFirstLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE
            v.promiseFirstText.text = tag
        } ?: run {
            v.promiseFirstLayout.visibility = View.GONE
        }
        t.item.tag2?.parse()?.takeIf { it.isNotEmpty() }?.let {tag ->
            v.promiseSecondLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE
            v.promiseSecondText.text = tag
        } ?: run {
            v.promiseSecondLayout.visibility = View.GONE
        }
        t.item.tag3?.parse()?.takeIf { it.isNotEmpty() }?.let {tag ->
            v.promiseThirdLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE

            v.promiseThirdText.text = tag
        } ?: run {
            v.promiseThirdLayout.visibility = View.GONE
        }
        // The heart's selected state mirrors whether the item is already on the wish list.
        v.wish.isSelected = t.item.stats.has_wished

        v.wish.setOnClickListener(object : View.OnClickListener {
            // Here v is the tapped heart, not the holder. The request asks for the opposite of its
            // current state, and the view's selection is not changed in this method.
            override fun onClick(v: View) {

                wishInterface.wishOrUnwish(t.item.id, !v.isSelected)
            }
        })

        // A weight of 250 shows as "250g"; null or 0 falls back to the not_applicable string.
        val selectedSkuWeight = t.selection.selectedSku?.weight
        val weightText = if (selectedSkuWeight != null && selectedSkuWeight != 0)
            "$selectedSkuWeight" + "g" else context.resources.getString(R.string.not_applicable)
        v.weight.text = weightText

        v.termsContent.text = t.item.tnc?.parse()

        val selectedSku = t.selection.selectedSku
        // Null dimensions are dropped before joining, so width 10, height null and length 5 give
        // "(cm) 10 x 5". Only when all three are null, or no SKU is selected, does not_applicable
        // show.
        val size: String = if (selectedSku != null
                && (selectedSku.width != null || selectedSku.height != null || selectedSku.length != null))
            listOf(selectedSku.width, selectedSku.height, selectedSku.length)
                    .mapNotNull { it?.toString() }.joinToString(" x ", prefix = "(cm) ")
        else context.resources.getString(R.string.not_applicable)
        v.size.text = size


        v.visitShop.setOnClickListener {
            it.context.startShopDetailActivity(t.item.shop_id)

        }

        // With an itinerary, both itinerary rows and their divider are shown and the entry opens
        // that itinerary. Without one, the divider is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (t.item.itinerary_id != null) {
            v.itineraryRouteDetail.visibility = View.VISIBLE
            v.itineraryDetailEntry.visibility = View.VISIBLE
            v.sizeDivider3.visibility = View.VISIBLE
            v.itineraryDetailEntry.setOnClickListener {
                ViewItinActivity.startItinView(context, t.item.itinerary_id)
            }
        } else {
            v.itineraryRouteDetail.visibility = View.GONE
            v.itineraryDetailEntry.visibility = View.GONE
            v.sizeDivider3.visibility = View.INVISIBLE
        }






    }

    /**
     * The parent's first render runs first, then a category lookup by the item's shop_category_id.
     * successOnly filters the result and uiThread delivers it before the category text is set.
     */
    override fun firstLayout(t: ShopItemSelectionZip, v: ItemDetailCellViewHolder) {
        super.firstLayout(t, v)
        // The subscription is handed to the cell through addExtraDisposable rather than left
        // loose.
        addExtraDisposable(
                ShopRepository.getShopCategory(t.item.shop_category_id, null).successOnly().uiThread()
                        .subscribe { scr ->
                            v.category.text = scr.results.name?.parse()
                        }
        )
    }

    /**
     * Quantity taps carry no item data; they only ask the context to add or remove one.
     */
    override fun onBindViewHolder(holder: ItemDetailCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        holder.addQuantity.setOnClickListener {
            (context as? ShopSelectionChangeInterface)?.addQuantity()
        }
        holder.minusQuantity.setOnClickListener {
            (context as? ShopSelectionChangeInterface)?.minusQuantity()
        }
        // Terms start collapsed on every bind, and termsOpen then flips the content between
        // VISIBLE and GONE.
        holder.termsContent.visibility = View.GONE

        holder.termsOpen.setOnClickListener {
            if (holder.termsContent.visibility == View.VISIBLE) {
                holder.termsContent.visibility = View.GONE
            } else {
                holder.termsContent.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItemDetailCellViewHolder = ItemDetailCellViewHolder(cellView)

    /**
     * Looks up every view once when the holder is created, so renders reuse these references.
     * shop_rating is looked up twice, as shopRating and itemShopReview, so both fields point at
     * one view.
     */
    class ItemDetailCellViewHolder(view: View): SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val quantity: TextView = view.findViewById(R.id.quantity)
        val priceReduced: TextView = view.findViewById(R.id.price_reduced)
        val price: TextView = view.findViewById(R.id.price)
        val stock: TextView = view.findViewById(R.id.item_detail_stock)
        val reviewRating: TextView = view.findViewById(R.id.review_rating)
        val reviewCount: TextView = view.findViewById(R.id.review)
        // Slot order here fixes which selection entry each view shows: index 0 is first_option, 1
        // second_option, 2 third_option.
        val itemOptionViews = listOf<ItemOptionView>(view.findViewById(R.id.first_option), view.findViewById(R.id.second_option), view.findViewById(R.id.third_option))
        val itemOptionViewsHori: View = view.findViewById(R.id.view_horizontal)
        val itemOptionViewsHori2: View = view.findViewById(R.id.view5)
        val dateOptionView: ItemOptionView = view.findViewById(R.id.fourth_option)
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val shopRating: TextView = view.findViewById(R.id.shop_rating)
        val sold: TextView = view.findViewById(R.id.sold)
        val wish: ImageView = view.findViewById(R.id.imageView183)
        val description: TextView = view.findViewById(R.id.description)
        val addQuantity: ImageView = view.findViewById(R.id.textView257)
        val minusQuantity: ImageView = view.findViewById(R.id.textView256)
        val pointLayout: ConstraintLayout = view.findViewById(R.id.point_layout)
        val pointOptionLayout: View = view.findViewById(R.id.include2)
        val pointOptionSelected: TextView = view.findViewById(R.id.textView250)
        val promiseFirstLayout: ConstraintLayout = view.findViewById(R.id.promise_first_layout)
        val promiseSecondLayout: ConstraintLayout = view.findViewById(R.id.promise_second_layout)
        val promiseThirdLayout: ConstraintLayout = view.findViewById(R.id.promise_third_layout)
        val promiseFirstText: TextView = view.findViewById(R.id.promise_first_text)
        val promiseSecondText: TextView = view.findViewById(R.id.promise_second_text)
        val promiseThirdText: TextView = view.findViewById(R.id.promise_third_text)
        val itemShopItemCount: TextView = view.findViewById(R.id.shop_item_count)
        val itemShopReview: TextView = view.findViewById(R.id.shop_rating)
        val slash: TextView = view.findViewById(R.id.slash)
        val shopReviewWord: TextView = view.findViewById(R.id.shop_rating_word)
        val category: TextView = view.findViewById(R.id.cate)
        val termsOpen: TextView = view.findViewById(R.id.termsandconditions_open)
        val termsContent: TextView = view.findViewById(R.id.termsandconditions_content)
        val weight: TextView = view.findViewById(R.id.weight_text)
        val size: TextView = view.findViewById(R.id.size_text)
        val promiseBg: View = view.findViewById(R.id.include4)
        val visitShop: TextView = view.findViewById(R.id.textView168)
        val reviewFixedText: TextView = view.findViewById(R.id.review_word)
        val itineraryDetailEntry: TextView = view.findViewById(R.id.itinerary_detail_entry)
        val itineraryRouteDetail: TextView = view.findViewById(R.id.itinerary_route_detail)
        val sizeDivider3: View = view.findViewById(R.id.size_divider3)


    }
}
