/*
 * Holds a single integer wish value in a data class.
 */
package com.weltario.weltario.shop.Dataclasses

data class WishReturn (val wish: Int)
