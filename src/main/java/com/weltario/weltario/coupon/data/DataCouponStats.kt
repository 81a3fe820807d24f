/*
 * Holds a coupon's view count and whether it has been redeemed.
 */
package com.weltario.weltario.coupon.data

import java.io.Serializable

data class DataCouponStats(val views: Int,
                           var has_redeemed: Boolean) : Serializable
