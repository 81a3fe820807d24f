/*
 * Builds an inline picker for room, adult and child counts. Each plus or minus tap changes one
 * counter, then updateAll refreshes the labels, the minus icons and whether each minus button is
 * clickable, and finally all three counts go to onCounterUpdate. A separate confirm view passes
 * the counts to onCounterFinished. The counters live in the constructor properties, so the caller
 * seeds the starting values.
 */
package com.weltario.weltario.hotel.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltario.weltario.R

class GuestPickingDialog(context: Context, val callback : GuestPickingDialogCallBack, var roomCounter: Int, var adultCounter: Int , var childCounter: Int): LinearLayout(context){

    private val roomMinus: ImageView
    private val roomAdd: ImageView
    private val adultAdd: ImageView
    private val adultMinus: ImageView
    private val childAdd: ImageView
    private val childMinus: ImageView


    private val roomText: TextView
    private val adultText: TextView
    private val childText: TextView


    init {
        LayoutInflater.from(context).inflate(R.layout.hotel_guest_picking_dialog, this, true)
        roomMinus = findViewById(R.id.hotel_guest_picking_dialog_room_minus)
        roomAdd = findViewById(R.id.hotel_guest_picking_dialog_room_add)

        adultAdd = findViewById(R.id.hotel_guest_picking_dialog_adult_add)
        adultMinus =  findViewById(R.id.hotel_guest_picking_dialog_adult_minus)

        childAdd = findViewById(R.id.hotel_guest_picking_dialog_child_add)
        childMinus = findViewById(R.id.hotel_guest_picking_dialog_child_minus)

        roomText = findViewById(R.id.hotel_guest_picking_dialog_room_text)
        adultText = findViewById(R.id.hotel_guest_picking_dialog_adult_text)
        childText= findViewById(R.id.hotel_guest_picking_dialog_child_text)



        // Minus taps only register while the counter is above 1, because updateButtonClickable
        // turns clickability off at 1; for example, room 2 drops to 1, and the button turns grey
        // and stops responding.
        roomMinus.setOnClickListener {
            roomCounter -= 1
            updateAll()
            // The callback runs after updateAll, so the view already shows the new count when the
            // listener is told.
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }

        roomAdd.setOnClickListener {
            // Plus buttons have no upper limit and stay clickable.
            roomCounter+=1
            updateAll()
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }
        adultMinus.setOnClickListener{
            adultCounter -= 1
            updateAll()
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }
        adultAdd.setOnClickListener{
            adultCounter += 1
            updateAll()
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }
        childMinus.setOnClickListener {
            childCounter -= 1
            updateAll()
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }

        childAdd.setOnClickListener {
            childCounter += 1
            updateAll()
            callback.onCounterUpdate(roomCounter, adultCounter, childCounter)
        }
        // The !! throws if the layout lacks this view; tapping it reports the current counts
        // without changing them.
        findViewById<TextView>(R.id.textView40)!!.setOnClickListener {
          callback.onCounterFinished(roomCounter, adultCounter, childCounter)
        }

        // Must run after the listeners are set, since setOnClickListener makes each minus button
        // clickable again; this call restores the rule for the seeded counts, so a starting value
        // of 1 or less leaves that minus button disabled.
        updateAll()
    }

    private fun updateAll(){
        updateText()
        updateButtonClickable()
        updateImages()
    }
    private fun updateText(){
        // Each label comes from a string resource with the count as its format argument.
        roomText.text = resources.getString(R.string.hotel_guest_picking_dialog_room_text,roomCounter)
        adultText.text =resources.getString(R.string.hotel_guest_picking_dialog_adult_text,adultCounter)
        childText.text =  resources.getString(R.string.hotel_guest_picking_dialog_child,childCounter)
    }

    private fun updateButtonClickable(){
        roomMinus.isClickable =  roomCounter > 1
        adultMinus.isClickable =  adultCounter > 1
        childMinus.isClickable =  childCounter > 1
    }

    /**
     * Uses the same above-1 test as updateButtonClickable, so a blue icon always marks a usable
     * minus button.
     */
    private fun updateImages(){
        if(roomCounter > 1){

            roomMinus.setImageResource(R.drawable.hotel_minus_blue)
        }else{

            roomMinus.setImageResource(R.drawable.hotel_minus_grey)
        }

        if(adultCounter > 1){
            adultMinus.setImageResource(R.drawable.hotel_minus_blue)
        }else{

            adultMinus.setImageResource(R.drawable.hotel_minus_grey)
        }

        if(childCounter > 1){
            childMinus.setImageResource(R.drawable.hotel_minus_blue)
        }else{

            childMinus.setImageResource(R.drawable.hotel_minus_grey)
        }
    }
    interface GuestPickingDialogCallBack{
        fun onCounterUpdate(roomCount: Int, adultCount:Int, childCount: Int)
        fun onCounterFinished(roomCount: Int, adultCount:Int, childCount: Int)
    }
}
