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

class EditItinActivity : LanguageSupportActivity(), View.OnClickListener,
    DeleteView.DeleteViewInterface,
    MapManager.OnMarkerClickListener, InfoProvider, SaveLocationView.SavedViewInterface {

    companion object {
        /**
         * The id travels as an Int extra under Constants.ITIN_ID_TAG, so whatever reads it must
         * use the same key and the Int getter.
         */
        fun startMyItinEdit(context: Context, itinID: Int) {
            context.startActivity(
                Intent(context, EditItinActivity::class.java).apply {
                    putExtra(Constants.ITIN_ID_TAG, itinID)
                }
            )
        }
    }

    /**
     * javaClass resolves at runtime, so a subclass logs under its own simple name.
     */
    private val LOG_TAG = this.javaClass.simpleName

    private val REQEST_CODE_LOCATION = 200

    internal lateinit var editItinViewModel: EditItinViewModel

    private lateinit var suggestionLocationVM: ItinSuggestionViewModel
    private lateinit var locationDetailViewModel: LocationDetailViewModel
    private var currentCityFirstLocationViewModel:
            CurrentCityFirstLocationViewModel? = null

    private lateinit var itinCreationViewModel: ItinCreationViewModel

    private lateinit var containerLayout: View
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

    private lateinit var mainRecyclerview: SimpleRecyclerView

    private lateinit var dayRecyclerView: SimpleRecyclerView
    private lateinit var dayRecyclerviewController: DayRecyclerViewController
    private lateinit var dayAdd: ImageView
    private lateinit var timeRecyclerView: SimpleRecyclerView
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
     * Stays -1 until assigned.
     */
    internal var itinId = -1

    private var isNewlyCreated = true


    /**
     * Accepts only a drop of NewItinDragData that started in the main list. Any other drag, or any
     * other drag action for the same data, returns false.
     */
    override fun shouldAllowDrop(
        v: View,
        dragEvent: DragEvent
    ): Boolean {
        if (dragEvent.localState is NewItinDragData
            && dragEvent.action == DragEvent.ACTION_DROP
        ) {
            // localState comes from a Java getter, so Kotlin cannot smart-cast it. The is-check
            // above guarantees this cast succeeds.
            val data = dragEvent.localState as NewItinDragData

            if (data.origin
                == NewItinDragData.ORIGIN.MAIN
            ) {
                // A null dragCell skips the list removal, but the dragged item is still moved to
                // saved and the delete view is still hidden.
                data.dragCell?.let {
                    mainRecyclerview.removeCell(it)

                }
                editItinViewModel.moveCurrentDraggingToSaved()
                deleteView.visibility = View.GONE
                // Returning true tells the caller the drop was consumed here.
                return true
            }
        }
        return false
    }

    // Loads the first location of the given city.
    class CurrentCityFirstLocationViewModel : ViewModel() {
        /**
         * Requests at most one location for city_id. An empty result makes first() throw. Errors
         * reaching onErrorReturn are emitted as Resource.error with null data, so subscribers get
         * an item instead of onError and the stream completes.
         */
        fun getCurrentCityFirstLocationObs(
            city_id: String
        ): Observable<Resource<DataLocation>> =
            MainRepository.listLocations(0, 1, null, city_id)
                .mapToOther {
                    it.first()
                }
                .onErrorReturn {
                    Resource.error(it, null)
                }
    }

    /**
     * An item counts as active only while it equals the detail view model's latest location and
     * the detail view is visible. A matching item behind a hidden or gone detail view returns
     * false.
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

}
