/*
 * Holds one coupon's display data: its point cost, localized name, description and terms, optional
 * logo and album, the cities it covers and its stats.
 */
package com.weltario.weltario.coupon.data

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage
import java.io.Serializable

/**
 * Java serialization also requires every nested type here to be Serializable; only album can be
 * reassigned.
 */
data class DataCoupon(val id: Int,
                      val point: Int,
                      val order: Int,
                      val name: MultipleLanguage,
                      val description: MultipleLanguage,
                      val company_logo_image: DataFile?,
                      var album: List<DataFile>?,
                      val cities: List<DataCity>,
                      val stats: DataCouponStats,
                      val terms: MultipleLanguage
) : Serializable
