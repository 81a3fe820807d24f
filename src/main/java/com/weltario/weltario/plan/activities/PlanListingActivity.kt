/*
 * Lists plans in a paged recycler view, optionally filtered by city. The city comes either from a
 * DataCity intent extra or from the CitySelectFragment picker, which reports back through
 * onItemConfirm. Either way the id is handed to the view model, its name is shown in the city
 * label, and the id is kept in selectedCityId so the picker can preselect it. Tapping a plan opens
 * PlanDetailActivity, and the create-plan button shows an informational dialog.
 */
package com.weltario.weltario.plan.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.PlanCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.plan.viewModels.PlanListingViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.widget.RecyclerViewListHelper

class PlanListingActivity : LanguageSupportActivity(), PickerDialogFragment.PickerDialogFragmentInterface {

    private lateinit var planVm: PlanListingViewModel

    private var planHelper: RecyclerViewListHelper<DataPlan>? = null

    private lateinit var planRecyclerView: SimpleRecyclerView
    /**
     * This is null until a city is chosen. It is passed to the picker as the current selection.
     */
    private var selectedCityId: String? = null

    override fun onConfrimClick() {

    }

    /**
     * Only CityLevelCell confirmations act here, and the cell's item and its city_id are asserted
     * non-null.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            // The view model is updated first so the list follows the new city, and then the label
            // and the stored id are updated to match.
            planVm.setCityId(cell.item!!.city_id!!)
            findViewById<TextView>(R.id.city_name_tv).setText(cell.item!!.name.parse())
            selectedCityId =  cell.item!!.city_id
            Log.i("selectedCityId",selectedCityId)
        }
    }

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_listing)

        findViewById<HeaderSearchView>(R.id.activity_plan_listing_header).loadUserProfile(this)


        planVm = ViewModelProviders.of(this).get(PlanListingViewModel::class.java)
        planVm.init()
        // The CITY_TAG extra must be a Serializable DataCity, because it is cast directly. If it
        // is present, its id seeds the view model and its name fills the label.
        if (intent.getSerializableExtra(Constants.CITY_TAG) != null){
            val city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
            planVm.init(city.city_id)
            findViewById<TextView>(R.id.city_name_tv).setText(city.name.parse())
            selectedCityId= city.city_id
        }else{
            planVm.init()
        }

        planRecyclerView = findViewById<SimpleRecyclerView>(R.id.activity_plan_listing_recycler_view)

        // The helper binds the recycler view to the view model's plan observable for the
        // activity's destroy scope. It calls onGetMore when more rows are needed, which asks the
        // view model for the next page.
        planHelper = object : RecyclerViewListHelper<DataPlan>(planRecyclerView, planVm.getPlanObs(), onDestroyScopeProvide) {

            override fun getCellFromData(data: DataPlan, postition: Int): SimpleCell<*, *> {
                return PlanCell(data).apply {
                    setOnCellClickListener(SimpleCell.OnCellClickListener<DataPlan> {
                        // The plan id travels under PLAN_ID_TAG, which is the extra
                        // PlanDetailActivity reads in onCreate.
                        startActivity(
                            Intent(this@PlanListingActivity, PlanDetailActivity::class.java)
                                .putExtra(Constants.PLAN_ID_TAG, it!!.plan_id)
                        )
                    })
                }
            }

            override fun onGetMore() {
                planVm.getMore()
            }

        }

        // A fresh picker is created on each tap with this activity as its callback, so a confirmed
        // city arrives through onItemConfirm.
        findViewById<TextView>(R.id.city_name_tv).setOnClickListener {
            val fragment = CitySelectFragment()
            fragment.pickerDialogFragmentInterface =this
            fragment.selectedCityID =selectedCityId
            fragment.show(supportFragmentManager)
        }

        // The dialog is built from two string resources and the person icon, and it is shown under
        // the tag "general_dialog".
        findViewById<TextView>(R.id.create_plan).setOnClickListener {
            val title = getString(R.string.plan_become_travel_expert)
            val detail = getString(R.string.plan_become_travel_expert_detail)
            val icon = R.drawable.person
            GeneralDialogFragment.newInstance(title, detail, icon)
                .show(supportFragmentManager, "general_dialog")

        }
    }
}
