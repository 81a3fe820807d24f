/*
 * Lists the checkout choices: WX, PAYPAL, ALI, or paying by points or free.
 */
package com.weltario.weltario.shop.Dataclasses

enum class CHECKOUTWITH { WX, PAYPAL, ALI, POINT_OR_FREE}
