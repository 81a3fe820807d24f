/*
 * Holds the string keys for passing shop, city, item, transaction, layer and hotel-service values
 * between screens, plus the integer SHOP_ALL_CATE_ID.
 */
package com.weltario.weltario.shop

val SHOP_ID_TAG = "shop_id"
val SHOP_CATEGORY_ID_TAG = "shopCategoryID"
val SHOP_CITY_ID_TAG = "city_id"
val CITY_NAME_HINT_TAG = "CITY_NAME_HINT_TAG"
val ITEM_ID_TAG = "item_id"
val TRANSACTION_ID_TAG = "transactionId"
val SHOP_LAYER_TAG = "layer"
val CITY_LEVEL_TAG = "city_level_tag"
val SHOP_ALL_CATE_ID = -23
val HOTEL_SERVICE_CATEGORY_ID_TAG = "hotelServiceCategoryTag"
val HOTEL_SERVICE_LAYER_TAG = "hotelServiceLayer"
val HOTEL_SERVICE_PREVIOUS_CAT_HINT_TAG = "HOTEL_SERVICE_PREVIOUS_CAT_HINT_TAG"
