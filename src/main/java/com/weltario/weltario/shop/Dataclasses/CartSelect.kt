/*
 * Wraps one shop basket with mutable selection and display flags plus its option values.
 */
package com.weltario.weltario.shop.Dataclasses

class CartSelect(var selected:Boolean = false,var basket: CartReturn.Cart.ShopBasket, var shouldShowShop:Boolean = false, val optionList: List<ShopItem.ItemOption.ItemOptionValue>, var shouldShowEnd:Boolean = false) {

}
