/*
 * Lets the signed-in user view and edit their own profile: gender, birthday, a short description
 * and a profile picture. A subscription to the user stream from UserViewModel refills every view
 * on each emission. Edits go through EditProfileViewModel with the same chain each time: a
 * blocking loading indicator, error display, disposal bound to onDestroy, and a toast on success.
 * Gender comes from a picker fragment that calls back into this activity, and the birthday from a
 * DatePickerDialog. The description uses an alert dialog, and the picture uses an ACTION_PICK
 * intent whose result, request code 0, is copied to a temp file and compressed before upload when
 * it is large.
 */
package com.weltario.weltario.profile.activites

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.copyInputStreamToFile
import com.weltario.weltario.viewModels.EditProfileViewModel
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose.autoDisposable
import id.zelory.compressor.Compressor
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.YEAR
import java.util.Date

class SelfProfileActivity : LanguageSupportActivity(),
        PickerDialogFragment.PickerDialogFragmentInterface {

    /**
     * Lists three localized labels in the order not set, female, male. onCellClick maps the tapped
     * text back by comparing it with the same string resources, so the labels here and there must
     * stay identical. needConfirmButton returns false because a tap alone picks the value.
     */
    class GenderPickingFragment : PickerDialogFragment() {
        override fun onDialogCreated() {
            super.onDialogCreated()

            listOf(getString(R.string.gender_not_set),
                    getString(R.string.gender_female),
                    getString(R.string.gender_male)).map {
                DialogEntryCell(it, false)
            }.run {
                addCells(this)
            }
        }

        override fun needConfirmButton(): Boolean {
            return false
        }
    }

    /**
     * All views are assigned in onCreate before any listener or subscription can touch them, so
     * lateinit holds as long as that order is kept.
     */
    private lateinit var selfIntroView: View
    private lateinit var birthdayView: View
    private lateinit var genderView: View
    private lateinit var changeImageView: View
    private lateinit var userImage: ImageView
    private lateinit var genderTextView: TextView
    private lateinit var birthdayTextView: TextView
    private lateinit var description: TextView
    private lateinit var introTextView: TextView
    private lateinit var userVm: UserViewModel
    private lateinit var vm: EditProfileViewModel


    /**
     * Dismisses first, then turns the label into the stored value: not set becomes an empty
     * string, and male or female become "male" or "female". Text matching none of the three does
     * nothing. The cast assumes DialogEntryCell cells, which are the only kind
     * GenderPickingFragment adds.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        pickerDialogFragment.dismiss()
        (cell as DialogEntryCell).item.run {
            when (this) {
                getString(R.string.gender_not_set) -> {
                    updateGender("")
                }
                getString(R.string.gender_male) -> {
                    updateGender("male")
                }
                getString(R.string.gender_female) -> {
                    updateGender("female")
                }
            }
        }
    }


    /**
     * Both view models come from ViewModelProviders scoped to this activity, so they live across
     * configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_profile)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        vm = ViewModelProviders.of(this).get(EditProfileViewModel::class.java)

        genderView = findViewById(R.id.gender_view)
        genderTextView = findViewById(R.id.gender_text)

        birthdayView = findViewById(R.id.birthday)
        birthdayTextView = findViewById(R.id.birthday_text)

        selfIntroView = findViewById(R.id.self_introduction)
        introTextView = findViewById(R.id.intro_text)

        changeImageView = findViewById(R.id.change_image)
        userImage = findViewById(R.id.image)

        description = findViewById(R.id.activity_self_profile_description_input)

        // Each emission overwrites every field, and a null user clears the texts. Gender shows as
        // not set for an empty string or any value other than "male" or "female", which matches
        // what updateGender stores.
        userVm.getUserObs()
                .uiThread()
                .`as`(autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    (it.user)?.run {
                        genderTextView.setText(
                                when (this.gender) {
                                    "male" -> {
                                        R.string.gender_male
                                    }
                                    "female" -> {
                                        R.string.gender_female
                                    }
                                    else -> {
                                        R.string.gender_not_set
                                    }
                                }
                        )
                        findViewById<TextView>(R.id.birthday_text).run {
                            // A missing dob yields an empty string instead of a formatted date.
                            text = dob?.run { toddmmyyyyy() } ?: ""
                        }
                        // The intro text is cleared on every emission, whatever the user holds.
                        introTextView.text = ""
                        this@SelfProfileActivity.description.text = this.description
                    } ?: run {
                        genderTextView.text = ""
                        findViewById<TextView>(R.id.birthday_text).text = ""
                        introTextView.text = ""

                    }

                    if (description.hasFocus()) {
                        description.clearFocus()
                    }

                    userImage.loadWithGlideDrawable(it.user?.image?.url, R.drawable.default_profile)
                }
        //description
        description.setOnClickListener {
            // Builds a fresh dialog on each click, prefilled with the description currently shown.
            val builder = AlertDialog.Builder(this)
            val dialogLayout = layoutInflater.inflate(R.layout.alert_dialog_with_edittext, null)
            val editText = dialogLayout.findViewById<EditText>(R.id.alert_dialog_edittext)
            val alertTitle = dialogLayout.findViewById<TextView>(R.id.alert_dialog_title)
            builder.setView(dialogLayout)
            val dialog = builder.create()
            alertTitle.text = getString(R.string.profile_description)
            editText.text = Editable.Factory.getInstance().newEditable(description.text.toString())
            editText.apply {
                maxLines = 1
                setSingleLine(true)
                // Uses += so this length limit is appended to any filters the layout already set.
                // It caps input at 30 characters.
                filters += InputFilter.LengthFilter(30)
                // The keyboard's Done action saves the same way as the OK button, so both paths
                // call updateDescription. Cancel discards the edit.
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        updateDescription(editText.text.toString())
                        dialog.dismiss()
                        true
                    } else false
                }
            }

            // Asks for the soft keyboard to open together with the dialog.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            dialog.apply {
                setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok)) { _, _ ->
                    updateDescription(editText.text.toString())
                    dismiss()
                }
                setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
                    dismiss()
                }
            }.show()
        }

        //gender
        genderView.setOnClickListener {
            startGender()
        }

        //birthday
        birthdayView.setOnClickListener {
            startDobPicker()
        }

        //image
        changeImageView.setOnClickListener {
            startFilePicker()
        }
    }

    /**
     * Request code 0 is the one checked in onActivityResult and onRequestPermissionsResult.
     */
    private fun startFilePicker() {
        Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            startActivityForResult(this, 0)
        }
    }

    private fun startGender() {
        GenderPickingFragment().run {
            setPickerDialogFragmentInterface(this@SelfProfileActivity)
            show(supportFragmentManager)
        }
    }

    /**
     * firstElement takes one user value and completes, so each click opens one picker. When the
     * user or its dob is null, the Calendar keeps the current date as the start value.
     */
    private fun startDobPicker() {

        vm.userObs.firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe {
            val dob = Calendar.getInstance().apply {
                if (it.user?.dob != null) {
                    timeInMillis = it.user?.dob!!.time
                }

            }

            // Calendar.MONTH and the listener's month are both zero-based, so they pass through
            // without adjustment.
            DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { _, p1, p2, p3 -> updateDob(p1, p2, p3) },
                    dob.get(YEAR),
                    dob.get(Calendar.MONTH),
                    dob.get(DAY_OF_MONTH)).apply {
                // Setting maxDate to now keeps future dates from being chosen.
                datePicker.maxDate = Date().time
            }.show()
        }

    }

    /**
     * showBlockLoading and showError wrap the request in loading and error UI. autoDisposable ends
     * the subscription at onDestroy, and the toast appears only on success. updateGender,
     * updateDob and the uploads follow the same chain.
     */
    fun updateDescription(self_description: String) {
        vm.updateDescription(
                self_description
        )
                .showBlockLoading(this)
                .showError(this)
                .`as`(autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    showToast(R.string.profile_description_updated)
                }
    }

    /**
     * Receives "", "male" or "female" from onCellClick.
     */
    private fun updateGender(gender: String) {
        vm.updateGender(gender)
                .showBlockLoading(this)
                .showError(this)
                .`as`(autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    showToast(R.string.gender_updated)
                }
    }

    /**
     * Passes its arguments in the reverse order, day, month, year. For example, picking 5 March
     * 1990 arrives as (1990, 2, 5) and is sent as (5, 2, 1990), with the month still zero-based.
     */
    fun updateDob(year: Int, month: Int, dayOfMonth: Int) {
        vm.updateDob(dayOfMonth, month, year)
                .showBlockLoading(this)
                .showError(this)
                .`as`(autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    showToast(R.string.birthday_updated)
                }
    }

    /**
     * Reopens the picker only when request 0 was granted. An empty result array, as when the
     * request is interrupted, is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 0 &&
                grantResults.isNotEmpty() &&
                grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            startFilePicker()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ignores other request codes, cancelled picks and a null intent. A null data URI inside
        // the intent also does nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            data.data?.run {
                // With a null suffix, createTempFile names the file with the "profile" prefix and
                // a .tmp ending.
                val file = File.createTempFile("profile", null)
                // The extension is used only to choose PNG or JPEG output below.
                val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(this))
                // If the resolver returns no stream, the file stays empty, its length 0 passes the
                // size check, and it is uploaded as is.
                contentResolver.openInputStream(this)?.let { file.copyInputStreamToFile(it) }
                // 25 * 32 * 1024 is 819200 bytes (800 KiB). Files under that are uploaded
                // unchanged, and larger ones are compressed first.
                if (file.length() < 25 * 32 * 1024) {
                    vm.uploadCustomImage(file)
                            .showBlockLoading(this@SelfProfileActivity)
                            .showError(this@SelfProfileActivity)
                            .`as`(autoDisposable(onDestroyScopeProvide))
                            .subscribeSuccess {
                                showToast(R.string.uploaded)
                                file.delete()
                                popLoadingDialog()
                            }
                } else {
                    // Scales to at most 800 by 800 at quality 80, keeping PNG for png sources and
                    // writing JPEG for every other type, including when the extension is null.
                    try {
                        Compressor(this@SelfProfileActivity)
                                .setQuality(80)
                                .setMaxHeight(800)
                                .setMaxWidth(800)
                                .setCompressFormat(
                                        if (ext == "png") {
                                            Bitmap.CompressFormat.PNG
                                        } else {
                                            Bitmap.CompressFormat.JPEG
                                        }
                                ).compressToFile(file).run {
                                    vm.uploadCustomImage(this)
                                            .showBlockLoading(this@SelfProfileActivity)
                                            .showError(this@SelfProfileActivity)
                                            .`as`(autoDisposable(onDestroyScopeProvide))
                                            .subscribeSuccess {
                                                showToast(R.string.uploaded)
                                                file.delete()
                                                popLoadingDialog()
                                            }
                                }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        vm.uploadCustomImage(file)
                                .showBlockLoading(this@SelfProfileActivity)
                                .showError(this@SelfProfileActivity)
                                .`as`(autoDisposable(onDestroyScopeProvide))
                                .subscribeSuccess {
                                    showToast(R.string.uploaded)
                                    file.delete()
                                    popLoadingDialog()
                                }
                    }
                }
            }
        }
    }

    /**
     * Left empty because GenderPickingFragment shows no confirm button and choices arrive through
     * onCellClick.
     */
    override fun onConfrimClick() {
    }

    /**
     * Left empty for the same reason as onConfrimClick.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
    }
}
