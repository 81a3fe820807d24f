/*
 * Holds the home fragment so the coupon click handlers can reach its view models.
 */
package com.weltario.weltario.main.fragments

class CouponListener(
        val fragment:HomeFragment
)
