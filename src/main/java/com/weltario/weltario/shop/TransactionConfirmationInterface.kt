/*
 * Listener for checkout confirmation: delivery data, the city and phone-code pickers, pay method
 * choice and the final checkOut.
 */
package com.weltario.weltario.shop

import com.weltario.weltario.main.data.ShopBasket
import com.weltario.weltario.shop.Dataclasses.CHECKOUTWITH

interface TransactionConfirmationInterface {
    fun changeDelivery(data : ShopBasket)
    /**
     * Every parameter defaults to null, so callers can name only the fields they pass.
     */
    fun setDeliveryParam(name : String? = null, cityId : String? = null, address : String? = null, phone : String? = null, email : String? = null)
    fun onCityClicked()
    fun onPhoneCodeClicked()
    fun checkOut()
    fun setPayMethod(payMethod : CHECKOUTWITH)
}
