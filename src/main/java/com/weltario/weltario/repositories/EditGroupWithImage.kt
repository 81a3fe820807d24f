/*
 * Edits an existing group once its image file is available: the file is set on the held update
 * payload, which is then sent with groupId to editGroup and wrapped by mapToResource.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.main.data.DataFile

import io.reactivex.Observable

class EditGroupWithImage(
        private val dataGroupForUpdat: DataGroupForUpdate,
        private val groupId: Int
) : (DataFile) -> Observable<Resource<DataGroup>> {
    override fun invoke(file: DataFile): Observable<Resource<DataGroup>> {
        dataGroupForUpdat.image = file
        return mapToResource(NewWeltarioAPIConnect.connect.editGroup(groupId, dataGroupForUpdat))
    }
}
