/*
 * Holds the item, transaction item and chosen image files for one review, then builds an Rx
 * Observable that uploads each image in turn and posts a shop-item or hotel-service-item review
 * with the uploaded results. init must run before createReview, because itemReviewType is lateinit
 * and reading it unset throws. setImages can be called any number of times, and only the last list
 * is used.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.concatWithResource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ShopItemReviewRequest
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReviewRequest
import com.weltario.weltario.shop.Repository.ShopRepository

import io.reactivex.Observable

import java.io.File

class WriteReviewViewModel : ViewModel() {
    private lateinit var itemReviewType: ItemReviewType
    private var itemId: String = ""
    private var transactionItemId: String = ""

    fun init(itemReviewType: ItemReviewType, itemId: String, transactionItemId: String) {
        this.itemReviewType = itemReviewType
        this.itemId = itemId
        this.transactionItemId = transactionItemId
    }

    private val imagesPathList = mutableListOf<File>()

    /**
     * Both branches send the same title, content, point, images and transactionItemId, and read
     * the server locale at call time. Only the request class and the repository endpoint differ.
     */
    private fun createCreateReviewObservable(images: List<DataFile>?, title: String, content: String, point: Int): Observable<Resource<Any>> {
       return when(itemReviewType)
        {
             ItemReviewType.SHOP_ITEM -> ShopRepository.createShopItemReview(itemId, ShopItemReviewRequest(content, images, point, language = WeltarioPreferenceManager.getServerNeededLocale(),
                        title = title, transaction_item_id = transactionItemId)) as Observable<Resource<Any>>
            ItemReviewType.HOTEL_SERVICE_ITEM -> ShopRepository.createHotelServiceItemReview(itemId, HotelServiceItemReviewRequest(content, point, images, language = WeltarioPreferenceManager.getServerNeededLocale(), title, transactionItemId)) as Observable<Resource<Any>>
        }
    }

    fun createReview(title: String, content: String, point: Int): Observable<Resource<Any>> {
        // With no images picked, the review goes out at once with images null rather than an empty
        // list.
        if (imagesPathList.isEmpty()) {
           return createCreateReviewObservable(null, title, content, point)
        }
        // Upload images one after another, collecting the results, then post the review
        val uploadedImages = mutableListOf<DataFile>()
        // reduce needs a non-empty list, which the empty check above guarantees. For three files
        // it yields upload1, then upload2, then upload3 chained with concatWithResource.
        return imagesPathList.map { MainRepository.uploadImage(it)
                .doOnResourceSuccess { dataFile -> uploadedImages.add(dataFile) } }
            .reduce { acc, observable -> acc.concatWithResource { observable } }
            .concatWithResource { createCreateReviewObservable(uploadedImages, title, content, point) }
    }

    /**
     * Replaces the contents in place, so a second call drops the earlier selection.
     */
    fun setImages(list: List<File>) {
        imagesPathList.clear()
        imagesPathList.addAll(list)
    }

    companion object
    {
        enum class ItemReviewType
        {
            SHOP_ITEM, HOTEL_SERVICE_ITEM
        }

        // Public to read, but it can only be set inside the companion object. It starts at 5.
        var MAX_IMAGE_COUNT = 5
            private set
    }
}
