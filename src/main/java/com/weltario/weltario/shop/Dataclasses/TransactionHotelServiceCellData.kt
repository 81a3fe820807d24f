/*
 * Wraps a TransactionHotelServiceItem basket with a replaceable special request, empty unless
 * given, plus two fixed display flags.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.TransactionHotelServiceItem

class TransactionHotelServiceCellData (
    var basket : TransactionHotelServiceItem, var specialRequest : String = "", val shouldShowShop: Boolean, val shouldShowEnd : Boolean
)
