/*
 * Lets a guest check into a hotel room, either at once through a QR session passed in the
 * launching intent or by entering a password for a room number passed in the intent. Both paths
 * call HotelCheckInViewModel and feed every emitted state into handleApiCallData. That method
 * blocks taps on the button while loading, allows them again after an error, and on success
 * reopens MainActivity and records the check-in in preferences. The heading is filled from the
 * hotel service fetched by id.
 */
package com.weltario.weltario.shop.HotelService

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.weltario.weltario.Constants
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.HotelService.data.UserHotelService
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class HotelCheckInActivity : LanguageSupportActivity() {
    private val LOG_TAG = HotelCheckInActivity::class.java.simpleName
    private lateinit var vm: HotelCheckInViewModel
    private lateinit var password: EditText
    private lateinit var roomNumber: TextView
    private lateinit var line1: TextView
    private lateinit var checkInButton: Button
    /**
     * Empty means no QR session; a non-empty value selects the QR check-in path in onCreate.
     */
    private var session = ""
    /**
     * Stays -1 on the QR path, and becomes -1 when the id extra is not a whole number.
     */
    private var hotelServiceId = -1
    private var hotelRoomNumber = ""
    private var hotelCheckInId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_check_in)
        roomNumber = findViewById(R.id.room_number)
        password = findViewById(R.id.checkin_password)
        checkInButton = findViewById(R.id.check_in_button)
        line1 = findViewById(R.id.hotel_check_in_line1)
        findViewById<ImageView>(R.id.hotel_checkin_back).setOnClickListener { onBackPressed() }
        vm = ViewModelProviders.of(this)[HotelCheckInViewModel::class.java]

        // getStringExtra returns null for a missing extra, and assigning that to the non-null
        // session throws, so the catch leaves session empty.
        try {
            session = intent.getStringExtra(Constants.HOTEL_SERVICE_SESSION_TAG)
        } catch (e: Exception) {
            Log.w(LOG_TAG, "No session from intent, using empty")
        }

        if (session.length > 0) {
            hotelCheckInId = intent.getStringExtra(Constants.HOTEL_CHECKIN_ID_TAG)
            // The QR check-in starts at once without user input, and its subscription is disposed
            // through the activity's destroy scope.
            vm.qrCodeCheckIn(session, hotelCheckInId)
                .uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    handleApiCallData(it)
                }
        } else {
            hotelServiceId = intent.getStringExtra(Constants.HOTEL_SERVICE_ID_TAG).toIntOrNull() ?: -1
            hotelRoomNumber = intent.getStringExtra(Constants.HOTEL_SERVICE_ROOM_NUMBER).toString()
        }

        // Only the text before the first underscore is shown, e.g. "204_B" shows "204". The full
        // value is still what passwordCheckIn receives.
        val roomNumberParts = hotelRoomNumber.split("_")
        roomNumber.text = roomNumberParts[0]

        checkInButton.setOnClickListener {
            vm.passwordCheckIn(hotelServiceId, hotelRoomNumber, password.text.toString()).uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    handleApiCallData(it)
                }
        }

        // Each text change in either field re-evaluates both, so the button is enabled only while
        // room number and password are both non-empty.
        Observable.combineLatest(
            RxTextView.afterTextChangeEvents(roomNumber),
            RxTextView.afterTextChangeEvents(password),
            BiFunction {p1: TextViewAfterTextChangeEvent, p2: TextViewAfterTextChangeEvent ->
                if (p1.view().text.isNotEmpty()) {
                    p2.view().text.isNotEmpty()
                } else false
            }).uiThread().subscribe {checkInButton.isEnabled = it }

        vm.getHotelService(hotelServiceId).subscribeOnSituation({}, {}) {
            line1.text = getString(R.string.checkin_line1, it.data!!.name.parse())
        }
        showDebugToast(intent.getStringExtra(Constants.HOTEL_SERVICE_ID_TAG) ?: "none")
    }

    /**
     * Shared by the QR and password check-ins. LOADING stops the button from responding to taps,
     * and ERROR lets it respond again.
     */
    internal fun handleApiCallData(data: Resource<UserHotelService>) {
        when (data.status) {
            Resource.Companion.Status.SUCCESS -> {
                // NEW_TASK with CLEAR_TOP brings up MainActivity and removes any activities above
                // it if it is already in the task.
                startActivity(Intent(this, MainActivity::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                showToast(getString(R.string.successful_checked_in) + " " + data.data?.room_number)
                WeltarioPreferenceManager.checkInBefore()
            }
            Resource.Companion.Status.ERROR -> {
                checkInButton.isClickable = true
                showErrorToast(data.message ?: "")
            }
            Resource.Companion.Status.LOADING -> {
                checkInButton.isClickable = false

            }
        }
    }

}
