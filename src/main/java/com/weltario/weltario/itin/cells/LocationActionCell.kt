/*
 * Shows one action row for a location (detail, navigation, call, web or email) and runs that
 * action when the row is tapped. Binding picks the label from the action, resets the colour and
 * clickability, and attaches a click listener. It then greys out and disables call, web or email
 * rows whose contact field is null or empty. Detail opens LocationActivity straight away with the
 * location id. The other four actions first show an ActionConfirmFragment through
 * startConfirmFragment and run only from its confirm callback.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.activities.LocationActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.ActionConfirmFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.makeCall
import com.weltario.weltario.utility.startNav
import org.jetbrains.anko.browse
import org.jetbrains.anko.email

/**
 * The action is fixed for the life of the cell, while the location is the cell's item and supplies
 * the id and contact fields.
 */
class LocationActionCell(location: DataLocation,
                         val action: ActionConfirmFragment.ACTION):
        SimpleCell<DataLocation, LocationActionCell.LocationActionCellViewHolder>(location) {



    class LocationActionCellViewHolder(view: View): SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.itin_location_action_cell_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): LocationActionCellViewHolder {
        return LocationActionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: LocationActionCellViewHolder, position: Int, context: Context, payload: Any?) {
        // This when is used as an expression, so it must cover all five ACTION values, and a new
        // ACTION value needs a label here before the code compiles.
        holder.name.setText(when (action) {
            ActionConfirmFragment.ACTION.DETAIL -> R.string.itin_location_action_detail
            ActionConfirmFragment.ACTION.NAV -> R.string.itin_location_action_nav
            ActionConfirmFragment.ACTION.CALL -> R.string.itin_location_action_call
            ActionConfirmFragment.ACTION.WEB -> R.string.itin_location_action_web
            ActionConfirmFragment.ACTION.EMAIL -> R.string.itin_location_action_email
        })

        // The colour is reset to black and the row made clickable on every bind, because a
        // recycled holder can still carry the grey, disabled state from an earlier binding.
        holder.name.setTextColor(context.resources.getColor(R.color.textBlack))

        holder.itemView.isClickable = true
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (action) {
                    ActionConfirmFragment.ACTION.DETAIL -> {
                        val context = view.context
                        val goNextIntent = Intent(view.context, LocationActivity::class.java)
                        // LocationActivity receives only the location id under LOCATION_ID_TAG,
                        // not the whole location object.
                        goNextIntent.putExtra(Constants.LOCATION_ID_TAG, item.location_id)
                        context.startActivity(goNextIntent)
                    }
                    ActionConfirmFragment.ACTION.NAV -> {
                        // Navigation is wrapped in a lambda so it runs only after the user
                        // confirms in the dialog, not when the row is tapped.
                        startConfirmFragment(view.context, {
                            view.context.startNav(item)
                        })
                    }
                    ActionConfirmFragment.ACTION.CALL -> {
                        // A null phone falls back to an empty string, and rows with a null or
                        // empty phone are made unclickable further down.
                        startConfirmFragment(view.context, { view.context.makeCall(item.phone ?: "") })
                    }
                    ActionConfirmFragment.ACTION.WEB -> {
                        startConfirmFragment(view.context, { view.context.browse(item.website ?: "")})
                    }
                    ActionConfirmFragment.ACTION.EMAIL -> {
                        startConfirmFragment(view.context, { view.context.email(item.email ?: "")})
                    }
                }
            }

        })

        // Grey out and disable actions that have no contact data
        when(action) {
            // Setting isClickable to false has to happen after setOnClickListener, because that
            // call makes the view clickable again. DETAIL and NAV fall through to else and stay
            // enabled.
            ActionConfirmFragment.ACTION.CALL -> {
                if (item.phone == null || item.phone!!.isEmpty()) {
                    holder.name.setTextColor(context.resources.getColor(R.color.color_text_grey))
                    holder.itemView.isClickable = false
                }
            }
            ActionConfirmFragment.ACTION.WEB -> {
                if (item.website == null || item.website!!.isEmpty()) {
                    holder.name.setTextColor(context.resources.getColor(R.color.color_text_grey))
                    holder.itemView.isClickable = false
                }

            }
            ActionConfirmFragment.ACTION.EMAIL -> {
                if (item.email == null || item.email!!.isEmpty()) {
                    holder.name.setTextColor(context.resources.getColor(R.color.color_text_grey))
                    holder.itemView.isClickable = false
                }
            }
            else -> {}
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_location_action_cell
    }

    /**
     * Shows a confirm dialog for this cell's action and calls onConfirm only from onConfrimClick,
     * while the two cell callbacks do nothing.
     */
    fun startConfirmFragment(context: Context, onConfirm:() -> Unit) {
        val actionConfirmFragment = ActionConfirmFragment.newInstance(action)
        actionConfirmFragment.pickerDialogFragmentInterface = (object :PickerDialogFragment.PickerDialogFragmentInterface {
            override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
            }

            override fun onConfrimClick() {
                onConfirm()
            }

            override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
            }

        })
        // The context must resolve through Util.scanForActivity to a LanguageSupportActivity,
        // because the cast throws otherwise and its supportFragmentManager is needed to show the
        // dialog.
        val activity = Util.scanForActivity(context) as LanguageSupportActivity
        actionConfirmFragment.show(activity.supportFragmentManager)
    }
}
