/*
 * Collects a user's application to join a group and sends it through GroupViewModel. On creation
 * it reads the group id and list position from the intent and prefills age, name and gender from
 * the self user. Text-change streams on five required fields keep the submit button enabled only
 * while all of them are non-empty. Tapping the gender row opens GenderPickingFragment, and
 * onCellClick turns the chosen label into a GENDER_ constant in selectedGender. Submitting builds
 * a DataGroupMemberForUpdate from the fields, calls applyGroup, and on success returns RESULT_OK
 * with the position and finishes.
 */
package com.weltario.weltario.group.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.getStringOrNull
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import java.util.Calendar

class GroupApplicationActivity : LanguageSupportActivity(), PickerDialogFragment.PickerDialogFragmentInterface {

    companion object {

    }

    lateinit var groupVm: GroupViewModel
    /**
     * Holds one of the GroupListingActivity GENDER_ constants and is sent as is on submit; it
     * stays -1 if the profile gender is not "male", "female" or "" and the user never picks one.
     */
    var selectedGender = -1
    /**
     * Assigned only inside the submit click handler, so reading it before the first submit throws.
     */
    lateinit var dataGroupMember: DataGroupMemberForUpdate

    // read from the intent and passed back with the result
    var position = -1
    override fun onConfrimClick() {

    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    /**
     * Matches the picked cell by comparing its text with the same localized strings
     * GenderPickingFragment builds its cells from; an item matching none still dismisses the
     * dialog but leaves the label and selectedGender unchanged. Setting the label's text fires its
     * after-text-change stream, which re-runs dataGroupMemberForUpdateCheck.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is DialogEntryCell) {
            pickerDialogFragment.dismiss()

            val item = cell.item
            if (item == this.getString(R.string.gender_not_set)) {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_not_set)
                selectedGender = GroupListingActivity.GENDER_UNKNOWN
            } else if (item == this.getString(R.string.gender_male)) {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_male)
                selectedGender = GroupListingActivity.GENDER_MALE
            } else if (item == this.getString(R.string.gender_female)) {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_female)
                selectedGender = GroupListingActivity.GENDER_FEMALE
            }
        }
    }

    /**
     * Without a confirm button, a tap on an entry is handled at once through onCellClick on the
     * activity set as pickerDialogFragmentInterface.
     */
    class GenderPickingFragment : PickerDialogFragment() {

        override fun needConfirmButton(): Boolean {
            return false
        }

        override fun onDialogCreated() {
            super.onDialogCreated()
            // Lists the options in the order not set, female, male.
            var cellData = arrayListOf<String>(this.getString(R.string.gender_not_set),
                    this.getString(R.string.gender_female),
                    this.getString(R.string.gender_male))
            addCells(cellData.map { DialogEntryCell(it, false) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_group_application)
        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)

        // A missing extra gives -1, which is passed unchanged as group_id on submit.
        val groupId = intent.getIntExtra(Constants.GROUP_ID_TAG, -1)
        position = intent.getIntExtra(Constants.POSITION, -1)

        // blockingFirst waits on the calling (main) thread until the self-user stream emits; the
        // later lookups below wait the same way.
        val user = SelfUserRepository.getSelfUser().blockingFirst().user
        if (user?.dob != null) {
            val cal = Calendar.getInstance()
            cal.time = SelfUserRepository.getSelfUser().blockingFirst().user?.dob!!
            val today = Calendar.getInstance()
            // Year difference, lowered by one if this year's birthday is still ahead: born 15 Aug
            // 2000, today 10 Mar 2024 gives 24, and March comes before August, so the age is 23.
            var age = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR)

            if (today.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                            && today.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
                age--
            }
            findViewById<EditText>(R.id.create_age_et).setText(age.toString())
            // The name is prefilled only inside this branch, so a profile without a date of birth
            // leaves the name field empty.
            findViewById<EditText>(R.id.group_application_your_name_et).setText(SelfUserRepository.getSelfUser().blockingFirst().user?.name)
        }

        // A null gender, or any string other than the three shown, leaves the gender label as laid
        // out and selectedGender at -1.
        when (SelfUserRepository.getSelfUser().blockingFirst().user?.gender) {
            "male" -> {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_male)
                selectedGender = GroupListingActivity.GENDER_MALE
            }
            "female" -> {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_female)
                selectedGender = GroupListingActivity.GENDER_FEMALE
            }
            "" -> {
                findViewById<TextView>(R.id.group_application_gender_tv).text = this.getString(R.string.gender_not_set)
                selectedGender = GroupListingActivity.GENDER_UNKNOWN
            }
        }

