/*
 * Pairs a replaceable ShopBasket with two fixed flags, shouldShowShop and shouldShowEnd.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.ShopBasket

class TransactionItemCellData (
    var basket : ShopBasket, val shouldShowShop : Boolean, val shouldShowEnd : Boolean)
