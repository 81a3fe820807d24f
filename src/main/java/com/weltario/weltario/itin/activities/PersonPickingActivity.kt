/*
 * Lets the user change three traveller counts kept in a PersonPack and returns the pack. Every
 * button goes through onClick, which changes the pack and then refreshes the three count labels
 * from it. Confirm puts the pack in the result with RESULT_OK and finishes. Leaving by Back sets
 * no result here, so the caller gets no pack back.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.itin.PERSON_PACK_TAG
import com.weltario.weltario.itin.data.PersonPack
import com.weltario.weltario.main.activities.LanguageSupportActivity

/**
 * Travellers step of itinerary creation: adults, children and elderly. The pack comes in and goes
 * back under PERSON_PACK_TAG.
 */
class PersonPickingActivity : LanguageSupportActivity(), View.OnClickListener {
    /**
     * This is the only state: the labels are always rewritten from it and never read back.
     */
    private lateinit var personPack: PersonPack
    private lateinit var adultCount: TextView
    private lateinit var childCount: TextView
    private lateinit var elderlyCount: TextView
    private lateinit var adultAdd: View
    private lateinit var adultMinus: View
    private lateinit var childAdd: View
    private lateinit var childMinus: View
    private lateinit var elderlyAdd: View
    private lateinit var elderlyMinus: View
    private lateinit var confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_picking)

        // If the extra is missing or of another type, the safe cast falls back to the default
        // pack.
        personPack = intent.getSerializableExtra(PERSON_PACK_TAG) as? PersonPack ?: PersonPack.createDefault()
        adultCount = findViewById(R.id.activity_person_picking_adult_count)
        childCount = findViewById(R.id.activity_person_picking_child_count)
        elderlyCount = findViewById(R.id.activity_person_picking_elderly_count)
        adultAdd = findViewById(R.id.activity_person_picking_adult_add)
        adultMinus = findViewById(R.id.activity_person_picking_adult_minus)
        childAdd = findViewById(R.id.activity_person_picking_child_add)
        childMinus = findViewById(R.id.activity_person_picking_child_minus)
        elderlyAdd = findViewById(R.id.activity_person_picking_elderly_add)
        elderlyMinus = findViewById(R.id.activity_person_picking_elderly_minus)
        confirm = findViewById(R.id.activity_person_picking_confirm)
        // All seven views share this listener, and onClick tells them apart by the view reference.
        listOf(adultAdd, adultMinus, childAdd, childMinus, elderlyAdd, elderlyMinus, confirm).forEach { it.setOnClickListener(this) }
        updateView()
    }

    override fun onClick(v: View?) {
        when (v) {
            // How far a count can go up or down is decided by PersonPack; the labels show whatever
            // value it keeps.
            adultAdd -> personPack.adultAdd()
            adultMinus -> personPack.adultMinus()
            childAdd -> personPack.childAdd()
            childMinus -> personPack.childtMinus()
            elderlyAdd -> personPack.elderlyAdd()
            elderlyMinus -> personPack.elderlyMinus()
            confirm -> {
                // The whole pack travels back under the same tag it arrived with, so the caller
                // reads it the same way it sent it.
                setResult(Activity.RESULT_OK, Intent().putExtra(PERSON_PACK_TAG, personPack))
                finish()
            }
        }
        // This also runs after confirm, which only rewrites the labels once more before the
        // activity closes.
        updateView()
    }

    private fun updateView() {
        adultCount.text = personPack.adult.toString()
        childCount.text = personPack.child.toString()
        elderlyCount.text = personPack.elderly.toString()
    }
}
