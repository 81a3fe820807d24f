/*
 * Writes the user to the database through MainRepository, then returns the observable
 * MainRepository converts that user into.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataUser

import io.reactivex.Observable

object ListOthersFollowersMapper : (DataUser) -> Observable<DataUser> {
    override fun invoke(user: DataUser): Observable<DataUser> {
        MainRepository.putUserToDb(user)
        return MainRepository.converUserToObservable(user)
    }
}
