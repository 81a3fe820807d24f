/*
 * Collects a hotel id and image files, then creates a hotel review through the repository. init
 * must set the hotel id before createReview is called, and setImages replaces any earlier images.
 * With no images the review is posted directly. Otherwise each image is uploaded in turn, and the
 * resulting DataFile entries go into the review request.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.HotelRepository
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.hotel.dataclasses.HotelReviewRequest
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.concatWithResource
import com.weltario.weltario.repositories.doOnResourceSuccess
import io.reactivex.Observable
import java.io.File

class HotelReviewCreateViewModel: ViewModel(){

    private var hotelId = ""


    fun init(hotelId: String){
        this.hotelId = hotelId
    }

    private val imageList = ArrayList<File>()

    fun setImages(list: List<File>){
        imageList.clear()
        imageList.addAll(list)
    }
    /**
     * night_stayed is always sent as 0, and the language comes from the server locale preference.
     */
    private fun createReview(
        images: List<DataFile>?,
            title: String,
                content: String,
            cePoint: Int,
    hygeinePoint: Int,
    positionPoint: Int,
    servicePoint: Int
    ) = HotelRepository.createHotelReview(
        hotelId,
        HotelReviewRequest(
            ce_point = cePoint,
            content = content,
            hygiene_point = hygeinePoint,
            images = images,
            language = WeltarioPreferenceManager.getServerNeededLocale(),
            night_stayed = 0,
            position_point = positionPoint,
            service_point = servicePoint,
            title = title
        )
    )

    fun createReview(
        title: String,
        content: String,
        cePoint: Int,
        hygeinePoint: Int,
        positionPoint: Int,
        servicePoint: Int
    ): Observable<Resource<HotelReview>>{
        // This empty check keeps reduce below from running on an empty list, where it would throw.
        return if(imageList.isEmpty()){
            createReview(null, title, content,cePoint, hygeinePoint, positionPoint, servicePoint)
        }else{
            // Upload the images one after another, then create the review with the uploaded files
            val list = ArrayList<DataFile>()
            // reduce chains the uploads, so images A, B and C become A, then B, then C, then the
            // review call, and doOnResourceSuccess adds each uploaded DataFile to list as it
            // succeeds.
            imageList.map { MainRepository.uploadImage(it).doOnResourceSuccess { list.add(it) } }.reduce { acc: Observable<Resource<DataFile>>, observable: Observable<Resource<DataFile>> ->
                acc.concatWithResource { observable }
            }.concatWithResource { createReview(list, title, content, cePoint, hygeinePoint, positionPoint, servicePoint) }
        }
    }
}
