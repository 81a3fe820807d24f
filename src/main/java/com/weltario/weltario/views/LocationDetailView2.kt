package com.weltario.weltario.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioApplication
import com.weltario.weltario.extension.TextViewSuffixWrapper
import com.weltario.weltario.itin.cells.LocationActionCell
import com.weltario.weltario.itin.cells.LocationPostPinActionCell
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.fragments.ActionConfirmFragment
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.converToKString
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.viewModels.PostDetailViewModel
import com.uber.autodispose.AutoDispose

class LocationDetailView2(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    private val dataPosts = mutableListOf<DataPost>()
    private var isLayoutForPlan = false
    private var cellPosition: Int? = null
    private var locationDetailActionCallBack: LocationDetailActionCallBack? = null
    private var postRecyclerView: SimpleRecyclerView? = null
    private var location : DataLocation? = null

    private val layout: ViewGroup
    private val name: TextView
    private val close: ImageView
    private val image: ImageView
    private val pin: TextView
    private val rating: TextView
    private val priceLevel: TextView
    private val description: TextView
    private val opening: TextView
    private val more: TextView
    private val suggestionTime: TextView
    private val actionRecyclerView: SimpleRecyclerView
    private val cateIcon: ImageView
    private val cateText: TextView
    private lateinit var postDetailVm: PostDetailViewModel

    init {
        LayoutInflater.from(context).inflate(R.layout.location_detail2, this, true)
        layout = findViewById(R.id.location_detail_layout)
        name = findViewById(R.id.suggest_location_fragment_name)
        close = findViewById(R.id.suggest_location_fragment_close)
        image = findViewById(R.id.suggest_location_fragment_image)
        pin = findViewById(R.id.suggest_location_fragment_pin)
        rating = findViewById(R.id.suggest_location_fragment_rating)
        priceLevel = findViewById(R.id.suggest_location_fragment_level)
        description = findViewById(R.id.location_description)
        opening = findViewById(R.id.suggest_location_fragment_opeining)
        more = findViewById(R.id.more_tv)
        suggestionTime = findViewById(R.id.suggest_location_fragment_duration)
        actionRecyclerView = findViewById(R.id.suggest_location_fragment_action_list)
        cateIcon = findViewById(R.id.suggest_location_fragment_cate_icon)
        cateText = findViewById(R.id.suggested_location_fragment_cate_text)

        actionRecyclerView.itemAnimator = null

        // init vm
        postDetailVm = Util.scanForActivity(context).let {
            ViewModelProviders.of(it as LanguageSupportActivity).get(PostDetailViewModel::class.java)
        }
        postDetailVm.init(WeltarioApplication.recentPostRepository)
    }

    fun setLocationDetailActionCallBack(locationDetailActionCallBack: LocationDetailActionCallBack) {
        this.locationDetailActionCallBack = locationDetailActionCallBack
    }

    fun initLayoutForPlan() {
        isLayoutForPlan = true
        name.gravity = Gravity.START
        close.setOnClickListener {
            hideView()
        }
        layout.setPadding(0, Util.convertDPtoPX(10, context), 0, 0)
        hideView()
    }

    fun setCellPosition(position: Int) {
        this.cellPosition = position
    }

    fun setPost(posts: List<DataPost>) {
        dataPosts.clear()
        dataPosts.addAll(posts)
    }

    fun clearPost() {
        dataPosts.clear()
    }

    fun setLocation(location: DataLocation) {
        // opening

        if (location.opening != null) {
            opening.text = location.opening?.parseToString(context)
            more.visibility = View.VISIBLE
            more.setOnClickListener {
                ContentFragment.newInstance(context.getString(R.string.opening_hours), location.opening?.parseToString(context) ?: "")
                        .show(Util.scanForActivity(context).let {
                            (it as LanguageSupportActivity).supportFragmentManager
                        })
            }
        } else {
            opening.text = context.getString(R.string.opening_not_provided)
            more.visibility = View.INVISIBLE
        }

        if (opening.text.isEmpty()) {
            more.visibility = View.INVISIBLE
        }

        // cate
        cateIcon.setImageResource(LocationCateIconProvider.getIconRes(location))
        cateText.text = location.category?.name?.parse()

        // suggestion time
        location.suggested_duration
        suggestionTime.text = context.getString(R.string.suggest_duration, location.suggested_duration / 60.0)

        // pricelevel

        val priceLevelInt = location.price_range ?: 0
        if (priceLevelInt > 0) {
            val string = ArrayList<String>(priceLevelInt)
            for (i in 0 until priceLevelInt) {
                string += "$"
            }
            priceLevel.text = string.joinToString("")
        } else {
            priceLevel.text = ""
        }

        // name
        if (isLayoutForPlan) {
            name.text = location.name.parse()
        } else {
            name.text = "# " + location.name.parse()
        }

        // image
        image.loadWithGlideColor(location.image?.url, R.color.color_dark)


        pin.text = location.stats?.pins?.converToKString()


        // description
        if (location.description != null && !location.description.parse().isNullOrEmpty()) {
            description.maxLines = 2
            description.setLines(2)
            val desWrapper = TextViewSuffixWrapper(description)
            desWrapper.setMainContent(location.description.parse())
            desWrapper.suffix = "..." + context.getString(R.string.more)
            desWrapper.suffix?.let {
                desWrapper.suffixColor(3, it.length, R.color.color_blue, View.OnClickListener {
                    ContentFragment.newInstance(context.getString(R.string.location_more_info), location.description.parse())
                            .show(Util.scanForActivity(context).let {
                                (it as LanguageSupportActivity).supportFragmentManager
                            })
                })
            }

            val sceneRoot = desWrapper
                    .textView
                    .parent
                    .parent
                    .parent
            desWrapper.sceneRoot = sceneRoot as ViewGroup
            desWrapper.collapse(false)
        }


        // duration
        location.suggested_duration
        suggestionTime.text = context.getString(R.string.suggest_duration, location.suggested_duration / 60.0)

        // action
        val actionCell = ArrayList<SimpleCell<*, *>>()

        if (dataPosts.size > 0) {
            val pinPostCell = LocationPostPinActionCell(dataPosts[0])
            pinPostCell.setOnCellClickListener(SimpleCell.OnCellClickListener<DataPost> {
                postDetailVm.pinPost(this.dataPosts[0].post_id, !this.dataPosts[0].stats.has_pinned)
                        .goToLoginIfNotLoggedin(context)
                        .`as`(AutoDispose.autoDisposable((Util.scanForActivity(context) as LanguageSupportActivity).onDestroyScopeProvide))
                        .subscribeOnSituation({
                            dataPosts[0].stats.has_pinned = !dataPosts[0].stats.has_pinned
                            this.locationDetailActionCallBack?.onPinClick(this.dataPosts[0], this.cellPosition!!)
                            actionRecyclerView.notifyItemChange(0)
                        }, {
                            context.showErrorToast(it.errorMessage)
                        }, {
                        })
            })
            actionCell.add(pinPostCell)
        }

        actionCell.add(LocationActionCell(location, ActionConfirmFragment.ACTION.NAV))
        actionCell.add(LocationActionCell(location, ActionConfirmFragment.ACTION.DETAIL))
        if (location.phone != null) {
            actionCell.add(LocationActionCell(location, ActionConfirmFragment.ACTION.CALL))
        }
        if (location.website != null) {
            actionCell.add(LocationActionCell(location, ActionConfirmFragment.ACTION.WEB))
        }
        if (location.email != null) {
            actionCell.add(LocationActionCell(location, ActionConfirmFragment.ACTION.EMAIL))
        }
        actionRecyclerView.removeAllCells()
        actionRecyclerView.addCells(actionCell)



    }


    fun toggleViewVisibility() {
        if (layout.visibility == View.VISIBLE)
            hideView()
        else
            showView()
    }

    fun showView() {
        layout.visibility = View.VISIBLE
    }

    fun hideView() {
        layout.visibility = View.GONE
    }

    fun isShowingView(): Boolean {
        return layout.visibility == View.VISIBLE
    }

    fun setCloseButtonOnClickListener(onClickListener: OnClickListener) {
        close.setOnClickListener(onClickListener)
    }

    interface LocationDetailActionCallBack {
        fun onPinClick(dataPost: DataPost, cellPosition: Int)
    }
}
