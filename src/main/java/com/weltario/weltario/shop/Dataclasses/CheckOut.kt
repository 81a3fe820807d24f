/*
 * Pairs a checkout method with the transaction it applies to.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataTransaction

data class CheckOut(val with: CHECKOUTWITH, val transaction: DataTransaction) {
}
