/*
 * Runs the itinerary editor: a map, a list of the current day's locations, a strip of days and a
 * strip of times, all driven by EditItinViewModel and its sibling view models. onCreate reads the
 * intent to choose between creating an itinerary through a headless ItinCreationFragment and
 * reopening an existing one by id. It then binds the views and subscribes to the view-model
 * streams that rebuild the lists, the save status and the map markers. User drags are turned into
 * cell positions by ReceiverDragListenrer subclasses attached to the location list and the day
 * strip, which move cells and report each move back to the view model. Padding cells keep the
 * location list at four or more cells; they are removed while dragging and added back afterwards,
 * so every index taken from the screen has the padding cells before it subtracted.
 */
package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import com.airbnb.lottie.LottieAnimationView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.view.DeleteView
import com.weltario.weltario.itin.view.ItinLocationDetailView
import com.weltario.weltario.itin.view.ItinSavedLocationView
import com.weltario.weltario.itin.view.ItinSuggestionView
import com.weltario.weltario.itin.view.SaveLocationView
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel
import com.weltario.weltario.itin.viewModels.ItinSuggestionViewModel
import com.weltario.weltario.itin.viewModels.LocationDetailViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToOther
import io.reactivex.Observable
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.itin.cells.ItinDayCell
import com.weltario.weltario.itin.cells.ItinLocationCell
import com.weltario.weltario.itin.cells.ItinLocationPaddingCell
import com.weltario.weltario.itin.data.ItinDayDragData
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.MAIN
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.SAVED
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.SUGGESTION
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.dialog.ItineraryBasicTutorialDialogFragment
import com.weltario.weltario.itin.fragment.ItinCreationFragment
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.map.DefaultRenderer
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.autoDispose
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.contentView
import retrofit2.HttpException
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment
import com.weltario.weltario.itin.fragment.ConfirmBackToSavePointFragment
import com.weltario.weltario.itin.fragment.ItinMenuFragment
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showToast
import java.net.URLEncoder
import android.graphics.Color
import android.util.Log
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.map.LatLng
import com.weltario.weltario.map.LocationLine
import com.weltario.weltario.utility.showError
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.weltario.weltario.itin.HOTEL_DAY_MAP_TAG
import com.weltario.weltario.itin.fragment.ItinConfirmExitFragment
import com.weltario.weltario.utility.ioThread
import com.weltario.weltario.utility.isGPSenable
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import com.weltario.weltario.itin.cells.ItinTimeCell
import com.weltario.weltario.itin.viewModels.EditItinViewModel.DayChange.DAY_CHANGE_ACTION
import com.weltario.weltario.itin.viewModels.ItinDayInfoProvider

/**
 * Besides acting as the Activity, it receives drops on the delete and save-location targets, map
 * marker clicks, and the InfoProvider query isCurrentlyActive, which is answered from the detail
 * panel's state.
 */
