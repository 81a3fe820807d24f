/*
 * Renders one itinerary record as a card in a SimpleRecyclerView list and routes taps to editing,
 * viewing, collaborator or tour detail screens. The cell class supplies the layout, diff checks
 * and span size. Its nested ViewHolder looks up every card view once and makes the card full-width
 * in staggered grids. onBindViewHolder refills all those views from item on each bind, resetting
 * visibilities because holders are recycled. Two constructor flags steer binding: isShowingMyList
 * changes the name label and tap routing, and isPicker skips attaching every click listener this
 * cell sets.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.jaychang.srv.Updatable
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startItemDetailActivity
import com.weltario.weltario.itin.activities.CollaborateListingActivity
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.toddmmyyy

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Both flags default to false, which gives the public-list, clickable behaviour.
 */
class ItinCell(dataUserItin: DataUserItin,
               val isShowingMyList: Boolean = false,
               val isPicker: Boolean = false)
    : SimpleCell<DataUserItin, ItinCell.ViewHolder>(dataUserItin), Updatable<DataUserItin> {

    override fun getLayoutRes(): Int {
        return R.layout.itin_cell
    }

    /**
     * Uses DataUserItin's equals(), so the result depends on how that type defines equality.
     */
    override fun areContentsTheSame(newItem: DataUserItin): Boolean {
        return newItem == item
    }

    /**
     * The whole new item is the payload, but onBindViewHolder never reads payload and rebinds from
     * item instead.
     */
    override fun getChangePayload(newItem: DataUserItin): Any {
        return newItem
    }

    class ViewHolder(view: View) : SimpleViewHolder(view) {

        val viewPercentageText: TextView = itemView.findViewById(R.id.text_mountain)
        val shoppingPercentageText: TextView = itemView.findViewById(R.id.text_shop)
        val restaurantPercentageText: TextView = itemView.findViewById(R.id.text_food)
        val nightLifePercentageText: TextView = itemView.findViewById(R.id.text_drink)
        val transportPercentageText: TextView = itemView.findViewById(R.id.text_car)
        val background: RoundedImageView = itemView.findViewById(R.id.itin_cell_background)
        val days: TextView = itemView.findViewById(R.id.itin_cell_days)
        val userName: TextView = itemView.findViewById(R.id.itin_cell_user_name)
        val dateText: TextView = itemView.findViewById(R.id.text_date)
        val peopleText: TextView = itemView.findViewById(R.id.text_ppl)
        val spendingText: TextView = itemView.findViewById(R.id.itin_cell_spending_text)
        val spendingTitle: TextView = itemView.findViewById(R.id.itin_cell_spending_title)
        val spendingView: View = itemView.findViewById(R.id.itin_cell_view1)
        val profileImage: CircleImageView = itemView.findViewById(R.id.itin_cell_pic)
        val profileImageBg: CircleImageView = itemView.findViewById(R.id.itin_cell_pic_bg)
        val city: TextView = itemView.findViewById(R.id.itin_cell_city)
        val itinApplyTour: LinearLayout = itemView.findViewById(R.id.itin_apply_tour)
        val itinTourFee: TextView = itemView.findViewById(R.id.itin_tour_fee)
        val itinNumberOfEditorLayout: LinearLayout = itemView.findViewById(R.id.itin_number_of_editor_layout)
        val itinNumberOfEditor: TextView = itemView.findViewById(R.id.itin_number_of_editor)


        /**
         * Only takes effect when the parent uses StaggeredGridLayoutManager; under other managers
         * the type check fails and the params are left untouched.
         */
        init {
            if (itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val layoutParams = itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                layoutParams.isFullSpan = true
            }
        }
    }

    /**
     * Requests two spans from a GridLayoutManager; the staggered-grid case is covered by
     * isFullSpan in ViewHolder.
     */
    override fun getSpanSize(): Int {
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        val itinName = item.name

        if (item.departure_Date != null && item.arrival_date != null) {

            // Inclusive day count: the millisecond gap is integer-divided by 86,400,000, and then
            // 1 is added. A gap of 172,800,000 ms gives 2 + 1 = 3 days, and any partial day is
            // truncated.
            val days = (item.departure_Date?.timeInMillis!! - item.arrival_date?.timeInMillis!!) / (24 * 60 * 60 * 1000) + 1
            holder.days.text = "${context.resources.getString(R.string.itin_days, days)} • $itinName"
        } else {
            holder.days.text = ""
        }

        // Load city name
        try {
            // If parse() throws, the raw city_id is shown instead; a null name simply yields null
            // text without reaching the catch.
            holder.city.text = item.city?.name?.parse()
        } catch (exception: Exception) {
            holder.city.text = item.city_id
        }


        // The cover image takes priority and the city image is the fallback; both calls pass the
        // transparent color resource.
        if (item.cover_image?.url != null) {
            holder.background.loadWithGlideColor(item.cover_image?.url, R.color.totalTransparant)
        } else {
            holder.background.loadWithGlideColor(item.city?.image?.url, R.color.totalTransparant)
        }

        // Reset to visible first, since a recycled holder may have hidden these for an earlier
        // item.
        holder.profileImage.visibility = View.VISIBLE
        holder.profileImageBg.visibility = View.VISIBLE
        holder.userName.visibility = View.VISIBLE
        if (item.user?.image?.url != null) {
            Glide
                    .with(context)
                    .load(item.user?.image?.url)
                    .into(holder.profileImage)
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the layout.
            holder.profileImage.visibility = View.INVISIBLE
            holder.profileImageBg.visibility = View.INVISIBLE
        }


        // Hidden by default, so the editor count only appears in the owner's list when
        // number_of_editor is above zero.
        holder.itinNumberOfEditorLayout.visibility = View.GONE
        if (isShowingMyList) {
            if (item.number_of_editor > 0) {
                holder.itinNumberOfEditorLayout.visibility = View.VISIBLE
                holder.itinNumberOfEditor.text = context.getString(R.string.itin_number_of_editor, item.number_of_editor)


                if (!isPicker) {
                    holder.itinNumberOfEditorLayout.setOnClickListener {
                        context.startActivity(Intent(context, CollaborateListingActivity::class.java).apply {
                            putExtra(Constants.NUMBER_OF_EDITOR_TAG, item.number_of_editor)
                            putExtra(Constants.ITIN_ID_TAG, item.id)
                        })
                    }
                }
            }

            // In the user's own list, itineraries owned by someone else get the "shared by" label.
            if (item.userid != SelfUserRepository.getUserID()) {
                holder.userName.text =
                        context.getString(R.string.itin_shared_by, item.user?.name)
            } else {
                holder.userName.text =
                        item.user?.name
            }
        } else {
            // Outside the own list, users whose type is the exact string "visitor" show a generic
            // label instead of their name.
            if (item.user?.type == "visitor") {
                holder.userName.text =
                        context.getString(R.string.visitor)
            } else {
                holder.userName.text =
                        item.user?.name
            }

        }

        if (!isPicker) {
            // The owner always goes to the editor. In the own list, a non-owner also edits unless
            // a different user holds editing_user_id, which shows a dialog instead. Outside the
            // own list, non-owners get the read-only view.
            holder.itemView.setOnClickListener {
                if (item.userid == SelfUserRepository.getUserID()) {
                    EditItinActivity.startMyItinEdit(context, item.id)
                } else {
                    if (isShowingMyList) {
                        if (item.editing_user_id != null) {
                            if (item.editing_user_id != SelfUserRepository.getUserID()) {
                                // Requires the context to be a LanguageSupportActivity; any other
                                // context makes this cast throw.
                                GeneralDialogFragment.newInstance(context.getString(R.string.itin_is_editing), context.getString(R.string.itin_is_editing_try_later)).show((context as LanguageSupportActivity).supportFragmentManager, "general_dialog")
                            } else {
                                EditItinActivity.startMyItinEdit(context, item.id)
                            }
                        } else {
                            EditItinActivity.startMyItinEdit(context, item.id)
                        }

                    } else {
                        ViewItinActivity.startItinView(context, item.id)
                    }
                }
            }
        }

        // A null percentage is shown as 0%.
        holder.viewPercentageText.text = "${item.attractionPercent ?: 0}%"
        holder.shoppingPercentageText.text = "${item.shoppingPercent ?: 0}%"
        holder.restaurantPercentageText.text = "${item.resturantPercent ?: 0}%"
        holder.nightLifePercentageText.text = "${item.nightLifePercent ?: 0}%"
        holder.transportPercentageText.text = "${item.transportPercent ?: 0}%"

        // A missing date leaves its side empty, so two null dates render as " - ".
        holder.dateText.text = "${item.arrival_date?.toddmmyyy(2) ?: ""} - ${item.departure_Date?.toddmmyyy(2) ?: ""}"
        // The headcount is the sum of the adult, child and senior counts.
        holder.peopleText.text = (item.adult + item.child + item.senior).toString()
        // A null expenditure counts as 0, so the spending views are shown only for a positive
        // amount. toInt() truncates, so 12.9 is displayed as 12.
        if ((item.expenditure ?: 0F) > 0F) {
            holder.spendingText.text = (item.city?.currency?.symbol ?: "") + context.resources.getString(R.string.itin_list_cost, item.expenditure?.toInt())
            holder.spendingText.visibility = View.VISIBLE
            holder.spendingTitle.visibility = View.VISIBLE
            holder.spendingView.visibility = View.VISIBLE
        } else {
            holder.spendingText.visibility = View.GONE
            holder.spendingTitle.visibility = View.GONE
            holder.spendingView.visibility = View.GONE
        }

        // Show tour detail if applied
        if (item.item != null) {
            holder.itinApplyTour.visibility = View.VISIBLE
            // The fee is prefixed with the currency code from preferences, not the city's currency
            // symbol used for spending above.
            holder.itinTourFee.text = "${WeltarioPreferenceManager.activeCurrencyCode}${item.item?.getDefaultDisplayPriceStringInUserCurrency()}"
            if (!isPicker) {
                holder.itinApplyTour.setOnClickListener {
                    // item_id is force-unwrapped when tapped, so a null id throws at that point.
                    context.startItemDetailActivity(item.item?.item_id!!)
                }
            }
        } else {
            holder.itinApplyTour.visibility = View.GONE
        }
    }
}
