/*
 * Shows a pull-to-refresh, paged list of coupons, either for one city or the user's own coupons,
 * on top of a generic listing base that draws cells from the view model's event stream. onCreate
 * reads the city and mine flag from the arguments and gets both view models. onViewCreated must
 * run before any refresh or redeem, because it initializes the view model and assigns the refresh
 * layout and listener. Redeeming goes from a point check, to a confirmation dialog, to the redeem
 * call, and then patches the row in place. Results from the coupon detail screen patch that same
 * row when they come back.
 */
package com.weltario.weltario.coupon.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.coupon.activities.CouponDetailActivity
import com.weltario.weltario.coupon.activities.CouponListingActivity
import com.weltario.weltario.coupon.cells.CouponListCell
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.coupon.viewModels.CouponListingViewModel
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.main.fragments.ListingFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class CouponListingFragment: ListingFragment<DataCoupon>() {

    companion object {
        /**
         * City and flag go into the arguments bundle rather than fields, so Android restores them
         * when it recreates the fragment; a null city is stored as null.
         */
        fun newInstance(dataCity: DataCity? = null, isMyCoupon: Boolean = false): CouponListingFragment {
            val f = CouponListingFragment()
            val b = Bundle()
            b.putSerializable(Constants.CITY_TAG, dataCity)
            b.putBoolean(Constants.IS_MINE, isMyCoupon)
            f.arguments = b
            return f
        }
    }

    private lateinit var vm: CouponListingViewModel
    private lateinit var userVm: UserViewModel

    private var dataCity: DataCity? = null
    private var isMyCoupon = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when no city was passed, so vm.init then receives a null city
        // id.
        dataCity = arguments!!.getSerializable(Constants.CITY_TAG) as? DataCity
        isMyCoupon = arguments!!.getBoolean(Constants.IS_MINE, false)
        // Both view models are scoped to this fragment, so they outlive configuration changes but
        // are not shared with the host activity.
        vm = ViewModelProviders.of(this).get(CouponListingViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    override fun getView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.data_list, container, false)
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var onRefreshListener: SwipeRefreshLayout.OnRefreshListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model and the refresh listener are set up before super.onViewCreated, so they
        // are ready when the base listing setup runs.
        vm.init(dataCity?.city_id, isMyCoupon = isMyCoupon)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        onRefreshListener = SwipeRefreshLayout.OnRefreshListener { vm.reload() }
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCellsAdded() {}

    override fun getObserVable(): Observable<EventWithPayload<DataCoupon>> {
        // The spinner is cleared after each delivered event, whether it came from a reload or from
        // getMore.
        return vm.getCouponObs().uiThread().doAfterNext { swipeRefreshLayout.isRefreshing = false }
    }

    override fun getRecyclerView(view: View): SimpleRecyclerView {
        return view.findViewById(R.id.recycler_view)
    }

    override fun onAfterFirstAddSent() {

    }

    fun setCityId(cityId: String) {
        vm.setCityId(cityId)
    }

    /**
     * Calling the listener directly does not show the spinner, so isRefreshing is set by hand to
     * match a user swipe.
     */
    fun reload() {
        onRefreshListener.onRefresh()
        swipeRefreshLayout.isRefreshing = true
    }

    // Copies the redeemed state and album of the updated coupon into the cell at position and refreshes it
    private fun forceCellRedraw(dataCoupon: DataCoupon, position: Int) {
        (this.view!!.findViewById<SimpleRecyclerView>(R.id.recycler_view).getCell(position)
            .item as DataCoupon).stats.has_redeemed = dataCoupon.stats.has_redeemed
        (this.view!!.findViewById<SimpleRecyclerView>(R.id.recycler_view).getCell(position)
            .item as DataCoupon).album = dataCoupon.album
        this.view!!.findViewById<SimpleRecyclerView>(R.id.recycler_view).notifyItemChange(position)
    }

    private fun redeem(dataCoupon: DataCoupon, position: Int) {
        // The call shows a blocking loader over the activity and is disposed with the fragment's
        // scope. On success the returned coupon patches the row at position. When hosted by
        // CouponListingActivity, it also asks the activity to reload the my-coupon list.
        vm.redeemCoupon(dataCoupon.id).uiThread().showBlockLoading(this.requireActivity()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribeSuccess {
            forceCellRedraw(it, position)
            if (context is CouponListingActivity) {
                (context as CouponListingActivity).reloadMyCouponList()
            }
        }

    }

    private fun showRedeemConfirmation(dataCoupon: DataCoupon, position: Int) {
        // The check runs on the first value the user-point stream emits, and the subscription is
        // disposed with the fragment's scope.
        userVm.getUserPointObservable().take(1).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : Consumer<Int> {
            override fun accept(user_point: Int) {
                // The comparison is inclusive: a 50-point coupon with 50 user points opens the
                // confirmation, while with 30 points the not-enough warning is shown instead.
                if (dataCoupon.point <= user_point) {
                    val coupon_confirm_message: String =
                        getString(R.string.coupon_redeem_confirmation, dataCoupon.point, dataCoupon.name.parse())

                    val coupon_confirm_dialog: GeneralConfirmCancelDialogFragment =
                        GeneralConfirmCancelDialogFragment.newInstance(
                            "",
                            coupon_confirm_message,
                            R.drawable.ic_warning,
                            getString(R.string.coupon_redeem_confirm)
                        )
                    // Only the confirm button redeems; a cancel just leaves the dialog without any
                    // call.
                    coupon_confirm_dialog.setConfirmOnClickListener(View.OnClickListener {
                        coupon_confirm_dialog.dismiss()
                        redeem(dataCoupon, position)
                    })
                    coupon_confirm_dialog.show(requireFragmentManager(), "general_confirm_cancel_dialog")
                } else {
                    val general_warning_title = getString(R.string.weltario_helper_reminder)
                    val general_warning_message =
                        getString(R.string.point_not_enough)
                    val general_dialog = GeneralDialogFragment.newInstance(general_warning_title, general_warning_message)
                    general_dialog.show(requireFragmentManager(), "general_dialog")
                }
            }
        })
    }

    override fun getCellFromData(
        data: DataCoupon,
        position: Int
    ): SimpleCell<*, *> {
        return CouponListCell(data, object : CouponListCell.CellCallback {
            override fun onRedeemClick(dataCoupon: DataCoupon, position: Int) {
                // Coupons costing zero or fewer points skip both the point check and the dialog
                // and are redeemed at once.
                if (dataCoupon.point > 0) {
                    showRedeemConfirmation(dataCoupon, position)
                } else {
                    redeem(dataCoupon, position)
                }
            }
        }, vm.getCityId()).apply {
            setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataCoupon>{
                override fun onCellClicked(item: DataCoupon) {
                    val i = Intent(context, CouponDetailActivity::class.java)
                    i.putExtra(Constants.COUPON_TAG, item)
                    // The row position travels to the detail screen and back, so onActivityResult
                    // knows which cell to patch.
                    i.putExtra(Constants.POSITION, position)
                    i.putExtra(Constants.CITY_ID_TAG, vm.getCityId())
                    startActivityForResult(i, CouponListingActivity.COUPON_DETAIL_REQUEST_CODE)
                }
            })
        }
    }

    /**
     * Paging is delegated to the view model; new items arrive through the same observable returned
     * by getObserVable.
     */
    override fun getMore() {
        vm.getMore()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are applied, and they must carry the coupon extra. A missing
        // position extra falls back to -1.
        if (resultCode == Activity.RESULT_OK) {
            forceCellRedraw(data!!.getSerializableExtra(Constants.COUPON_TAG) as DataCoupon, data.getIntExtra(Constants.POSITION, -1))
        }
    }

}
