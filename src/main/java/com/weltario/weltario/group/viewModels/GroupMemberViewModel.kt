/*
 * Keeps one group member for its observers. getGroupMember and updateGroupMember ask
 * MainRepository, and on success setGroupMember stores the member's id and emits the member
 * through a BehaviorSubject. Later get, update and delete calls all use that stored id.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class GroupMemberViewModel: ViewModel() {
    /**
     * A BehaviorSubject replays its latest member to each new subscriber, so a screen that
     * subscribes late still gets the current member.
     */
    private val groupMemberSource = BehaviorSubject.create<DataGroupMember>()
    fun getGroupMemberObservable(): Observable<DataGroupMember>{
        return groupMemberSource
    }

    /**
     * Empty until the caller assigns it or setGroupMember runs. The repository calls use it
     * exactly as it is.
     */
    var groupMemberId: String = ""

    fun getGroupMember(): Observable<Resource<DataGroupMember>>{
        // The success hook runs after uiThread(). It updates both the id and the observable, so
        // every subscriber sees the fetched member.
        return MainRepository.getGroupMember(groupMemberId).uiThread().doOnResourceSuccess{
            setGroupMember(it)
        }
    }

    fun setGroupMember(dataGroupMember: DataGroupMember){
        groupMemberId = dataGroupMember.id
        groupMemberSource.onNext(dataGroupMember)
    }
    fun updateGroupMember(dataGroupMemberForUpdate: DataGroupMemberForUpdate): Observable<Resource<DataGroupMember>>{
        return MainRepository.updateGroupMember(groupMemberId, dataGroupMemberForUpdate).uiThread().doOnResourceSuccess {
            setGroupMember(it)
        }
    }
    fun getGroupMemberSync(): DataGroupMember{
        // blockingFirst returns the cached member if one was emitted. Otherwise it blocks the
        // calling thread until setGroupMember emits one.
        return groupMemberSource.blockingFirst()
    }
    fun deleteGroupMember(): Observable<Resource<Any>>{
        // There is no success hook here, so the subject keeps emitting the deleted member to new
        // subscribers.
        return MainRepository.deleteGroupMember(groupMemberId)
    }

}
