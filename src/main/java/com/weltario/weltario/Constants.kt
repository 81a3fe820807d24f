/*
 * Holds app-wide constants and a few stateless helpers. The constants cover API status codes, a
 * request code, string keys for passing values between screens, and the pieces of share links. The
 * helpers turn ratings and price ranges into display text and read an id from the link that
 * launched an activity. Only getAppLinkQueryId touches an activity, and it may finish that
 * activity and start another. Most keys are declared var, so any code can reassign them at
 * runtime.
 */
package com.weltario.weltario

import android.app.Activity
import android.content.Context
import android.content.Intent

object Constants {

    const val NEED_STATUS_BAR_TOP_MARGIN = true
    const val STATUS_BAR_EXTRA_TOP_MARGIN = 30
    /**
     * 409 is the standard HTTP Conflict status.
     */
    const val API_ERROR_CONFLICT = 409
    const val API_ERROR_VISITOR_NO_PRIVILEGE = 419
    const val REQUEST_VIDEO_CAPTURE = 1000
    val TYPE_FOLLOWEE = 0
    val TYPE_FOLLOWER = 1

    var SHOULD_SWITCH_TO_HOTEL_FRAGMENT_IF_AVAILABLE = "SHOULD_SWITCH_TO_HOTEL_FRAGMENT_IF_AVAILABLE"
    var PROFILE_TAB = "PROFILE_TAB"

    // UI related
    fun inBetween(value: Float, first: Float, second: Float) = value in first..second
    /**
     * Both ends are inclusive, exactly like inBetween, so a value on a shared boundary matches
     * whichever branch is checked first.
     */
    fun inRange(value: Float, first: Float, second: Float) = value >= first && value <= second
    /**
     * Branches are tried top to bottom with inclusive bounds, so a boundary value takes the lower
     * bucket: 5.0 gives rating_description_4, 5.5 gives rating_description_5 and 10.0 gives
     * rating_description_9. Negative values, values above 10 and NaN fall through to an empty
     * string.
     */
    fun getReviewDescriptionText(c: Context, rating: Float): String {
        return when {
            inRange(rating, 0.0f, 5.0f) -> c.getString(R.string.rating_description_4)
            inRange(rating, 5.0f, 6.0f) -> c.getString(R.string.rating_description_5)
            inRange(rating, 6.0f, 7.0f) -> c.getString(R.string.rating_description_6)
            inRange(rating, 7.0f, 8.0f) -> c.getString(R.string.rating_description_7)
            inRange(rating, 8.0f, 9.0f) -> c.getString(R.string.rating_description_8)
            inRange(rating, 9.0f, 10.0f) -> c.getString(R.string.rating_description_9)
            else -> ""
        }
    }
    /**
     * The same boundary rule applies: 1.0 yields one dollar sign, 1.5 yields two and 4.0 yields
     * four. Anything outside 0 to 4, including NaN, yields an empty string.
     */
    fun getPriceRangeIcon(c: Context, priceRange: Float): String {
        return when {
            inBetween(priceRange ,0f,1f) -> "$"
            inBetween(priceRange ,1f,2f) -> "\$\$"
            inBetween(priceRange ,2f,3f) -> "\$\$\$"
            inBetween(priceRange ,3f,4f) -> "\$\$\$\$"
            else -> ""
        }
    }

    /**
     * A positive id taken from a link wins over the locally held id; with queryId 0 and id 7 the
     * result is 7.
     */
    fun localIdOrQueryId(id: Int, queryId: Int): Int =
            if(queryId > 0) {
                queryId
            } else {
                id
            }

    /**
     * Reads the named query parameter from the data Uri of the activity's launching intent and
     * returns it only when it parses to a positive Int. Missing intent data, a non-hierarchical
     * Uri, a missing parameter, or a value of 0 or below all return 0, which lets localIdOrQueryId
     * fall back to the local id.
     */
    fun getAppLinkQueryId(activity: Activity, queryParameterName: String, cls: Class<out Any>): Int {
        activity.intent.data.let { uri ->
            if (uri != null && uri.isHierarchical) {
                val queryId =
                        try {
                            // A missing parameter becomes 0 through the elvis operator, so only a
                            // present but non-numeric value reaches the catch.
                            uri.getQueryParameter(queryParameterName)?.toInt() ?: 0
                        } catch (e: NumberFormatException) {
                            // A value such as "abc" closes this activity and opens cls in its
                            // place, then returns 0 just as a missing id does.
                            activity.finish()
                            activity.startActivity(Intent(activity, cls))
                            return 0
                        }
                if(queryId > 0) return queryId
            }
        }
        return 0
    }

    // Tags
    var TRANSACTION_ID_TAG = "TRANSACTION_ID_TAG"
    var USER_ID_TAG = "USER_ID_TAG"
    var FOLLOWFRAGMENT_TYPE_TAG = "FOLLOWFRAGMENT_TYPE_TAG"
    var POST_TAG = "POST_TAG"
    var POST_ID_TAG = "POST_ID_TAG"

