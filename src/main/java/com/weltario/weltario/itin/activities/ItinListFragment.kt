/*
 * Shows one itinerary being edited. A header holds its image, name, city, dates, party size, cost,
 * description and category percentages, and below it a tabbed pager has one list of locations per
 * day. Header fields come from the activity-scoped EditItinViewModel's meta-pack stream, while the
 * day pages are built once from its itinSync lists. Name, cost and location descriptions are
 * edited in an inline overlay whose confirm button writes to the view model according to
 * currentEntryType; media and the itinerary description go through AddPostActivity for a result.
 * That result returns through onActivityResult to handleContentChange, which applies it to the
 * itinerary or to one location by the returned positions and then saves.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.itin.cells.ItinLocationListCell
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataPostStats
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserStats
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.toddmmyyy
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import java.io.Serializable
import java.util.Date

/**
 * Serves as its own click listener for the header views and the overlay, and as the action
 * interface handed to every location cell, so cell taps come back to the three override methods
 * below.
 */
class ItinListFragment : AutoDisposeFragment() , View.OnClickListener,
    ItinLocationListCell.ItinLocationListCellActionInterface {


    /**
     * Set in onCreate from the activity; every edit and the save go through this instance.
     */
    private lateinit var vm: EditItinViewModel


    private lateinit var viewpager: ViewPager
    private lateinit var tabLayout: TabLayout

    private lateinit var viewPercentageText: TextView
    private lateinit var shoppingPercentageText: TextView
    private lateinit var restaurantPercentageText: TextView
    private lateinit var nightLifePercentageText: TextView
    private lateinit var transportPercentageText: TextView
    private lateinit var nameView: TextView
    private lateinit var cityName: TextView
    private lateinit var dateView: TextView
    private lateinit var personView: TextView
    private lateinit var costView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var entryView: ConstraintLayout
    /**
     * Container of the inline entry overlay. Taps on name, cost or a location description show it,
     * and confirm or a tap on the container itself hides it.
     */
    private lateinit var entryViewContainer: View
    private lateinit var entryTitle: TextView
    private lateinit var entryField: EditText
    private lateinit var itinImage: ImageView
    private lateinit var itinImageAdd: ImageView
    private lateinit var itinImagePlay: ImageView
    private lateinit var confirm: TextView


    /**
     * Selects which value the overlay's confirm writes. The start value -1 matches no branch, so
     * confirm does nothing until an entry has been opened.
     */
    private var currentEntryType : Int = -1
    /**
     * Day tab index and location position recorded when a location edit starts. Both the overlay
     * confirm for a location description and the description part of an activity result write to
     * these stored values.
     */
    private var currentDescriptionDay :Int = -1
    private var currentDescriptionPosition :Int = -1
    private val ENTRY_TYPE_PRICE :Int = 1
    private val ENTRY_TYPE_DESCRIPTION :Int = 2
    private val ENTRY_TYPE_NAME :Int = 3
    /**
     * The value 0 keeps this type apart from the other three and from the -1 start value of
     * currentEntryType.
     */
    private var ENTRY_TYPE_LOCATIONDESCRIPTION :Int = 0


    /**
     * Opens AddPostActivity for one location, passing the day (the pager's current tab) and the
     * location's position so the result can be routed back. With editMode the existing media go
     * along too. If the location has a linked post, its id is sent with the post's video or,
     * failing that, its images; otherwise the location's own video or images are sent. Video wins
     * over images in both cases.
     */
    override fun onItineraryLocationEditClick(data: ItinMainData, editMode:Boolean,focusDescription:Boolean){

        // blockingFirst waits on the calling thread for the first value of the location's stream;
        // each later blockingFirst in this method reads that stream again.
        val chainData = data.observable.blockingFirst()

        currentDescriptionDay = viewpager.currentItem
        currentDescriptionPosition = chainData.position
        val intent = Intent(context, AddPostActivity::class.java)
        intent.putExtra(Constants.IS_ADD_POST_FROM_ITINERARY,true)
        intent.putExtra(Constants.LOCATION_TAG,data.location as Serializable)
        intent.putExtra(Constants.ITIN_CURRENT_DAY_POSITION_TAG,currentDescriptionDay)

        intent.putExtra(Constants.ITIN_CURRENT_DAY_LOCATION_POSITION_TAG,currentDescriptionPosition)
        intent.putExtra(Constants.ITIN_MEDIA_EDIT_TAG,editMode)
        intent.putExtra(Constants.ITIN_ID_TAG,vm.itinId)
        intent.putExtra(Constants.FOCUS_EDITTEXT_TAG,focusDescription)
        if(editMode){

            if(data.observable.blockingFirst().post != null){
                intent.putExtra(Constants.ITIN_LOCATION_IS_POST_TAG,true)
                intent.putExtra(Constants.POST_ID_TAG,data.observable.blockingFirst().post?.post_id as Serializable?)
                if(data.observable.blockingFirst().post?.video != null){
                    intent.putExtra(Constants.VIDEO_TAG,data.observable.blockingFirst().post?.video as Serializable?)
                }else{
                    intent.putExtra(Constants.IMAGES_TAG,data.observable.blockingFirst().post?.images as Serializable)
                }
            }else{
                intent.putExtra(Constants.ITIN_LOCATION_IS_POST_TAG,false)
                if(data.observable.blockingFirst().video != null){
                    intent.putExtra(Constants.VIDEO_TAG,data.observable.blockingFirst().video as Serializable?)
                }else{
                    intent.putExtra(Constants.IMAGES_TAG,data.observable.blockingFirst().images as Serializable)
                }
            }
        }
        // The custom description is sent only when the location has one, so the extra is never set
        // to null.
        if(data.observable.blockingFirst().description != null)intent.putExtra(Constants.ITIN_CUSTOM_DESCRIPTION_TAG,data.observable.blockingFirst().description)

        (context as LanguageSupportActivity).startActivityForResult(intent,Constants.ADD_MEDIA_VIA_ITINERARY)
    }

    /**
     * Shows a location's media in the post detail screen without a real post. A DataPost is filled
     * with zero counts, empty multilingual texts and a blank user and location; it carries only
     * the given video, a copy of the images and the current date. It is wrapped as a single-item
     * pool and opened at index 0.
     */
    override fun onItineraryLocationClick(images: List<DataFile>?,video: DataVideo?) {

        val post = DataPost(
            DataPostStats(
                0,
                0,
                0,
                false,
                false,
                false
            ),
            0,
            MultipleLanguage("","","",""),
            MultipleLanguage("","","",""),
            0,
            video,
            DataUser(
                null,
                0,
                0,
                "",
                null,
                null,
                "normal",
                null,
                DataUserStats(
                    0,
                    0,
                    false,
                    0,
                    0,
                    0,
                    0.0f,
                    0
                )
            ),
            null,
            null,
            Date(),
            images?.toMutableList(),
            DataLocation(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                MultipleLanguage("","","",""),
                null,
                null,
                MultipleLanguage("","","",""),
                "",
                null,
                null,
                null,
                0,
                0.0,
                0.0,
                listOf(
                    DataLocationTypeTag(
                        0,
                        MultipleLanguage("","","","")
                    )
                ),
                "",
                "",
                0,
                MultipleLanguage("","","","")
            ),
            null
        )

        (context as LanguageSupportActivity).startPostDetailActivity(

            PostDataPool.createFromList(
                listOf(Observable.just(post))),
            0,
            true)

    }

    /**
     * Opens the inline overlay for a location's description instead of AddPostActivity. The title
     * is the location's name and the field starts with the current description; confirm later
     * calls setLocationDescription with the day and position stored here.
     */
    override fun onDescriptionClick(data: ItinMainData) {

        val chainData = data.observable.blockingFirst()
        currentDescriptionDay = viewpager.currentItem
        currentDescriptionPosition = chainData.position

        entryViewContainer.visibility = View.VISIBLE
        currentEntryType = ENTRY_TYPE_LOCATIONDESCRIPTION
        entryTitle.text = data.location?.name?.parse()
        entryField.inputType = InputType.TYPE_CLASS_TEXT
        entryField.setText(chainData.description)

    }

    /**
     * Itinerary-level counterpart of onItineraryLocationEditClick. No day or location position is
     * sent, so the result reads both as -1 and handleContentChange applies it to the itinerary.
     * The media edit flag is set only when a video or images exist, video first; with neither, the
     * activity opens without existing media.
     */
    private fun editItineraryMedia(focusDescription : Boolean){

        val intent = Intent(context, AddPostActivity::class.java)
        intent.putExtra(Constants.IS_ADD_POST_FROM_ITINERARY,true)
        intent.putExtra(Constants.ITIN_ID_TAG,vm.itinId)
        intent.putExtra(Constants.ITIN_CUSTOM_DESCRIPTION_TAG,vm.itinMetaPack.description)
        intent.putExtra(Constants.FOCUS_EDITTEXT_TAG,focusDescription)
        if (vm.itinMetaPack.video != null){

            intent.putExtra(Constants.ITIN_MEDIA_EDIT_TAG,true)
            intent.putExtra(Constants.VIDEO_TAG,vm.itinMetaPack.video as Serializable?)

        }else if (vm.itinMetaPack.images != null){

            intent.putExtra(Constants.ITIN_MEDIA_EDIT_TAG,true)
            intent.putExtra(Constants.IMAGES_TAG,vm.itinMetaPack.images as Serializable)

        }

        (context as LanguageSupportActivity).startActivityForResult(intent,Constants.ADD_MEDIA_VIA_ITINERARY)
    }

    /**
     * Dispatches by comparing v with each stored view in turn. Description opens AddPostActivity
     * with its text field focused, cost and name open the overlay, and the add icon opens
     * AddPostActivity without focus. A tap on the overlay container closes it unsaved, and confirm
     * saves. The root view is registered too but matches no branch, so its taps have no effect.
     */
    override fun onClick(v: View?) {

        when(v == descriptionView){
            true ->{

                editItineraryMedia(true)
            }
            false ->{

                when(v == costView){
                    true ->{

                        entryViewContainer.visibility = View.VISIBLE
                        currentEntryType = ENTRY_TYPE_PRICE
                        entryTitle.text = context?.resources?.getString(R.string.itin_price_entry_title)
                        entryField.inputType = InputType.TYPE_CLASS_NUMBER
                        // A null cost starts the field empty; a stored cost passes through toInt,
                        // so any fractional part is dropped from the field.
                        entryField.setText(vm.itinMetaPack.cost?.toInt()?.toString() ?: "")

                    }
                    false ->{

                        when(v == itinImageAdd){

                            true -> editItineraryMedia(false)
                            false ->{

                                when(v == entryViewContainer){
                                    true -> if(entryViewContainer.visibility == View.VISIBLE) entryViewContainer.visibility = View.GONE
                                    false ->{

                                        when(v == confirm){
                                            true ->{

                                                val text = entryField.text.toString()
                                                when(currentEntryType){
                                                    // An empty field saves 0. TYPE_CLASS_NUMBER allows
                                                    // digits only; a value above 2147483647
                                                    // is not saved.
                                                    ENTRY_TYPE_PRICE -> if(text.isNotEmpty()) text.toIntOrNull()?.let { vm.setCost(it) } else vm.setCost(0)
                                                    ENTRY_TYPE_DESCRIPTION -> vm.setDescription(text)
                                                    ENTRY_TYPE_LOCATIONDESCRIPTION -> vm.setLocationDescription(currentDescriptionDay, currentDescriptionPosition,text)
                                                    ENTRY_TYPE_NAME -> vm.setItinName(text)
                                                }

                                                // The overlay closes and the keyboard hides after
                                                // every confirm, whether or not a value was written.
                                                entryViewContainer.visibility = View.GONE
                                                requireActivity().hideKeyboard()
                                            }
                                            false ->{

                                                when(v == nameView){
                                                    true ->{

                                                        entryViewContainer.visibility = View.VISIBLE
                                                        currentEntryType = ENTRY_TYPE_NAME
                                                        entryTitle.text = context?.resources?.getString(R.string.itin_name)
                                                        entryField.inputType = InputType.TYPE_CLASS_TEXT
                                                        entryField.setText("${vm.itinMetaPack.name}")
                                                    }
                                                    false ->{}
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keyed to the activity, not the fragment, so the itinerary state outlives this fragment's
        // view and is shared with the activity's other fragments.
        vm = ViewModelProviders.of(requireActivity())[EditItinViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_itin_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewpager = view.findViewById(R.id.fragment_itin_list_view_pager)
        // The adapter gets the itinSync day lists as they are at this moment. It also gets
        // scopeProvider, so each cell's subscriptions end with this fragment's lifecycle, and this
        // fragment as the cells' action interface.
        viewpager.adapter = ItinListViewPagerAdapter(view.context, vm.itinSync,scopeProvider,this)
        tabLayout = view.findViewById(R.id.fragment_itin_list_tab)
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewpager)
        viewPercentageText = view.findViewById(R.id.text_mountain)
        shoppingPercentageText = view.findViewById(R.id.text_shop)
        restaurantPercentageText = view.findViewById(R.id.text_food)
        nightLifePercentageText = view.findViewById(R.id.text_drink)
        transportPercentageText = view.findViewById(R.id.text_car)
        nameView = view.findViewById(R.id.fragment_itin_list_name)
        cityName = view.findViewById(R.id.fragment_itin_city_name)
        dateView = view.findViewById(R.id.fragment_itin_list_date)
        personView = view.findViewById(R.id.fragment_itin_list_people)
        costView = view.findViewById(R.id.fragment_itin_list_cost)
        descriptionView = view.findViewById(R.id.fragment_itin_list_description)
        entryView = view.findViewById(R.id.itin_entry_view)
        entryTitle = view.findViewById(R.id.itin_entry_view_title)
        entryField = view.findViewById(R.id.itin_entry_view_entry)
        entryViewContainer = view.findViewById<ConstraintLayout>(R.id.itin_entry_view_container)
        confirm = view.findViewById(R.id.itin_entry_view_confirm)
        itinImage = view.findViewById(R.id.fragment_itin_list_image)
        itinImageAdd = view.findViewById(R.id.fragment_itin_list_add_icon)
        itinImagePlay = view.findViewById(R.id.fragment_itin_list_play_icon)
        // The play icon starts hidden, and nothing in this fragment shows it again.
        itinImagePlay.visibility = View.GONE
        itinImageAdd.setOnClickListener(this)
        confirm.setOnClickListener(this)
        entryViewContainer.setOnClickListener(this)
        costView.setOnClickListener(this)
        descriptionView.setOnClickListener(this)
        view.setOnClickListener(this)
        nameView.setOnClickListener(this)

        // Each meta-pack emission redraws the whole header on the main thread; AutoDispose ends
        // the subscription with the fragment.
        vm.itinMetaPackObsevable
            .uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {

                // The image source falls back in order: video, first image, cover image, city
                // image. R.drawable.empty_item is passed along with it.
                itinImage
                    .loadWithGlideDrawable(
                        it.video?.url ?:
                        it.images?.firstOrNull()?.url ?:
                         it.coverImage?.url ?:
                         it.city?.image?.url,
                        R.drawable.empty_item)

                nameView.text = it.name

                cityName.text = it.city?.name?.parse()

                // A missing date leaves its side blank, so an itinerary with only an arrival date
                // shows the formatted arrival followed by " - ".
                dateView.text = "${it.arrivalDate?.toddmmyyy(2) ?: ""} - ${it.departureDate?.toddmmyyy(2) ?: ""}"

                // Party size is the sum of the three counts, e.g. 2 adults, 1 child and 0 seniors
                // show as "3 x".
                personView.text = "${it.adult + it.child + it.senior} x"

                // A set cost shows formatted in blue. The run block executes only for a null cost,
                // because the let block ends in a Unit call and never yields null; it shows the
                // hint text in grey.
                it.cost?.let {
                    costView.text = context?.getString(R.string.itin_list_cost,it.toInt()); costView.setTextColor(context!!.resources.getColor(
                    R.color.color_text_blue)) }
                    ?: kotlin.run{costView.text = (context?.getString(R.string.itin_list_cost_hint)); costView.setTextColor(context!!.resources.getColor(R.color.color_text_grey)) }

                // Null and empty descriptions both show the no-description text; the click-to-edit
                // string is appended in both cases.
                if(it.description.isNullOrEmpty()){
                    descriptionView.text = "${getString(R.string.itin_no_description)}${getString(R.string.itin_click_to_edit)}"
                    descriptionView.setTextColor(view.context.resources.getColor(R.color.color_grey))
                }else{
                    descriptionView.text = "${it.description}${getString(R.string.itin_click_to_edit)}"
                    descriptionView.setTextColor(view.context.resources.getColor(R.color.color_text))
                }


                // Without a percentage pack, every category shows "-". Otherwise each shows its
                // value with a percent sign, e.g. 25 becomes "25%".
                if(it.percentagePack == null){

                    viewPercentageText.text = "-"
                    shoppingPercentageText.text = "-"
                    restaurantPercentageText.text = "-"
                    nightLifePercentageText.text = "-"
                    transportPercentageText.text = "-"

                }else{

                    viewPercentageText.text = "${it.percentagePack!!.attractionPercent}%"
                    shoppingPercentageText.text = "${it.percentagePack!!.shoppingPercent}%"
                    restaurantPercentageText.text = "${it.percentagePack!!.resturantPercent}%"
                    nightLifePercentageText.text = "${it.percentagePack!!.nightLifePercent}%"
                    transportPercentageText.text = "${it.percentagePack!!.transportPercent}%"
                }
            }
    }
    /**
     * newInstance takes no arguments; everything the fragment shows comes from the activity's view
     * model.
     */
    companion object {
        @JvmStatic
        fun newInstance() = ItinListFragment()
    }

    // Both positions being -1 means the result belongs to the itinerary itself, not to a location.
    private fun handleContentChange(data: Intent){

        // Extras missing from the result default to -1, which is what an itinerary-level edit from
        // editItineraryMedia produces.
        val dayPosition = data.getIntExtra(Constants.ITIN_CURRENT_DAY_POSITION_TAG, -1)
        val locationPosition = data.getIntExtra(Constants.ITIN_CURRENT_DAY_LOCATION_POSITION_TAG, -1)

        val description = data.getStringExtra(Constants.ITIN_CUSTOM_DESCRIPTION_TAG)
        if(description != null){

            // This branch tests the positions read from the result. For a location, though, it
            // writes at currentDescriptionDay and currentDescriptionPosition, the values stored
            // when the location edit was launched.
            if(dayPosition == -1 && locationPosition == -1 && description != null){

                vm.setDescription(description)

                // The header is also updated here directly, with the same texts and colours the
                // meta-pack subscriber uses for empty and non-empty descriptions.
                if(description.length == 0){
                    descriptionView.text = "${getString(R.string.itin_no_description)}${getString(R.string.itin_click_to_edit)}"
                    descriptionView.setTextColor(resources.getColor(R.color.color_grey))
                }else{
                    descriptionView.text = "${description}${getString(R.string.itin_click_to_edit)}"
                    descriptionView.setTextColor(resources.getColor(R.color.color_text))
                }



            }else{

                vm.setLocationDescription(currentDescriptionDay,currentDescriptionPosition,description)
            }
        }


        // Deletions are applied before any new post or media below, so a result carrying both a
        // delete flag and a new video ends with the new video set.
        val videoDelete = data.getBooleanExtra(Constants.VIDEO_DELETE_TAG, false)
        if(videoDelete){

            if(dayPosition == -1 && locationPosition == -1) {

                vm.setItinVideo(null)

            }else{

                vm.setLocationVideo(dayPosition,locationPosition,null)

            }

        }

        val imagesDelete = data.getBooleanExtra(Constants.IMAGES_ALL_DELETE_TAG, false)
        if(imagesDelete){

            if(dayPosition == -1 && locationPosition == -1) {

                vm.setItinImages(null)

            }else{

                vm.setLocationImages(dayPosition,locationPosition,null)
            }

        }

        val postunlink = data.getBooleanExtra(Constants.POST_UNLINK_TAG, false)
        if(postunlink){

            if(dayPosition == -1 && locationPosition == -1) {



                // The header image is reloaded from the cover image before the itinerary's post
                // link is cleared.
                itinImage.loadWithGlideDrawable(vm.itinMetaPack.coverImage?.url, R.drawable.empty_item)
                vm.setItinPost(null)

            }else{

                vm.setLocationPost(dayPosition,locationPosition,null)
            }

        }


        // A returned post takes precedence: when POST_TAG is present, the video and images extras
        // are not read. Otherwise a video wins over images, so a result with both sets only the
        // video.
        if(data.getSerializableExtra(Constants.POST_TAG) != null){

            val post = data.getSerializableExtra(Constants.POST_TAG) as DataPost

            if(dayPosition == -1 && locationPosition == -1){

                vm.setItinPost(post)

            }else{

                vm.setLocationPost(dayPosition,locationPosition,post)
            }

        }else{

            val video = data.getSerializableExtra(Constants.VIDEO_TAG)
            val images = data.getSerializableExtra(Constants.IMAGES_TAG)

            if(video != null){

                if(dayPosition == -1 && locationPosition == -1){

                    vm.setItinVideo(video as DataVideo)

                }else{

                    vm.setLocationVideo(dayPosition,locationPosition,video as DataVideo)
                }

            }else if(images != null){

                if(dayPosition == -1 && locationPosition == -1){

                    vm.setItinImages(images as List<DataFile>)

                }else{

                    vm.setLocationImages(dayPosition,locationPosition,images as List<DataFile>)
                }
            }
        }

        // Every handled result ends in one save of the whole itinerary. The subscription has no
        // handlers and is disposed with the fragment.
        vm.saveItin()
            .uiThread()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe()
    }

    /**
     * Only a RESULT_OK for ADD_MEDIA_VIA_ITINERARY is handled, and such a result must carry data
     * because it is unwrapped with !!. Other result codes and request codes change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when(resultCode){

            Activity.RESULT_OK -> {

                when(requestCode){

                    Constants.ADD_MEDIA_VIA_ITINERARY -> {

                        handleContentChange(data!!)
                    }

                    else -> {}
                }
            }

            else -> return
        }
    }

    /**
     * Builds one page per day, each a SimpleRecyclerView holding one ItinLocationListCell per
     * location of that day. Pages are built from the lists given at construction; the adapter has
     * no subscription of its own to later changes.
     */
    private class ItinListViewPagerAdapter(val context: Context,var list: List<List<ItinMainData>>,val scopeProvider: AndroidLifecycleScopeProvider,val actionInterface: ItinLocationListCell.ItinLocationListCellActionInterface) : PagerAdapter(){

        override fun getCount(): Int {

            return list.size
        }

        /**
         * An identity check is enough because instantiateItem returns the page view itself as its
         * key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {

            return view == `object`
        }

        /**
         * Titles are 1-based: page 0 is labelled with itin_day_number filled with 1.
         */
        override fun getPageTitle(position: Int): CharSequence? {

            return "${context.getString(R.string.itin_day_number,position + 1)}"
        }

        /**
         * The inflated layout's root is cast to SimpleRecyclerView, so the layout needs that view
         * as its root. The same view is added to the container and returned as the page key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.itin_list_recycler_view, container, false)
            val recyclerView = view as SimpleRecyclerView
            recyclerView.addCells(list[position].map { ItinLocationListCell(it,scopeProvider,actionInterface) })
            container.addView(recyclerView)
            return recyclerView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

            // Removes the view returned by instantiateItem; its cells are rebuilt from list the
            // next time the page is created.
            container.removeView(`object` as View)
        }
    }
}
