/*
 * Holds one popular search entry: an integer id plus a MultipleLanguage keyword.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.MultipleLanguage

data class ShopPopularSearch(val id: Int, val keyword: MultipleLanguage)