    /**
     * Extras are matched by the string value rather than the constant's name, so this key is
     * "SHOP_CITY_ID_TAG".
     */
    var CITY_ID_TAG = "SHOP_CITY_ID_TAG"
    var CITY_TAG = "CITY_TAG"
    var ITIN_ID_TAG = "ITIN_ID_TAG"
    var ITIN_TAG = "ITIN_AG"
    /**
     * This holds the same string as ITIN_ID_TAG, so both names address one key and overwrite each
     * other within a single Bundle or Intent.
     */
    var ITIN_TAG_ID_TAG = "ITIN_ID_TAG"
    var ITIN_CURRENT_DAY_POSITION_TAG = "ITIN_CURRENT_DAY_POSITION_TAG"
    var ITIN_CURRENT_DAY_LOCATION_POSITION_TAG = "ITIN_CURRENT_DAY_LOCATION_POSITION_TAG"
    var ITIN_CUSTOM_DESCRIPTION_TAG = "ITIN_CUSTOM_DESCRIPTION_TAG"
    var ITIN_MEDIA_EDIT_TAG = "ITIN_MEDIA_EDIT_TAG"
    var ITIN_LOCATION_IS_POST_TAG = "ITIN_LOCATION_IS_POST_TAG"
    var VIDEO_TAG = "VIDEO_TAG"
    var IMAGES_TAG = "IMAGES_TAG"
    var VIDEO_DELETE_TAG = "VIDEO_DELETE_TAG"
    var IMAGES_ALL_DELETE_TAG = "IMAGES_ALL_DELETE_TAG"
    var POST_UNLINK_TAG = "POST_UNLINK_TAG"
    var LOCATION_ID_TAG = "LOCATION_ID_TAG"
    var LOCATION_TAG = "LOCATION_TAG"
    var SELF_PICK_UP_ID_TAG = "SELF_PICK_UP_ID_TAG"
    var VIDEO_PATH_TAG = "VIDEO_PATH"
    var KEYWORD_TAG = "KEYWORD_TAG"
    var URL_TAG = "URL_TAG"
    var SEARCH_RETURN_OBJ_TAG = "SEARCH_RETURN_OBJ_TAG"
    var HOTEL_SERVICE_ID_TAG = "hotelservice_id_tag"
    var HOTEL_SERVICE_ROOM_NUMBER = "room_number"
    var HOTEL_SERVICE_SESSION_TAG = "hotel_session_tag"
    var HOTEL_SERVICE_ITEM_ID_TAG = "HOTEL_SERVICE_ITEM_ID_TAG"
    var HOTEL_CHECKIN_ID_TAG = "HOTEL_CHECK_IN_ID_TAG"
    var POST_POSITION_TAG = "POST_POSITION_TAG"
    var CRASH_TAG = "CRASH_TAG"
    var IS_EDIT_TAG = "IS_EDIT_TAG"
    var FOCUS_SEARCH_TAG = "FOCUS_SEARCH_TAG"
    var FOCUS_EDITTEXT_TAG = "FOCUS_EDITTEXT_TAG"

    var PLAN_ID_TAG = "PLAN_ID_TAG"
    var CURRENCY_ID_TAG = "CURRENCY_ID_TAG"
    var IS_PICK_CITY_TAG = "IS_PICK_CITY_TAG"
    var IS_ADD_POST_FROM_ITINERARY = "IS_ADD_POST_FROM_ITINERARY"
    var ADD_MEDIA_VIA_ITINERARY = 100
    var NEED_RELOAD = "NEED_RELOAD"
    var IS_MINE = "IS_MINE"
    var POSITION = "POSITION"
    var COUPON_ID_TAG = "COUPON_ID_TAG"
    var COUPON_TAG = "COUPON_TAG"
    var NUMBER_OF_EDITOR_TAG = "NUMBER_OF_EDITOR_TAG"
    var FILE_PICK_EXIST_NUMBER_OF_IMAGE = "FILE_PICK_EXIST_NUMBER_OF_IMAGE"
    var SHOW_CITY_PICKER_TAG = "SHOW_CITY_PICKER_TAG"
    var SHOW_ITINERARY_TAG_PICKER = "SHOW_ITINERARY_TAG_PICKER"
    var GROUP_ID_TAG = "GROUP_ID_TAG"
    var GROUP_TAG = "GROUP_TAG"
    var GROUP_MEMBER_ID_TAG = "GROUP_MEMBER_ID_TAG"
    var GROUP_MEMBER_TAG = "GROUP_MEMBER_TAG"
    var GROUP_LIST_TYPE_TAG = "GROUP_TYPE_TAG"
    var IS_GROUP_MEMBER_TAG = "IS_GROUP_MEMBER_TAG"
    var IS_GROUP_OWNER_TAG = "IS_GROUP_OWNER_TAG"
    /**
     * Base of the share links. The module and parameter strings below are bare path and query
     * names without slashes, "?" or "=".
     */
    var SHARE_LINK = "https://www.app-links.example/m_app/"
    var SHARE_LINK_MODULE_ITINERARY = "itinerary"
    var SHARE_LINK_MODULE_PLAN = "plan"
    var SHARE_LINK_MODULE_POST = "post"
    var SHARE_LINK_MODULE_COUPON = "coupon"
    var SHARE_LINK_MODULE_ITEM = "item"
    var SHARE_LINK_MODULE_GROUP = "group"
    var SHARE_LINK_PARAMETER_TITLE = "title"
    var SHARE_LINK_PARAMETER_DESCRIPTION = "description"
    var SHARE_LINK_PARAMETER_USER_NAME = "user_name"
    var SHARE_LINK_PARAMETER_LOCALE = "locale"
    var SHARE_LINK_PARAMETER_ITINERARY_NAME = "itinerary_name"
    var SHARE_LINK_PARAMETER_ITINERARY_ID = "itinerary_id"
    var SHARE_LINK_PARAMETER_PLAN_ID = "plan_id"
    var SHARE_LINK_PARAMETER_POST_ID = "post_id"
    var SHARE_LINK_PARAMETER_COUPON_ID = "coupon_id"
    var SHARE_LINK_PARAMETER_ITEM_ID = "item_id"
    var SHARE_LINK_PARAMETER_GROUP_ID = "group_id"
}
