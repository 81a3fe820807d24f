/*
 * Completes group creation with an image: the given file is set on the held update payload, and
 * the create-group call for that payload is returned wrapped by mapToResource.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.main.data.DataFile

import io.reactivex.Observable

class CreateGroupWithImage(
        private val dataGroupForUpdat: DataGroupForUpdate
) : (DataFile) -> Observable<Resource<DataGroup>> {
    override fun invoke(file: DataFile): Observable<Resource<DataGroup>> {
        // The payload object is changed in place, so any other holder of it also sees the new
        // image.
        dataGroupForUpdat.image = file
        return mapToResource(NewWeltarioAPIConnect.connect.createGroup(dataGroupForUpdat))
    }
}
