/*
 * A filter bar with a TabLayout, a price-order selector and a city label, which reports each user
 * choice to filiterListener. Tab taps forward the tab position. Tapping the order area opens a
 * bottom sheet DialogView listing every DataManager.priceOrder, and the pick arrives in
 * onItemClick. City picks arrive through onCityLevelSelected. The setActive methods only update
 * what is shown, so callers can restore saved filters without reporting them, except that
 * setActiveTab on a different tab fires onTabSelected.
 */
package com.weltario.weltario.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.R
import com.weltario.weltario.app.DataManager
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataInternalPriceOrder
import com.weltario.weltario.main.dialog.CityListDialogView
import com.weltario.weltario.main.dialog.DialogView

class ItemFilterView(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet),
    DialogView.DialogCallBackInterface, CityListDialogView.CityListDialogViewCallBack {

    interface OnFiliterListener {
        fun onCityFiliter(cityLevel: DataCityLevel)
        fun onOrderFiliter(order: DataInternalPriceOrder)
        fun onTabSelected(pos: Int)
    }

    /**
     * Nullable, so any choice made before a listener is set is only shown, not reported.
     */
    var filiterListener:OnFiliterListener? = null
    private val priceOrders = DataManager.priceOrder

    private val view: View
    private val tabLayout: TabLayout
    private val orderText: TextView
    private val cityText: TextView

    private val cityLayout: View
    private val orderlayout: View

    private var selectedCityID: String? = null


    init {
        this.setBackgroundColor(context.resources.getColor(R.color.post_divider))
        // Calling inflate with this as root adds the layout's views to this ConstraintLayout, so
        // the findViewById calls below search them.
        view = inflate(context, R.layout.item_filiter_view, this)

        tabLayout = findViewById(R.id.item_filiter_view_tab)
        orderText = findViewById(R.id.item_filter_view_order_text)
        cityText = findViewById(R.id.item_filter_view_city_text)

        // Shows the first price order as the default label; an empty priceOrder list would throw
        // here.
        orderText.text = context.getString(priceOrders[0].nameID)

        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.position?.let {
                    filiterListener?.onTabSelected(it)
                }
            }
        })

        cityLayout = findViewById<View>(R.id.item_filiter_view_city_layout)
        orderlayout = findViewById<View>(R.id.item_filiter_view_order_layout)

        cityLayout.setOnClickListener {
            val bdialog = BottomSheetDialog(context)
            bdialog.show()

        }

        orderlayout.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                val bdialog = BottomSheetDialog(context)
                // A new bottom sheet and DialogView are built on each tap, with this view as the
                // callback, so the chosen cell's data comes back through onItemClick.
                val view = DialogView(context,
                    context.resources.getString(R.string.price_order),
                    bdialog, this@ItemFilterView)

                val tmp = DataManager.priceOrder

                tmp.forEach {
                    val cell = DialogEntryCell(it, false)
                    view.addCell(cell)
                }
                bdialog.setContentView(view)
                bdialog.show()
            }

        })
    }

    override fun onCityLevelSelected(cityLevel: DataCityLevel) {

        filiterListener?.onCityFiliter(cityLevel)
        setActiveCity(cityLevel)

    }

    override fun onItemClick(cellDataObject: Any, cellPos: Int) {
        (cellDataObject as? DataInternalPriceOrder)?.also {
            filiterListener?.onOrderFiliter(it)
            orderText.text = context.getString(it.nameID)

        }
    }

    fun setActiveTab(pos: Int) {
        val tab = tabLayout.getTabAt(pos)
        // getTabAt returns null for an out-of-range pos, so such calls do nothing.
        tab?.select()
    }

    fun setActivePriceOrders(proceOrder: DataInternalPriceOrder) {
        orderText.text = context.getString(proceOrder.nameID)
    }

    fun setActiveCity(cityLevel: DataCityLevel) {
        selectedCityID = cityLevel.city_id
        cityText.text = WeltarioPreferenceManager.parseLanguage(cityLevel.name)
    }
}
