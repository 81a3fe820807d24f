/*
 * After a transaction succeeds, launches a three-screen hotel back stack: main screen, booking
 * list, then the transaction view. The main and transaction screens both receive the transaction
 * id. Transactions of any other type are ignored.
 */
package com.weltario.weltario.transcation

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.weltario.weltario.Constants
import com.weltario.weltario.hotel.activities.HotelBookingListingActivity
import com.weltario.weltario.hotel.activities.HotelMainActivity
import com.weltario.weltario.hotel.activities.HotelTransactionViewActivity
import com.weltario.weltario.main.data.DataTransaction

class OnTranscationHelper(val activity: AppCompatActivity) {

    fun onTransactionSuccess(transaction : DataTransaction ){

        if (transaction.transaction_type == "hotel") {
            val hotelMainIntent = Intent(activity, HotelMainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses an existing HotelMainActivity and removes the
            // activities above it instead of stacking a duplicate.
            hotelMainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            hotelMainIntent.putExtra("history",true)
            hotelMainIntent.putExtra(Constants.TRANSACTION_ID_TAG,transaction.id)
            val bookingListIntent = Intent(activity, HotelBookingListingActivity::class.java)
            val transactionViewIntent = Intent(activity, HotelTransactionViewActivity::class.java)
            transactionViewIntent.putExtra(Constants.TRANSACTION_ID_TAG,transaction.id)
            // startActivities shows the last intent on top, so Back goes from the transaction view
            // to the booking list and then to the hotel main screen.
            val intents = arrayOf(hotelMainIntent,bookingListIntent,transactionViewIntent)
            activity.startActivities(intents)
        }
    }

}
