/*
 * Pairs a ShopItem with a ShopItemSelection; not a data class, so equality compares references.
 */
package com.weltario.weltario.shop.Dataclasses

class ShopItemSelectionZip(val item : ShopItem, val selection : ShopItemSelection)
