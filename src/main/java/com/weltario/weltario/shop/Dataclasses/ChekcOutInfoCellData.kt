/*
 * Mutable state for one checkout info cell: checkout method, transaction, flags for payment,
 * address and delivery info, and optional city and phone.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataTransaction

data class ChekcOutInfoCellData(var enabled:Boolean, var isPayNeeded:Boolean, var checkoutwith:CHECKOUTWITH, val updateParam:UpdateParam,
                                var isAddressNeeded:Boolean, var isDeliveryInfoNeeded:Boolean,var transaction:DataTransaction
,var cityName:String?, var phoneCode:String?,var phone:String?) {
}
