/*
 * Records one past hotel search; both parameter sets default to null.
 */
package com.weltario.weltario.hotel.dataclasses

import java.io.Serializable

data class HotelSearchHistory(
    val listingParams: HotelListingParams? = null,
    val detailParams: HotelDetailParams? = null
) : Serializable
