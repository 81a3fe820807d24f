/*
 * A bottom sheet where the user sets up a new itinerary for one city: dates, party size, arrival
 * and departure airports, hotels per day and creation mode, then asks for the itinerary to be
 * generated. The values live in an ItinCreationViewModel held at activity scope. The sheet
 * subscribes to its data stream and redraws every field on each emission. Each field opens a
 * picker activity with its own request code, and onActivityResult pushes the returned value into
 * the view model, which then re-renders the sheet. Most fields and the confirm button need a city
 * id first; without one, the user is sent to pick a city, and that result re-initialises the view
 * model.
 */
package com.weltario.weltario.itin.fragment

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.ITIN_DAYS_TAG
import com.weltario.weltario.itin.HOTEL_DAY_MAP_TAG
import com.weltario.weltario.itin.PERSON_PACK_TAG
import com.weltario.weltario.itin.activities.AirportPickingActivity
import com.weltario.weltario.itin.activities.CreateItineraryModeActivity
import com.weltario.weltario.itin.activities.HotelArrangementActivity
import com.weltario.weltario.itin.activities.ItinListingActivity
import com.weltario.weltario.itin.activities.ItinMainActivity
import com.weltario.weltario.itin.activities.PersonPickingActivity
import com.weltario.weltario.itin.data.PersonPack
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.profile.activites.ProfileActivity
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import org.threeten.bp.ZoneId
import io.reactivex.disposables.Disposable
import org.threeten.bp.temporal.ChronoUnit

/**
 * Formats the date as a two-digit day and month, e.g. 5 March becomes "05/03".
 */
fun LocalDate.toddmm(): String {
    val formatter = DateTimeFormatter.ofPattern("dd/MM")
    return format(formatter)
}

/**
 * Registers itself as the click listener on every tappable row and button, and onClick tells them
 * apart by comparing the clicked view.
 */