        findViewById<ConstraintLayout>(R.id.group_application_gender_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment = GenderPickingFragment()
                // The activity receives the picked cell through onCellClick.
                fragment.pickerDialogFragmentInterface = this@GroupApplicationActivity
                fragment.show(supportFragmentManager)
            }
        })

        val submitBtn = findViewById<Button>(R.id.group_application_btn)
        // Starts disabled; the streams below re-check it.
        submitBtn.isEnabled = false

        // RxBinding's afterTextChangeEvents also emits once on subscription, so the check runs
        // against the prefilled values right away.
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.group_application_your_name_et)).subscribe { dataGroupMemberForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.group_application_language_et)).subscribe { dataGroupMemberForUpdateCheck() }
        // The gender label is watched because a pick changes its text, not because the user types
        // into it.
        RxTextView.afterTextChangeEvents(findViewById<TextView>(R.id.group_application_gender_tv)).subscribe { dataGroupMemberForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.create_age_et)).subscribe { dataGroupMemberForUpdateCheck() }
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.group_application_contact_1_et)).subscribe { dataGroupMemberForUpdateCheck() }

        submitBtn.setOnClickListener { view ->
            val name = findViewById<EditText>(R.id.group_application_your_name_et).text.toString()
            val language = findViewById<EditText>(R.id.group_application_language_et).text.toString()
            val gender = selectedGender
            // The age text is parsed as an Int here; the enable check only requires it to be
            // non-empty.
            val age = findViewById<EditText>(R.id.create_age_et).text.toString().toInt()
            val contact1 = findViewById<EditText>(R.id.group_application_contact_1_et).text.toString()
            // Contacts 2 to 4, the social media fields and the self introduction are not part of
            // the enable check and go through getStringOrNull.
            val contact2 = findViewById<EditText>(R.id.group_application_contact_2_et).getStringOrNull()
            val contact3 = findViewById<EditText>(R.id.group_application_contact_3_et).getStringOrNull()
            val contact4 = findViewById<EditText>(R.id.group_application_contact_4_et).getStringOrNull()
            val socialMedia1 = findViewById<EditText>(R.id.group_application_social_media_1_et).getStringOrNull()
            val socialMedia2 = findViewById<EditText>(R.id.group_application_social_media_2_et).getStringOrNull()
            val selfIntro = findViewById<EditText>(R.id.group_application_self_introduction_et).getStringOrNull()
            dataGroupMember = DataGroupMemberForUpdate(name = name,
                    language = language,
                    gender = gender, age = age,
                    contact1 = contact1, contact2 = contact2, contact3 = contact3, contact4 = contact4,
                    social_media1 = socialMedia1, social_media2 = socialMedia2,
                    description = selfIntro, group_id = groupId)

            // Results are moved to the UI thread, a blocking loading indicator and errors are
            // shown on this activity, and the subscription is disposed when the activity is
            // destroyed.
            this@GroupApplicationActivity.groupVm.applyGroup(dataGroupMember)
                    .uiThread()
                    .showBlockLoading(this@GroupApplicationActivity)
                    .showError(this@GroupApplicationActivity)
                    .`as`(AutoDispose.autoDisposable(this@GroupApplicationActivity.onDestroyScopeProvide))
                    .subscribeSuccess {
                        var returnIntent = Intent()
                        // Echoes the position received in the intent back to the caller.
                        returnIntent.putExtra(Constants.POSITION, position)
                        setResult(RESULT_OK, returnIntent)
                        finish()
                    }
        }
    }

    /**
     * Enables the submit button only when name, language, gender label, age and first contact all
     * hold non-empty text, and disables it otherwise; it runs on each after-text-change event of
     * those five views.
     */
    private fun dataGroupMemberForUpdateCheck() {
        if (((findViewById<EditText>(R.id.group_application_your_name_et).text != null) && !findViewById<EditText>(R.id.group_application_your_name_et).text.isEmpty())
                && ((findViewById<EditText>(R.id.group_application_language_et).text != null) && !findViewById<EditText>(R.id.group_application_language_et).text.isEmpty())
                && ((findViewById<TextView>(R.id.group_application_gender_tv).text != null) && !findViewById<TextView>(R.id.group_application_gender_tv).text.isEmpty())
                && ((findViewById<EditText>(R.id.create_age_et).text != null) && !findViewById<EditText>(R.id.create_age_et).text.isEmpty())
                && ((findViewById<EditText>(R.id.group_application_contact_1_et).text != null) && !findViewById<EditText>(R.id.group_application_contact_1_et).text.isEmpty())) {

            val submitBtn = findViewById<Button>(R.id.group_application_btn)
            submitBtn.isEnabled = true
        } else {
            findViewById<Button>(R.id.group_application_btn).isEnabled = false
        }
    }
}
