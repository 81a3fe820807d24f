/*
 * Edits an existing group. It loads the group whose id arrives in the intent through
 * GroupViewModel, fills a shared create-group form, and sends the changes back as a
 * DataGroupForUpdate. Each emission of the group observable copies city, itinerary, participant
 * cap and owner gender into activity fields, then calls bindView. That emission can overwrite
 * values prefilled from the self-user repository. Picker dialogs report back through onCellClick
 * and onItemConfirm, and child activities report back through onActivityResult; all of them update
 * the same selection fields. The save click reads those fields together with the form text.
 * Text-change subscriptions rerun dataGroupForUpdateCheck, which enables or disables the save
 * button.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.itin.activities.ChooseItinListingActivity
import com.weltario.weltario.itin.view.ItinCellView
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.getStringOrNull
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.toyyyyymmdd
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile
import com.weltario.weltario.views.HeaderViewTitleOnly
import com.uber.autodispose.AutoDispose
import id.zelory.compressor.Compressor
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GroupEditActivity : LanguageSupportActivity(), PickerDialogFragment.PickerDialogFragmentInterface {

    companion object {
        /**
         * Request codes that tell the two child-activity results apart in onActivityResult; the
         * itinerary chooser and the image picker each use one.
         */
        const val CHOOSE_ITINERARY_REQUEST_CODE = 100
        const val CHOOSE_IMAGE_REQUEST_CODE = 200
    }

    private lateinit var groupVm: GroupViewModel
    /**
     * Maximum participant count, starting at 2. The focus listener and the save handler both
     * replace values of 1 or less, and text that is not a number, with 2. While the field is not
     * focused it is shown through the group_total_number_of_participant format string.
     */
    private var numberOfParticipantMax = 2
    /**
     * Set by the group observable and by the city picker. Its id becomes destination_city_id on
     * save, and its city_id preselects the entry when the city picker opens.
     */
    private var selectedCity: DataCity? = null
    /**
     * Null means no reference itinerary. A value is set from the loaded group or from the chooser
     * result, and cleared when the chosen city differs from the itinerary's city_id.
     */
    private var selectedItinerary: DataUserItin? = null
    /**
     * Holds one of the GroupListingActivity gender constants once a source sets it; -1 until then.
     */
    private var selectedGender = -1
    private lateinit var dataGroup: DataGroupForUpdate
    /**
     * Prepared copy of a newly picked cover image, passed to editGroup next to the payload. It
     * stays null when no image was picked on this screen.
     */
    private var selectedImageFile: File? = null
    /**
     * While the participant field has focus it shows the raw number, and the value has not yet
     * been parsed into numberOfParticipantMax. The save handler checks this flag so that it can
     * parse the field itself.
     */
    private var create_group_number_of_participant_et_HasFocus = false
    /**
     * Picker listing three localized gender labels. It has no confirm button, so a tap is applied
     * straight away in onCellClick.
     */
    class GenderPickingFragment : PickerDialogFragment() {
        override fun onDialogCreated() {
            super.onDialogCreated()
            addCells(arrayListOf(getString(R.string.gender_not_set), getString(R.string.gender_female), getString(R.string.gender_male)).map { DialogEntryCell(it, false) })
        }

        override fun needConfirmButton(): Boolean {
            return false
        }
    }

    /**
     * Maps the tapped label back to a gender constant by comparing it with the same localized
     * strings the picker was built from. The dialog is dismissed first. A cell of another type, or
     * text that matches none of the labels, leaves the gender unchanged.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is DialogEntryCell) {
            pickerDialogFragment.dismiss()
            when (cell.item) {
                getString(R.string.gender_not_set) -> {
                    findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_not_set))
                    selectedGender = GroupListingActivity.GENDER_UNKNOWN
                }
                getString(R.string.gender_male) -> {
                    findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_male))
                    selectedGender = GroupListingActivity.GENDER_MALE
                }
                getString(R.string.gender_female) -> {
                    findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_female))
                    selectedGender = GroupListingActivity.GENDER_FEMALE
                }
            }
        }
    }

    /**
     * Nothing to do here: the gender choice is applied in onCellClick and the city choice in
     * onItemConfirm.
     */
    override fun onConfrimClick() {

    }

    /**
     * City picker result: shows the city name, stores the city and enables the itinerary button.
     * This does not rerun dataGroupForUpdateCheck, because no watched text field changes.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            findViewById<TextView>(R.id.city_name_tv).setText(cell.item.name.parse())
            selectedCity = cell.item.city
            findViewById<Button>(R.id.create_group_reference_itinerary_btn).setEnabled(true)


            // A chosen itinerary from another city no longer fits the new destination
            if (selectedItinerary != null && selectedItinerary!!.city_id != selectedCity?.id) {
                // Restores the "add itinerary" state: the card and its overlay are hidden, the add
                // button is shown and the change button is hidden. This is the reverse of
                // bindItinCellView.
                selectedItinerary = null
                findViewById<ItinCellView>(R.id.create_group_reference_itinerary_layout).setVisibility(View.GONE)
                findViewById<RoundedImageView>(R.id.create_group_reference_itinerary_layout_overlay).setVisibility(View.GONE)
                findViewById<Button>(R.id.create_group_reference_itinerary_btn).setVisibility(View.VISIBLE)
                findViewById<Button>(R.id.create_group_reference_itinerary_change_btn).setVisibility(View.GONE)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_create)

        // Falls back to -1 when the intent carries no group id. The value goes to the view model
        // and into the owner payload on save.
        val groupId = intent.getIntExtra(Constants.GROUP_ID_TAG, -1)


        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)

        groupVm.groupId = groupId

        // Each emission copies the group's values into the selection fields before calling
        // bindView. bindView depends on this order, because it displays numberOfParticipantMax.
        // The subscription is disposed on destroy.
        groupVm.getGroupObservable().uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe { group ->
                    selectedCity = group.destination_city
                    // The itinerary is taken only when the group has an itinerary_id; otherwise
                    // the current selection stays as it is.
                    if (group.itinerary_id != null) {
                        selectedItinerary = group.itinerary
                    }
                    numberOfParticipantMax = group.number_of_participant_max
                    selectedGender = group.group_owner.gender
                    bindView()
                }

        // Starts loading the group behind a blocking loading indicator. Its own emission is
        // ignored here, and the form is filled by the observable subscription above.
        groupVm.getGroup().uiThread()
                .showBlockLoading(this)
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe { group ->

                }
        findViewById<HeaderViewTitleOnly>(R.id.activity_group_listing_header).setHeaderTitle(R.string.group_edit_detail)
        // Shows the default cap of 2 until the loaded group replaces it in bindView.
        findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(getString(R.string.group_total_number_of_participant, numberOfParticipantMax))
        findViewById<LinearLayout>(R.id.create_group_destination_layout).setOnClickListener {
            val fragment = CitySelectFragment()
            fragment.pickerDialogFragmentInterface = this
            if (selectedCity != null) {
                fragment.selectedCityID = selectedCity?.city_id
            }
            fragment.show((supportFragmentManager))
        }

        // Opens the date picker at the date currently shown, parsed as dd/MM/yyyy. Empty or
        // unparseable text throws ParseException, which is caught, and the picker then opens at
        // today.
        findViewById<TextView>(R.id.create_group_departure_date_tv).setOnClickListener {
            val c = Calendar.getInstance()

            if (findViewById<TextView>(R.id.create_group_departure_date_tv).getText() != null) {
                val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)

                try {
                    val date = format.parse(findViewById<TextView>(R.id.create_group_departure_date_tv).getText().toString())

                    c.setTimeInMillis(date.time)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
            // DatePickerDialog months are zero-based, hence month + 1. For example, day 5 with
            // month index 2 in year Y writes "5/3/Y" without padding, which the dd/MM/yyyy parser
            // still reads.
            val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth -> findViewById<TextView>(R.id.create_group_departure_date_tv).setText("$dayOfMonth/${month + 1}/$year") }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            val datePicker = dialog.datePicker
            // Caps the choice at three years ahead: 1000L*60*60*24*365*3 = 94,608,000,000 ms. The
            // long literal keeps the product in Long range. No minimum is set, so past dates can
            // be picked.
            datePicker.maxDate = Date().time + 1000L * 60 * 60 * 24 * 365 * 3
            dialog.show()
        }

        // Waits synchronously for the first self-user emission and prefills the owner name.
        // bindView overwrites it with the stored owner name once the group loads.
        findViewById<EditText>(R.id.create_group_your_name_et).setText(SelfUserRepository.getSelfUser().blockingFirst().user?.name)


        // Disabled until a city is chosen. Later in onCreate it is enabled again unconditionally,
        // so an edit can change the itinerary without picking a new city first.
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).setEnabled(false)
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).setOnClickListener {
            // Opens the chooser limited to the user's own itineraries in the selected city, with
            // its city picker hidden. The result returns under CHOOSE_ITINERARY_REQUEST_CODE.
            startActivityForResult(Intent(this, ChooseItinListingActivity::class.java).apply {
                putExtra(Constants.CITY_TAG, selectedCity)
                putExtra(Constants.SHOW_CITY_PICKER_TAG, false)
                putExtra(Constants.IS_MINE, true)
            }, CHOOSE_ITINERARY_REQUEST_CODE)
        }

        // Same chooser intent as the add button, so changing an itinerary behaves exactly like
        // adding one.
        findViewById<Button>(R.id.create_group_reference_itinerary_change_btn).setOnClickListener {
            startActivityForResult(Intent(this, ChooseItinListingActivity::class.java).apply {
                putExtra(Constants.CITY_TAG, selectedCity)
                putExtra(Constants.SHOW_CITY_PICKER_TAG, false)
                putExtra(Constants.IS_MINE, true)
            }, CHOOSE_ITINERARY_REQUEST_CODE)
        }

        // Opens the system picker for any image type; onActivityResult copies and possibly
        // compresses the result. The change button below does the same.
        findViewById<Button>(R.id.create_group_cover_image_add_btn).setOnClickListener {
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, CHOOSE_IMAGE_REQUEST_CODE)
        }

        findViewById<Button>(R.id.create_group_cover_image_change_btn).setOnClickListener {
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, CHOOSE_IMAGE_REQUEST_CODE)
        }

        // Prefills age from the self user's date of birth. The year difference is lowered by one
        // when this year's birthday has not come yet. For example, year difference 30, born on
        // month 6 day 20 and today month 6 day 10, gives 29.
        if (SelfUserRepository.getSelfUser().blockingFirst().user?.dob != null) {
            val birthCalendar = Calendar.getInstance()
            birthCalendar.time = SelfUserRepository.getSelfUser().blockingFirst().user?.dob
            val now = Calendar.getInstance()
            var age = now.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR)

            if (now.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH) ||
                    (now.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH))) {
                age--
            }
            findViewById<EditText>(R.id.create_age_et).setText(age.toString())
        }

        // Maps the self user's gender string to a label and constant. Any other value, including
        // null, leaves the field and selectedGender untouched.
        when (SelfUserRepository.getSelfUser().blockingFirst().user?.gender) {
            "male" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_male))
                selectedGender = GroupListingActivity.GENDER_MALE
            }
            "female" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_female))
                selectedGender = GroupListingActivity.GENDER_FEMALE
            }
            "" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).setText(getString(R.string.gender_not_set))
                selectedGender = GroupListingActivity.GENDER_UNKNOWN
            }
        }

        findViewById<ConstraintLayout>(R.id.create_group_gender_layout).setOnClickListener {
            val fragment = GenderPickingFragment()
            fragment.pickerDialogFragmentInterface = this
            fragment.show(supportFragmentManager)
        }


        // The layout is shared with group creation, so the save button is relabelled for editing.
        findViewById<Button>(R.id.group_create_group).setText(getString(R.string.save_modification))
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).setEnabled(true)
        // RxTextView.afterTextChangeEvents emits once on subscription and then after every change.
        // So the save check runs immediately and after each edit of the watched fields.
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_name_et)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_departure_et)).subscribe { dataGroupForUpdateCheck() }
        // Switches the participant field between two display modes. On focus it shows the bare
        // number, limited to 3 characters. On blur it parses the text: "abc" or "1" becomes 2,
        // "12" stays 12. It then shows the formatted sentence.
        findViewById<EditText>(R.id.create_group_number_of_participant_et).setOnFocusChangeListener { _, hasFocus ->
            create_group_number_of_participant_et_HasFocus = hasFocus
            if (!hasFocus) {
                numberOfParticipantMax = findViewById<EditText>(R.id.create_group_number_of_participant_et).text.toString().toIntOrNull() ?: 2
                if (numberOfParticipantMax <= 1) {
                    numberOfParticipantMax = 2
                }
                // InputFilters also apply to setText, so the 3-character limit is removed first;
                // otherwise the formatted sentence would be cut short.
                findViewById<EditText>(R.id.create_group_number_of_participant_et).filters = arrayOf()

                findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(getString(R.string.group_total_number_of_participant, numberOfParticipantMax))
            } else {
                findViewById<EditText>(R.id.create_group_number_of_participant_et).filters = (arrayOf<InputFilter>(InputFilter.LengthFilter(3)))
                findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(numberOfParticipantMax.toString())
            }
        }
        // The date TextView and gender TextView are watched too, so choices from the date picker
        // and gender picker also rerun the check.
        RxTextView.afterTextChangeEvents(findViewById<TextView>(R.id.create_group_departure_date_tv)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_expenditure_et)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_description_et)).subscribe { dataGroupForUpdateCheck() }

        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_your_name_et)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_language_et)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<TextView>(R.id.create_group_gender_tv)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_age_et)).subscribe { dataGroupForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_group_contact_1_et)).subscribe { dataGroupForUpdateCheck() }

        // The field still has focus, so the blur handler has not parsed its value yet. It is
        // parsed here with the same default of 2 and the same floor.
        findViewById<Button>(R.id.group_create_group).setOnClickListener {
            if (create_group_number_of_participant_et_HasFocus) {
                numberOfParticipantMax = findViewById<EditText>(R.id.create_group_number_of_participant_et).text.toString().toIntOrNull() ?: 2
                if (numberOfParticipantMax <= 1) {
                    numberOfParticipantMax = 2
                }
            }

            // The date text is read with the same dd/MM/yyyy pattern the picker writes, then
            // converted with toyyyyymmdd for the payload.
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)

            val date = simpleDateFormat.parse(findViewById<TextView>(R.id.create_group_departure_date_tv).getText().toString())
            // Builds the update payload from the current form and selection fields. image is null
            // here because a newly picked picture travels separately as selectedImageFile.
            // group_id is the id from the intent.
            dataGroup = DataGroupForUpdate(
                    group_name = findViewById<EditText>(R.id.create_group_name_et).text.toString(),
                    destination_city_id = selectedCity!!.id,
                    departure = findViewById<EditText>(R.id.create_group_departure_et).text.toString(),
                    number_of_participant_max = numberOfParticipantMax,
                    departure_date = date!!.toyyyyymmdd(),
                    expenditure = findViewById<EditText>(R.id.create_group_expenditure_et).text.toString().toInt(),
                    group_description = findViewById<EditText>(R.id.create_group_description_et).text.toString(),
                    itinerary_id = selectedItinerary?.id,
                    image = null,
                    group_owner = DataGroupMemberForUpdate(
                            name = findViewById<EditText>(R.id.create_group_your_name_et).text.toString(),
                            language = findViewById<EditText>(R.id.create_group_language_et).text.toString(),
                            gender = selectedGender,
                            age = findViewById<EditText>(R.id.create_age_et).text.toString().toInt(),
                            contact1 = findViewById<EditText>(R.id.create_group_contact_1_et).text.toString(),
                            contact2 = findViewById<EditText>(R.id.create_group_contact_2_et).getStringOrNull(),
                            contact3 = findViewById<EditText>(R.id.create_group_contact_3_et).getStringOrNull(),
                            contact4 = findViewById<EditText>(R.id.create_group_contact_4_et).getStringOrNull(),
                            social_media1 = findViewById<EditText>(R.id.create_group_social_media_1_et).getStringOrNull(),
                            social_media2 = findViewById<EditText>(R.id.create_group_social_media_2_et).getStringOrNull(),
                            description = findViewById<EditText>(R.id.create_group_self_introduction_et).getStringOrNull(),
                            group_id = groupId
                    )
            )

            // Sends the edit behind a blocking loading indicator, with errors shown to the user.
            // Only on success does it return RESULT_OK to the caller and close the screen.
            groupVm.editGroup(dataGroup, selectedImageFile).uiThread()
                    .showBlockLoading(this)
                    .showError(this)
                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                    .subscribeSuccess {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
        }

    }

    /**
     * Fills the form from the view model's current group via getGroupSync, not from the emitted
     * value. The participant text comes from numberOfParticipantMax, which the subscription has
     * just set.
     */
    private fun bindView() {
        val data = groupVm.getGroupSync()
        findViewById<EditText>(R.id.create_group_name_et).setText(data.group_name)
        findViewById<TextView>(R.id.city_name_tv).setText(data.destination_city.name.parse())
        findViewById<EditText>(R.id.create_group_departure_et).setText(data.departure)
        findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(getString(R.string.group_total_number_of_participant, numberOfParticipantMax))

        // The save handler and the date picker parse this text as dd/MM/yyyy, so the format shown
        // here has to match that pattern.
        findViewById<TextView>(R.id.create_group_departure_date_tv).text = data.departure_date.toddmmyyyyy(1)
        findViewById<EditText>(R.id.create_group_expenditure_et).setText(data.expenditure.toString())
        findViewById<EditText>(R.id.create_group_description_et).setText(data.group_description)


        // The itinerary card is shown only when the group references an itinerary; otherwise the
        // add-button state from the layout remains.
        if (data.itinerary_id != null) {
            bindItinCellView(data.itinerary!!)
        }

        // An existing cover is shown in the same state a newly picked image produces: image,
        // overlay and change button visible, add button hidden.
        if (data.image != null) {
            findViewById<RoundedImageView>(R.id.create_group_cover_image_iv).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.create_group_cover_image_change_btn).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.create_group_cover_image_add_btn).setVisibility(View.GONE)
            findViewById<RoundedImageView>(R.id.create_group_cover_image_iv_overlay).setVisibility(View.VISIBLE)

            findViewById<RoundedImageView>(R.id.create_group_cover_image_iv).loadWithGlideDrawable(data.image.url)
        }


        findViewById<EditText>(R.id.create_group_your_name_et).setText(data.group_owner.name)
        findViewById<EditText>(R.id.create_group_language_et).setText(data.group_owner.language)
        // The label comes from the stored gender index. selectedGender was set from the same owner
        // gender just before, so label and value agree.
        findViewById<TextView>(R.id.create_group_gender_tv).setText(GroupListingActivity.genderIndexToText(this, data.group_owner.gender))
        findViewById<EditText>(R.id.create_age_et).setText(data.group_owner.age.toString())
        findViewById<EditText>(R.id.create_group_contact_1_et).setText(data.group_owner.contact1)

        // Empty optional contacts are skipped, so those fields keep their current text. Social
        // media and self-introduction are always set.
        if (!data.group_owner.contact2.isNullOrEmpty()) {
            findViewById<EditText>(R.id.create_group_contact_2_et).setText(data.group_owner.contact2)
        }

        if (!data.group_owner.contact3.isNullOrEmpty()) {
            findViewById<EditText>(R.id.create_group_contact_3_et).setText(data.group_owner.contact3)
        }

        if (!data.group_owner.contact4.isNullOrEmpty()) {
            findViewById<EditText>(R.id.create_group_contact_4_et).setText(data.group_owner.contact4)
        }
        findViewById<EditText>(R.id.create_group_social_media_1_et).setText(data.group_owner.social_media1)
        findViewById<EditText>(R.id.create_group_social_media_2_et).setText(data.group_owner.social_media2)
        findViewById<EditText>(R.id.create_group_self_introduction_et).setText(data.group_owner.description)
    }

    /**
     * Enables save once all required fields are non-empty: name, city, departure, date,
     * expenditure, description, owner name, language, gender, age and contact 1. Contacts 2 to 4,
     * social media and self-introduction are optional. The button is disabled first, so an empty
     * field leaves it disabled.
     */
    private fun dataGroupForUpdateCheck() {
        findViewById<Button>(R.id.group_create_group).setEnabled(false)
        if (findViewById<EditText>(R.id.create_group_name_et).text.isNullOrEmpty()) {
            return
        }

        // The city has no text field of its own, so the city picker alone does not trigger this
        // check; it only runs when a watched field changes.
        if (selectedCity == null) {
            return
        }

        if (findViewById<EditText>(R.id.create_group_departure_et).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<TextView>(R.id.create_group_departure_date_tv).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<EditText>(R.id.create_group_expenditure_et).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<EditText>(R.id.create_group_description_et).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<EditText>(R.id.create_group_your_name_et).text.isNullOrEmpty()) {
            return
        }
        if (findViewById<EditText>(R.id.create_group_language_et).text.isNullOrEmpty()) {
            return
        }
        if (findViewById<TextView>(R.id.create_group_gender_tv).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<EditText>(R.id.create_age_et).text.isNullOrEmpty()) {
            return
        }

        if (findViewById<EditText>(R.id.create_group_contact_1_et).text.isNullOrEmpty()) {
            return
        }

        findViewById<Button>(R.id.group_create_group).setEnabled(true)
    }

    /**
     * Shows the itinerary card and overlay and swaps the add button for the change button.
     * onItemConfirm reverses this when the city changes.
     */
    private fun bindItinCellView(item: DataUserItin) {
        findViewById<ItinCellView>(R.id.create_group_reference_itinerary_layout).bindView(item)
        findViewById<ItinCellView>(R.id.create_group_reference_itinerary_layout).setVisibility(View.VISIBLE)
        findViewById<RoundedImageView>(R.id.create_group_reference_itinerary_layout_overlay).setVisibility(View.VISIBLE)

        findViewById<Button>(R.id.create_group_reference_itinerary_btn).setVisibility(View.GONE)

        findViewById<Button>(R.id.create_group_reference_itinerary_change_btn).setVisibility(View.VISIBLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are handled, so a cancelled chooser or picker leaves the current
        // selections unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_ITINERARY_REQUEST_CODE -> {
                    // The chooser returns the picked itinerary as a serializable DataUserItin
                    // under ITIN_TAG. It becomes the selection and is shown in the card.
                    val item = data!!.getSerializableExtra(Constants.ITIN_TAG) as DataUserItin
                    selectedItinerary = item
                    bindItinCellView(item)
                }
                CHOOSE_IMAGE_REQUEST_CODE -> {
                    val uri = data?.data

                    // The preview loads straight from the content URI. The upload uses a separate
                    // copy made below.
                    Glide.with(this)
                            .load(uri)
                            .into(findViewById<RoundedImageView>(R.id.create_group_cover_image_iv))

                    findViewById<RoundedImageView>(R.id.create_group_cover_image_iv).setVisibility(View.VISIBLE)
                    findViewById<Button>(R.id.create_group_cover_image_change_btn).setVisibility(View.VISIBLE)
                    findViewById<Button>(R.id.create_group_cover_image_add_btn).setVisibility(View.GONE)
                    findViewById<RoundedImageView>(R.id.create_group_cover_image_iv_overlay).setVisibility(View.VISIBLE)

                    // createTempFile with a null suffix uses ".tmp" in the default temp directory.
                    // The extension is therefore taken from the content MIME type instead of the
                    // file name.
                    val new_image_file = File.createTempFile("group_image", null)
                    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri!!))
                    val inputStream = contentResolver.openInputStream(uri)

                    inputStream?.let { new_image_file.copyInputStreamToFile(it) }
                    // Images of 800 KB or more are downscaled before upload
                    if (new_image_file.length() >= 1024 * 100 * 8) {
                        try {
                            // Only a "png" extension keeps PNG; anything else, including a null
                            // extension, is re-encoded as JPEG. The threshold above is 1024*100*8
                            // = 819,200 bytes, so a 500 KB file skips this branch.
                            val compress_format = when (extension) {
                                "png" -> Bitmap.CompressFormat.PNG
                                else -> Bitmap.CompressFormat.JPEG
                            }
                            // Compressor limits the result to 800 by 800 pixels at quality 80. If
                            // compression throws, the uncompressed copy is used instead.
                            selectedImageFile = Compressor(this)
                                    .setQuality(80)
                                    .setMaxHeight(800)
                                    .setMaxWidth(800)
                                    .setCompressFormat(compress_format)
                                    .compressToFile(new_image_file)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            selectedImageFile = new_image_file
                        }
                    } else {
                        // Files under the threshold are uploaded as copied, with no re-encoding.
                        selectedImageFile = new_image_file
                    }
                }
            }
        }
    }
}
