/*
 * Routes an incoming URI by its exact path; only the hotel check-in path is handled. For that
 * path, the "action" query parameter picks which query values are copied as extras into an intent
 * for HotelCheckInActivity. Other paths and unknown actions are only logged.
 */
package com.weltario.weltario

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.weltario.weltario.shop.HotelService.HotelCheckInActivity

object IntentHandler {
    private var LOG_TAG = "IntentHandler"
    private var HOTEL_SERVICE_PATH = "/hotelservices-checkin"

    fun handleIntent(context: Context, uri: Uri ) {
        Log.d(LOG_TAG, "handleIntent called with Path ${uri.path}")
        // The match is exact, so a trailing slash or a different case falls through to the else
        // branch.
        when (uri.path) {
            HOTEL_SERVICE_PATH -> handleHotelCheckIn(context, uri)
            else -> Log.e(LOG_TAG, "intent does not match any defined case  uri: $uri")
        }
    }

    private fun handleHotelCheckIn(context: Context, uri: Uri) {
        // The null values are placeholders; only the keys are used, to pick which query parameters
        // to read.
        val pairs = mapOf(
            "action" to null,
            "session" to null,
            "id" to null,
            "hotel_service_id" to null,
            "room_number" to null
        )

        // Each key maps to its query value, or to null when that parameter is absent; for example
        // "?action=qrcode&id=7" gives id "7" and session null.
        val query_parameter_map = pairs.mapValues { (key, _) ->
            uri.getQueryParameter(key)
        }

        // "qrcode" sends the check-in id and session, and "password" sends the service id, room
        // number and session; missing values are still put as null extras.
        when(query_parameter_map["action"]) {
            "qrcode" -> {
                val action_intent = Intent(context, HotelCheckInActivity::class.java)
                action_intent.putExtra(Constants.HOTEL_CHECKIN_ID_TAG, query_parameter_map["id"])
                action_intent.putExtra(Constants.HOTEL_SERVICE_SESSION_TAG, query_parameter_map["session"])
                context.startActivity(action_intent)
            }
            "password" -> {
                val action_intent = Intent(context, HotelCheckInActivity::class.java)
                action_intent.putExtra(Constants.HOTEL_SERVICE_ID_TAG, query_parameter_map["hotel_service_id"])
                action_intent.putExtra(Constants.HOTEL_SERVICE_ROOM_NUMBER, query_parameter_map["room_number"])
                action_intent.putExtra(Constants.HOTEL_SERVICE_SESSION_TAG, query_parameter_map["session"])
                context.startActivity(action_intent)
            }
            else -> Log.e(LOG_TAG, "hotel check in does not have and action")
        }
    }
}
