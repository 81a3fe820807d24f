/*
 * Forwards profile edits for the logged-in user to `SelfUserRepository`. Its only chaining is for
 * a custom image, which is uploaded first and then set as the profile image.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository

import io.reactivex.Observable

import java.io.File
import java.util.Calendar

class EditProfileViewModel: ViewModel() {

    /**
     * Each read calls `getSelfUser()` again.
     */
    val userObs get() = SelfUserRepository.getSelfUser()

    private fun uploadImage(file: File): Observable<Resource<DataFile>> = MainRepository.uploadImage(file)

    /**
     * `switchMap` drops the previous inner stream on each upload status. LOADING and ERROR are
     * re-wrapped as `SelfUser` resources, with a null error message becoming "". On SUCCESS, the
     * uploaded `DataFile` is passed to `updateProfileImage`.
     */
    fun uploadCustomImage(file: File): Observable<Resource<SelfUser>> {
        return uploadImage(file).switchMap {
            when(it.status) {
                Resource.Companion.Status.SUCCESS -> {
                    SelfUserRepository.updateProfileImage(it.data!!)
                }
                Resource.Companion.Status.LOADING -> Observable.just(Resource.loading(null))
                Resource.Companion.Status.ERROR -> Observable.just(Resource.error(it.message ?: "", null))
            }
        }
    }

    fun updateDescription(description: String) = SelfUserRepository.updateDescription(description)

    fun updateDob(d: Int, m: Int, year: Int): Observable<Resource<SelfUser>> {
        // `Calendar.set(year, month, date)` takes a zero-based month, so `m` must be 0–11 (for
        // example, March is 2). The time of day stays at the current time.
        return SelfUserRepository.updateDob(Calendar.getInstance().apply { set(year, m ,d) }.time)
    }

    fun updateGender(g: String) = SelfUserRepository.updateGender(g)

    fun changePw(oldPW: String, newPW: String) = SelfUserRepository.changePassword(oldPW, newPW)

}