class EditItinActivity : LanguageSupportActivity(), View.OnClickListener,
    DeleteView.DeleteViewInterface,
    MapManager.OnMarkerClickListener, InfoProvider, SaveLocationView.SavedViewInterface {

    companion object {
        /**
         * Puts only ITIN_ID_TAG in the intent, so onCreate skips the city branch, reads the id,
         * sets isNewlyCreated to false and opens the itinerary for editing.
         */
        fun startMyItinEdit(context: Context, itinID: Int) {
            context.startActivity(
                Intent(context, EditItinActivity::class.java).apply {
                    putExtra(Constants.ITIN_ID_TAG, itinID)
                }
            )
        }

        /**
         * suggestionLocationVM is private, so these accessors are the way for code holding an
         * activity reference to reach the two view models.
         */
        fun getEditItinViewModel(activity: EditItinActivity) = activity.editItinViewModel
        fun getSuggestionLocationVM(activity: EditItinActivity) = activity.suggestionLocationVM
    }

    /**
     * Uses the runtime class's simple name, so a subclass would log under its own name.
     */
    private val LOG_TAG = this.javaClass.simpleName

    /**
     * The location-permission request sends this code, and onRequestPermissionsResult acts only on
     * a matching code.
     */
    private val REQEST_CODE_LOCATION = 200

    /**
     * Like the other view models, it comes from ViewModelProviders.of(this) in onCreate, so it is
     * scoped to this activity and kept across configuration changes.
     */
    internal lateinit var editItinViewModel: EditItinViewModel

    private lateinit var suggestionLocationVM: ItinSuggestionViewModel
    private lateinit var locationDetailViewModel: LocationDetailViewModel
    /**
     * Used by the CITY map action in handleMapMovement to look up a city's first location to zoom
     * to.
     */
    private lateinit var currentCityFirstLocationViewModel:
            CurrentCityFirstLocationViewModel

    private lateinit var itinCreationViewModel: ItinCreationViewModel

    private lateinit var containerLayout: View
    /**
     * Holds the ItinListFragment that the list-view button adds to the back stack.
     */
    private lateinit var fragmentContainer: ConstraintLayout

    private lateinit var locationDetailView: ItinLocationDetailView
    private lateinit var savedLocationView: ItinSavedLocationView
    private lateinit var deleteView: DeleteView
    private lateinit var draggingHintText: TextView
    private lateinit var draggingHintContainer: View
    private lateinit var draggingHintImageLeft: ImageView
    private lateinit var draggingHintImageRight: ImageView

    private lateinit var mapManager: MapManager
    private lateinit var saveLocationView: SaveLocationView

    /**
     * Holds one ItinLocationCell per location of the current day, plus ItinLocationPaddingCell
     * fillers when the day has fewer than four cells.
     */
    private lateinit var mainRecyclerview: SimpleRecyclerView

    private lateinit var dayRecyclerView: SimpleRecyclerView
    /**
     * Built in onCreate with editItinViewModel as the info provider each ItinDayCell receives.
     */
    private lateinit var dayRecyclerviewController: DayRecyclerViewController
    private lateinit var dayAdd: ImageView
    private lateinit var timeRecyclerView: SimpleRecyclerView
    /**
     * Gets one fewer cell than the location list, because the first item is skipped, and is
     * scrolled by the location list's scroll listener instead of by touch.
     */
    private lateinit var timeRecyclerViewController: TimeRecyclerViewController

    private lateinit var itinCityName: TextView
    private lateinit var savePointText: TextView
    private lateinit var saveTimeText: TextView

    private lateinit var userImage: ImageView
    private lateinit var userName: TextView

    private lateinit var savingProgressBar: LottieAnimationView

    private lateinit var saveStatusText: TextView

    private lateinit var listviewButton: ImageView
    private lateinit var listviewTextView: TextView

    private lateinit var hintText: TextView

    private lateinit var addLocationTextView: ImageView
    private lateinit var airPortCountText: TextView
    private lateinit var arrangeButton: View
    private lateinit var backImage: ImageView
    /**
     * Both are read from the intent in creation mode. cityId is also set by the creation
     * fragment's onStartCreation callback, and the CITY map action dereferences it with !!.
     */
    private var city: DataCity? = null
    private var cityId: String? = null
    private lateinit var gpsButton: View
    private lateinit var hotelCountText: TextView
    private lateinit var itinElementCountContainer: View
    private lateinit var mapAlignView: View
    private lateinit var menuButton: ImageView
    private lateinit var nightLifeCountText: TextView
    private lateinit var restaurantCountText: TextView
    private lateinit var savedLocationButton: View
    private lateinit var searchButton: View
    private lateinit var shareButton: ImageView
    private lateinit var shoppingCountText: TextView
    private lateinit var suggestLocationView: ItinSuggestionView
    private lateinit var textAirport: TextView
    private lateinit var textBed: TextView
    private lateinit var textDrink: TextView
    private lateinit var textFood: TextView
    private lateinit var textMountain: TextView
    private lateinit var textShop: TextView
    private lateinit var tutorialButton: ImageView
    private lateinit var userImageBg: ImageView
    private lateinit var viewCountText: TextView

    /**
     * -1 until the edit branch of onCreate reads it from the intent; onPause clears the editing
     * flag on the server only for ids above 0.
     */
    internal var itinId = -1

    /**
     * Stays true unless the intent carries ITIN_ID_TAG without CITY_ID_TAG. It decides whether
     * onCreate adds the creation fragment or loads an existing itinerary.
     */
    private var isNewlyCreated = true


    /**
     * SaveLocationView asks this on drag events. Only an ACTION_DROP of a NewItinDragData whose
     * origin is MAIN is accepted: its cell leaves the location list, the view model moves the
     * dragged item into the saved locations, and true is returned. Every other event returns false
     * and changes nothing.
     */
    override fun shouldAllowDrop(
        v: View,
        dragEvent: DragEvent
    ): Boolean {
        if (dragEvent.localState is NewItinDragData
            && dragEvent.action == DragEvent.ACTION_DROP
        ) {
            val data = dragEvent.localState as NewItinDragData

            if (data.origin
                == NewItinDragData.ORIGIN.MAIN
            ) {
                data.dragCell?.let {
                    mainRecyclerview.removeCell(it)

                }
                editItinViewModel.moveCurrentDraggingToSaved()
                deleteView.visibility = View.GONE
                return true
            }
        }
        return false
    }

    // Loads the first location of the given city.
    class CurrentCityFirstLocationViewModel : ViewModel() {
        /**
         * Calls MainRepository.listLocations with 0, 1, null and the city id, maps the resulting
         * list to its first element, and turns a stream error into an error Resource carrying the
         * throwable's message, so subscribers see an ERROR status instead of an onError.
         */
        fun getCurrentCityFirstLocationObs(
            city_id: String
        ): Observable<Resource<DataLocation>> =
            MainRepository.listLocations(0, 1, null, city_id)
                .mapToOther {
                    it.results.first()
                }
                .onErrorReturn {
                    Resource.error(it.message ?: "", null)
                }
    }

    /**
     * True only when the item equals the location last handed to the detail view model and the
     * detail panel is visible. The layout listener on locationDetailView refreshes all cells
     * whenever that visibility changes, so cells see the new answer.
     */
    override fun isCurrentlyActive(data: ItinMainData): Boolean {

        return if (data == locationDetailViewModel.getLatestLocation()) {
            if (locationDetailView.visibility == View.VISIBLE) {
                true
            } else
                false
        } else
            false
    }


    /**
     * The order matters: view models come first, then the intent, then the views, then the
     * controllers that wrap the views, then the map, and only then the subscriptions and drag
     * listeners that use all of these. The layout listener registered before mapManager is
     * assigned still finds it set, because layout passes run after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_itin_activtiy)
        itinCreationViewModel = ViewModelProviders.of(this).get(ItinCreationViewModel::class.java)
        editItinViewModel = ViewModelProviders.of(this).get(EditItinViewModel::class.java)
        locationDetailViewModel = ViewModelProviders.of(this).get(LocationDetailViewModel::class.java)
        suggestionLocationVM = ViewModelProviders.of(this).get(ItinSuggestionViewModel::class.java)
        currentCityFirstLocationViewModel = ViewModelProviders.of(this).get(CurrentCityFirstLocationViewModel::class.java)
        // CITY_ID_TAG is checked first, so an intent with both extras is treated as a new
        // itinerary for that city.
        if(intent.hasExtra(Constants.CITY_ID_TAG)){
            cityId = intent.getStringExtra(Constants.CITY_ID_TAG)
            city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
        }else if(intent.hasExtra(Constants.ITIN_ID_TAG)){
            itinId = intent.getIntExtra(Constants.ITIN_ID_TAG, -1)
            isNewlyCreated = false
        }
        containerLayout = findViewById(R.id.extendLayout)
        mapAlignView  = findViewById(R.id.activity_edit_itin_activity_align_view)
        itinElementCountContainer = findViewById(R.id.itin_category_container)
        // These six count views share their ids with textMountain through textAirport below;
        // renderElementView writes through these fields.
        viewCountText = findViewById(R.id.textView_mountain)
        shoppingCountText = findViewById(R.id.textView_shop)
        restaurantCountText = findViewById(R.id.textView_food)
        nightLifeCountText = findViewById(R.id.textView_drink)
        hotelCountText = findViewById(R.id.textView_bed)
        airPortCountText = findViewById(R.id.textView_airport)
        mainRecyclerview = findViewById(R.id.activity_edit_itin_recyclerview)
        timeRecyclerView = findViewById(R.id.activity_edit_itin_time_recyclerview)
        deleteView = findViewById(R.id.activity_edit_itin_delete_view)
        saveLocationView = findViewById(R.id.activity_edit_itin_save_location_view)
        draggingHintContainer = findViewById(R.id.activity_edit_itin_hint_container)
        draggingHintText = findViewById(R.id.move_hint_text)
        draggingHintImageLeft = findViewById(R.id.move_hint_image_1)
        draggingHintImageRight = findViewById(R.id.move_hint_image_2)

        savedLocationButton = findViewById(R.id.activity_edit_itin_saved_location_button)
        savedLocationView = findViewById(R.id.activity_edit_itin_saved_location_view)
        dayRecyclerView = findViewById(R.id.activity_edit_itin_day_recyclerview)
        arrangeButton = findViewById(R.id.activity_edit_itin_arrange)
        searchButton = findViewById(R.id.activity_edit_itin_search)
        suggestLocationView = findViewById(R.id.activity_edit_itin_add_location_view)
        addLocationTextView = findViewById(R.id.activity_edit_itin_location_add)
        savingProgressBar = findViewById(R.id.activity_edit_itin_saving)
        gpsButton = findViewById(R.id.activity_edit_itin_gps)
        hintText = findViewById(R.id.textViewHint)
        saveStatusText = findViewById(R.id.activity_edit_itin_save_status_text)
        saveTimeText = findViewById(R.id.activity_edit_itin_save_time_text)
        // Each clickable view routes to onClick, which dispatches by comparing the clicked view
        // with each field.
        saveTimeText.setOnClickListener(this)
        savePointText = findViewById(R.id.activity_edit_itin_save_point_text)
        savePointText.setOnClickListener(this)
        savedLocationButton.setOnClickListener(this)
        arrangeButton.setOnClickListener(this)
        searchButton.setOnClickListener(this)
        gpsButton.setOnClickListener(this)
        addLocationTextView.setOnClickListener(this)
        shareButton = findViewById(R.id.activity_edit_itin_share_button)
        shareButton.setOnClickListener(this)
        listviewButton = findViewById(R.id.activity_edit_itin_list_view_button)
        listviewTextView = findViewById(R.id.activity_edit_itin_list_view_text)
        listviewButton.setOnClickListener(this)
        tutorialButton = findViewById(R.id.activity_edit_itin_tutorial)
        menuButton = findViewById(R.id.activity_edit_itin_menu)
        menuButton.setOnClickListener(this)
        fragmentContainer =findViewById(R.id.activity_edit_itin_list_fragment_container)
        dayAdd = findViewById(R.id.activity_edit_itin_day_add)
        dayAdd.setOnClickListener(this)
        locationDetailView = findViewById(R.id.activity_edit_itin_location_detail_view)
        timeRecyclerViewController = TimeRecyclerViewController(timeRecyclerView)
        dayRecyclerviewController = DayRecyclerViewController(dayRecyclerView, editItinViewModel)
        // Keeps the list-view button selected exactly while the back stack is non-empty, that is,
        // while the list fragment is shown.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                listviewButton.isSelected = supportFragmentManager.backStackEntryCount > 0
            }
        })

        textMountain = findViewById(R.id.textView_mountain)
        textShop = findViewById(R.id.textView_shop)
        textFood = findViewById(R.id.textView_food)
        textDrink = findViewById(R.id.textView_drink)
        textBed = findViewById(R.id.textView_bed)
        textAirport = findViewById(R.id.textView_airport)
        itinCityName = findViewById(R.id.itin_city_name)
        userName = findViewById(R.id.user_name)
        userImage = findViewById(R.id.user_image)
        userImageBg = findViewById(R.id.profile_image_bg)
        backImage = findViewById(R.id.back)
        backImage.setOnClickListener(this)
        setMarginTopForStatusBar(findViewById(R.id.activity_edit_itin_menu))
        setMarginTopForStatusBar(listviewButton)
        // Fills in the header from the signed-in user, falling back to R.string.user for a missing
        // name and icon_profile2 as the image placeholder. Nothing changes when the status has no
        // user, and the subscription ends with the activity's destroy scope.
        SelfUserRepository.getSelfUser().uiThread().autoDispose(onDestroyScopeProvide).subscribe(
                object : Consumer<SelfUserRepository.UserWithStatus>{
                    override fun accept(status: SelfUserRepository.UserWithStatus) {
                        if(status.user != null){
                            userName.text = (status.user.name?:getString(R.string.user))
                            userImage.loadWithGlideDrawable(status.user.image?.url,R.drawable.icon_profile2)
                        }
                    }
                })
        // On every layout pass, the container's current height becomes the bottom padding of the
        // map's visible area, so fitted bounds stay clear of the panel; for example, a panel 600
        // px tall gives padding (0, 0, 0, 600).
        containerLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = containerLayout.height
                mapManager.setMapVisiblePadding(0, 0, 0, height)
            }

        })
        // Remembers the detail panel's last visibility and redraws all location cells only when it
        // changes, since each cell's active state depends on that visibility through
        // isCurrentlyActive.
        locationDetailView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            var latesVisibility = locationDetailView.visibility
            override fun onGlobalLayout() {
                if(latesVisibility != locationDetailView.visibility){
                    latesVisibility = locationDetailView.visibility
                    mainRecyclerview.notifyAllItemChage()
                }
            }

        })
        // The root view sees every drag. Returning true on ACTION_DRAG_STARTED for location and
        // day drags keeps it in the drag, so it can tell the view model where a MAIN drag began
        // and when any drag ended; endDraggingFromMain runs on every ended drag, and a day drag
        // also ends day dragging and renumbers the day cells.
        contentView!!.setOnDragListener(object : View.OnDragListener{
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                if(event.action == DragEvent.ACTION_DRAG_STARTED && event.localState is NewItinDragData){
                    if((event.localState as NewItinDragData).origin == MAIN){
                        editItinViewModel.startDraggingFromMain((event.localState as NewItinDragData).lastPostition)
                    }
                    return true
                }

                if(event.action == DragEvent.ACTION_DRAG_STARTED && event.localState is ItinDayDragData){
                    editItinViewModel.startDraggingDay((event.localState as ItinDayDragData).cell.item)
                    return true
                }
                if(event.action == DragEvent.ACTION_DRAG_ENDED){
                    editItinViewModel.endDraggingFromMain()
                }

                if(event.action == DragEvent.ACTION_DRAG_ENDED && event.localState is ItinDayDragData){
                    editItinViewModel.endDraggingDay()
                    dayRecyclerviewController.update()
                }

                return false
            }

        })

        // Automatic fitting is turned off because this activity fits bounds itself, with its own
        // padding, for suggestions, detail locations and day routes.
        mapManager = MapManager(this, R.id.activity_edit_itin_map_container, this)
        mapManager.createDefaultMap()
        mapManager.setMapAutoFitEnable(false)
        // Swallows every touch, so the time strip moves only through the location list's scroll
        // listener and stays aligned with it.
        timeRecyclerView.setOnTouchListener { v, event -> true }
        // In creation mode the creation fragment is added without a container. Suggestions start
        // once a city id is known, either right away from the intent or later through
        // onStartCreation.
        if(isNewlyCreated){
            val itinCreationFragment = ItinCreationFragment.newInstance(cityId, city)
            supportFragmentManager.beginTransaction().add(itinCreationFragment, "Itin").commit()
            itinCreationFragment.setItinCreationFragmentCallback(object : ItinCreationFragment.ItinCreationFragmentCallback{
                override fun onStartCreation(cityId: String) {
                    this@EditItinActivity.cityId = cityId
                    suggestionLocationVM.init(cityId)
                }
            })
            if(this.cityId != null){
                suggestionLocationVM.init(cityId!!)
            }

        }else{
            // The first handler shows the loading dialog; the error one closes it after a toast,
            // and on success InitItinObserver loads the itinerary and closes it.
            editItinViewModel.setItineraryIsEditing(itinId).uiThread().autoDispose(onDestroyScopeProvide).subscribeOnSituation(
                    {
                        showLoadingDialog()
                    },
                    {
                        showErrorToast(it.errorMessage)
                        popLoadingDialog()
                    } ,
                    InitItinObserver(this))
        }
        // Applies each scroll delta of the location list to the time strip, so the two lists move
        // together pixel for pixel.
        mainRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                timeRecyclerView.scrollBy(dx, dy)
            }
        })
        // Only the first new itinerary is taken. It sets up the edit view model for the chosen
        // city, loads the itinerary, sets the title and the name, and for a brand-new itinerary
        // saves it at once and shows the basic tutorial.
        itinCreationViewModel.getNewItinObservable().uiThread().take(1).autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<DataItin>{
            override fun accept(itin: DataItin) {
                editItinViewModel.init(itinCreationViewModel.getCityId())
                initWithNewItin(itin)
                if(itin.city != null){
                    itinCityName.text = (itin.city.name.parse() + "・" + getString(R.string.title_itin))
                }
                editItinViewModel.setItinName(itinCreationViewModel.itinName)
                if(editItinViewModel.isNew){
                    saveItinerary()
                    ItineraryBasicTutorialDialogFragment.newInstance(false).show(supportFragmentManager, "itinerary_basic_tutorial_dialog")
                }

            }
        })
        // The save status drives the header. SAVED also stamps the current device time into the
        // view model and shows it as HH:mm; for example, a save confirmed at 14:05 fills
        // R.string.itin_save_time with "14:05".
        editItinViewModel.itinMetaPackObsevable.uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.ItinMetaPack>{
            override fun accept(pack: EditItinViewModel.ItinMetaPack) {

                saveStatusText.visibility = View.VISIBLE
                if(pack.city != null){
                    itinCityName.text = (pack.city.name.parse()  + "・" + getString(R.string.title_itin))
                }
                when(pack.status){
                    EditItinViewModel.ITIN_STATE.NOT_SAVED -> {
                        savingProgressBar.visibility = View.GONE
                        saveStatusText.text = getString(R.string.not_save)
                    }
                    EditItinViewModel.ITIN_STATE.SAVING -> {
                        savingProgressBar.visibility = View.VISIBLE
                        saveStatusText.text = getString(R.string.saving)
                    }
                    EditItinViewModel.ITIN_STATE.SAVED ->{
                        savingProgressBar.visibility = View.GONE
                        saveStatusText.text = getString(R.string.saved)
                        savePointText.text = getString(R.string.itin_back_to_save_point)
                        editItinViewModel.setSaveTime(Date())
                        saveTimeText.text = getString(R.string.itin_save_time, SimpleDateFormat("HH:mm").format(editItinViewModel.getSaveTime()))
                    }
                }
            }
        })

        editItinViewModel.getSaveLocationListObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe { }
        // Each new day list closes both side panels, renumbers the day cells, rebuilds the
        // location cells from scratch, pads them, and rebuilds the time strip, with both lists
        // scrolled back to the start. Errors are only printed.
        editItinViewModel.getDayListObservable().autoDispose(onDestroyScopeProvide).subscribe(object :Consumer<List<ItinMainData>>{
            override fun accept(list: List<ItinMainData>) {
                locationDetailView.closeWithAnimation()
                savedLocationView.closeWithAnimation()
                dayRecyclerviewController.update()
                mainRecyclerview.removeAllCells()
                mainRecyclerview.addCells(list.map { ItinLocationCell(it, this@EditItinActivity) })
                // Padding is added after the real cells, because showPaddingCells counts them and
                // looks at them to decide where the filler goes.
                showPaddingCells()
                mainRecyclerview.scrollToPosition(0)
                timeRecyclerViewController.newData(list)
                timeRecyclerView.scrollToPosition(0)
            }
        }, Consumer<Throwable> { it.printStackTrace() })

        // Replaces the tagged suggestion markers with the new set, passing index + 1 as the marker
        // number (index 0 shows as 1), and fits the camera to them with 60 dp of padding.
        suggestionLocationVM.getVisibleSuggestionObservalbe().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object: Consumer<List<SuggestionLocationIndexPack>>{
            override fun accept(list: List<SuggestionLocationIndexPack>) {
                android.util.Log.d("location", "${list.size} $list")
                mapManager.removeTaggesMarkers(DefaultRenderer.MARKER_TYPE_TAG)
                val markers = list.map { LocationMarker(it.location, it.index + 1, null, DefaultRenderer.MARKER_TYPE_TAG) }
                mapManager.addlocations(markers, DefaultRenderer.MARKER_TYPE_TAG)
                mapManager.fitBound(markers, Util.convertDPtoPX(60, this@EditItinActivity))
            }
        })

        // Same marker handling as for suggestions, driven by the detail view model's visible
        // locations; both streams replace the same tagged marker group.
        locationDetailViewModel.getNewVisibleLocationObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object: Consumer<List<SuggestionLocationIndexPack>>{
            override fun accept(list: List<SuggestionLocationIndexPack>) {
                android.util.Log.d("location", "${list.size} $list")
                mapManager.removeTaggesMarkers(DefaultRenderer.MARKER_TYPE_TAG)
                val markers = list.map { LocationMarker(it.location, it.index + 1, null, DefaultRenderer.MARKER_TYPE_TAG) }
                mapManager.addlocations(markers, DefaultRenderer.MARKER_TYPE_TAG)
                mapManager.fitBound(markers, Util.convertDPtoPX(60, this@EditItinActivity))
            }
        })

        // Forces every location cell to rebind, for example after the current day's data changed
        // in place.
        editItinViewModel.getItinCurrentDayRefresh().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<Int>{
            override fun accept(integer: Int) {
                mainRecyclerview.notifyAllItemChage()
            }

        })

        editItinViewModel.getHintTextObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<String>{
            override fun accept(s: String) {
                hintText.text = s
            }
        } )




        // All map updates for days, single locations and the city go through handleMapMovement.
        editItinViewModel.getMapMovementObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.MapMovementClass>{
            override fun accept(mmc: EditItinViewModel.MapMovementClass) {
                handleMapMovement(mmc)
            }
        })

        // Only the time strip is rebuilt after a move; the location cells were already moved by
        // the drag listener.
        editItinViewModel.getOnMovedChangedObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<List<ItinMainData>>{
            override fun accept(list: List<ItinMainData>) {
                timeRecyclerViewController.newData(list)
            }

        })

        // Day additions, removals and full resets are applied to the day strip by
        // DayRecyclerViewController.updateDayChange.
        editItinViewModel.getDayCountOservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.DayChange>{
            override fun accept(change: EditItinViewModel.DayChange) {
                dayRecyclerviewController.updateDayChange(change)
            }

        })
        editItinViewModel.getItinElementCountObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.ItinElementCountPack>{
            override fun accept(pack: EditItinViewModel.ItinElementCountPack) {
                renderElementView(pack)
            }
        })

        // After a location's time or position changes, the list is rebuilt from
        // currentDayItinerary and padded again. The list jumps to the new position unless the move
        // was to the adjacent slot (fromPosition == toPosition - 1); for example, 2 to 3 keeps the
        // scroll, while 2 to 5 scrolls both lists to 5. The detail panel then follows the moved
        // location, and positions and times are recomputed before a full redraw.
        editItinViewModel.getItinLocationTimeChangeObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.ItinLocationTimeChange>{
            override fun accept(change: EditItinViewModel.ItinLocationTimeChange) {
                mainRecyclerview.removeAllCells()
                mainRecyclerview.addCells(editItinViewModel.currentDayItinerary.map { ItinLocationCell(it, this@EditItinActivity) })
                showPaddingCells()
                if(change.fromPosition != change.toPosition - 1 ){
                    mainRecyclerview.scrollToPosition(change.toPosition)
                    timeRecyclerView.scrollToPosition(change.toPosition)
                    timeRecyclerView.notifyAllItemChage()
                }
                locationDetailViewModel.newLocation(change.toPosition, editItinViewModel.getLocationForCurrentDay(change.toPosition))


                editItinViewModel.updatePostionForCurrentDay()
                editItinViewModel.updateTimeForCurrentDay()
                mainRecyclerview.notifyAllItemChage()
            }
        })

        // Reopens the same tutorial dialog as a new itinerary does, but with true as its argument.
        tutorialButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ItineraryBasicTutorialDialogFragment.newInstance(true).show(supportFragmentManager, "itinerary_basic_tutorial_dialog")
            }

        })

        // Drop target on the location list. tempCell is the preview cell inserted while a
        // suggestion or saved location hovers over the list; it is cleared on drop and on exit.
        val itinDragListener =  object : ReceiverDragListenrer(){
            var tempCell: SimpleCell<*, *>? = null
            // For suggestion and saved drops, a location dropped with no preview cell is placed at
            // the view model's best position. A saved location is then removed from the saved
            // list, so it is not in both places.
            override fun handleDrop(posArray: IntArray, localState: Any) {
                if(localState !is NewItinDragData) return
                localState.let{

                    if(it.origin == MAIN){

                    }
                    if(it.origin == SUGGESTION || it.origin == SAVED){
                        // Dropped without a preview cell: place the location at its best position
                        if(tempCell == null){
                            val bestPosition = editItinViewModel.findBestPositionForLocation(it.location)
                            editItinViewModel.createSuggestionDragData(it, bestPosition)
                            editItinViewModel.resetCurrentDay()
                        }
                        tempCell = null
                        if(it.origin == SAVED){
                            editItinViewModel.removeSavedLocation(it.location)
                        }
                    }
                }
            }

            override fun handleEnter(localState: Any) {
                if(localState is NewItinDragData){
                    if(localState.origin == NewItinDragData.ORIGIN.MAIN){
                    }
                }
            }

            // Sets up the drop targets and hint for the drag's origin. A MAIN drag shows the
            // delete and save targets and a move hint with 26×9 dp double arrows, and removes the
            // padding so list indices match itinerary indices. A SUGGESTION drag shows a hint with
            // 12×26 dp down arrows. SAVED and day drags show only the delete target.
            override fun onStart(localState: Any) {
                if(localState is NewItinDragData){
                    if(localState.origin == NewItinDragData.ORIGIN.MAIN){
                        deleteView.visibility = View.VISIBLE
                        saveLocationView.visibility = View.VISIBLE
                        draggingHintContainer.visibility = View.VISIBLE
                        draggingHintText.text = getString(R.string.itin_hint_move)
                        draggingHintImageLeft.setImageResource(R.drawable.double_arrow)
                        draggingHintImageLeft.layoutParams.width = Util.convertDPtoPX(26, this@EditItinActivity)
                        draggingHintImageLeft.layoutParams.height = Util.convertDPtoPX(9, this@EditItinActivity)
                        draggingHintImageRight.setImageResource(R.drawable.double_arrow)
                        draggingHintImageRight.layoutParams.width = Util.convertDPtoPX(26, this@EditItinActivity)
                        draggingHintImageRight.layoutParams.height = Util.convertDPtoPX(9, this@EditItinActivity)
                        clearPaddingCells()
                    }

                    if(localState.origin == NewItinDragData.ORIGIN.SUGGESTION){
                        draggingHintContainer.visibility = View.VISIBLE
                        draggingHintText.text = getString(R.string.itin_move_suggestion_hint)
                        draggingHintImageLeft.setImageResource(R.drawable.itin_arrow_down)
                        draggingHintImageLeft.layoutParams.width = Util.convertDPtoPX(12, this@EditItinActivity)
                        draggingHintImageLeft.layoutParams.height = Util.convertDPtoPX(26, this@EditItinActivity)
                        draggingHintImageRight.setImageResource(R.drawable.itin_arrow_down)
                        draggingHintImageRight.layoutParams.width = Util.convertDPtoPX(12, this@EditItinActivity)
                        draggingHintImageRight.layoutParams.height = Util.convertDPtoPX(26, this@EditItinActivity)
                    }

                    if(localState.origin == NewItinDragData.ORIGIN.SAVED){
                        deleteView.visibility = View.VISIBLE
                    }
                }

                if(localState is ItinDayDragData){
                    deleteView.visibility = View.VISIBLE
                }
            }

            // Only location drags are tracked over this list; for any other drag,
            // ACTION_DRAG_LOCATION returns false.
            override fun shouldHandleMove(localState: Any): Boolean {
                return localState is NewItinDragData
            }

            // Reorders the list live while a location is dragged. Moves are skipped while the list
            // is animating, so positions are not read from a layout in motion. posArray is the
            // listener's shared array and is adjusted in place.
            override fun handleMove(posArray: IntArray, localState: Any) {
                val data = (localState as? NewItinDragData)?:return
                if(data.origin == MAIN){
                    if(simpleRecyclerView?.isAnimating == true) return
                    // -1 means the dragged cell is not in the list right now. The target index is
                    // then corrected for padding and the cell is inserted instead of moved.
                    val lastPositiont = simpleRecyclerView!!.allCells.indexOf(data.dragCell)
                    if(lastPositiont == -1){
                        // Padding cells before the target do not count as itinerary positions
                        var paddingCount = 0
                        for (i in 0 until posArray[0]){

                            if(simpleRecyclerView!!.allCells.getOrNull(i) is ItinLocationPaddingCell){
                                paddingCount ++
                            }
                        }
                        // Example: for cells [A, B, P, P, H] and a target of 4, two padding cells
                        // come before it, so the target becomes 2, which is H's index once padding
                        // is removed.
                        posArray[0] = posArray[0] - paddingCount
                        posArray[1] = posArray[1] - paddingCount
                        clearPaddingCells()

                    }
                    // Clamps to the last cell, so a position past the end (findIteimPostition
                    // returns the cell count there) moves to the end; for example, with 3 cells a
                    // target of 3 becomes 2. The view model's permission check uses the unclamped
                    // value.
                    val actualPosition = Math.min(simpleRecyclerView!!.allCells.lastIndex, posArray[0])
                    if(!editItinViewModel.allowLocationMoveTo(posArray[0])) return
                    if(lastPositiont != -1){
                        // Returning when nothing moved avoids notifying the view model of a move
                        // on every location event over the same cell.
                        if(lastPositiont == actualPosition) return
                        simpleRecyclerView!!.moveCell(lastPositiont, actualPosition)
                        simpleRecyclerView!!.notifyItemChange(actualPosition)
                        simpleRecyclerView!!.notifyItemChange(lastPositiont)
                        data.lastPostition = actualPosition
                        editItinViewModel.notifyMove(actualPosition)

                    }else{
                        // Inserting at the unclamped index is allowed, because an index equal to
                        // the cell count appends.
                        simpleRecyclerView!!.addCell(posArray[0], data.dragCell!!)
                        editItinViewModel.notifyMove(posArray[0])
                    }
                    android.util.Log.d("drag", " main $lastPositiont  ${posArray[0]}")
                }

                // Suggestion and saved drags are shown as a preview cell. The first move creates
                // it and later moves reposition it, with the same padding correction as for MAIN
                // drags.
                if(data.origin == SUGGESTION || data.origin == SAVED){
                    if(simpleRecyclerView?.isAnimating == true) return
                    if(tempCell != null) {
                        var paddingCount = 0
                        for (i in 0 until posArray[0]){
                            if(simpleRecyclerView!!.allCells.getOrNull(i) is ItinLocationPaddingCell){
                                paddingCount ++
                            }
                        }
                        posArray[0] = posArray[0] - paddingCount
                        posArray[1] = posArray[1] - paddingCount
                        clearPaddingCells()
                        val lastPositiont = simpleRecyclerView!!.allCells.indexOf(tempCell!!)
                        val actualPosition = Math.min(simpleRecyclerView!!.allCells.lastIndex, posArray[0])
                        android.util.Log.d("drag", " suggesting $lastPositiont  ${posArray[0]}")
                        if(!editItinViewModel.allowLocationMoveTo(posArray[0])) return
                        if(lastPositiont != -1) {
                            simpleRecyclerView!!.moveCell(lastPositiont, actualPosition)
                            simpleRecyclerView!!.notifyItemChange(actualPosition)
                            simpleRecyclerView!!.notifyItemChange(lastPositiont)
                            data.lastPostition = actualPosition
                            editItinViewModel.notifyMove(actualPosition)
                        }else{
                            simpleRecyclerView!!.addCell(posArray[0], tempCell!!)
                            editItinViewModel.notifyMove(posArray[0])
                        }
                    }else{
                        // Position in the list as it is shown, padding cells included
                        val insertPosition = posArray[0]
                        // Here padding is removed only after the insert, so the preview goes into
                        // the list as shown while the view model gets the index without padding.
                        // For example, in [A, P, P, H] at 3 the item is created at 1, inserted
                        // before H, and after the padding is removed the list reads [A, new, H].
                        var paddingCount = 0
                        for (i in 0 until posArray[0]){
                            if(simpleRecyclerView!!.allCells.getOrNull(i) is ItinLocationPaddingCell){
                                paddingCount ++
                            }
                        }
                        posArray[0] = posArray[0] - paddingCount
                        posArray[1] = posArray[1] - paddingCount
                        val actualInsertPosition = posArray[0]
                        val pack = editItinViewModel.createSuggestionDragData(data, actualInsertPosition)
                        // createSuggestionDragData may return null; then no preview cell is made
                        // and the next move tries again.
                        if(pack != null){
                            tempCell = ItinLocationCell(pack, this@EditItinActivity)
                            data.lastPostition = actualInsertPosition
                            simpleRecyclerView!!.addCell(insertPosition, tempCell!!)
                            clearPaddingCells()
                            android.util.Log.d("drag", " suggesting add  ${posArray[0]}")
                        }
                    }
                }
            }

            override fun shouldHandleDrop(localState: Any): Boolean {
                return localState is NewItinDragData
            }

            // Hides whatever onStart showed for the drag's origin, then restores padding for every
            // drag type, since MAIN drags and preview insertion removed it.
            override fun handleEnd(localState: Any) {
                if(localState is ItinDayDragData){
                    deleteView.visibility = View.GONE
                }
                if(localState is NewItinDragData){
                    if(localState.origin == MAIN){
                        deleteView.visibility = View.GONE
                        saveLocationView.visibility = View.GONE
                        draggingHintContainer.visibility = View.GONE
                    }
                }
                if(localState is NewItinDragData){
                    if(localState.origin == NewItinDragData.ORIGIN.SUGGESTION){
                        draggingHintContainer.visibility = View.GONE
                    }
                }
                if(localState is NewItinDragData){
                    if(localState.origin == NewItinDragData.ORIGIN.SAVED){
                        deleteView.visibility = View.GONE
                        saveLocationView.visibility = View.GONE
                        draggingHintContainer.visibility = View.GONE
                    }
                }

                showPaddingCells()
            }

            // Leaving the list takes the preview cell back out and drops the view model's current
            // dragging item, so a drop elsewhere does not leave a half-added location in the day.
            override fun handleExit(localState: Any) {
                showDebugToast("exit $tempCell")
                if(localState is NewItinDragData){
                    if(tempCell != null){
                        simpleRecyclerView!!.removeCell(tempCell!!)
                        tempCell = null
                        editItinViewModel.removeCurrentDragging()
                        showDebugToast("handle exist tempCell not null")
                    }
                    showDebugToast("handle exist tempCell null")
                }
            }

        }
        mainRecyclerview.let {  itinDragListener.attachToSimpleRecyclerView(it) }
        // Drop target on the day strip. It reorders days during a day drag, and during a location
        // drag it starts a countdown on whichever day cell is hovered.
        val dayDragListener = object : ReceiverDragListenrer(){
            private var lastCountingDayCell: ItinDayCell? = null
            override fun onStart(localState: Any) {
                if(localState is ItinDayCell){

                }
            }
            override fun shouldHandleMove(localState: Any): Boolean {
                return localState is ItinDayDragData || localState is NewItinDragData
            }
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                android.util.Log.d("dayDrag", event.toString())
                return super.onDrag(v, event)
            }

            override fun handleEnter(localState: Any) {

            }

            // A day drag moves its cell only when it is in the list and the target is inside it
            // and differs from the current index; the view model is told the new index, and the
            // cells are renumbered when the drag ends.
            override fun handleMove(posArray: IntArray, localState: Any) {
                if(localState is ItinDayDragData){
                    val lastPosition = simpleRecyclerView!!.allCells.indexOf(localState.cell)
                    android.util.Log.d("daycell drag", "$lastPosition ${posArray[0]}")
                    if(lastPosition != -1 && posArray[0] < simpleRecyclerView!!.allCells.size){
                        if(lastPosition == posArray[0]){

                        }else{
                            simpleRecyclerView!!.moveCell(lastPosition, posArray[0])
                            editItinViewModel.notifyDraggingDayMoved(posArray[0])
                        }
                    }
                }

                if(localState is NewItinDragData){
                    // Hovering a day cell starts its countdown; leaving it cancels the countdown
                    val draggngCell = simpleRecyclerView!!.allCells.getOrNull(posArray[0]) as? ItinDayCell
                    // The countdown switches only when the hovered cell changes. Moving onto empty
                    // space cancels the old countdown and stores null.
                    if(draggngCell != lastCountingDayCell){
                        lastCountingDayCell?.cancelCountDown()
                        lastCountingDayCell = draggngCell
                        draggngCell?.startCountDown(this@EditItinActivity)
                    }
                }
            }

            // Only day drags may be dropped here; the drop ends day dragging and renumbers the
            // cells so each cell's item matches its index again.
            override fun shouldHandleDrop(localState: Any): Boolean {
                return localState is ItinDayDragData
            }
            override fun handleDrop(posArray: IntArray, localState: Any) {
                if(localState !is ItinDayDragData) return
                editItinViewModel.endDraggingDay()
                dayRecyclerviewController.update()
            }

            override fun handleEnd(localState: Any) {
                lastCountingDayCell?.cancelCountDown()
            }

            override fun handleExit(localState: Any) {
                lastCountingDayCell?.cancelCountDown()
            }
        }

        dayDragListener.attachToSimpleRecyclerView(dayRecyclerView)
        // Sets the initial hint; later hints arrive through getHintTextObservable.
        val hintText = getString(R.string.itin_edit_hint)
        editItinViewModel.newHintText(hintText)
    }



    /**
     * Dispatches by view identity. The list-view button toggles between map and list: with the
     * list on the back stack it pops it and hides the header profile, back and share controls;
     * otherwise it adds ItinListFragment to the back stack and shows them. The back image reuses
     * that toggle.
     */
    override fun onClick(v: View?) {
        if (v == addLocationTextView) {
            suggestLocationView.showWithAnimation()
        } else if (v == listviewButton) {
            val manager = supportFragmentManager
            if (manager.backStackEntryCount > 0) {
                listviewTextView.text = getString(R.string.main_list_view)
                userName.visibility = View.INVISIBLE
                userImage.visibility = View.INVISIBLE
                userImageBg.visibility = View.INVISIBLE
                backImage.visibility = View.INVISIBLE
                shareButton.visibility = View.INVISIBLE
                manager.popBackStack()
            } else {
                listviewTextView.text = getString(R.string.map_view)
                var transaction = manager.beginTransaction()
                transaction.add(fragmentContainer.id, ItinListFragment.newInstance(), "list").addToBackStack("list").commit()
                userName.visibility = View.VISIBLE
                userImage.visibility = View.VISIBLE
                userImageBg.visibility = View.VISIBLE
                backImage.visibility = View.VISIBLE
                shareButton.visibility = View.VISIBLE
            }
        } else if (v == backImage) {
            listviewButton.performClick()
        } else if (v == shareButton) {
            // Sharing first asks for a save, then builds a link carrying the itinerary id, the
            // URL-encoded itinerary and user names, and the server locale, and formats it into
            // R.string.share_text_itin.
            saveItinerary()
            editItinViewModel.itinSync
            var name = userName.text.toString()
            var city = editItinViewModel.itinMetaPack.city?.name?.parse() ?: ""
            var itinName = editItinViewModel.itinMetaPack.name
            var id = editItinViewModel.itinId
            var shareText = getString(R.string.share_text_itin, name, city, itinName, Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_ITINERARY + "?" + Constants.SHARE_LINK_PARAMETER_ITINERARY_ID + "=" + id + "&" + Constants.SHARE_LINK_PARAMETER_ITINERARY_NAME + "=" + URLEncoder.encode(itinName, "UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_USER_NAME + "=" + URLEncoder.encode(name, "UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale())
            this.shareText(shareText)
        } else if (v == menuButton) {
            ItinMenuFragment().show(supportFragmentManager)
        } else if (v == dayAdd) {
            // Scrolls to the new last day: with 3 days after the add, daysCount - 1 gives position
            // 2.
            editItinViewModel.addItinDay()
            val size = editItinViewModel.daysCount - 1
            dayRecyclerView.smoothScrollToPosition(size)
            showToast(R.string.added)
        } else if (v == arrangeButton) {
            AutoArrangeMethodFragment().show(supportFragmentManager)
        } else if (v == searchButton) {
            suggestLocationView.showWithAnimation(true)
        } else if (v == gpsButton) {
            enableMyLocation()
        } else if (v == savedLocationButton) {
            savedLocationView.showWithAnimation()
        } else if (v == savePointText) {
            // The save-point and save-time texts open the same confirmation dialog with different
            // callback classes.
            ConfirmBackToSavePointFragment.newInstance(ReloadItinFirstConfirmCallback(this)).show(supportFragmentManager)
        } else if (v == saveTimeText) {
            ConfirmBackToSavePointFragment.newInstance(ReloadItinSecondConfirmCallback(this)).show(supportFragmentManager)
        }
    }
    
    /**
     * DeleteView asks this on drag events. Dropping a MAIN location removes its cell and the view
     * model's current dragging item and returns true. Dropping a saved location removes it from
     * the saved list, but the result stays false. A day is removed only while more than one day
     * exists, so the last day is kept.
     */
    override fun shouldAllowDropInDeleteView(v: View, dragEvent: DragEvent): Boolean {
        var data = dragEvent.localState
        if (data is NewItinDragData && dragEvent.action == DragEvent.ACTION_DROP) {
            if (data.origin == NewItinDragData.ORIGIN.MAIN) {

                if (data.dragCell != null) {
                    mainRecyclerview.removeCell(data.dragCell!!)
                }
                editItinViewModel.removeCurrentDragging()
                deleteView.visibility = View.GONE
                return true
            }
        }

        if (data is NewItinDragData && dragEvent.action == DragEvent.ACTION_DROP) {
            if (data.origin == NewItinDragData.ORIGIN.SAVED) {

                var location = data.location
                editItinViewModel.removeSavedLocation(location)
                deleteView.visibility = View.GONE
            }
        }

        if (data is ItinDayDragData) {
            return if (editItinViewModel.daysCount > 1) {
                editItinViewModel.removeDraggingDay()
                deleteView.visibility = View.GONE
                true
            } else {
                false
            }
        }
        return false
    }
    
    /**
     * Only markers whose payload is an Int react. handleMapMovement sets that payload to the
     * location's index in the day, while suggestion markers are built with a null payload.
     */
    override fun onMarkerClick(marker: LocationMarker) {
        if (marker.payLoad is Int) {
            val position = marker.payLoad as Int
            clickOnItinLocation(position)
        }
    }

    /**
     * DAY redraws the day route. Every location gets a marker numbered by its displayPosition,
     * read by blockingFirst on each item's observable, with its list index as payload. LOCATION
     * zooms to the first listed location, and CITY zooms to the first location the repository
     * returns for cityId.
     */
    private fun handleMapMovement(it: com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass) {
        Log.d(LOG_TAG, "got map Movement ${it.ACTION}  ${it.dayList.size}")
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.DAY) {


            mapManager.clearMap()
            val locationMarkerDay = it.dayList.mapIndexed { index, it ->
                LocationMarker(it.location!!,it.observable.blockingFirst().displayPosition,index)
            }
            mapManager.addlocations(locationMarkerDay)

            // hotels and airports are left out of the day line and the camera bounds
            val locationMarkerDayFilter = locationMarkerDay.filter { !(com.weltario.weltario.itin.viewModels.Checker.isHotel(it.location) || com.weltario.weltario.itin.viewModels.Checker.isAirport(it.location) ) }
            // Bounds use 100 dp of padding, wider than the 60 dp used for suggestions.
            mapManager.fitBound(locationMarkerDayFilter,Util.convertDPtoPX(100,this))
            val dayLine = LocationLine(locationMarkerDayFilter)
            dayLine.width = 5
            mapManager.addLocationLine(dayLine)
            //make Airport Line

            val airport = locationMarkerDay.find { Checker.isAirport(it.location)}
            // Only the first airport is linked. It joins its predecessor in gray, or the second
            // marker when it is first; for example, [Airport, A, B] links Airport–A, while [A, B,
            // Airport] links B–Airport.
            val idx = locationMarkerDay.indexOf(airport)

            if(airport != null ) {
                val airportNeighbour = if(idx == 0) {
                    locationMarkerDay.getOrNull(1)
                } else {
                    locationMarkerDay.getOrNull(idx - 1)
                }

                airportNeighbour?.apply {
                    val airLine = LocationLine(listOf(airport,this))
                    airLine.width = 5
                    airLine.color = Color.GRAY
                    mapManager.addLocationLine(airLine)
                }
            }

            //make hotel line
            val hotel = locationMarkerDay.find { Checker.isHotel(it.location) }
            hotel?.apply {
                val idxHotel = locationMarkerDay.indexOf(hotel)
                val hotelNeighbour = if(idxHotel == 0) {
                    locationMarkerDay.getOrNull(1)
                } else {
                    locationMarkerDay.getOrNull(idxHotel - 1)
                }

                hotelNeighbour?.let {
                    val hotelLine = LocationLine(listOf(hotel,it))
                    hotelLine.width = 5
                    hotelLine.color = Color.GRAY
                    mapManager.addLocationLine(hotelLine)
                }

            }


        }
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.LOCATION) {
            mapManager.zoomTo(LocationMarker(it.dayList.first().location!!))
        }
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.CITY) {
            Log.i("MyMap","handleMapMovement")
            // The lookup is made again on each CITY action; an error shows its message, or
            // "unexpected" when there is none, and only SUCCESS moves the camera.
            currentCityFirstLocationViewModel.getCurrentCityFirstLocationObs(cityId!!).uiThread().autoDispose(onDestroyScopeProvide).subscribe {
                when (it.status) {
                    Resource.Companion.Status.ERROR -> {
                        this.showError(it.message ?: "unexpected")
                    }
                    Resource.Companion.Status.SUCCESS -> {
                        mapManager.zoomTo(LatLng(it.data!!.lat,it.data!!.lng))
                    }
                    else -> {}

                }

            }

        }
    }

    /**
     * The list is emptied before the view model loads the itinerary, so old cells are gone before
     * the day-list stream sends the new ones.
     */
    private fun initWithNewItin(data : DataItin) {

        mainRecyclerview.removeAllCells()
        editItinViewModel.initWithNewItin(data)
    }


    /**
     * Toggles the detail panel. Clicking the location already open closes the panel, resets the
     * current day and closes the saved panel. Any other location opens the detail, closes the
     * suggestion and saved panels, and passes the location to both view models.
     */
    private fun clickOnItinLocation(position: Int,data: ItinMainData) {
        if(data.location == locationDetailViewModel.getLatestLocation()?.location) {
            if(locationDetailView.visibility == View.VISIBLE) {
                locationDetailView.closeWithAnimation()
                editItinViewModel.resetCurrentDay()
                savedLocationView.closeWithAnimation()
                return
            }
        }
        locationDetailView.showWithAnimation()
        suggestLocationView.closeWithAnimation()
        savedLocationView.closeWithAnimation()
        locationDetailViewModel.newLocation(position,data)
        editItinViewModel.onLocationClick(data)
    }

    /**
     * Entry point for cells and map markers. The full redraw afterwards lets every cell update its
     * active state through isCurrentlyActive.
     */
    fun clickOnItinLocation(position: Int) {
        clickOnItinLocation(position, editItinViewModel.getLocationForCurrentDay(position))
        mainRecyclerview.notifyAllItemChage()
    }


    fun closeItinLocationDetail() {
        locationDetailView.closeWithAnimation()
    }

    fun setDay(day : Int) {
        editItinViewModel.setDay(day)
    }

    fun setCurrentDayTransitMode(position: Int, transit: ItinMainChaingData.TRANSIT_METHOD) {
        editItinViewModel.setCurrentDayTransitMode(position,transit)
    }


    /**
     * filter builds a separate list first, so removing cells does not disturb the iteration over
     * allCells.
     */
    private fun clearPaddingCells() {
        Log.e(LOG_TAG,"clearPaddingCells")
        mainRecyclerview.allCells.filter {
            it is ItinLocationPaddingCell
        }.forEach {
            mainRecyclerview.removeCell(it)
        }
    }

    /**
     * Dismisses open picker dialogs, newest first.
     */
    fun popAllMenuFragment() {
        supportFragmentManager.fragments.reversed().forEach {
            (it as? PickerDialogFragment)?.dismiss()
        }
    }


    private fun renderElementView(pack: com.weltario.weltario.itin.viewModels.EditItinViewModel.ItinElementCountPack) {
        viewCountText.text = pack.viewElement.toString()
        shoppingCountText.text = pack.shoppingElement.toString()
        restaurantCountText.text = pack.restaurantElement.toString()
        nightLifeCountText.text = pack.nightLifeElement.toString()
        hotelCountText.text = pack.hotelElement.toString()
        airPortCountText.text = pack.airPortElement.toString()
    }


    /**
     * Results go first to an attached ItinCreationFragment, then to an attached ItinListFragment,
     * and only when neither is attached are codes 0–2 handled here, and only on RESULT_OK. A
     * missing location extra clears the chosen airport.
     */
    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //调用fragment itin创建fragment的onactivityResult
        supportFragmentManager.fragments.firstOrNull {
            it is ItinCreationFragment
        }?.let {
            (it as ItinCreationFragment).onActivityResult(requestCode, resultCode, data)
            return
        }

        //调用fragment itin list的onactivityResult
        supportFragmentManager.fragments.firstOrNull {
            it is ItinListFragment
        }?.let {
            (it as ItinListFragment).onActivityResult(requestCode, resultCode, data)
            return
        }

        if (resultCode != Activity.RESULT_OK) return

        // 0: arrival airport chosen
        if (requestCode == 0) {
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                val location = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                editItinViewModel.setArrivalAirport(location)
            } else
                editItinViewModel.setArrivalAirport(null)
        }
        // 1: departure airport chosen
        if (requestCode == 1) {
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                val location = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                editItinViewModel.setDepartureAirport(location)
            } else
                editItinViewModel.setDepartureAirport(null)
        }
        // 2: hotels per day chosen
        if (requestCode == 2) {
            // The extra is cast without checking to a map from day number to hotel location, which
            // becomes the view model's hotel plan.
            val hotelDayMap = data!!.getSerializableExtra(HOTEL_DAY_MAP_TAG) as MutableMap<Int, DataLocation>
            editItinViewModel.setHotelMap(hotelDayMap)
        }
    }

    /**
     * Fills the list up to four cells. Padding goes before the last cell when that cell should
     * stay at the end: on the last day when any airport is present, on other days when any hotel
     * is present; otherwise it is appended. For example, [A, Airport] on the last day becomes [A,
     * P, P, Airport], and an empty list gets four padding cells.
     */
    private fun showPaddingCells(){
        Log.e(LOG_TAG, "showPaddingCells")
        if(mainRecyclerview.allCells.size >= 4){
            return
        }

        val locationCells = mainRecyclerview.allCells

        // The count comes from the cells before padding, so 3 real cells get 1 padding cell, and 4
        // or more return early above.
        val paddingCells = List(4-mainRecyclerview.allCells.size){
            ItinLocationPaddingCell("")
        }

        val hasAirport = locationCells.firstOrNull {
            val data = it.item as? ItinMainData
            Checker.isAirport(data?.location)
        } != null

        val hasHotel = locationCells.firstOrNull {
            val data = it.item as? ItinMainData
            Checker.isHotel(data?.location)
        } != null

        if(locationCells.isEmpty()){
            mainRecyclerview.addCells(0, paddingCells)
        }else{
            if(editItinViewModel.isCurrentDayLastDay()){
                if(hasAirport)
                    mainRecyclerview.addCells(mainRecyclerview.allCells.size-1, paddingCells)
                else
                    mainRecyclerview.addCells(paddingCells)
            }else{
                if(hasHotel)
                    mainRecyclerview.addCells(mainRecyclerview.allCells.size-1, paddingCells)
                else
                    mainRecyclerview.addCells(paddingCells)
            }
        }
    }

    /**
     * Used by other components to open the suggestion panel through the same path as a tap on the
     * add button.
     */
    fun clickAddLocationTextview(){
        addLocationTextView.callOnClick()
    }

    /**
     * Asks for fine location when it is not granted; onRequestPermissionsResult calls this again
     * after a grant. With permission and GPS on, the map shows the user's position; with GPS off,
     * a dialog offers the location settings.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQEST_CODE_LOCATION)
        } else if (isGPSenable()) {
            mapManager.enableMyLocation()
        } else {
            val f = ShowGPSDialog()
            f.show(supportFragmentManager)
        }
    }


    /**
     * While the list fragment is on the back stack, Back resets the header the way the list toggle
     * does and lets the superclass pop it; with an empty back stack it asks for confirmation
     * before leaving.
     */
    override fun onBackPressed() {
        if(supportFragmentManager.backStackEntryCount > 0){
            if (supportFragmentManager.backStackEntryCount > 0) {
                listviewTextView.text = getString(R.string.main_list_view)

                userName.visibility = View.INVISIBLE
                userImage.visibility = View.INVISIBLE
                userImageBg.visibility = View.INVISIBLE
                backImage.visibility = View.INVISIBLE
                shareButton.visibility = View.INVISIBLE
            }
            super.onBackPressed()
        }else{
            val f = ItinConfirmExitFragment()
            f.show(supportFragmentManager)
        }
    }

    /**
     * Only when the activity is finishing and an existing itinerary was opened is the server told
     * that editing stopped. The call runs on the IO thread, is not tied to the destroy scope, and
     * its result is ignored.
     */
    override fun onPause() {
        if(isFinishing){
            if(itinId > 0){
                editItinViewModel.setItineraryNotEditing(itinId).ioThread()
                        .subscribe( Consumer {
                        })
            }
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQEST_CODE_LOCATION) {
            // A denial or an empty result does nothing; the GPS button can be tapped again.
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                enableMyLocation()
            }
        }
    }

    /**
     * Zooms to a suggested location using a throwaway marker with number 0, no payload and an
     * empty tag, with false as zoomTo's second argument.
     */
    fun clickSuggestionLocation(item: DataLocation){
        mapManager.zoomTo(LocationMarker(item, 0, null, ""), false)
    }

    /**
     * The result is ignored here; progress and completion reach the UI through
     * itinMetaPackObsevable.
     */
    fun saveItinerary(){
        editItinViewModel.saveItin().uiThread().subscribe(Consumer {
        })
    }

    /**
     * Converts platform drag events on one SimpleRecyclerView into position-aware callbacks and
     * scrolls the list automatically near its edges. postionArray is a single array reused for
     * every lookup, and subclasses change it in place, so a posArray must not be kept beyond the
     * callback.
     */
    abstract class ReceiverDragListenrer : View.OnDragListener {
        protected var simpleRecyclerView: SimpleRecyclerView? = null
        private var orientationHelper: OrientationHelper? = null
        private val postionArray = IntArray(2)

        private var scrollingUP: Boolean = false
        private var scrollingDown: Boolean = false

        /**
         * ACTION_DRAG_STARTED and the default path return true, so the list stays in the drag.
         * LOCATION returns true only for handled drags, after which the list may scroll
         * automatically. DROP returns whether the drop was taken, and ENDED returns false.
         * Auto-scrolling stops on exit, drop and end.
         */
        override fun onDrag(v: View?, event: DragEvent?): Boolean {
            Log.d("drag", event.toString())
            if (v == null || event == null) return false
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> onStart(event.localState)
                DragEvent.ACTION_DRAG_ENTERED -> handleEnter(event.localState)
                DragEvent.ACTION_DRAG_LOCATION -> {
                    when {
                        shouldHandleMove(event.localState) -> {
                            handleMove(
                                findIteimPostition(event.x, event.y),
                                event.localState
                            )
                            handleScroll(event.x, event.y)
                            return true
                        }
                        else -> return false
                    }
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    stopScrolling()
                    handleExit(event.localState)
                }
                DragEvent.ACTION_DROP -> {
                    //if we accept drop
                    return when {
                        shouldHandleDrop(event.localState) -> {
                            stopScrolling()
                            handleDrop(findIteimPostition(event.x, event.y), event.localState)
                            true
                        }
                        else -> {
                            stopScrolling()
                            false
                        }
                    }
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    stopScrolling()
                    handleEnd(event.localState)
                    return false
                }
            }
            return true
        }

        /**
         * A listener can be attached once; a second attach throws, because the stored list and
         * orientation helper are per list.
         */
        fun attachToSimpleRecyclerView(view: SimpleRecyclerView) {
            if (simpleRecyclerView != null) throw IllegalStateException("already attached to a recyclerview")
            simpleRecyclerView = view
            setUpOrientationHelper(view)
            view.setOnDragListener(this)
        }

        /**
         * Only linear layout managers are accepted, because the position lookup and the
         * orientation helper measure along a single axis.
         */
        private fun setUpOrientationHelper(recyclerView: SimpleRecyclerView) {
            if (recyclerView.layoutManager !is LinearLayoutManager) throw IllegalArgumentException(
                " Not linear lm"
            )
            orientationHelper = recyclerView.layoutManager?.let {
                OrientationHelper.createOrientationHelper(
                    it,
                    (recyclerView.layoutManager as LinearLayoutManager).orientation
                )
            }
        }

        /**
         * Tests the drag coordinate along the list's axis against each visible child's decorated
         * span, and returns [adapter position, position + 1] for the first child containing it;
         * both halves of a child give the same result. For example, a child at position 3 spanning
         * 200–300 px with the touch at 260 gives [3, 4]. When no child matches, including when
         * there are no children, the result is [cell count, cell count + 1].
         */
        private fun findIteimPostition(touchX: Float, touchY: Float): IntArray {
            if (simpleRecyclerView == null) return setInvaildArray()
            if (orientationHelper == null) return setInvaildArray()
            val lm = simpleRecyclerView!!.layoutManager
            if (lm is LinearLayoutManager) {
                //pick an x or y to test against
                val toDetermain =
                    if (lm.orientation == RecyclerView.HORIZONTAL) {
                        touchX
                    } else {
                        touchY
                    }
                //if nocells?
                if (lm.childCount == 0) {
                    postionArray[0] = 0
                    postionArray[1] = 1
                }
                //otherwise start checking
                (0 until lm.childCount).forEach {
                    val child = lm.getChildAt(it)
                    child ?: return@forEach
                    val start = orientationHelper!!.getDecoratedStart(child)
                    val end = orientationHelper!!.getDecoratedEnd(child)
                    val center = (start + end) / 2
                    Log.d(
                        "EdititinActivity",
                        " toDetermain $toDetermain start $start end $end center $center childCount ${lm.childCount} $it"
                    )
                    if (start <= toDetermain && toDetermain <= center) {
                        // we are above the middle in the top half of this item
                        val position = lm.getPosition(child)
                        postionArray[0] = position
                        postionArray[1] = position + 1
                        return postionArray
                    } else if (center <= toDetermain && toDetermain <= end) {
                        val position = lm.getPosition(child)
                        postionArray[0] = position
                        postionArray[1] = position + 1
                        return postionArray
                    }
                }
                //otherwise we fell through to the end and are below everything
                postionArray[0] = simpleRecyclerView!!.allCells.size
                postionArray[1] = simpleRecyclerView!!.allCells.size + 1
                return postionArray

            }
            return setInvaildArray()
        }

        /**
         * Reports -1 in both slots when no list is attached or the helper or layout manager does
         * not fit.
         */
        private fun setInvaildArray(): IntArray {
            postionArray[0] = -1
            postionArray[1] = -1
            return postionArray
        }

        /**
         * The flag stops a running scroll toward the end from being restarted on every location
         * event; stopScrolling clears it.
         */
        private fun scrollDown() {
            if (scrollingDown) return
            simpleRecyclerView?.stopScroll()
            scrollingDown = true
            val smoothScroller = createSmoothScroller()
            smoothScroller.targetPosition = simpleRecyclerView?.allCells?.lastIndex ?: 0
            simpleRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }

        private fun scrollUp() {
            if (scrollingUP) return
            simpleRecyclerView?.stopScroll()
            scrollingUP = true
            val smoothScroller = createSmoothScroller()
            smoothScroller.targetPosition = 0
            simpleRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }

        /**
         * Returns 2 ms per pixel from calculateSpeedPerPixel, a fixed speed that does not depend
         * on screen density.
         */
        private fun createSmoothScroller(): LinearSmoothScroller =
            object : LinearSmoothScroller(simpleRecyclerView!!.context) {

                private val MILLISECONDS_PER_INCH = 500f

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    return 2f
                }
            }


        private fun stopScrolling() {
            scrollingDown = false
            scrollingUP = false
            simpleRecyclerView?.stopScroll()
        }

        /**
         * Only x is tested: within 30 dp of the left edge the list scrolls to the start, within 30
         * dp of the right edge to the end, and anywhere else scrolling stops. On a 1080 px wide
         * list with 30 dp equal to 90 px, x < 90 scrolls up and x > 990 scrolls down.
         */
        private fun handleScroll(x: Float, y: Float) {
            //boundaries
            val bound =
                Util.convertDPtoPX(30, simpleRecyclerView!!.context)
            when {
                0 < x && x < bound -> scrollUp()
                (simpleRecyclerView!!.width - bound) < x && x < simpleRecyclerView!!.width -> scrollDown()
                else -> {
                    stopScrolling()
                }
            }

        }

        /**
         * handle when the drag starts on the intial view
         */
        abstract fun onStart(localState: Any)

        /**
         * should this event be handled?
         */
        abstract fun shouldHandleDrop(localState: Any): Boolean

        abstract fun handleEnter(localState: Any)

        abstract fun shouldHandleMove(localState: Any): Boolean

        abstract fun handleMove(posArray: IntArray, localState: Any)

        abstract fun handleExit(localState: Any)

        abstract fun handleDrop(posArray: IntArray, localState: Any)

        abstract fun handleEnd(localState: Any)
    }

    data class ItinInternalData(
        val startTime: Int = 0,
        val endTime: Int = 0,
        val number: Int,
        val location: DataLocation?,
        val day: Int
    )

    /**
     * Keeps the day strip's cells in sync with the view model; each ItinDayCell holds its day
     * index as its item.
     */
    private class DayRecyclerViewController(
        val recyclerView: SimpleRecyclerView,
        val itinDayInfoPro: ItinDayInfoProvider
    ) {

        /**
         * TOTAL rebuilds the strip with dayChange.index as the day count, so index 3 gives cells
         * 0, 1 and 2. ADD appends a cell for the given index, and REMOVE deletes the cell at that
         * index.
         */
        fun updateDayChange(dayChange: EditItinViewModel.DayChange) {
            when (dayChange.action) {
                DAY_CHANGE_ACTION.TOTAL -> {
                    recyclerView.removeAllCells()
                    recyclerView.addCells(
                        (0 until dayChange.index).map {
                            ItinDayCell(
                                it,
                                itinDayInfoPro
                            )
                        })
                }
                DAY_CHANGE_ACTION.ADD -> {
                    recyclerView.addCell(ItinDayCell(dayChange.index, itinDayInfoPro))
                }
                DAY_CHANGE_ACTION.REMOVE -> {
                    recyclerView.removeCell(dayChange.index)
                }
            }
        }

        fun notifyUpdate() {
            recyclerView.notifyAllItemChage()
        }

        /**
         * After a reorder or removal the indices stop matching the positions, so each cell's item
         * is reset to its position, for example 0, 1, 2 after day 2 is moved to the front.
         */
        fun update() {
            //give each cell its index as item, then refresh all
            recyclerView.allCells.forEachIndexed { i, simpleCell ->
                simpleCell.setItem(i)
            }
            recyclerView.notifyAllItemChage()
        }
    }

    private class TimeRecyclerViewController(val recyclerView: SimpleRecyclerView) {

        /**
         * The first location has no time cell, so n locations give n - 1 time cells; for example,
         * 4 locations give 3.
         */
        fun newData(mutableList: List<ItinMainData>) {
            recyclerView.removeAllCells()
            recyclerView.addCells(mutableList.mapIndexedNotNull { i, itinMainData ->
                if (i == 0) {
                    null
                } else {
                    ItinTimeCell(itinMainData)
                }

            })
        }

    }

    /**
     * Confirmation dialog titled R.string.enable_gps. Confirming opens the system location
     * settings and closes the dialog.
     */
    class ShowGPSDialog : PickerDialogFragment() {
        override fun getTitleResourceId(): Int? {
            return R.string.enable_gps
        }

        override fun handleConfirmClick() {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            dismiss()
        }

    }

}
