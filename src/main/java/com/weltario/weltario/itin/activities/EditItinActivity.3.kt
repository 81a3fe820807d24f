package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.cells.ItinDayCell
import com.weltario.weltario.itin.cells.ItinLocationCell
import com.weltario.weltario.itin.cells.ItinLocationPaddingCell
import com.weltario.weltario.itin.data.ItinDayDragData
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.MAIN
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.SAVED
import com.weltario.weltario.itin.data.NewItinDragData.ORIGIN.SUGGESTION
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.dialog.ItineraryBasicTutorialDialogFragment
import com.weltario.weltario.itin.fragment.ItinCreationFragment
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
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.map.DefaultRenderer
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.Error
import com.weltario.weltario.repositories.ErrorCouldNotGetErrorExtra
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.mapToOther
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.getErrorResponse
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.contentView
import retrofit2.HttpException

/**
 * Itinerary editor: map, day list, location list with a time column, and drag and drop between
 * them. It opens in creation mode from a city or in edit mode from an itinerary id.
 */
class EditItinActivity : LanguageSupportActivity(), MapManager.OnMarkerClickListener, DeleteView.DeleteViewInterface, View.OnClickListener, InfoProvider, SaveLocationView.SavedViewInterface {

    class CurrentCityFirstLocationViewModel : ViewModel() {
        /**
         * Fetches page 0 with size 1 and keeps its first item, or null for an empty city.
         * onErrorReturn turns failures into an Error resource, so subscribers never get onError.
         * HTTP failures carry the parsed API error; anything else carries the exception message.
         */
        fun getCurrentCityFirstLocationObs(city_id: String): Observable<Resource<DataLocation?>> = MainRepository.listLocations(0, 1, city_id = city_id).mapToOther { it.firstOrNull() }.onErrorReturn { Error((it as? HttpException)?.getErrorResponse<ApiErrorResponse<List<DataLocation>>>()?.error) ?: ErrorCouldNotGetErrorExtra(it.localizedMessage) }
    }
    private lateinit var editItinViewModel: EditItinViewModel
    private lateinit var itinCreationViewModel: ItinCreationViewModel
    private lateinit var locationDetailViewModel: LocationDetailViewModel
    internal var itinId: Int = 0
    /**
     * Stays true unless an ITIN_ID_TAG extra is read without a CITY_ID_TAG extra.
     */
    private var isNewlyCreated: Boolean = true
    private lateinit var mainRecyclerview: SimpleRecyclerView
    private lateinit var mapManager: MapManager
    private lateinit var containerLayout: View
    private lateinit var itinElementCountContainer: View
    private lateinit var mapAlignView: View
    private lateinit var viewCountText: TextView
    private lateinit var shoppingCountText: TextView
    private lateinit var restaurantCountText: TextView
    private lateinit var nightLifeCountText: TextView
    private lateinit var hotelCountText: TextView
    private lateinit var airPortCountText: TextView
    private lateinit var timeRecyclerView: SimpleRecyclerView
    private lateinit var timeRecyclerViewController: TimeRecyclerViewController
    private lateinit var deleteView: DeleteView
    private lateinit var draggingHintContainer: View
    private lateinit var draggingHintText: TextView
    private lateinit var draggingHintImageLeft: ImageView
    private lateinit var draggingHintImageRight: ImageView
    private lateinit var saveLocationView: SaveLocationView
    private lateinit var savedLocationButton: View
    private lateinit var savedLocationView: ItinSavedLocationView
    private lateinit var dayRecyclerView: SimpleRecyclerView
    private lateinit var dayRecyclerviewController: DayRecyclerViewController
    private lateinit var searchButton: View
    private lateinit var arrangeButton: View
    private lateinit var suggestLocationView: ItinSuggestionView
    private lateinit var suggestionLocationVM: ItinSuggestionViewModel
    private lateinit var currentCityFirstLocationViewModel: CurrentCityFirstLocationViewModel
    private lateinit var addLocationTextView: ImageView
    private lateinit var savingProgressBar: LottieAnimationView
    private lateinit var gpsButton: View
    private lateinit var hintText: TextView
    private lateinit var saveStatusText: TextView
    private lateinit var saveTimeText: TextView
    private lateinit var savePointText: TextView
    private lateinit var shareButton: ImageView
    private lateinit var listviewButton: ImageView
    private lateinit var listviewTextView: TextView
    private lateinit var fragmentContainer: ConstraintLayout
    private lateinit var tutorialButton: ImageView
    private lateinit var menuButton: ImageView
    private lateinit var dayAdd: ImageView
    private lateinit var locationDetailView: ItinLocationDetailView
    private lateinit var textMountain: TextView
    private lateinit var textShop: TextView
    private lateinit var textFood: TextView
    private lateinit var textDrink: TextView
    private lateinit var textBed: TextView
    private lateinit var textAirport: TextView
    private lateinit var itinCityName: TextView
    private lateinit var userName: TextView
    private lateinit var userImage: ImageView
    private lateinit var userImageBg: ImageView
    private lateinit var backImage: ImageView
    /**
     * Set from the intent or from the creation fragment's onStartCreation.
     */
    private var cityId: String? = null
    private var city: DataCity? = null
    companion object {
        /**
         * Passes only an itinerary id, so the screen opens in edit mode, not creation mode.
         */
        fun startMyItinEdit(context: Context, itinID: Int) {
            val intent = Intent(context, EditItinActivity::class.java)
            intent.putExtra(Constants.ITIN_ID_TAG, itinID)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_itin_activtiy)
        itinCreationViewModel = ViewModelProviders.of(this).get(ItinCreationViewModel::class.java)
        editItinViewModel = ViewModelProviders.of(this).get(EditItinViewModel::class.java)
        locationDetailViewModel = ViewModelProviders.of(this).get(LocationDetailViewModel::class.java)
        suggestionLocationVM = ViewModelProviders.of(this).get(ItinSuggestionViewModel::class.java)
        currentCityFirstLocationViewModel = ViewModelProviders.of(this).get(CurrentCityFirstLocationViewModel::class.java)
        // The city id extra wins over the itinerary id. With neither extra, the screen stays in
        // creation mode with a null cityId.
        if(intent.hasExtra(Constants.CITY_ID_TAG)){
            cityId = intent.getStringExtra(Constants.CITY_ID_TAG)
            // A CITY_ID_TAG extra requires a DataCity under CITY_TAG. The cast to a non-null type
            // throws if it is absent.
            city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
        }else if(intent.hasExtra(Constants.ITIN_ID_TAG)){
            // The -1 default cannot be returned here because hasExtra was checked first.
            itinId = intent.getIntExtra(Constants.ITIN_ID_TAG, -1)
            isNewlyCreated = false
        }
        containerLayout = findViewById(R.id.extendLayout)
        mapAlignView  = findViewById(R.id.activity_edit_itin_activity_align_view)
        itinElementCountContainer = findViewById(R.id.itin_category_container)
        // These views are looked up again below as textMountain through textAirport. Both names
        // point to the same TextViews.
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
        // Controllers are created before any subscription below calls update on them.
        timeRecyclerViewController = TimeRecyclerViewController(timeRecyclerView)
        dayRecyclerviewController = DayRecyclerViewController(dayRecyclerView, editItinViewModel)
        // The list view button stays selected while any fragment is on the back stack.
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
        SelfUserRepository.getSelfUser().uiThread().autoDispose(onDestroyScopeProvide).subscribe(
                object : Consumer<SelfUserRepository.UserWithStatus>{
                    override fun accept(status: SelfUserRepository.UserWithStatus) {
                        if(status.user != null){
                            userName.text = (status.user.name?:getString(R.string.user))
                            userImage.loadWithGlideDrawable(status.user.image?.url,R.drawable.icon_profile2)
                        }
                    }
                })
        // Fires on every layout pass and keeps the map's bottom padding equal to the container
        // height, so markers are not hidden behind it. It reads mapManager, which is assigned
        // later in onCreate but before any layout pass can run.
        containerLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height = containerLayout.height
                mapManager.setMapVisiblePadding(0, 0, 0, height)
            }

        })
        // latesVisibility starts at the view's visibility when the listener is made. Cells are
        // refreshed only when that visibility changes, not on every layout pass.
        locationDetailView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            var latesVisibility = locationDetailView.visibility
            override fun onGlobalLayout() {
                if(latesVisibility != locationDetailView.visibility){
                    latesVisibility = locationDetailView.visibility
                    mainRecyclerview.notifyAllItemChage()
                }
            }

        })
        contentView!!.setOnDragListener(object : View.OnDragListener{
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                // Returning true on ACTION_DRAG_STARTED keeps the content view receiving this
                // drag's events. Any other local state returns false here.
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
                // Runs on every drag end, whatever the local state: day drags, suggestions and
                // saved drags included.
                if(event.action == DragEvent.ACTION_DRAG_ENDED){
                    editItinViewModel.endDraggingFromMain()
                }

                // A drop on the day list already made these same two calls in
                // dayDragListener.handleDrop, so they run twice for that drop.
                if(event.action == DragEvent.ACTION_DRAG_ENDED && event.localState is ItinDayDragData){
                    editItinViewModel.endDraggingDay()
                    dayRecyclerviewController.update()
                }

                return false
            }

        })

        mapManager = MapManager(this, R.id.activity_edit_itin_map_container, this)
        mapManager.createDefaultMap()
        mapManager.setMapAutoFitEnable(false)
        // Consumes every touch, so the time column never scrolls by hand. It moves only through
        // the scrollBy below, which mirrors the main list.
        timeRecyclerView.setOnTouchListener { v, event -> true }
        if(isNewlyCreated){
            val itinCreationFragment = ItinCreationFragment.newInstance(cityId, city)
            // commit() is asynchronous, so the callback set just below is in place before the
            // fragment's lifecycle runs.
            supportFragmentManager.beginTransaction().add(itinCreationFragment, "Itin").commit()
            itinCreationFragment.setItinCreationFragmentCallback(object : ItinCreationFragment.ItinCreationFragmentCallback{
                override fun onStartCreation(cityId: String) {
                    this@EditItinActivity.cityId = cityId
                    suggestionLocationVM.init(cityId)
                }
            })
            // When the city came with the intent, suggestions start now. Otherwise they start from
            // onStartCreation.
            if(this.cityId != null){
                suggestionLocationVM.init(cityId!!)
            }

        }else{
            // The first handler shows the loading dialog; both others close it, the error one
            // after a toast.
            editItinViewModel.setItineraryIsEditing(itinId).uiThread().autoDispose(onDestroyScopeProvide).subscribeOnSituation(
                    {
                        showLoadingDialog()
                    },
                    {
                        showErrorToast(it.errorMessage)
                        popLoadingDialog()
                    } ,
                    {
                        popLoadingDialog()
                    })
        }
        mainRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                timeRecyclerView.scrollBy(dx, dy)
            }
        })
        // take(1) handles only the first new itinerary; later emissions are ignored.
        itinCreationViewModel.getNewItinObservable().uiThread().take(1).autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<DataItin>{
            override fun accept(itin: DataItin) {
                editItinViewModel.init(itinCreationViewModel.cityId)
                initWithNewItin(itin)
                if(itin.city != null){
                    itinCityName.text = (itin.city.name.parse() + "・" + getString(R.string.title_itin))
                }
                // The name is copied before the first save below.
                editItinViewModel.itinName = itinCreationViewModel.itinName
                if(editItinViewModel.isNew){
                    saveItinerary()
                    // false here versus true from the tutorial button selects the dialog variant
                    // opened automatically for a new itinerary.
                    ItineraryBasicTutorialDialogFragment.newInstance(false).show(supportFragmentManager, "itinerary_basic_tutorial_dialog")
                }

            }
        })
        editItinViewModel.getItinMetaPackObsevable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.ItinMetaPack>{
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
                        // saveTime is the moment this screen saw SAVED, not a server value.
                        // "HH:mm" is 24-hour, e.g. 14:05.
                        editItinViewModel.saveTime = Date()
                        saveTimeText.text = getString(R.string.itin_save_time, SimpleDateFormat("HH:mm").format(editItinViewModel.saveTime))
                    }
                }
            }
        })

        editItinViewModel.getSaveLocationListObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe { }
        // A new day list rebuilds everything: panels close, cells are recreated with padding, and
        // both lists go back to position 0 so the time column stays aligned with the rows.
        editItinViewModel.getDayListObservable().autoDispose(onDestroyScopeProvide).subscribe(object :Consumer<List<ItinMainData>>{
            override fun accept(list: List<ItinMainData>) {
                locationDetailView.closeWithAnimation()
                savedLocationView.closeWithAnimation()
                dayRecyclerviewController.update()
                mainRecyclerview.removeAllCells()
                mainRecyclerview.addCells(list.map { ItinLocationCell(it, this@EditItinActivity) })
                showPaddingCells()
                mainRecyclerview.scrollToPosition(0)
                timeRecyclerViewController.newData(list)
                timeRecyclerView.scrollToPosition(0)
            }
        }, Consumer<Throwable> { it.printStackTrace() })

        suggestionLocationVM.getVisibleSuggestionObservalbe().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object: Consumer<List<SuggestionLocationIndexPack>>{
            override fun accept(list: List<SuggestionLocationIndexPack>) {
                android.util.Log.d("location", "${list.size} $list")
                // Tagged markers are removed first so the previous set does not remain. This
                // stream and the detail stream share the tag, so whichever emits last replaces the
                // other's markers.
                mapManager.removeTaggesMarkers(DefaultRenderer.MARKER_TYPE_TAG)
                // Marker labels are 1-based: index 0 shows as 1.
                val markers = list.map { LocationMarker(it.location, it.index + 1, null, DefaultRenderer.MARKER_TYPE_TAG) }
                mapManager.addlocations(markers, DefaultRenderer.MARKER_TYPE_TAG)
                // The map is fitted to the new markers with 60 dp padding.
                mapManager.fitBound(markers, Util.convertDPtoPX(60, this@EditItinActivity))
            }
        })

        locationDetailViewModel.getNewVisibleLocationObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object: Consumer<List<SuggestionLocationIndexPack>>{
            override fun accept(list: List<SuggestionLocationIndexPack>) {
                android.util.Log.d("location", "${list.size} $list")
                mapManager.removeTaggesMarkers(DefaultRenderer.MARKER_TYPE_TAG)
                val markers = list.map { LocationMarker(it.location, it.index + 1, null, DefaultRenderer.MARKER_TYPE_TAG) }
                mapManager.addlocations(markers, DefaultRenderer.MARKER_TYPE_TAG)
                mapManager.fitBound(markers, Util.convertDPtoPX(60, this@EditItinActivity))
            }
        })

        // The emitted Int is ignored; any emission redraws all cells.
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




        editItinViewModel.getMapMovementObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.MapMovementClass>{
            override fun accept(mmc: EditItinViewModel.MapMovementClass) {
                handleMapMovement(mmc)
            }
        })

        editItinViewModel.getOnMovedChangedObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<List<ItinMainData>>{
            override fun accept(list: List<ItinMainData>) {
                timeRecyclerViewController.newData(list)
            }

        })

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

        editItinViewModel.getItinLocationTimeChangeObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe(object : Consumer<EditItinViewModel.ItinLocationTimeChange>{
            override fun accept(change: EditItinViewModel.ItinLocationTimeChange) {
                mainRecyclerview.removeAllCells()
                mainRecyclerview.addCells(editItinViewModel.currentDayItinerary.map { ItinLocationCell(it, this@EditItinActivity as InfoProvider) })
                showPaddingCells()
                // Scrolls unless the location moved to just after its old slot: from 2 to 3 there
                // is no scroll, from 2 to 5 both lists scroll to 5.
                if(change.fromPosition != change.toPosition - 1 ){
                    mainRecyclerview.scrollToPosition(change.toPosition)
                    timeRecyclerView.scrollToPosition(change.toPosition)
                    timeRecyclerView.notifyAllItemChage()
                }
                // The detail view model gets the location now at toPosition.
                locationDetailViewModel.newLocation(change.toPosition, editItinViewModel.getLocationForCurrentDay(change.toPosition))


                editItinViewModel.updatePostionForCurrentDay()
                editItinViewModel.updateTimeForCurrentDay()
                // Cells are redrawn after both updates so they show the new positions and times.
                mainRecyclerview.notifyAllItemChage()
            }
        })

        tutorialButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ItineraryBasicTutorialDialogFragment.newInstance(true).show(supportFragmentManager, "itinerary_basic_tutorial_dialog")
            }

        })

        // tempCell is the preview cell for a suggestion or saved drag. It is created on the first
        // hover over the list and cleared on drop or exit.
        val itinDragListener =  object : ReceiverDragListenrer(){
            var tempCell: SimpleCell<*, *>? = null
            override fun handleDrop(posArray: IntArray, localState: Any) {
                if(localState !is NewItinDragData) return
                localState.let{

                    if(it.origin == MAIN){

                    }
                    if(it.origin == SUGGESTION || it.origin == SAVED){
                        // Dropped without a preview cell: place the location at its best position
                        if(tempCell == null){
                            // No preview cell means the drop came without a valid hover over the
                            // list, so the view model picks the position instead.
                            val bestPosition = editItinViewModel.findBestPositionForLocation(it.location)
                            editItinViewModel.createSuggestionDragData(it, bestPosition)
                            editItinViewModel.resetCurrentDay()
                        }
                        // Cleared on every suggestion or saved drop, so the next drag creates a
                        // fresh preview cell.
                        tempCell = null
                        // A saved location dropped into the day is removed from the saved list, so
                        // it is moved, not copied.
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

            // MAIN drags show the delete and save targets and a move hint with 26x9 dp arrows.
            // Padding cells are cleared so list indexes match itinerary positions while moving.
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

                    // Suggestion drags show only the hint, with 12x26 dp down arrows; no delete
                    // target.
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

                // Day drags show the delete target.
                if(localState is ItinDayDragData){
                    deleteView.visibility = View.VISIBLE
                }
            }

            override fun shouldHandleMove(localState: Any): Boolean {
                return localState is NewItinDragData
            }

            override fun handleMove(posArray: IntArray, localState: Any) {
                val data = (localState as? NewItinDragData)?:return
                if(data.origin == MAIN){
                    // Moves arriving while the list animates are dropped, so cell moves do not
                    // pile up on an unfinished animation.
                    if(simpleRecyclerView?.isAnimating == true) return
                    val lastPositiont = simpleRecyclerView!!.allCells.indexOf(data.dragCell)
                    // -1 means the dragged cell is not in the list. Padding cells before the
                    // target are subtracted first, so a target of 3 with one padding cell among
                    // indexes 0 to 2 becomes 2. Padding is cleared only after counting.
                    if(lastPositiont == -1){
                        // Padding cells before the target do not count as itinerary positions
                        var paddingCount = 0
                        for (i in 0 until posArray[0]){

                            if(simpleRecyclerView!!.allCells.getOrNull(i) is ItinLocationPaddingCell){
                                paddingCount ++
                            }
                        }
                        posArray[0] = posArray[0] - paddingCount
                        posArray[1] = posArray[1] - paddingCount
                        clearPaddingCells()

                    }
                    // Clamped to the last index so moveCell never gets a target past the end. The
                    // allow check below still sees the unclamped posArray[0].
                    val actualPosition = Math.min(simpleRecyclerView!!.allCells.lastIndex, posArray[0])
                    if(!editItinViewModel.allowLocationMoveTo(posArray[0])) return
                    if(lastPositiont != -1){
                        // Hovering the slot the cell already occupies changes nothing and notifies
                        // nothing.
                        if(lastPositiont == actualPosition) return
                        simpleRecyclerView!!.moveCell(lastPositiont, actualPosition)
                        simpleRecyclerView!!.notifyItemChange(actualPosition)
                        simpleRecyclerView!!.notifyItemChange(lastPositiont)
                        // lastPostition is kept in sync with every move, so the root drag listener
                        // can pass it to startDraggingFromMain on a later drag of the same data.
                        data.lastPostition = actualPosition
                        editItinViewModel.notifyMove(actualPosition)

                    }else{
                        simpleRecyclerView!!.addCell(posArray[0], data.dragCell!!)
                        editItinViewModel.notifyMove(posArray[0])
                    }
                    android.util.Log.d("drag", " main $lastPositiont  ${posArray[0]}")
                }

                if(data.origin == SUGGESTION || data.origin == SAVED){
                    if(simpleRecyclerView?.isAnimating == true) return
                    // Once a preview cell exists, later hovers move it like a MAIN cell, with the
                    // same padding correction, clamping and allow check.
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
                        // A null pack means no preview cell is made, tempCell stays null, and a
                        // later drop falls back to the best-position path in handleDrop.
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

                // Padding cleared during the drag is restored once it ends, whatever the origin.
                showPaddingCells()
            }

            // Leaving the list removes the preview cell and the view model's dragging entry. A
            // drop after that goes through the best-position path.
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
        val dayDragListener = object : ReceiverDragListenrer(){
            // The day cell whose countdown is running; a new countdown starts only when the
            // hovered cell changes.
            private var lastCountingDayCell: ItinDayCell? = null
            override fun onStart(localState: Any) {
                if(localState is ItinDayCell){

                }
            }
            override fun shouldHandleMove(localState: Any): Boolean {
                return localState is ItinDayDragData || localState is NewItinDragData
            }
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                android.util.Log.d("dayDrag", event.toString())
                return super.onDrag(v, event)
            }

            override fun handleEnter(localState: Any) {

            }

            override fun handleMove(posArray: IntArray, localState: Any) {
                if(localState is ItinDayDragData){
                    val lastPosition = simpleRecyclerView!!.allCells.indexOf(localState.cell)
                    android.util.Log.d("daycell drag", "$lastPosition ${posArray[0]}")
                    // A day cell moves only when it is still in the list and the target index is
                    // in range. Equal indexes are a no-op.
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
                    if(draggngCell != lastCountingDayCell){
                        lastCountingDayCell?.cancelCountDown()
                        lastCountingDayCell = draggngCell
                        draggngCell?.startCountDown(this@EditItinActivity)
                    }
                }
            }

            // Only day drags drop here. Location drags hover the day list for the countdown but
            // are not dropped into it.
            override fun shouldHandleDrop(localState: Any): Boolean {
                return localState is ItinDayDragData
            }
            override fun handleDrop(posArray: IntArray, localState: Any) {
                if(localState !is ItinDayDragData) return
                editItinViewModel.endDraggingDay()
                dayRecyclerviewController.update()
            }

            // Ending or leaving the drag always cancels the last countdown, so no day switch fires
            // after the finger is gone.
            override fun handleEnd(localState: Any) {
                lastCountingDayCell?.cancelCountDown()
            }

            override fun handleExit(localState: Any) {
                lastCountingDayCell?.cancelCountDown()
            }
        }

        dayDragListener.attachToSimpleRecyclerView(dayRecyclerView)
        // This local shadows the hintText view field. The string goes to the view model, not
        // straight to the view.
        val hintText = getString(R.string.itin_edit_hint)
        editItinViewModel.newHintText(hintText)
    }


}
