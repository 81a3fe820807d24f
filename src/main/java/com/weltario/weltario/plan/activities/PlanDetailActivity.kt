/*
 * Shows one plan's details, switching between a list fragment and a map fragment inside a single
 * holder layout. onCreate resolves the plan id and initializes the activity-scoped PlanViewModel,
 * which is exposed through planVm. It opens the list fragment once a DataPlan arrives. Each
 * fragment is added at most once under its tag ("list" or "map") and is afterwards only hidden or
 * shown.
 */
package com.weltario.weltario.plan.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.plan.fragment.PlanDetailListFragment
import com.weltario.weltario.plan.fragment.PlanDetailMapFragment
import com.weltario.weltario.plan.viewModels.PlanViewModel
import com.weltario.weltario.repositories.showBlockLoading
import com.uber.autodispose.AutoDispose

/**
 * given intent with PLAN_ID_TAG
 */
class PlanDetailActivity : LanguageSupportActivity() {

    lateinit var planVm: PlanViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_holder)

        // The id comes from the PLAN_ID_TAG extra (0 when absent) combined with a plan id read
        // from an app-link query.
        val planID = Constants.localIdOrQueryId(
            intent.getIntExtra(Constants.PLAN_ID_TAG, 0),
            Constants.getAppLinkQueryId(this, Constants.SHARE_LINK_PARAMETER_PLAN_ID, PlanListingActivity::class.java)
        )

        planVm = ViewModelProviders.of(this).get(PlanViewModel::class.java)
        // The subscription is disposed with the activity's destroy scope. Only an emission whose
        // data is a DataPlan opens the list, and emissions with null or other data are ignored.
        planVm.initWithPlanId(planID).showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
                if (it.data != null && it.data is DataPlan) {
                    startPlanDetailListFragment()
                }
            }
    }

    fun startPlanDetailListFragment() {
        // The other fragment is hidden first so only one is visible in the shared container, with
        // each step committed as its own transaction.
        if (supportFragmentManager.findFragmentByTag("map") != null) {
            supportFragmentManager.beginTransaction().hide(supportFragmentManager.findFragmentByTag("map")!!).commit()
        }

        // An existing fragment is found by tag and reused, so repeated calls keep its state
        // instead of stacking a second copy in the holder.
        if (supportFragmentManager.findFragmentByTag("list") != null) {
            supportFragmentManager.beginTransaction().show(supportFragmentManager.findFragmentByTag("list")!!).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_holder, PlanDetailListFragment.newInstance(), "list").commit()
        }


    }

    /**
     * This mirrors startPlanDetailListFragment with the roles of "list" and "map" swapped.
     */
    fun startPlanDetailMapFragment() {
        if (supportFragmentManager.findFragmentByTag("list") != null) {
            supportFragmentManager.beginTransaction().hide(supportFragmentManager.findFragmentByTag("list")!!).commit()
        }

        if (supportFragmentManager.findFragmentByTag("map") != null) {
            supportFragmentManager.beginTransaction().show(supportFragmentManager.findFragmentByTag("map")!!).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_holder, PlanDetailMapFragment.newInstance(), "map").commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }
}
