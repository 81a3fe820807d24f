/*
 * Keeps one group and issues group actions through MainRepository. getGroup passes the fetched
 * group to setGroup, which records groupId and emits the group through a BehaviorSubject.
 * editGroup, createGroupQuestion and createGroupDiscussion use that id. quitGroup reads the member
 * list from the cached group. The remaining calls return the repository observable directly and
 * never update the cached group.
 */
package com.weltario.weltario.group.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupAnswer
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.io.File

class GroupViewModel: ViewModel() {

    /**
     * Replays the latest group to each new subscriber. getGroupSync and quitGroup also read from
     * it.
     */
    private val groupSource = BehaviorSubject.create<DataGroup>()
    fun getGroupObservable(): Observable<DataGroup>{
        return groupSource
    }

    /**
     * Stays -1 until the caller assigns it or setGroup runs.
     */
    var groupId: Int = -1

    fun getGroup(): Observable<Resource<DataGroup>>{
        // On success, setGroup updates both the id and the observable.
        return MainRepository.getGroup(groupId).uiThread().doOnResourceSuccess{
            setGroup(it)
        }
    }

    fun applyGroup(dateGroupMember: DataGroupMemberForUpdate): Observable<Resource<DataGroupMember>>{
        // The result is not stored, so the cached group's member list stays as it was until
        // getGroup runs again.
        return MainRepository.applyGroup(dateGroupMember)
    }

    fun editGroup(dateGroup: DataGroupForUpdate, file: File?): Observable<Resource<DataGroup>>{
        // An edited group is not pushed into groupSource, so observers keep the old values until
        // the next getGroup.
        return MainRepository.editGroup(groupId, dateGroup, file)
    }

    fun createGroup(file: File?, dateGroup: DataGroupForUpdate): Observable<Resource<DataGroup>>{
        // Does not use or change groupId. The created group is not cached.
        return MainRepository.createGroup(file, dateGroup)
    }

    fun setGroup(dataGroup: DataGroup){
        groupId = dataGroup.id
        groupSource.onNext(dataGroup)
    }

    fun getGroupSync(): DataGroup{
        // Returns the cached group, or blocks the calling thread until setGroup emits one.
        return groupSource.blockingFirst()
    }

    fun createGroupAnswer(groupQuestionId: Int, answer: String): Observable<Resource<DataGroupAnswer>>{
        // The question id comes from the caller rather than from this view model's groupId.
        return MainRepository.createGroupAnswer(groupQuestionId, answer)
    }
    fun createGroupQuestion(question: String): Observable<Resource<DataGroupQuestion>>{
        return MainRepository.createGroupQuestion(groupId, question)
    }
    fun createGroupDiscussion(discussion: String): Observable<Resource<DataGroupDiscussion>>{
        return MainRepository.createGroupDiscussion(groupId, discussion)
    }
    /**
     * Leaves the group by deleting the signed-in user's own membership entry.
     */
    fun quitGroup(): Observable<Resource<Any>>{
        // This blocks until a group is cached. It then takes the first member whose user id
        // matches the signed-in user's. If the cached list has no such member, first throws
        // NoSuchElementException before any request is made.
        return MainRepository.deleteGroupMember(getGroupSync().group_members.first { it.user.userid == SelfUserRepository.getUserID() }.id)
    }


}
