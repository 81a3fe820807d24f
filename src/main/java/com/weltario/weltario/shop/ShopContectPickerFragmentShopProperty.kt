/*
 * A mutable property reference bound to one ShopContectPickerFragment, reading and writing its
 * shop field directly. Name, JVM getter signature and owner class give Kotlin reflection the
 * description of that property.
 */
package com.weltario.weltario.shop

import com.weltario.weltario.shop.Dataclasses.Shop
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShopContectPickerFragmentShopProperty(receiver: ShopContectPickerFragment) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (this.receiver as ShopContectPickerFragment).shop

    /**
     * A value that is not a Shop, including null, makes the cast throw.
     */
    override fun set(value: Any?) { (this.receiver as ShopContectPickerFragment).shop = value as Shop }

    override val name: String get() = "shop"

    override fun getSignature(): String = "getShop()Lcom/weltario/weltario/shop/Dataclasses/Shop;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ShopContectPickerFragment::class.java)
}
