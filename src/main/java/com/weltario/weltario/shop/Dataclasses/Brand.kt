/*
 * Holds a brand's multilingual name, optional description and images, and a recommended flag.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.MultipleLanguage

data class Brand(
    val name: MultipleLanguage,
    val description: MultipleLanguage?,
    val is_recommend: Boolean,
    val images: MultiLangugeImage?
)
