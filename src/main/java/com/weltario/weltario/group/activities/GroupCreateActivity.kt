/*
 * Runs a form that collects a new group's details and the creator's own member details, then
 * submits both through GroupViewModel.createGroup with an optional cover image file. Destination,
 * reference itinerary, gender and cover image are picked in dialogs or other activities, and the
 * results come back through the picker callbacks and onActivityResult into the selected* fields.
 * Each watched text field calls dataGroupForUpdateCheck, which is the only place that turns the
 * create button on. The create click then reads the views and those fields into
 * DataGroupMemberForUpdate and DataGroupForUpdate. On success it returns RESULT_OK and finishes.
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
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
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
import com.weltario.weltario.utility.toyyyyymmdd
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile

import com.uber.autodispose.AutoDispose

import id.zelory.compressor.Compressor

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the listener for both the city picker and the gender picker; picks arrive through
 * onCellClick or onItemConfirm, depending on the dialog, and update the form and the selected*
 * fields.
 */
class GroupCreateActivity : LanguageSupportActivity(),
    PickerDialogFragment.PickerDialogFragmentInterface {

    /**
     * Offers three plain entries in the order not set, female, male; onCellClick maps each back to
     * a gender constant by comparing its label text.
     */
    class GenderPickingFragment : PickerDialogFragment() {
        override fun onDialogCreated() {
            super.onDialogCreated()
            addCells(arrayListOf(
                getString(R.string.gender_not_set),
                getString(R.string.gender_female),
                getString(R.string.gender_male)
            ).map {
                DialogEntryCell(it, false)
            })
        }

        override fun needConfirmButton(): Boolean {
            return false
        }
    }

    /**
     * Handles a tap on a gender entry: the dialog is dismissed first, then the label and
     * selectedGender are updated together so the shown text and the submitted value agree.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is DialogEntryCell) {
            pickerDialogFragment.dismiss()

            // Matches on the localized string, so a label that equals none of the three resources
            // falls through the when and changes nothing.
            cell.item.let {
                when (it) {
                    getString(R.string.gender_not_set) -> {
                        findViewById<TextView>(R.id.create_group_gender_tv).text =
                            getString(R.string.gender_not_set)
                        selectedGender = GroupListingActivity.GENDER_UNKNOWN
                    }
                    getString(R.string.gender_male) -> {
                        findViewById<TextView>(R.id.create_group_gender_tv).text =
                            getString(R.string.gender_male)
                        selectedGender = GroupListingActivity.GENDER_MALE
                    }
                    getString(R.string.gender_female) -> {
                        findViewById<TextView>(R.id.create_group_gender_tv).text =
                            getString(R.string.gender_female)
                        selectedGender = GroupListingActivity.GENDER_FEMALE
                    }
                }
            }
        }
    }

    /**
     * Set in onCreate before any listener can run, so the listeners may use it without a check.
     */
    private lateinit var groupVm: GroupViewModel
    /**
     * Null until a city is confirmed; the create click dereferences it with !!.
     */
    private var selectedCity: DataCity? = null
    /**
     * Cleared again when a newly confirmed city differs from the itinerary's city, so a stale
     * itinerary is not submitted.
     */
    private var selectedItinerary: DataUserItin? = null
    /**
     * Stays null unless a cover image is picked, and createGroup then receives null.
     */
    private var selectedImageFile: File? = null
    /**
     * Assigned only inside the create click, just before it is passed to createGroup.
     */
    private lateinit var dataGroup: DataGroupForUpdate
    /**
     * Starts at 2; the focus listener never lets it fall below 2.
     */
    private var numberOfParticipantMax = 2
    /**
     * Holds -1 until the profile or the gender picker sets it; a profile gender other than "male",
     * "female" or the empty string leaves it at -1.
     */
    private var selectedGender = -1

    override fun onConfrimClick() {
    }

    /**
     * Called when a city is confirmed: shows its name, stores it and enables the itinerary button,
     * which starts disabled because the itinerary chooser needs a city.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            findViewById<TextView>(R.id.city_name_tv).text = cell.item.name.parse()
            selectedCity = cell.item.city
            findViewById<Button>(R.id.create_group_reference_itinerary_btn).isEnabled = true
            // An itinerary whose city_id differs from the new city's id is dropped, and the add
            // button replaces the itinerary preview.
            if (selectedItinerary != null) {
                if (selectedItinerary!!.city_id != selectedCity?.id) {
                    selectedItinerary = null
                    findViewById<ItinCellView>(R.id.create_group_reference_itinerary_layout).visibility =
                        View.GONE
                    findViewById<RoundedImageView>(R.id.create_group_reference_itinerary_layout_overlay).visibility =
                        View.GONE
                    findViewById<Button>(R.id.create_group_reference_itinerary_btn).visibility =
                        View.VISIBLE
                    findViewById<Button>(R.id.create_group_reference_itinerary_change_btn).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Request codes that let onActivityResult tell the itinerary result apart from the image
     * result.
     */
    companion object {
        const val CHOOSE_ITINERARY_REQUEST_CODE = 100
        const val CHOOSE_IMAGE_REQUEST_CODE = 200
    }

    /**
     * Wires up every view once: pickers, prefill from the self user, field watchers and the create
     * action.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_create)
        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)

        // Shows the default maximum through the formatted string resource; the plain number
        // appears only while the field has focus.
        findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(
            getString(
                R.string.group_total_number_of_participant,
                numberOfParticipantMax
            )
        )

        // The picker is told which city is already chosen, so it can start from it, and reports
        // back through onItemConfirm.
        findViewById<LinearLayout>(R.id.create_group_destination_layout).setOnClickListener {
            val citySelectFragment = CitySelectFragment()
            citySelectFragment.pickerDialogFragmentInterface = this
            if (selectedCity != null) {
                citySelectFragment.selectedCityID = selectedCity?.city_id
            }
            citySelectFragment.show(supportFragmentManager)
        }

        // Opens the date picker on the date already shown, or on today when there is none.
        findViewById<TextView>(R.id.create_group_departure_date_tv).setOnClickListener {
            val departureDate = Calendar.getInstance()
            if (findViewById<TextView>(R.id.create_group_departure_date_tv).text != null) {
                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                // Empty or unparsable text throws ParseException, which is only logged, so the
                // calendar keeps today's date.
                try {
                    departureDate.timeInMillis =
                        sdf.parse(findViewById<TextView>(R.id.create_group_departure_date_tv).text.toString()).time
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            // The callback writes d/M/yyyy without zero padding and adds 1 to the zero-based
            // month: picking 5 March 2025 gives "5/3/2025", which the dd/MM/yyyy parser still
            // reads back.
            val datePickerDialog = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    findViewById<TextView>(R.id.create_group_departure_date_tv).text =
                        dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
                },
                departureDate.get(Calendar.YEAR),
                departureDate.get(Calendar.MONTH),
                departureDate.get(Calendar.DAY_OF_MONTH)
            )
            // allow departure dates up to three years ahead
            datePickerDialog.datePicker.maxDate = 94608000000 + Date().time
            datePickerDialog.show()
        }

        // blockingFirst waits on the calling thread until the self-user stream emits, then
        // pre-fills the member name.
        findViewById<EditText>(R.id.create_group_your_name_et).setText(
            SelfUserRepository.getSelfUser().blockingFirst().user?.name
        )

        // The add and change buttons open the same chooser, limited to the chosen city with its
        // city picker hidden, and the result comes back under CHOOSE_ITINERARY_REQUEST_CODE.
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).isEnabled = false
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).setOnClickListener {
            val itinIntent = Intent(this, ChooseItinListingActivity::class.java)
            itinIntent.putExtra(Constants.CITY_TAG, selectedCity)
            itinIntent.putExtra(Constants.SHOW_CITY_PICKER_TAG, false)
            itinIntent.putExtra(Constants.IS_MINE, true)
            startActivityForResult(itinIntent, CHOOSE_ITINERARY_REQUEST_CODE)
        }
        findViewById<Button>(R.id.create_group_reference_itinerary_change_btn)
            .setOnClickListener {
                val itinIntent = Intent(this, ChooseItinListingActivity::class.java)
                itinIntent.putExtra(Constants.CITY_TAG, selectedCity)
                itinIntent.putExtra(Constants.SHOW_CITY_PICKER_TAG, false)
                itinIntent.putExtra(Constants.IS_MINE, true)
                startActivityForResult(itinIntent, CHOOSE_ITINERARY_REQUEST_CODE)
            }

        // Both cover image buttons send an ACTION_PICK intent for any image type; onActivityResult
        // copies the chosen image to a temp file.
        findViewById<Button>(R.id.create_group_cover_image_add_btn).setOnClickListener {
            val photoPickerIntent =
                Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, CHOOSE_IMAGE_REQUEST_CODE)
        }

        findViewById<Button>(R.id.create_group_cover_image_change_btn).setOnClickListener {
            val photoPickerIntent =
                Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, CHOOSE_IMAGE_REQUEST_CODE)
        }


        // Pre-fills age from the profile birth date only when one exists.
        SelfUserRepository.getSelfUser().blockingFirst().user?.dob?.let {
            val dobCal = Calendar.getInstance()
            dobCal.time = SelfUserRepository.getSelfUser().blockingFirst().user?.dob!!
            val todayCal = Calendar.getInstance()
            var diff = (todayCal.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR))
            // The year difference drops by one until the birthday has passed this year: born 15
            // Aug 2000, on 10 Aug 2024 the months are equal and 10 < 15, so 24 becomes 23.
            if (!(todayCal.get(Calendar.MONTH) > dobCal.get(Calendar.MONTH) ||
                        (todayCal.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH) && todayCal.get(
                            Calendar.DATE
                        ) >= dobCal.get(Calendar.DATE)))
            ) {
                diff--
            }
            findViewById<EditText>(R.id.create_age_et).setText(diff.toString())
        }

        // Pre-selects the profile gender; a null or any other value leaves the label and
        // selectedGender untouched.
        when (SelfUserRepository.getSelfUser().blockingFirst().user?.gender) {
            "male" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).text =
                    getString(R.string.gender_male)
                selectedGender = GroupListingActivity.GENDER_MALE
            }
            "female" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).text =
                    getString(R.string.gender_female)
                selectedGender = GroupListingActivity.GENDER_FEMALE
            }
            "" -> {
                findViewById<TextView>(R.id.create_group_gender_tv).text =
                    getString(R.string.gender_not_set)
                selectedGender = GroupListingActivity.GENDER_UNKNOWN
            }
        }

        (findViewById<ConstraintLayout>(R.id.create_group_gender_layout)).setOnClickListener {
            val genderPickingFragment = GenderPickingFragment()
            genderPickingFragment.pickerDialogFragmentInterface = this
            genderPickingFragment.show(supportFragmentManager)
        }

        // Starts disabled; after this each watched field re-runs the full check on every edit.
        findViewById<Button>(R.id.group_create_group).isEnabled = false
        findViewById<EditText>(R.id.create_group_name_et).afterTextChangeEvents().subscribe {
            dataGroupForUpdateCheck()
        }
        findViewById<EditText>(R.id.create_group_departure_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        // While focused the field holds the bare number, limited to 3 characters; when focus
        // leaves, the value is parsed and shown again in the formatted text.
        findViewById<EditText>(R.id.create_group_number_of_participant_et).setOnFocusChangeListener { _, b ->
            if (!b) {
                // The length filter is removed before setText, because filters also apply to
                // setText and would cut the longer formatted text.
                findViewById<EditText>(R.id.create_group_number_of_participant_et).filters =
                    emptyArray()
                // Input that is not a number falls back to 2, and 0 or 1 is raised to 2: "abc" →
                // 2, "1" → 2, "12" → 12.
                numberOfParticipantMax =
                    findViewById<EditText>(R.id.create_group_number_of_participant_et).text.toString()
                        .toIntOrNull() ?: 2
                if (numberOfParticipantMax <= 1) numberOfParticipantMax = 2
                findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(
                    getString(
                        R.string.group_total_number_of_participant,
                        numberOfParticipantMax
                    )
                )
            } else {
                // On focus the formatted text is replaced by the raw number so it can be edited.
                findViewById<EditText>(R.id.create_group_number_of_participant_et).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                findViewById<EditText>(R.id.create_group_number_of_participant_et).setText(
                    numberOfParticipantMax.toString()
                )
            }
        }

        findViewById<TextView>(R.id.create_group_departure_date_tv).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<EditText>(R.id.create_group_expenditure_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<EditText>(R.id.create_group_description_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<EditText>(R.id.create_group_your_name_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<EditText>(R.id.create_group_language_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<TextView>(R.id.create_group_gender_tv).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }
        findViewById<EditText>(R.id.create_age_et).afterTextChangeEvents().subscribe {
            dataGroupForUpdateCheck()
        }
        findViewById<EditText>(R.id.create_group_contact_1_et).afterTextChangeEvents()
            .subscribe {
                dataGroupForUpdateCheck()
            }

        // Reads every field and sends the group; the button can only be enabled after
        // dataGroupForUpdateCheck has found all required fields filled.
        findViewById<Button>(R.id.group_create_group).setOnClickListener {
            // Uses the same dd/MM/yyyy pattern as the date picker's text, so "5/3/2025" parses to
            // 5 March 2025 before being reformatted with toyyyyymmdd.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            val date = sdf.parse(
                findViewById<TextView>(R.id.create_group_departure_date_tv).text.toString()
            )
            val name = findViewById<EditText>(R.id.create_group_name_et).text.toString()
            // Submits the city's id field, while the city picker is given city_id.
            val destinationId = selectedCity!!.id
            val departureFrom = findViewById<EditText>(R.id.create_group_departure_et).text.toString()
            val noOfParticipants = numberOfParticipantMax
            val dateString = date.toyyyyymmdd()
            // Expenditure and age are parsed with toInt, so they must hold whole numbers.
            val expenditure = findViewById<EditText>(R.id.create_group_expenditure_et).text.toString().toInt()
            val description = findViewById<EditText>(R.id.create_group_description_et).text.toString()
            val itineraryId = selectedItinerary?.id
            val yourName = findViewById<EditText>(R.id.create_group_your_name_et).text.toString()
            val language = findViewById<EditText>(R.id.create_group_language_et).text.toString()
            val gender = selectedGender
            val age = findViewById<EditText>(R.id.create_age_et).text.toString().toInt()
            val contacts = findViewById<EditText>(R.id.create_group_contact_1_et).text.toString()
            // Optional fields go through getStringOrNull instead of text.toString.
            val contacts2 = findViewById<EditText>(R.id.create_group_contact_2_et).getStringOrNull()
            val contacts3 = findViewById<EditText>(R.id.create_group_contact_3_et).getStringOrNull()
            val contacts4 = findViewById<EditText>(R.id.create_group_contact_4_et).getStringOrNull()
            val social1 = findViewById<EditText>(R.id.create_group_social_media_1_et).getStringOrNull()
            val social2 = findViewById<EditText>(R.id.create_group_social_media_2_et).getStringOrNull()
            val selfIntroduction = findViewById<EditText>(R.id.create_group_self_introduction_et).getStringOrNull()
            // The trailing null and the null before the member data are sent as null on every
            // create.
            val dataGroupMemberForUpdate = DataGroupMemberForUpdate(
                yourName, language, gender, age, contacts, contacts2, contacts3,
                contacts4, social1, social2, selfIntroduction, null
            )
            dataGroup = DataGroupForUpdate(
                name,
                destinationId,
                departureFrom,
                noOfParticipants,
                dateString,
                expenditure,
                description,
                itineraryId,
                null,
                dataGroupMemberForUpdate
            )
            // Shows blocking loading and errors on this activity, and binds the subscription to
            // onDestroyScopeProvide so it is disposed with that scope; only success sets RESULT_OK
            // and closes the screen.
            groupVm.createGroup(selectedImageFile, dataGroup).uiThread().showBlockLoading(this)
                .showError(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeSuccess {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
        }
    }

    /**
     * Enables the create button only when every required field is non-empty; the first empty one
     * returns early and leaves the button disabled. The second to fourth contacts, social media,
     * self-introduction, itinerary and cover image are optional.
     */
    private fun dataGroupForUpdateCheck() {
        // Disabling first means that any early return below leaves the button off, even if it was
        // on before this edit.
        findViewById<Button>(R.id.group_create_group).isEnabled = false
        if (findViewById<EditText>(R.id.create_group_name_et).text.isNullOrEmpty())
            return
        if (selectedCity == null)
            return
        if (findViewById<EditText>(R.id.create_group_departure_et).text.isNullOrEmpty())
            return
        if (findViewById<TextView>(R.id.create_group_departure_date_tv).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_group_expenditure_et).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_group_description_et).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_group_your_name_et).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_group_language_et).text.isNullOrEmpty())
            return
        if (findViewById<TextView>(R.id.create_group_gender_tv).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_age_et).text.isNullOrEmpty())
            return
        if (findViewById<EditText>(R.id.create_group_contact_1_et).text.isNullOrEmpty())
            return
        findViewById<Button>(R.id.group_create_group).isEnabled = true
    }

    /**
     * Shows the chosen itinerary and its overlay in place of the add button, and shows the change
     * button so another itinerary can be picked.
     */
    private fun bindItinCellView(item: DataUserItin) {
        (findViewById<View>(R.id.create_group_reference_itinerary_layout) as ItinCellView).bindView(item)
        findViewById<ItinCellView>(R.id.create_group_reference_itinerary_layout).visibility =
            View.VISIBLE
        findViewById<RoundedImageView>(R.id.create_group_reference_itinerary_layout_overlay).visibility =
            View.VISIBLE
        findViewById<Button>(R.id.create_group_reference_itinerary_btn).visibility = View.GONE
        findViewById<Button>(R.id.create_group_reference_itinerary_change_btn).visibility =
            View.VISIBLE
    }

    /**
     * Ignores every result that is not RESULT_OK, so a cancelled pick keeps the earlier itinerary
     * or image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CHOOSE_ITINERARY_REQUEST_CODE -> {
                    // The chooser's result intent must carry a DataUserItin under ITIN_TAG; it is
                    // stored, then shown.
                    selectedItinerary = data!!.getSerializableExtra(Constants.ITIN_TAG) as DataUserItin
                    bindItinCellView(selectedItinerary!!)
                }
                CHOOSE_IMAGE_REQUEST_CODE -> {
                    val uri = data?.data
                    // Glide shows the picked image from its URI at once, while the file to upload
                    // is prepared below.
                    Glide.with(this).load(uri).into(findViewById<RoundedImageView>(R.id.create_group_cover_image_iv))
                    findViewById<RoundedImageView>(R.id.create_group_cover_image_iv).visibility = View.VISIBLE
                    findViewById<Button>(R.id.create_group_cover_image_change_btn).visibility = View.VISIBLE
                    findViewById<Button>(R.id.create_group_cover_image_add_btn).visibility = View.GONE
                    findViewById<RoundedImageView>(R.id.create_group_cover_image_iv_overlay).visibility = View.VISIBLE

                    // The picked content is copied into a new temp file so it can be measured,
                    // compressed and uploaded as a File.
                    val ioFile = File.createTempFile("group_image", null)
                    // The MIME type is turned into an extension: image/png gives "png", which
                    // picks PNG compression below; any other type uses JPEG.
                    val type = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri!!))

                    contentResolver.openInputStream(uri)?.let { ioFile.copyInputStreamToFile(it) }
                    // compress images of 800 KB or more
                    if (ioFile.length() >= 200 * 1024 * 4) {
                        try {
                            var compressFormat = Bitmap.CompressFormat.JPEG
                            if (type == "png") {
                                compressFormat = Bitmap.CompressFormat.PNG
                            }
                            // Compressor scales the image to fit 800×800 at quality 80 and writes
                            // a new file, which becomes the upload.
                            selectedImageFile = Compressor(this)
                                .setQuality(80)
                                .setMaxHeight(800)
                                .setMaxWidth(800)
                                .setCompressFormat(compressFormat)
                                .compressToFile(ioFile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // When compression throws, the uncompressed copy is uploaded instead,
                            // so a picked image is still sent.
                            selectedImageFile = ioFile
                        }
                    } else {
                        selectedImageFile = ioFile
                    }
                }
            }
        }
    }
}
