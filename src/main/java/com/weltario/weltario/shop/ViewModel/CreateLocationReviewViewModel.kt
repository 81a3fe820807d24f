/*
 * Builds the request that posts a review for one location, optionally preceded by an image upload.
 * init stores the target location and setImageList the chosen files; both should be set before
 * createReview is called. createReview returns a stream of Resource results from MainRepository,
 * chaining the upload and the review call when images exist.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.LocationReviewCreateReturn
import com.weltario.weltario.main.data.LocationReviewRequest
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.concatWithResource
import io.reactivex.Observable
import java.io.File

class CreateLocationReviewViewModel: ViewModel() {

    var locationId = ""
    val imagesPathList = mutableListOf<File>()

    fun init(locationId: String) {
        this.locationId = locationId
    }

    /**
     * Replaces rather than appends: the previous selection is dropped and the given files are
     * copied in, so later changes to the caller's list do not reach this one.
     */
    fun setImageList(list: List<File>){
        imagesPathList.clear()
        imagesPathList.addAll(list)
    }

    fun createReview(content: String, point: Int): Observable<Resource<LocationReviewCreateReturn>> {
        // upload the selected images first, then attach them to the review
        return if (imagesPathList.isEmpty())
            // With no images the upload is skipped and the review is sent with a null album.
            createCreateReviewObservable(null, content, point)
        else
            MainRepository.uploadImages(imagesPathList).concatWithResource {
                // The uploaded file data from the upload step becomes the review's album.
                createCreateReviewObservable(it, content, point)
            }
    }

    /**
     * Packs text, rating and the locale from the preference manager into one request for the
     * current locationId.
     */
    private fun createCreateReviewObservable(images: List<DataFile>?, content: String, point: Int): Observable<Resource<LocationReviewCreateReturn>> {
        return MainRepository.createLocationReview(locationId, LocationReviewRequest(review=content,
            album = images,
            rating = point,
            locale = WeltarioPreferenceManager.getServerNeededLocale()))
    }

}
