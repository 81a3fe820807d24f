/*
 * A mutable property reference bound to one ShopContectPickerFragment, reading and writing its
 * location field directly. Name, JVM getter signature and owner class give Kotlin reflection the
 * description of that property.
 */
package com.weltario.weltario.shop

import com.weltario.weltario.main.data.DataLocation
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShopContectPickerFragmentLocationProperty(receiver: ShopContectPickerFragment) : MutablePropertyReference0(receiver) {
    override fun get(): Any? = (this.receiver as ShopContectPickerFragment).location

    /**
     * A value that is not a DataLocation, including null, makes the cast throw.
     */
    override fun set(value: Any?) { (this.receiver as ShopContectPickerFragment).location = value as DataLocation }

    override val name: String get() = "location"

    override fun getSignature(): String = "getLocation()Lcom/weltario/weltario/main/data/DataLocation;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ShopContectPickerFragment::class.java)
}
