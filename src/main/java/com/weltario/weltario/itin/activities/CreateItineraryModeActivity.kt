/*
 * Lets the user pick one of four itinerary creation modes and returns the choice to the caller as
 * an activity result. A BehaviorSubject holds the current mode. Tapping a row pushes a new mode
 * into it, and a subscription on the UI thread redraws the radio buttons from each value. Confirm
 * reads the subject's latest value and finishes with RESULT_OK. The caller can preselect a mode
 * through the same extra key that carries the result back.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel.ITINERARY_CREATE_MODE
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel.ITINERARY_CREATE_MODE.*
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.RadioButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.subjects.BehaviorSubject

class CreateItineraryModeActivity : LanguageSupportActivity(), View.OnClickListener {
    private lateinit var pinned_and_fill: View
    private lateinit var fill: View
    private lateinit var pinned: View
    private lateinit var empty: View
    private lateinit var pinned_and_fill_radio_button: RadioButton
    private lateinit var fill_radio_button: RadioButton
    private lateinit var pinned_radio_button: RadioButton
    private lateinit var empty_radio_button: RadioButton
    private lateinit var confirm: Button

    /**
     * Seeded with PINNED_AND_FILL, so the subject holds a mode even if no row is tapped and no
     * extra is passed, which lets finishWithResult read value directly.
     */
    private val createModeSource =
            BehaviorSubject.createDefault<ITINERARY_CREATE_MODE>(PINNED_AND_FILL)

    /**
     * Row clicks only emit a mode; the selection is redrawn by the subscription, not here.
     */
    override fun onClick(v: View?) {
        if (v == pinned_and_fill) {
            createModeSource.onNext(PINNED_AND_FILL)
        } else if (v == fill) {
            createModeSource.onNext(FILL)
        } else if (v == pinned) {
            createModeSource.onNext(PINNED)
        } else if (v == empty) {
            createModeSource.onNext(EMPTY)
        } else if (v == confirm) {
            finishWithResult()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_itinerary_mode)

        pinned_and_fill = findViewById<ConstraintLayout>(R.id.activity_create_itinerary_mode_pinned_and_filled)
        fill = findViewById<ConstraintLayout>(R.id.activity_create_itinerary_mode_filled)
        pinned = findViewById<ConstraintLayout>(R.id.activity_create_itinerary_mode_pinned)
        empty = findViewById<ConstraintLayout>(R.id.activity_create_itinerary_mode_new)
        pinned_and_fill_radio_button = findViewById(R.id.activity_create_itinerary_mode_pinned_and_filled_radio_button)
        fill_radio_button = findViewById(R.id.activity_create_itinerary_mode_filled_radio_button)
        pinned_radio_button = findViewById(R.id.activity_create_itinerary_mode_pinned_radio_button)
        empty_radio_button = findViewById(R.id.activity_create_itinerary_mode_new_radio_button)
        confirm = findViewById(R.id.activity_create_itinerary_mode_confirm_button)

        pinned_and_fill.setOnClickListener(this)
        fill.setOnClickListener(this)
        pinned.setOnClickListener(this)
        empty.setOnClickListener(this)
        confirm.setOnClickListener(this)

        // Preselect the mode passed in by the caller, if any
        if (intent.hasExtra(ITINERARY_CREATE_MODE_TAG)) {
            createModeSource.onNext(intent.getSerializableExtra(ITINERARY_CREATE_MODE_TAG) as ITINERARY_CREATE_MODE)
        }

        // Because the subject is a BehaviorSubject, subscribing replays the current mode at once,
        // so the buttons show the right selection on first draw. The subscription's lifetime is
        // tied to onDestroyScopeProvide.
        createModeSource.uiThread()
                .`as`(AutoDispose.autoDisposable<ITINERARY_CREATE_MODE>(onDestroyScopeProvide))
                .subscribe { this.updateView(it) }
    }

    /**
     * Each button compares against a different constant, so exactly one is selected per mode; for
     * example, FILL selects only fill_radio_button.
     */
    private fun updateView(mode: ITINERARY_CREATE_MODE) {
        pinned_and_fill_radio_button.isSelected = mode == PINNED_AND_FILL
        fill_radio_button.isSelected = mode == FILL
        pinned_radio_button.isSelected = mode == PINNED
        empty_radio_button.isSelected = mode == EMPTY
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        // The key is the same one read in onCreate, so the caller reads the chosen mode back with
        // the same tag it sent.
        resultIntent.putExtra(ITINERARY_CREATE_MODE_TAG, createModeSource.value!!)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        val ITINERARY_CREATE_MODE_TAG = "ITINERARY_CREATE_MODE_TAG"
    }
}
