/*
 * Passes through the featured-city query from `FeatureCityRepository`. A new repository call is
 * made each time the property is read.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.FeatureCityRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class FeatureCityViewModel: ViewModel() {
    val featureCitylist: Observable<Resource<ReturnQuery<DataCity>>> get() = FeatureCityRepository.getFeatueCity()
}
