/*
 * Shows one itinerary plan's name in a single line and underlines it when the provider reports
 * that the plan is active. On each bind, the name is cut to a maximum number of characters that
 * depends on the current app locale. The provider is asked again on every bind, so the underline
 * always follows the caller's current active plan.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataPlan

class ItinPlanCell(plan: DataPlan, val activePlanProvider: ActivityPlanProvider) :
        SimpleCell<DataPlan, ItinPlanCell.ItinPlanCellViewHolder>(plan) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinPlanCellViewHolder {
        return ItinPlanCellViewHolder(cellView);
    }

    override fun onBindViewHolder(holder: ItinPlanCellViewHolder,
                                  position: Int,
                                  context: Context,
                                  payload: Any?) {
        // adjust for Asian languages
        var maxLength = 18
        val currentLocale = WeltarioPreferenceManager.currentLocale
        if (currentLocale == WeltarioPreferenceManager.LANG_ZH_HANT
                || currentLocale == WeltarioPreferenceManager.LANG_ZH_HANS
                || currentLocale == WeltarioPreferenceManager.LANG_JA) {
            maxLength = 9
        }
        // The filter must be installed before setText below, because TextView applies its filters
        // when text is set. For example, a 25-character English name is cut to its first 18
        // characters. No ellipsis is added for that cut.
        val length = InputFilter.LengthFilter(maxLength)
        val filters = arrayOf<InputFilter>(length)
        val name = holder.name
        name.setFilters(filters)
        // The ellipsis appears only when the filtered text is still too wide for one line.
        name.setEllipsize(TextUtils.TruncateAt.END)
        name.setLines(1)
        name.setMaxLines(1)
        name.setText(item.name.parse())
        if (activePlanProvider.isPlanActive(item)) {
            holder.underline.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the underline's space, so active and inactive plan
            // rows stay the same height.
            holder.underline.visibility = View.INVISIBLE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.itin_plan_cell;
    }

    /**
     * Implemented by the owner of the list; this decides which plan row gets the underline.
     */
    interface ActivityPlanProvider {
        fun isPlanActive(plan: DataPlan): Boolean
    }

    class ItinPlanCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.itin_plan_cell_name)
        val underline: View = view.findViewById(R.id.itin_plan_cell_name_underline)
    }
}
