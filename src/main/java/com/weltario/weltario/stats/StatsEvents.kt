/*
 * A fixed catalogue of analytics event descriptors, held as read-only properties of one Kotlin
 * object, so every constant is built once when the object is first accessed and is shared from
 * then on. Three data classes give the shapes: Event carries an id and a label, RawEvent adds one
 * attribute key, and RawEventTwo adds two keys. Each id begins with a screen prefix and a hyphen,
 * and in every constant here the label is that id with the prefix and hyphen removed. Because
 * labels repeat across screens, only the id tells two such events apart.
 */
package com.weltario.weltario.stats

object StatsEvents {

    // Homepage
    data class Event(val eventId: String, val eventLabel: String)
    /**
     * Event has no attribute key, so these constants fit actions that are recorded with no extra
     * value. Being a data class, two Events with the same id and label compare equal, while an
     * Event never equals a RawEvent even if the strings match.
     */
    val CREATE_POST_CLICK = Event("HP-Create Post Click", "Create Post Click")
    val FILTER_CITY_LIST_CLICK = Event("HP-Filter City List Click", "Filter City List Click")
    val FILTER_CAT_LIST_CLICK = Event("HP-Filter Category List Click", "Filter Category List Click")
    val SEARCH_CLICK = Event("HP-Search Click", "Search Click")

    /**
     * RawEvent fixes only the attribute key string, such as "City ID". Any value paired with that
     * key is not stored here, so a caller has to supply it at the point the event is recorded.
     */
    data class RawEvent(val eventId: String, val eventLabel: String, val attributes_key: String)
    /**
     * The key "City ID" is reused by every city selection and city click in this object, and "Tag
     * ID" by the category selections. Logs from different screens therefore share one attribute
     * name for the same kind of value.
     */
    val FILTER_CITY_LIST_SELECT = RawEvent("HP-Filter City List Select", "Filter City List Select", "City ID")
    val FILTER_CAT_LIST_SELECT = RawEvent("HP-Filter Category List Select", "Filter Category List Select", "Tag ID")
    val POST_CLICK = RawEvent("HP-Post Click", "Post Click", "Post ID")
    val LOCATION_CLICK = RawEvent("HP-Location Click", "Location Click", "Location ID")
    val CITY_CLICK = RawEvent("HP-City Click", "City Click", "City ID")
    /**
     * Unlike its neighbours, this key is "Keyword" rather than a name ending in "ID".
     */
    val SEARCH_SUBMIT = RawEvent("HP-Search Submit", "Search Submit", "Keyword")
    val PACKAGE_CLICK = RawEvent("HP-Package Click", "Package Click", "Package ID")

    // Pin Details
    val PD_PIN_CLICK = RawEvent("PD-Pin Click", "Pin Click", "Post ID")
    val PD_COMMENT_CLICK = Event("PD-Comment Click", "Comment Click")
    val PD_PIN_DOUBLE_CLICK = RawEvent("PD-Pin Double Click", "Pin Double Click", "Post ID")
    val PD_POINT_GET = RawEvent("PD-Point Get", "Point Get", "Post ID")
    /**
     * Its label "City Click" is identical to that of CITY_CLICK and LD_CITY_CLICK, and all three
     * use the key "City ID". Only the "PD-" prefix in the id separates them.
     */
    val PD_CITY_CLICK = RawEvent("PD-City Click", "City Click", "City ID")
    val PD_FOLLOW_PROFILE_CLICK = RawEvent("PD-Follow Profile Click", "Follow Profile Click", "User ID")
    val PD_COMMENT_SUBIT = Event("PD-Comment Submit", "Comment Submit")
    val PD_IMAGE_CLICK = RawEvent("PD-Image Click", "Image Click", "Image ID")
    val PD_REPORT_POST_CLICK = RawEvent("PD-Report Post Click", "Report Post Click", "Post ID")
    val PD_REPORT_COMMENT_CLICK = RawEvent("PD-Report Comment Click", "Report Comment Click", "Comment ID")

    // Location Map Page
    val LMP_LOCATION_DETAIL_CLICK = Event("LMP-Location Details Click", "Location Details Click")
    /**
     * The labels "Web Click", "Email Click" and "Tel Click" recur under the LD and EI prefixes
     * with the same Event shape, so grouping by label alone merges all three screens.
     */
    val LMP_WEB_CLICK = Event("LMP-Web Click", "Web Click")
    val LMP_EMAIL_CLICK = Event("LMP-Email Click", "Email Click")
    val LMP_TEL_CLICK = Event("LMP-Tel Click", "Tel Click")

