/*
 * Declares one check: whether a given ItinSuggestionLocationCate counts as active.
 */
package com.weltario.weltario.itin.viewModels

import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool

interface ActiveCateProvider {
    fun isCateActive(cate: ItinSuggestionLocationDataPool.ItinSuggestionLocationCate): Boolean
}