class ItinCreationFragment : BottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var vm: ItinCreationViewModel
    private var itinCreationFragmentCallback: ItinCreationFragmentCallback? = null
    /**
     * Stays null until a city comes from the arguments or from the city picker. While it is null,
     * most actions show the choose-city dialog instead.
     */
    private var cityId: String? = null
    private var city: DataCity? = null
    /**
     * Holds the subscription that feeds rederView. It is disposed in onDestroyView so that no
     * rendering happens after the view is gone.
     */
    private var dataDisposable: Disposable? = null

    //view
    private lateinit var itinName: EditText
    private lateinit var itinNameView: View
    private lateinit var itinCity: TextView
    private lateinit var itinDay: TextView

    private lateinit var dateView: View
    private lateinit var date: TextView

    private lateinit var cityView: View

    private lateinit var personView: View
    private lateinit var person: TextView

    private lateinit var arrivingView: View
    private lateinit var departureView: View
    private lateinit var hotelView: View

    private lateinit var arriving: TextView
    private lateinit var departure: TextView
    private lateinit var hotel: TextView

    private lateinit var methodView: View
    private lateinit var method: TextView

    private lateinit var confirm: Button
    private lateinit var otherItineraryBtn: Button
    private lateinit var editSavedItineraryBtn: Button
    private lateinit var backBtn: View

    /*widget*/
    private lateinit var cityName: TextView

    companion object {
        /**
         * Arguments are attached only when cityId is non-null. With a null id the city is dropped
         * as well, and the sheet opens without a city, so the user has to pick one.
         */
        fun newInstance(cityId: String?, city: DataCity?): ItinCreationFragment {
            val fragment = ItinCreationFragment()
            cityId?.let {
                val bundle = Bundle()
                bundle.putString(Constants.CITY_ID_TAG, cityId)
                bundle.putSerializable(Constants.CITY_TAG, city)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    fun setItinCreationFragmentCallback(itinCreationFragmentCallback: ItinCreationFragmentCallback? = null) {
        this.itinCreationFragmentCallback = itinCreationFragmentCallback
    }

    interface ItinCreationFragmentCallback {
        fun onStartCreation(cityId: String)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments != null) {
            // Any arguments present were built by newInstance with a non-null id, so both reads
            // assume that both keys exist.
            cityId = arguments!!.getString(Constants.CITY_ID_TAG)!!
            city = arguments!!.getSerializable(Constants.CITY_TAG) as DataCity
        }

        // The views are inflated and bound before the view model subscription starts, because
        // rederView writes into these lateinit views.
        val dialog = super.onCreateDialog(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.itin_creation_fragment, null)
        initView(view)
        dialog.setContentView(view)

        (view.parent as View).setBackgroundResource(R.color.Transparent)
        // The peek height is set to the full screen height and the state to expanded, so the sheet
        // opens fully instead of at a partial peek.
        val behavior = BottomSheetBehavior.from(view.parent as View)
        behavior.peekHeight = context!!.resources.displayMetrics.heightPixels
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        // The view model is scoped to the activity rather than this fragment, so its state is
        // shared at activity level.
        vm = ViewModelProviders.of(this.requireActivity()).get(ItinCreationViewModel::class.java)
        dataDisposable = vm.dataObservable.uiThread().subscribe { rederView(it) }
        // City data is loaded only when a city is already known. Otherwise the fields wait until a
        // city is picked through request code 6.
        cityId?.let { init(cityId!!) }

        return dialog
    }

    /**
     * Tapping the dialog's content text opens the city picker with request code 6, the same path
     * the city row uses.
     */
    private fun dialogCityNotSelected() {
        val dialog = GeneralDialogFragment.newInstance(getString(R.string.info), getString(R.string.choose_city))
        dialog.setContentTextOnClickListener(View.OnClickListener {
            dialog.dismiss()
            val intent = Intent(it.context, ItinMainActivity::class.java)
            intent.putExtra(Constants.IS_PICK_CITY_TAG, true)
            startActivityForResult(intent, 6)
        })
        dialog.show(requireFragmentManager(), "general_dialog")
    }

    //region 初始化
    private fun init(cityId: String) {
        // Mirrors the load state in the host's loading dialog: shown on LOADING, removed on
        // SUCCESS or ERROR. If the context is not a LanguageSupportActivity, no dialog is shown.
        vm.init(cityId)
                .uiThread()
                .subscribe {
                    when (it.status) {
                        Resource.Companion.Status.SUCCESS -> {
                            (this.context as? LanguageSupportActivity)?.popLoadingDialog()
                        }
                        Resource.Companion.Status.ERROR -> {
                            (this.context as? LanguageSupportActivity)?.popLoadingDialog()
                        }
                        Resource.Companion.Status.LOADING -> {
                            (this.context as? LanguageSupportActivity)?.showLoadingDialog()
                        }
                    }
                }
    }
    //endregion

    //region 渲染創建界面
    private fun rederView(it: ItinCreationViewModel.ItinCreationData) {
        // For example, 2 June to 4 June is shown as "02/06 - 04/06".
        date.text = "${it.startDate.toddmm()} - ${it.endDate.toddmm()}"

        // Both ends are counted. 2 June to 4 June is 2 days apart, plus 1 gives 3 days, and the
        // same start and end gives 1.
        val dateLength = (ChronoUnit.DAYS.between(it.startDate, it.endDate) + 1).toInt()
        itinDay.text = getString(R.string.itin_days, dateLength)

        person.text = it.person.total.toString()

        // When no airport is chosen, the text falls back to the please-enter prompt.
        arriving.text = it.arravingAirPort?.name?.parse() ?: getString(R.string.itin_pleaseEnter)
        departure.text = it.departureAirport?.name?.parse() ?: getString(R.string.itin_pleaseEnter)
        // Hotel names are joined in the map's iteration order. An empty map gives an empty string,
        // which the next line replaces with the prompt.
        hotel.text = it.hotelMap.values.map { it.name.parse() }.joinToString(", ")
        if (hotel.text.isEmpty()) hotel.text = getString(R.string.itin_pleaseEnter)

        // The when covers all four creation modes, so every mode gets exactly one label.
        method.setText(when (it.creationMode) {
            ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED_AND_FILL -> R.string.itin_create_arrange_1
            ItinCreationViewModel.ITINERARY_CREATE_MODE.FILL -> R.string.itin_create_arrange_2
            ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED -> R.string.itin_create_arrange_3
            ItinCreationViewModel.ITINERARY_CREATE_MODE.EMPTY -> R.string.itin_create_arrange_4
        })
    }
    //endregion

    private fun initView(v: View) {
        this.itinNameView = v.findViewById(R.id.itin_name_layout)
        this.itinName = v.findViewById(R.id.itin_name_text)
        this.itinCity = v.findViewById(R.id.itin_name_city)
        this.itinDay = v.findViewById(R.id.itin_name_day)

        this.dateView = v.findViewById(R.id.itin_days_layout)
        this.date = v.findViewById(R.id.itin_days)

        this.cityView = v.findViewById(R.id.itin_city_layout)

        this.personView = v.findViewById(R.id.itin_person_layout)
        this.person = v.findViewById(R.id.itin_person)

        this.arrivingView = v.findViewById(R.id.itin_arrival_layout)
        this.departureView = v.findViewById(R.id.itin_departure_layout)
        this.hotelView = v.findViewById(R.id.itin_hotel_layout)

        this.arriving = v.findViewById(R.id.itin_arravial)
        this.departure = v.findViewById(R.id.itin_departure)
        this.hotel = v.findViewById(R.id.textView162)

        this.confirm = v.findViewById(R.id.confirm)
        this.otherItineraryBtn = v.findViewById(R.id.other_itinerary_button)
        this.editSavedItineraryBtn = v.findViewById(R.id.edit_itinerary_button)

        this.methodView = v.findViewById(R.id.itin_arrange_layout)
        this.method = v.findViewById(R.id.itin_arrange_layout_details)
        this.backBtn = v.findViewById(R.id.itin_creation_back_button)

        // The name field is prefilled with a template text, and this is what generateItin receives
        // unless the user edits it.
        this.itinName.setText(v.context.getString(R.string.itin_name_template))

        this.cityName = v.findViewById(R.id.itin_city_city)


        // This is set only when a city came in the arguments. A city picked later updates both
        // views in onActivityResult.
        city?.let {
            this.itinCity.text = it.name.parse()
            this.cityName.text = it.name.parse()
        }


        otherItineraryBtn.setOnClickListener(this)
        editSavedItineraryBtn.setOnClickListener(this)
        confirm.setOnClickListener(this)
        arrivingView.setOnClickListener(this)
        departureView.setOnClickListener(this)
        hotelView.setOnClickListener(this)
        personView.setOnClickListener(this)
        dateView.setOnClickListener(this)
        cityView.setOnClickListener(this)
        methodView.setOnClickListener(this)
        backBtn.setOnClickListener(this)

        v.requestFocus()
    }

    /**
     * Disposing before super stops emissions from rendering into views that are being torn down.
     */
    override fun onDestroyView() {
        dataDisposable?.dispose()
        dataDisposable = null
        super.onDestroyView()
    }

    /**
     * Closing the sheet without a created itinerary finishes the host, so the whole creation flow
     * ends. vm is already set at this point because onCreateDialog assigns it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!vm.isItinCreated()) {
            activity?.finish()
        }
    }

    //region 點擊按鈕回應事件
    override fun onClick(v: View) {
        // Each branch matches the exact view object that initView registered as a listener target.
        when (v) {
            arrivingView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    val intent = Intent(v.context, AirportPickingActivity::class.java)
                    intent.putExtra(Constants.CITY_ID_TAG, cityId)
                    // blockingFirst waits for the stream's first item and returns it. Here it
                    // supplies the chosen arrival airport's id, which may be null, so the picker
                    // can mark that airport.
                    intent.putExtra(AirportPickingActivity.SELECTED_LOCATION_ID, vm.dataObservable.blockingFirst().arravingAirPort?.location_id)
                    intent.putExtra(AirportPickingActivity.TITLE_TEXT_TAG, getString(R.string.arrival_airport))
                    // The request codes are 0 arrival, 1 departure, 2 hotels, 3 persons, 4 dates,
                    // 5 mode and 6 city, and onActivityResult dispatches on the same numbers.
                    startActivityForResult(intent, 0)
                }
            }
            departureView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    val intent = Intent(v.context, AirportPickingActivity::class.java)
                    intent.putExtra(Constants.CITY_ID_TAG, cityId)
                    intent.putExtra(AirportPickingActivity.SELECTED_LOCATION_ID, vm.dataObservable.blockingFirst().departureAirport?.location_id)
                    intent.putExtra(AirportPickingActivity.TITLE_TEXT_TAG, getString(R.string.departure_airport))
                    startActivityForResult(intent, 1)
                }
            }
            hotelView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    val intent = Intent(v.context, HotelArrangementActivity::class.java)
                    val creationData = vm.dataObservable.blockingFirst()
                    // This passes the days between start and end without the +1 used for the
                    // label. For 2 to 4 June the picker gets 2 while the header shows 3 days.
                    intent.putExtra(ITIN_DAYS_TAG, ChronoUnit.DAYS.between(creationData.startDate, creationData.endDate).toInt())
                    // The map is cast to Serializable so it can travel as an intent extra, and it
                    // comes back under the same key for request 2.
                    intent.putExtra(HOTEL_DAY_MAP_TAG, creationData.hotelMap as Serializable)
                    intent.putExtra(Constants.CITY_ID_TAG, cityId)
                    startActivityForResult(intent, 2)
                }
            }
            personView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    val intent = Intent(v.context, PersonPickingActivity::class.java)
                    intent.putExtra(PERSON_PACK_TAG, vm.dataObservable.blockingFirst().person)
                    startActivityForResult(intent, 3)
                }
            }
            dateView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    // Dates go through DatePickingActivity with request code 4 instead of a direct
                    // startActivityForResult here.
                    popDateRangePickingDialog()
                }
            }
            cityView -> {
                // Picking a city needs no city id, so this row always works and is one of the two
                // ways to set one.
                val intent = Intent(v.context, ItinMainActivity::class.java)
                intent.putExtra(Constants.IS_PICK_CITY_TAG, true)
                startActivityForResult(intent, 6)
            }
            methodView -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    val intent = Intent(v.context, CreateItineraryModeActivity::class.java)
                    intent.putExtra(CreateItineraryModeActivity.ITINERARY_CREATE_MODE_TAG, vm.dataObservable.blockingFirst().creationMode)
                    startActivityForResult(intent, 5)
                }
            }
            confirm -> {
                if (cityId == null) {
                    dialogCityNotSelected()
                } else {
                    // The callback fires before generation starts, so it is called even if
                    // generation later fails.
                    itinCreationFragmentCallback?.onStartCreation(cityId!!)
                    // Confirm is disabled while loading so a second request cannot be started, and
                    // it is re-enabled on error or success. On success the sheet dismisses itself,
                    // and onDismiss then finishes the host only if the view model reports no
                    // created itinerary.
                    vm.generateItin(itinName.text.toString())
                            .uiThread()
                            .subscribeOnSituation(
                                    onLoading = {
                                        confirm.isEnabled = false
                                        (context as? LanguageSupportActivity)?.showLoadingDialog()
                                        Log.d("itinCreation", "loading")
                                    },
                                    onError = {
                                        context?.showErrorToast(it.errorMessage)
                                        confirm.isEnabled = true
                                        (context as? LanguageSupportActivity)?.popLoadingDialog()
                                    },
                                    onSuccess = {
                                        confirm.isEnabled = true
                                        (context as? LanguageSupportActivity)?.popLoadingDialog()
                                        this@ItinCreationFragment.dismiss()
                                    })
                }

            }
            otherItineraryBtn -> {
                startActivity(Intent(context, ItinListingActivity::class.java))
            }
            editSavedItineraryBtn -> {
                val intent = Intent(context, ProfileActivity::class.java)
                intent.putExtra(Constants.PROFILE_TAB, 2)
                startActivity(intent)
            }
            // Leaves the flow entirely, finishing the host whether or not an itinerary was
            // created.
            backBtn -> {
                dismiss()
                activity?.finish()
            }
        }
    }
    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled pickers return early, so the view model keeps its previous values.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == 0) {
            // A missing location extra clears the airport instead of being ignored, so the picker
            // can return "none".
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                vm.setArrivingAirport(data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation)
            } else {
                vm.setEmptyArrivingAirport()
            }
        }
        if (requestCode == 1) {
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                vm.setDepartureAirport(data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation)
            } else {
                vm.setEmptyDepartureAirport()
            }
        }
        if (requestCode == 2) {
            vm.setHotelMap(data!!.getSerializableExtra(HOTEL_DAY_MAP_TAG) as MutableMap<Int, DataLocation>)
        }
        if (requestCode == 3) {
            vm.setPersonPack(data!!.getSerializableExtra(PERSON_PACK_TAG) as PersonPack)
        }
        if (requestCode == 4) {
            // The picker returns java.util.Date values, which are wrapped in default-zone
            // Calendars before setDate.
            val start = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_START_DATE_TAG) as Date
            val end = data.getSerializableExtra(DatePickingActivity.RESULT_SELECT_END_DATE_TAG) as Date
            val startCal = Calendar.getInstance()
            startCal.time = start
            val endCal = Calendar.getInstance()
            endCal.time = end
            vm.setDate(startCal, endCal)
        }
        if (requestCode == 5) {
            vm.setCreationMethod(data!!.getSerializableExtra(CreateItineraryModeActivity.ITINERARY_CREATE_MODE_TAG) as ItinCreationViewModel.ITINERARY_CREATE_MODE)
        }
        // The view model is re-initialised for the new city first, then the id and both name views
        // are updated, so the field gates no longer show the choose-city dialog.
        if (requestCode == 6) {
            val city = data!!.getSerializableExtra(Constants.CITY_TAG) as DataCity
            this.init(city.id)
            this.cityId = city.id
            this.itinCity.text = city.name.parse()
            this.cityName.text = city.name.parse()
        }
    }


    /**
     * Built lazily on first access from this fragment's lifecycle for AutoDispose scoping.
     */
    val scopeProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(lifecycle) }

    //region 日期選擇對話框

    private fun popDateRangePickingDialog() {
        // The selectable range runs from now to 12 months ahead, e.g. opening on 10 March allows
        // dates up to 10 March of the next year.
        val minDate = Calendar.getInstance()

        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.MONTH, 12)

        val currentStartDate = Calendar.getInstance()
        // The LocalDate is turned into epoch millis at midnight of that date in the device's
        // default time zone, and the picker receives that instant in a default-zone Calendar.
        currentStartDate.timeInMillis = vm.dataSync.startDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

        val currentEndDate = Calendar.getInstance()
        currentEndDate.timeInMillis = vm.dataSync.endDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

        // allowSingleDay lets start and end be the same date, which rederView shows as 1 day.
        DatePickingActivity.startSelectDateRange(requireActivity() as LanguageSupportActivity,
                startDate = minDate,
                endDate = maxDate,
                selectedStartDate = currentStartDate,
                selectedEndDate = currentEndDate,
                requestCode = 4,
                allowSingleDay = true)
    }
    //endregion
}