    // Location Details page
    val LD_WEB_CLICK = Event("LD-Web Click", "Web Click")
    val LD_EMAIL_CLICK = Event("LD-Email Click", "Email Click")
    val LD_TEL_CLICK = Event("LD-Tel Click", "Tel Click")
    val LD_PROMOTION_CLICK = Event("LD-Promotion Click", "Promotion Click")
    val LD_POST_CLICK = RawEvent("LD-Post Click", "Post Click", "Post ID")
    val LD_LOCATION_CLICK = RawEvent("LD-Location Click", "Location Click", "Location ID")
    val LD_CITY_CLICK = RawEvent("LD-City Click", "City Click", "City ID")

    // Location Promotion List page
    val LPL_PROUCT_CLICK = RawEvent("LPL-Product Click", "Product Click", "Product ID")
    val LPL_Details_Click = RawEvent("LPL-Details Click", "Details Click", "Location ID")

    //REPORT UTILS
    val RU_REASON_SUMBIT = RawEvent("RU-Reason Submit", "Reason Submit", "Reason ID")

    // PRODUCT DETAILS
    data class RawEventTwo(val eventId: String, val eventLabel: String, val attributes_key_first: String, val attributes_key_second: String)
    /**
     * RawEventTwo is the only two-key shape here, and this is its only instance. Its second key
     * string carries the "PRDD-" prefix, while the first key and every RawEvent key have none. A
     * caller must use both strings exactly as given.
     */
    val PRDD_POINT_CASH_SELECT = RawEventTwo("PRDD-Point Cash Select", "Point Cash Select", "Type ID", "PRDD-Product ID")
    val CPD_SUBMIT_CLICK = Event("CPD-Submit Click", "Submit Click")

    // COLLECT POINT SEARCH LOCATION
    val CPSL_SEARCH_LOCATION = RawEvent("CPSL-Search Location", "Search Location", "Location")

    //COLLECT POINT SEARCH LOCATION RESULT List
    val CPSLRL_FILTER_CITY_LIST_SELECT = RawEvent("CPSLRL-Filter City List Select", "Filter City List Select", "City ID")
    /**
     * The id and label say "Cat" where the homepage equivalent says "Category", so these strings
     * are not interchangeable when matching records.
     */
    val CPSLRL_FILTER_CAT_LIST_SELECT = RawEvent("CPSLRL-Filter Cat List Select", "Filter Cat List Select", "Tag ID")
    val CPSLRL_ADD_NEW_LOCATION_CLICK = Event("CPSLRL-Add New Location Click", "Add New Location Click")

    // LOGIN & REGISTER
    val LSU_FACEBOOK_CLICK = Event("LSU-Facebook Click", "Facebook Click")
    val LSU_WECHAT_CLICK = Event("LSU-WeChat Click", "WeChat Click")
    val LSU_REGISTER_CLICK = Event("LSU-Register Click", "Register Click")
    val LSU_LOGIN_CLICK = Event("LSU-Login Click", "Login Click")
    val EV_RESEND_CLICK = Event("EV-Resend Click", "Resend Click")

    // Personal Center Page
    val PCL_FOLLOW_CLICK = RawEvent("PCL-Follow Click", "Follow Click", "User ID")
    val PCL_POST_TAB_CLICK = Event("PCL-Post Tab Click", "Post Tab Click")
    val PCL_PINNED_TAB_CLICK = Event("PCL-Pinned Tab Click", "Pinned Tab Click")
    val PCL_ITIN_TAB_CLICK = Event("PCL-Itinerary Tab Click", "Itinerary Tab Click")
    val PCL_EDIT_PROFILE_CLICK = Event("PCL-Edit Profile Click", "Edit Profile Click")
    val PCL_SETTING_CLICK = Event("PCL-Setting Click", "Setting Click")
    val PCL_NOTIFI_CLICK = Event("PCL-Notification Center Click", "Notification Center Click")
    val PCL_CHANGE_PROFILE_IMAGE_CLICK = Event("PCL-Change Profile Image Click", "Change Profile Image Click")

    // Setting Page
    val EP_CHANGE_PROFILE_IMAGE_CLICK = Event("EP-Change Profile Image Click", "Change Profile Image Click")
    val EP_CHANGE_PASSWORD_CLICK = Event("EP-Change Password Click", "Change Password Click")

    // User Setting Page
    val STG_LANGUAGE_SELECT = RawEvent("STG-Language Select", "Language Select", "Language ID")
    val STG_LOGOUT_CLICK = Event("STG-Logout Click", "Logout Click")

    /**
     * This constant and those below it up to ID_CREATE_NEW_CLICK carry the CDCL and ID prefixes
     * and have no section comment. Their screen is known only from the prefix in each id.
     */
    val CDCL_TAB_CLICK = RawEvent("CDCL-Tab Click", "Tab Click", "Tab ID")
    val ID_EDIT_CLICK = Event("ID-Edit Click", "Edit Click")
    val ID_EDIT_NAME = Event("ID-Edit Name Click", "Edit Name Click")
    val ID_DUPLICATE_CLICK = Event("ID-Duplicate Click", "Duplicate Click")
    val ID_DELETE_CLICK = Event("ID-Delete Click", "Delete Click")
    val ID_COPY_ITIN_CLICK = Event("ID-Copy Itinerary Click", "Copy Itinerary Click")

    val ID_ADD_TO_EXIST_CLICK = Event("ID-Add to Exist Click", "Add to Exist Click")
    val ID_CREATE_NEW_CLICK = Event("ID-Create New Click", "Create New Click")

    // Edit itinerary page
    val EI_MAP_VIEW_CLICK = Event("EI-Map View Click", "Map View Click")
    val EI_LIST_VIEW_CLICK = Event("EI-List View Click", "List View Click")
    val EI_SAVE_CLICK = Event("EI-Save Click", "Save Click")
    val EI_CLOSE_CLICK = Event("EI-Close Click", "Close Click")
    val EI_FILTER_CAT_CLICK = Event("EI-Filter Category List Click", "Filter Category List Click")
    /**
     * This select event has a key, but the matching EI_FILTER_CAT_CLICK just above is a plain
     * Event, so only the selection records which tag was chosen.
     */
    val EI_FILTER_CAT_SELECT = RawEvent("EI-Filter Cat List Select", "Filter Cat List Select", "Tag ID")
    val EI_MARKER_CLICK = Event("EI-Marker Click", "Marker Click")
    val EI_ADD_TO_ITIN_CLICK = Event("EI-Add to Itinerary Click", "Add to Itinerary Click")


    val EI_LOCATION_DETAIL_CLICK = Event("EI-Location Details Click", "Location Details Click")
    val EI_WEBSITE_CLICK = Event("EI-Website Click", "Website Click")
    val EI_EMAIL_CLICK = Event("EI-Email Click", "Email Click")
    val EI_TEL_CLICK = Event("EI-Tel Click", "Tel Click")


    val EI_REMOVE_FROM_ITIN_CLICK = Event("EI-Remove from Itinerary Click", "Remove from Itinerary Click")
    val EI_ADD_LOC_TO_FIRST_DAY_CLICK = Event("EI-Add a Loc to 1st Day Click", "Add a Loc to 1st Day Click")
    val EI_ADD_ONE_MORE_DAY_CLICK = Event("EI-Add One More Day Click", "Add One More Day Click")

    /**
     * The id and label of this constant both read "Filter City List Select", and these strings are
     * what it carries, whatever the property name says.
     */
    val PL_FILTER_CITY_LIST_CLICK = RawEvent("PL-Filter City List Select", "Filter City List Select", "City ID")
    val PL_PACKAGE_CLICK = RawEvent("PL-Package Click", "Package Click", "Package ID")


    val PRDL_FILTER_CITY_LIST_SELECT = RawEvent("PRDL-Filter City List Select", "Filter City List Select", "City ID")
    val PRDL_SORTING_LIST_SELECT = RawEvent("PRDL-Sorting List Select", "Sorting List Select", "Sorting ID")
    val PRDL_TAB_CLICK = RawEvent("PRDL-Tab Click", "Tab Click", "Tag ID")

    /**
     * Payment and delivery method choices are RawEvents whose keys end in "Method ID". The
     * purchase and confirm actions are plain Events.
     */
    val CKO_PAYMENT_METHOD_SELECT = RawEvent("CKO-Payment Method Select", "Payment Method Select", "Payment Method ID")
    val CKO_PURCHASES_CLICK = Event("CKO-Purchase Click", "Purchase Click")
    val CKO_DELIVERY_METHOD_SELECT = RawEvent("CKO-Delivery Method Select", "Delivery Method Select", "Delivery Method ID")
    val CKOC_PURCHASE_CONFIRM_CLICK = Event("CKOC-Purchase Confirm Click", "Purchase Confirm Click")



    /**
     * The id and label here read "Resend Ticket Click", so a search of recorded events must use
     * that string and not the property name.
     */
    val PYC_RESEND_PAYMENT_CLICK = Event("PYC-Resend Ticket Click", "Resend Ticket Click")
    val PYC_PURCHASE_RECOD_CLICK = Event("PYC-Purchase Record Click", "Purchase Record Click")

}
