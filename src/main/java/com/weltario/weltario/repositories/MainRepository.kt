/*
 * Wraps calls on NewWeltarioAPIConnect.connect into RxJava streams of Resource values, and most of
 * those streams emit a loading state before one success or error. Most methods only forward their
 * arguments and call mapToResource. A few chain requests: they upload an image, several images or
 * a video first, then feed the uploaded result into the follow-up request through
 * concatWithResource. Posts, users and shop items are written to the DaoProvider status and
 * counter tables and then read back as live Observables. That lets locally stored flags (pinned,
 * followed, wished, viewed) and counts override the server's values; the follow, pin, comment and
 * view calls update those tables on success. The extension functions at the end convert
 * ApiResponse into Resource, reshape paged ReturnQuery results, and attach UI side effects such as
 * error toasts and a blocking loading dialog.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.database.CounterData
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupAnswer
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.main.data.CounterTravelling
import com.weltario.weltario.main.data.CounterViewing
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataComment
import com.weltario.weltario.main.data.DataCommentRequest
import com.weltario.weltario.main.data.DataEditImagePostRequest
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataIssueRequest
import com.weltario.weltario.main.data.DataItinCountry
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataNotification
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataUserTopSubcategory
import com.weltario.weltario.main.data.DataVideoUploadReturn
import com.weltario.weltario.main.data.GoogleLocationReturn
import com.weltario.weltario.main.data.LocationReview
import com.weltario.weltario.main.data.LocationReviewCreateReturn
import com.weltario.weltario.main.data.LocationReviewRequest
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.utility.ioThread
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.DataClasses.Music
import com.weltario.weltario.video.DataClasses.MusicType
import com.weltario.weltario.video.DataClasses.PastersList
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.weather.data.DataWeather
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import android.content.Context
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.ApiResponse
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.Resource.Companion.Status
import com.weltario.weltario.repositories.Resource.Companion.Status.ERROR
import com.weltario.weltario.repositories.Resource.Companion.Status.LOADING
import com.weltario.weltario.repositories.Resource.Companion.Status.SUCCESS
import com.weltario.weltario.utility.showErrorToast
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds no fields of its own. All shared state lives in the DaoProvider tables, which the post,
 * user and item methods write before they read them back.
 */
object MainRepository {

    //Group
    fun listGroupDiscussion(
        cursor: Int,
        hits: Int,
        groupId: Int
    ): Observable<Resource<ReturnQuery<DataGroupDiscussion>>> {
        // The paged group calls pass cursor and hits straight through. The returned stream emits a
        // loading Resource first, then one success or error built by mapToResource.
        return NewWeltarioAPIConnect.connect
            .listGroupDiscussion(cursor,hits,groupId).mapToResource()
    }


    fun createGroupDiscussion(
        groupId: Int,
        discussion: String
    ): Observable<Resource<DataGroupDiscussion>> {
        return NewWeltarioAPIConnect.connect
            .createGroupDiscussion(groupId,discussion).mapToResource()
    }


    fun listGroupQuestion(
        cursor: Int,
        hits: Int,
        groupId: Int
    ): Observable<Resource<ReturnQuery<DataGroupQuestion>>> {
        return NewWeltarioAPIConnect.connect
            .listGroupQuestion(cursor,hits,groupId).mapToResource()
    }


    fun createGroupAnswer(
        group_question_id: Int,
        answer: String
    ): Observable<Resource<DataGroupAnswer>> {
        return NewWeltarioAPIConnect.connect
            .createGroupAnswer(group_question_id,answer).mapToResource()
    }

    fun createGroupQuestion(
        groupId: Int,
        question: String
    ): Observable<Resource<DataGroupQuestion>> {
        return NewWeltarioAPIConnect.connect
            .createGroupQuestion(groupId,question).mapToResource()
    }

    /**
     * The body is typed Any, so only the Resource status carries meaning for callers.
     */
    fun deleteGroupMember(
        groupMemberId: String,
    ): Observable<Resource<Any>> {
        return NewWeltarioAPIConnect.connect
            .deleteGroupMember(groupMemberId).mapToResource()
    }


    fun updateGroupMember(
        groupMemberId: String,
        dataGroupMember: DataGroupMemberForUpdate,
    ): Observable<Resource<DataGroupMember>> {
        return NewWeltarioAPIConnect.connect
            .updateGroupMember(groupMemberId,dataGroupMember).mapToResource()
    }

    fun getGroupMember(
        groupMemberId: String,
    ): Observable<Resource<DataGroupMember>> {
        return NewWeltarioAPIConnect.connect
            .getGroupMember(groupMemberId).mapToResource()
    }

    fun listGroupMember(
        cursor: Int,
        hits: Int,
        groupId: Int,
        status: Int?,
    ): Observable<Resource<ReturnQuery<DataGroupMember>>> {
        return NewWeltarioAPIConnect.connect
            .listGroupMember(cursor,hits,groupId,status).mapToResource()
    }

    fun applyGroup(
        dataGroupMemberForUpdate: DataGroupMemberForUpdate,
    ): Observable<Resource<DataGroupMember>> {
        return NewWeltarioAPIConnect.connect
            .applyGroup(dataGroupMemberForUpdate).mapToResource()
    }

    fun editGroup(
        groupId: Int,
        dataGroupForUpdate: DataGroupForUpdate,
        file: File?
    ): Observable<Resource<DataGroup>> {
        // With a file, the image is uploaded first and the returned DataFile is stored in
        // dataGroupForUpdate.image before the edit request, so the caller's object is changed. The
        // combined stream emits loading, then the edit result. If the upload fails, the upload
        // error is emitted and editGroup is never called. Without a file, image keeps whatever
        // value the caller set.
        return if(file!=null) {
            uploadImage(file).concatWithResource {
                dataGroupForUpdate.image = it
                NewWeltarioAPIConnect.connect
                    .editGroup(groupId,dataGroupForUpdate).mapToResource()
            }
        } else {
            NewWeltarioAPIConnect.connect
                .editGroup(groupId,dataGroupForUpdate).mapToResource()
        }
    }


    fun createGroup(
        file: File?,
        dataGroupForUpdate: DataGroupForUpdate
    ): Observable<Resource<DataGroup>> {
        // Same upload-then-request chain as editGroup, ending in createGroup instead of editGroup.
        return if(file!=null) {
            uploadImage(file).concatWithResource {
                dataGroupForUpdate.image = it
                NewWeltarioAPIConnect.connect
                    .createGroup(dataGroupForUpdate).mapToResource()
            }
        } else {
            NewWeltarioAPIConnect.connect
                .createGroup(dataGroupForUpdate).mapToResource()
        }
    }

    fun getGroup(
        groupId: Int
    ): Observable<Resource<DataGroup>> {
        return NewWeltarioAPIConnect.connect.getGroup(groupId).mapToResource()
    }



    fun listMyGroup(
        cursor: Int,
        hits: Int,
        city_id: String?=null
    ): Observable<Resource<ReturnQuery<DataGroup>>> {
        // The API method takes city_id before the paging values, unlike listGroup.
        return NewWeltarioAPIConnect.connect
            .listMyGroup(city_id,cursor,hits).mapToResource()
    }

    fun listGroup(
        cursor: Int,
        hits: Int,
        city_id: String?=null,
        my_status: Int?=null
    ): Observable<Resource<ReturnQuery<DataGroup>>> {
        return NewWeltarioAPIConnect.connect
            .listGroup(cursor,hits,city_id,my_status).mapToResource()
    }



    fun addOrRemoveCollaborateUser(itineraryId: Int, isCollaborator: Boolean, userId: Int): Observable<Resource<Any>> {
        // isCollaborator describes the current state, so true removes the user and false adds
        // them. Each call toggles membership.
        return if(isCollaborator){
            NewWeltarioAPIConnect.connect.removeCollaborateUser(itineraryId,userId).mapToResource()
        }else{
            NewWeltarioAPIConnect.connect.addCollaborateUser(itineraryId, userId).mapToResource()
        }
    }

    fun listCollaborate(cursor: Int, hits: Int, itinerary_id: Int): Observable<Resource<ReturnQuery<DataUser>>> {
        return NewWeltarioAPIConnect.connect
            .listCollaborate(itinerary_id,cursor, hits).mapToResource()
    }

    fun listCollaborator(cursor: Int, hits: Int, itinerary_id: Int): Observable<Resource<ReturnQuery<DataUser>>> {
        return NewWeltarioAPIConnect.connect
            .listCollaborator(itinerary_id,cursor, hits).mapToResource()
    }


    fun getCoupon(couponId: Int): Observable<Resource<DataCoupon>> {
        return NewWeltarioAPIConnect.connect.getCoupon(couponId).mapToResource()
    }

    fun redeemCoupon(couponId: Int): Observable<Resource<DataCoupon>> {
        return NewWeltarioAPIConnect.connect.redeemCoupon(couponId).mapToResource()
    }


    fun listMyCoupon(cursor: Int, hits: Int, city_id: String?=null): Observable<Resource<ReturnQuery<DataCoupon>>> {
        return NewWeltarioAPIConnect.connect
            .listMyCoupon(city_id,cursor,hits).mapToResource()
    }
    fun listCoupon(cursor: Int, hits: Int, city_id: String?=null): Observable<Resource<ReturnQuery<DataCoupon>>> {
        return NewWeltarioAPIConnect.connect
            .listCoupon(city_id,cursor,hits).mapToResource()
    }

    fun getCounterViewing(): Observable<Resource<CounterViewing>> {
        return NewWeltarioAPIConnect.connect.getCounterViewing().mapToResource()
    }

    fun getCounterTravelling(): Observable<Resource<CounterTravelling>> {
        return NewWeltarioAPIConnect.connect.getCounterTravelling().mapToResource()
    }


    fun likeUnlikePlan(planId: Int, isLike: Boolean): Observable<Resource<Any>> {
        // isLike is the current state: true sends unlikePlan and false sends likePlan. No local
        // status is written here, unlike the pin and follow calls.
        return if(isLike) NewWeltarioAPIConnect.connect.unlikePlan(planId).mapToResource()
        else NewWeltarioAPIConnect.connect.likePlan(planId).mapToResource()
    }

    fun listFxRate(
        cursor: Int,
        hits: Int,
        base: String?,
        currency_id: String?
    ): Observable<Resource<ReturnQuery<DataFxRate>>> {
        return NewWeltarioAPIConnect.connect
            .listFxRate(cursor,hits,base,currency_id).mapToResource()
    }


    fun listCity(
        cursor: Int,
        hits: Int,
        keyword: String?,
    ): Observable<Resource<ReturnQuery<DataCity>>> {
        return NewWeltarioAPIConnect.connect
            .listCity(cursor,hits,keyword).mapToResource()
    }

    fun getPlan(planId: Int): Observable<Resource<DataPlan>> {
        return NewWeltarioAPIConnect.connect.getPlan(planId).mapToResource()
    }

    fun listPlan(
        cursor: Int,
        hits: Int,
        city_id: String?=null,
        get_location :Boolean = false,
        get_post : Boolean = false
    ): Observable<Resource<ReturnQuery<DataPlan>>> {
        return NewWeltarioAPIConnect.connect
            .listPlan(city_id,cursor,hits,get_location,get_post).mapToResource()
    }

    fun listUser(
        cursor: Int,
        hits: Int,
        keyword: String,
    ): Observable<Resource<ReturnQuery<DataUser>>> {
        return NewWeltarioAPIConnect.connect
            .listUser(cursor,hits,keyword).mapToResource()
    }


    fun listTopUser(
        cursor: Int,
        hits: Int,
        user_top_category_id : Int,
    ): Observable<Resource<ReturnQuery<DataUserTopSubcategory>>> {
        // The server locale is read from WeltarioPreferenceManager at call time, so a language
        // change affects only calls made afterwards.
        return NewWeltarioAPIConnect.connect
            .listTopUser(cursor, hits, WeltarioPreferenceManager.getServerNeededLocale(),user_top_category_id).mapToResource()
    }

    fun getWeather(city_id: String): Observable<DataWeather> {
        // successOnly drops the loading state and any error, because both carry null data. The
        // stream emits only a DataWeather body and never reports a failure to its subscriber.
        return NewWeltarioAPIConnect.connect
            .getWeather(city_id).mapToResource().successOnly()
    }

    fun listWeather(
        cursor: Int,
        hits: Int,
        city_id: String?=null,
    ): Observable<Resource<ReturnQuery<DataWeather>>> {
        return NewWeltarioAPIConnect.connect
            .listWeather(cursor,hits,city_id).mapToResource()
    }







    //Item

    internal fun putItemToDB(item: ShopItem) {
        // Stores the server's has_wished flag under the item id so convertItemToObservable can
        // read it back. It must run before that method for the query to find a row.
        DaoProvider.statusDao.inertStatus(
            StatusData.buildItemWishStatus(
                item.id,
                item.stats.has_wished
            )
        )
    }

    internal fun convertItemToObservable(data: ShopItem):Observable<ShopItem> {
        // Reads the stored wish flag for the item id. An empty result keeps the server value;
        // otherwise the first stored value replaces has_wished on the same instance, which is then
        // returned.
        return DaoProvider.statusDao.queryStatus(
            StatusData.ITEM_WISH_STATUS,
            data.id.toString()
        ).map {
            if(it.isNotEmpty()) {
                data.stats.has_wished = it.first()
            }

            return@map data
        }.toObservable()
    }






    internal fun convertDataPostToObservable(post: DataPost): Observable<DataPost> {

        // combineLatest emits only after the post and all five DAO queries have each emitted once.
        // It emits again whenever any of them emits later, each time re-applying the stored values
        // onto the same post instance.
        return Observables.combineLatest(
            Observable.just(post),
            DaoProvider.statusDao.queryStatus(StatusData.POST_PINNED_STATUS, post.post_id.toString()).toObservable(),
            DaoProvider.statusDao.queryStatus(StatusData.POINT_GOT_STATUS, post.post_id.toString()).toObservable(),
            DaoProvider.statusDao.queryStatus(StatusData.FOLLOW_STATUS, post.user.userid.toString()).toObservable(),
            DaoProvider.counterDao.queryCounter(CounterData.POST_COMMENT_COUNTER, post.post_id.toString()).toObservable(),
            DaoProvider.counterDao.queryCounter(CounterData.POST_PIN_COUNTER, post.post_id.toString()).toObservable(),
            { post, pinned, pointGot, followed, comments, pins ->
                if (comments.isNotEmpty()) {
                    // Each override applies only when its query found a row. An empty list keeps
                    // the value the post arrived with from the server.
                    post.stats.comments = comments.first()
                }

                if (pins.isNotEmpty()) {
                    post.stats.pins = pins.first()
                }

                if (pinned.isNotEmpty()) {
                    post.stats.has_pinned = pinned.first()
                }
                if(pointGot.isNotEmpty()) {
                    // The point-got status is the stored form of has_viewed. putDataPostInDB
                    // writes it with the server value, and markPostViewed sets it to true.
                    post.stats.has_viewed = pointGot.first()
                }
                if(followed.isNotEmpty()) {
                    // Follow state is keyed by the author's user id, so it is shared by every post
                    // from that author and by converUserToObservable for the same user.
                    post.user.stats.has_followed = followed.first()
                }
                return@combineLatest post

            })

    }

    /**
     * Writes one post's server flags and counts into the status and counter tables: the author's
     * follow status, the viewed flag as point-got status, the pinned flag, the comment count and
     * the pin count. These are the values convertDataPostToObservable queries.
     */
    internal fun putDataPostInDB(post: DataPost) {
        DaoProvider.statusDao.inertStatus(
            StatusData.buildFollowStatus(
                post.user.userid,
                post.user.stats.has_followed
            )
        )

        DaoProvider.statusDao.inertStatus(
            StatusData.buildPostPointGotStatus(
                post.post_id,
                post.stats.has_viewed
            )
        )

        DaoProvider.statusDao.inertStatus(
            StatusData.buildPostPinnedStatus(
                post.post_id,
                post.stats.has_pinned
            )
        )



        DaoProvider.counterDao.insertCounter(
            CounterData.buildPostCommentCounter(
                post.post_id,
                post.stats.comments
            )
        )

        DaoProvider.counterDao.insertCounter(
            CounterData.buildPostPinCounter(
                post.post_id,
                post.stats.pins
            )
        )

    }

    /**
     * Stores the follow status and both counts for one user. followers is passed to
     * buildUserFollowingCounter and followees to buildUserFolloweeCounter.
     */
    internal fun putUserToDb(user: DataUser) {
        DaoProvider.statusDao.inertStatus(
            StatusData.buildFollowStatus(
                user.userid,
                user.stats.has_followed
            )
        )

        DaoProvider.counterDao.insertCounter(
            CounterData.buildUserFollowingCounter(
                user.userid,
                user.stats.followers
            )
        )

        DaoProvider.counterDao.insertCounter(
            CounterData.buildUserFolloweeCounter(
                user.userid,
                user.stats.followees
            )
        )
    }

    /**
     * Same combineLatest pattern as convertDataPostToObservable, over the follow status and the
     * USER_FOLLOWEE_COUNTER and USER_FOLLOWER_COUNTER queries. Nothing is emitted until each query
     * has emitted once, and empty results keep the server's values.
     */
    internal fun converUserToObservable(user: DataUser): Observable<DataUser> {
        return Observables.combineLatest(
            Observable.just(user),
            DaoProvider.statusDao.queryStatus(StatusData.FOLLOW_STATUS, user.userid.toString()).toObservable(),
            DaoProvider.counterDao.queryCounter(CounterData.USER_FOLLOWEE_COUNTER, user.userid.toString()).toObservable(),
            DaoProvider.counterDao.queryCounter(CounterData.USER_FOLLOWER_COUNTER, user.userid.toString()).toObservable(),
            { user, hasFollowed, countFollowee, countFollower ->


                if (hasFollowed.isNotEmpty()) {
                    user.stats.has_followed = hasFollowed.first()
                }
                if (countFollowee.isNotEmpty()) {
                    user.stats.followees = countFollowee.first()
                }
                if (countFollower.isNotEmpty()) {
                    user.stats.followers = countFollower.first()
                }

                return@combineLatest user
            })
    }






    //post
    fun getPost(postId: Int): Observable<Resource<DataPost>> {
        // Returns the post as the server sent it, with no write to or read from the local tables,
        // so stored pin, view or follow state is not applied.
        return NewWeltarioAPIConnect.connect.getPost(postId).mapToResource()
    }

    fun listPost(
        cursor: Int,
        hit: Int,
        cityId: String? = null,
        locationId: String? = null,
        keyword: String? = null,
        categoryId: Int? = null,
        tagIds: List<Int>? = null
    ): Observable<Resource<ReturnQuery<DataPost>>> {
        // tagIds are sent as one comma-joined string, e.g. [3, 7] becomes "3,7"; null or an empty
        // list sends null. The API argument order differs from this method's parameters:
        // categoryId goes before the tags, and keyword and locationId go last.
        return NewWeltarioAPIConnect.connect.getPosts(
            cursor,
            hit,
            cityId,
            categoryId,
            if (tagIds.isNullOrEmpty()) null else tagIds.joinToString(","),
            keyword,
            locationId
        ).mapToResource { query ->
            query.results.forEach { putDataPostInDB(it) }
            // Every post on the page has been stored by this point, and the query passes on
            // unchanged. The action runs on the io scheduler because mapToResource switches to it
            // before mapping.
            query
        }
    }

    fun listPostWithObservable(
        cursor: Int,
        hit: Int,
        cityId: String? = null,
        locationId: String? = null,
        keyword: String? = null,
        categoryId: Int? = null,
        tagIds: List<Int>? = null
    ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        // Relies on listPost having already stored each post. Every post is then swapped for a
        // live stream from convertDataPostToObservable, and the paging fields are kept.
        return listPost(cursor, hit, cityId, locationId, keyword, categoryId, tagIds)
            .mapToOtherReturnQuery { convertDataPostToObservable(it) }
    }


    fun listPinnedPost(
        userId: Int,
        cursor: Int, hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        // Each post is stored before it is converted, so the DAO queries inside
        // convertDataPostToObservable find at least the server's values.
        return NewWeltarioAPIConnect.connect.getPinnedPost(userId, cursor, hit)
            .mapToResource().mapToOtherReturnQuery {
                putDataPostInDB(it)
                convertDataPostToObservable(it)
            }
    }

    fun listOtherPost(
        userId: Int,
        cursor: Int, hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        return NewWeltarioAPIConnect.connect.getOthersPosts(userId, cursor, hit)
            .mapToResource().mapToOtherReturnQuery {
                putDataPostInDB(it)
                convertDataPostToObservable(it)
            }
    }

    fun listMyPost(
        cursor: Int,
        hit: Int,
        locationId: String? = null,
        cityId: String? = null
    ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        // Same store-then-convert pattern as listPinnedPost. Two positional arguments are passed
        // as null, and locationId is sent last.
        return NewWeltarioAPIConnect.connect.getMyPost(
            cursor,
            hit,
            cityId,
            null,
            null,
            locationId,
        ).mapToResource().mapToOtherReturnQuery {
            putDataPostInDB(it)
            convertDataPostToObservable(it)
        }
    }


    //location
    enum class LIST_LOCATION_ORDER {
        /**
         * Pin orderings for listLocations. getListLocationOrderString turns them into the API's
         * order string: PIN_DESC gives "pin-" and PIN_ASC gives "pin+".
         */
        PIN_DESC,
        PIN_ASC,
    }

    fun listLocations(
        cursor: Int,
        hit: Int,
        keyword: String? = null,
        cityId: String? = null,
        categoryId: String? = null,
        categoryIds: List<String>? = null,
        centerLat: Double? = null,
        canterLng: Double? = null,
        radius: Int? = null,
        order: LIST_LOCATION_ORDER? = null,
        is_for_itinerary: Boolean? = false,
    ): Observable<Resource<ReturnQuery<DataLocation>>> {
        // The center is sent only when both coordinates are given, formatted as "lat,lng"; e.g.
        // 1.3 and 103.8 give "1.3,103.8". If either coordinate is null, no center is sent and
        // radius is still passed through.
        val latlng =
            if (centerLat != null && canterLng != null) "$centerLat,$canterLng" else null
        // categoryIds are comma-joined like the listPost tags, and an empty list sends null. A
        // null order sends null, and is_for_itinerary defaults to false.
        return NewWeltarioAPIConnect.connect.listLocation(
            cursor,
            hit,
            cityId,
            categoryId,
            if (categoryIds.isNullOrEmpty()) null else categoryIds.joinToString(","),
            keyword,
            latlng,
            radius,
            order?.getListLocationOrderString(),
            is_for_itinerary
        ).mapToResource()
    }

    fun createLocationReview (
        locationId: String,
        request: LocationReviewRequest) : Observable<Resource<LocationReviewCreateReturn>> {
        return NewWeltarioAPIConnect.connect.createLocationReview(locationId,request)
            .mapToResource()
    }

    fun listLocationReview (
        locationId: String,
        cursor : Int,
        hits: Int) : Observable<Resource<ReturnQuery<LocationReview>>> {
        return NewWeltarioAPIConnect.connect.listLocationReviews(locationId,cursor,hits,
            WeltarioPreferenceManager.getServerNeededLocale())
            .mapToResource()
    }




    private fun LIST_LOCATION_ORDER.getListLocationOrderString(): String {
        // The when is exhaustive over the enum, so adding a constant to LIST_LOCATION_ORDER
        // requires a new branch here before the code compiles.
        return when (this) {
            LIST_LOCATION_ORDER.PIN_DESC -> "pin-"
            LIST_LOCATION_ORDER.PIN_ASC -> "pin+"
        }
    }


    /**
     * Like getWeather, only a successful DataLocation is emitted. Loading and error states produce
     * no value and no error signal.
     */
    fun getLocation(locationId: String): Observable<DataLocation> {
        return NewWeltarioAPIConnect.connect
            .getLocation(locationId).mapToResource()
            .successOnly()
    }


    //shop

    fun listShops(
        cursor: Int,
        hit: Int, cateId: Int?,
    ): Observable<Resource<ReturnQuery<Shop>>> {
        // The third API argument is always null here, so only the paging values and the category
        // id vary.
        return NewWeltarioAPIConnect.connect.getShops(
            cursor,
            hit,
            null,
            cateId
        ).mapToResource()
    }




    //itin
    fun listOthersItin(userId: Int, cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataUserItin>>> {
        return NewWeltarioAPIConnect.connect.getOthersItin(userId, cursor, hit)
            .mapToResource()
    }


    fun listItin(
        cursor: Int,
        hit : Int,
        cityId : String?,
        tag_for_itinerary_ids : String? = null,
    ): Observable<Resource<ReturnQuery<DataUserItin>>> {
        return NewWeltarioAPIConnect.connect.listItin(cursor ,hit,cityId,tag_for_itinerary_ids).mapToResource()
    }

    fun listMyItin(
        cursor: Int,
        hit: Int,
        cityId: String?=null,
        tag_for_itinerary_ids: String?=null,
    ): Observable<Resource<ReturnQuery<DataUserItin>>> {
        return NewWeltarioAPIConnect.connect.getMyItineraries(
            cursor,
            hit,
            cityId,
            tag_for_itinerary_ids,
        ).mapToResource()
    }



    fun listNotification(cursor: Int, hit: Int):Observable<Resource<ReturnQuery<DataNotification>>> {
        return NewWeltarioAPIConnect.connect.listNotification(cursor ,hit)
            .mapToResource()
    }
    fun listMusic(cursor: Int, hit: Int, typeId: Int):Observable<Resource<ReturnQuery<Music>>> {
        return NewWeltarioAPIConnect.connect.listMusics(cursor ,hit, typeId)
            .mapToResource()
    }
    fun listTransaction(cursor: Int, hit: Int):Observable<Resource<ReturnQuery<DataTransaction>>> {
        return NewWeltarioAPIConnect.connect.listTransction(cursor ,hit)
            .mapToResource()
    }

    fun listHotelServiceItem(
        cursor: Int,
        hit: Int,
        cateId: Int
    ): Observable<Resource<ReturnQuery<HotelServiceItem>>> {
        // Named arguments keep the category id in the right slot even though this method lists it
        // last.
        return NewWeltarioAPIConnect.connect.listHotelServiceItem(
            hotelServiceCategoryId = cateId,
            cursor = cursor,
            hits = hit,
        ).mapToResource()
    }

    fun listSelfPickUpLocation(
        cursor: Int,
        hit: Int,
        keyword : String?=null,
    ): Observable<Resource<ReturnQuery<SelfPickupLocation>>> {
        return NewWeltarioAPIConnect.connect.listSelfPickUpLocation(
            cursor,
            hit,
            keyword,
        ).mapToResource()
    }




    fun listComment(postId: Int, cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataComment>>> {
        return NewWeltarioAPIConnect.connect.getComment(
            postId,
            WeltarioPreferenceManager.getServerNeededLocale(),
            cursor,
            hit
        ).mapToResource()
    }

    fun postComment(postId: Int, content : DataCommentRequest): Observable<Resource<DataComment>> {
        // After a successful post, the stored comment counter for this post is incremented. Live
        // post streams from convertDataPostToObservable can then pick up the new count without
        // refetching. ioThread() is applied before the increment, so the DAO write runs after that
        // thread switch.
        return NewWeltarioAPIConnect.connect.postComment(
            postId,
            content
        ).mapToResource()
            .ioThread()
            .doOnResourceSuccess {
                DaoProvider.counterDao.counterIncrement(CounterData.POST_COMMENT_COUNTER, postId.toString())
            }

    }

    fun pinUnPinPost(postId: Int, isPin:Boolean): Observable<Resource<Any>> {
        // isPin is the requested state: true pins and false unpins. On success, the pinned status
        // is stored inside map before the switch to the UI thread, and
        // SelfUserRepository.modifyPin runs after the switch, on the UI thread.
        return (if(isPin)
            NewWeltarioAPIConnect.connect.pinpost(postId).mapToResource()
        else
            NewWeltarioAPIConnect.connect.unpinpost(postId).mapToResource())
            .map {
                // keep the local pinned state in step with the server
                if (it.status == Status.SUCCESS) {
                    DaoProvider.statusDao.inertStatus(StatusData.buildPostPinnedStatus(postId, isPin))
                }
                it
            }
            .uiThread()
            .doOnNext {
                if (it.status == Status.SUCCESS) {
                    SelfUserRepository.modifyPin(isPin)
                }
            }
    }

    fun getUser(userId: Int): Observable<Resource<Observable<DataUser>>> {
        // The profile is stored first, then wrapped as a live stream. The success value is
        // therefore an Observable<DataUser> that the caller must subscribe to separately to get
        // updates.
        return NewWeltarioAPIConnect.connect.getUserProfile(userId).mapToResource()
            .mapToOther {
                putUserToDb(it)
                converUserToObservable(it)
            }
    }

    fun listOthersFollowers(
        userId: Int,
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataUser>>>> {
        // Each follower is stored before it is converted, so the DAO queries in
        // converUserToObservable find rows for it.
        return NewWeltarioAPIConnect.connect.getOtherFollowers(userId, cursor, hit)
            .mapToResource().mapToOtherReturnQuery {
                putUserToDb(it)
                converUserToObservable(it)
            }
    }

    fun followUser(userId: Int): Observable<Resource<Any>> {
        // On success, the follow status for this user is set to true. Every live post and user
        // stream keyed by this user id reads that status.
        return NewWeltarioAPIConnect.connect.followUser(userId)
            .mapToResource()
            .doOnResourceSuccess {
                DaoProvider.statusDao.inertStatus(StatusData.buildFollowStatus(userId, true))
            }

    }
    fun unFollowUser(userId: Int): Observable<Resource<Any>> {
        return NewWeltarioAPIConnect.connect.unfollowUser(userId)
            .mapToResource()
            .doOnResourceSuccess {
                // Sets the stored follow status to false, the mirror of followUser.
                DaoProvider.statusDao.inertStatus(StatusData.buildFollowStatus(userId, false))
            }
    }
    fun listOthersFollowees(
        userId: Int,
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataUser>>>> {
        return NewWeltarioAPIConnect.connect.getOtherFollowees(userId, cursor, hit)
            .mapToResource().mapToOtherReturnQuery {
                putUserToDb(it)
                converUserToObservable(it)
            }
    }

    fun listItem(
        cursor: Int, hit: Int,
        cateId: Int? = null, shopId: Int? = null,
        keyword: String? = null, order: String? = null
        , cityId: String? = null
    ): Observable<Resource<ReturnQuery<Observable<ShopItem>>>> {
        // A cateId of 0 is sent as null, so 0 means no category filter. The API argument order
        // differs from the parameter list: order comes before shopId.
        return NewWeltarioAPIConnect.connect.getItems(
            cursor,
            hit,
            if (cateId == 0) null else cateId,
            order,
            shopId,
            keyword,
            cityId
        )
            .mapToResource()
            .mapToOtherReturnQuery {
                putItemToDB(it)
                convertItemToObservable(it)
            }

    }

    fun listWishedItems(
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<Observable<ShopItem>>>> {
        // Same store-then-convert pattern as listItem, so the wish flag is read back from the
        // status table.
        return NewWeltarioAPIConnect.connect.listWishedItem(cursor, hit)
            .mapToResource().mapToOtherReturnQuery {
                putItemToDB(it)
                convertItemToObservable(it)
            }
    }

    fun markPostViewed(post: DataPost): Observable<Resource<DataPost>> {
        // On success, the point-got status for the post is set to true, which
        // convertDataPostToObservable maps onto has_viewed.
        return NewWeltarioAPIConnect.connect.markPostViewed(post.post_id)
            .mapToResource()
            .doOnResourceSuccess {
                DaoProvider.statusDao.inertStatus(StatusData.buildPostPointGotStatus(post.post_id, true))
            }
    }

    fun getCity(cityId: String): Any = NewWeltarioAPIConnect.connect

    fun getFeatureCities(): Observable<Resource<ReturnQuery<DataCity>>> {
        return NewWeltarioAPIConnect.connect.getFeaturedCities().mapToResource()
    }

    fun listItinCities(keyword: String?): Observable<Resource<ReturnQuery<DataCity>>> {
        // A null keyword is sent as an empty string rather than null.
        return NewWeltarioAPIConnect.connect.getItinCity(keyword ?: "").mapToResource()
    }

    fun listItinCountry(): Observable<Resource<ReturnQuery<DataItinCountry>>> {
        return NewWeltarioAPIConnect.connect.getItinCountry().mapToResource()
    }

    fun reportIssue(issueRequest: DataIssueRequest): Observable<Resource<Any>> {
        return NewWeltarioAPIConnect.connect.reportIssue(issueRequest)
            .mapToResource()
    }

    fun getSticker(): Observable<Resource<List<StickerList>>> {
        return NewWeltarioAPIConnect.connect.listSticker()
            .mapToResource()
    }

    fun getPaster(): Observable<Resource<List<PastersList>>> {
        return NewWeltarioAPIConnect.connect.listPasters()
            .mapToResource()

    }

    fun getMusicTypes(): Observable<Resource<List<MusicType>>> {
        return NewWeltarioAPIConnect.connect.listMusicType()
            .mapToResource()
    }

    fun uploadVideo(video: File): Observable<Resource<DataVideoUploadReturn>> {
        // The file is sent as form field "file" with type video/mp4. getVideoParms runs first. On
        // its success, the returned value is handed to UploadVideoRequest(filePart), which builds
        // the follow-up request, and that request's own loading state is skipped.
        val requestBody = RequestBody.create("video/mp4".toMediaTypeOrNull(), video)
        val filePart = MultipartBody.Part.createFormData("file", video.name, requestBody)
        return NewWeltarioAPIConnect.connect.getVideoParms().mapToResource().concatWithResource(UploadVideoRequest(filePart))
    }

    fun createVideoPost(
        video: File,
        placeId: String?,
        title: String,
        content: String,
        sessionToken: String,
        locationId: String?
    ): Observable<Resource<DataPost>> {
        // A three-step chain: video parameters, video upload, then post creation through
        // CreateVideoPostWithUpload. It emits one loading state, then either the created post or
        // the first error met along the chain.
        return uploadVideo(video).concatWithResource(CreateVideoPostWithUpload(placeId, content, title, sessionToken, locationId))
    }

    fun createImagePost(
        files: List<File>,
        placeId: String?,
        title: String,
        content: String,
        sessionToken: String,
        locationId: String?
    ): Observable<Resource<DataPost>> {
        // Every file is uploaded first. The list of DataFile values, in the same order as files,
        // is then passed to CreateImagePostWithFiles.
        return uploadImages(files).concatWithResource(CreateImagePostWithFiles(placeId, content, title, sessionToken, locationId))
    }

    fun editImagePost(
        postId: Int,
        files: List<File>,
        existingImages: List<DataFile>,
        title: String,
    ): Observable<Resource<DataPost>> {
        // With new files, they are uploaded and the resulting list goes to EditImagePostWithFiles
        // together with existingImages. With no new files, the edit request is sent at once with
        // existingImages only.
        return if(files.isNotEmpty()) {
            uploadImages(files).concatWithResource(EditImagePostWithFiles(existingImages, postId, title))
        } else {
            NewWeltarioAPIConnect.connect
                .editImagePost(postId, DataEditImagePostRequest(
                    title = title,
                    images = existingImages,
                )).mapToResource()
        }

    }

    fun uploadImage(file: File): Observable<Resource<DataFile>> {
        // The file is sent as form field "file" with type multipart/form-data. The stream emits
        // loading, then the uploaded DataFile or an error.
        val requestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        val filePart = MultipartBody.Part.createFormData("file", file.name, requestBody)
        return NewWeltarioAPIConnect.connect.uploadImage(filePart).mapToResource()
    }

    fun uploadImages(files : List<File>): Observable<Resource<List<DataFile>>> {


        // Typed Observable<*> so the list fits zip's Iterable overload, which is why the combiner
        // casts each element back to Resource<DataFile>.
        val allObservable = ArrayList<Observable<*>>(files.size)
        var observable : Observable<Resource<DataFile>>

        files.forEach {
            observable = uploadImage(it)
            // a failed upload fails the whole batch; loading states are skipped
            allObservable.add(observable.map { resource ->
                if (resource.status == Status.ERROR) throw Exception(resource.message)
                resource
            }.filter { resource -> resource.status == Status.SUCCESS })

        }
        // zip combines the first success of each upload, so the list keeps the order of files,
        // e.g. [a.jpg, b.jpg] yields the DataFile for a.jpg, then the one for b.jpg. An exception
        // thrown for an error ends zip, and onErrorReturn turns it into one error Resource with
        // that message, or "" if it has none. An empty file list makes zip complete with no value,
        // leaving only the leading loading state.
        return Observable.zip(allObservable) { results ->
            @Suppress("UNCHECKED_CAST")
            Resource.success(results.map { (it as Resource<DataFile>).data!! })
        }
            .onErrorReturn { Resource.error(it.message ?: "", null) }
            .startWith(Resource.loading(null))
    }

    fun listGoogleLocation(locale: String, input:String, sessionToken: String):Observable<Resource<GoogleLocationReturn>> {
        return NewWeltarioAPIConnect.connect.listGoogleLocation(locale,input,sessionToken)
            .mapToResource()
    }




}

// Chains a follow-up resource request on success; the follow-up's own loading states are dropped.
fun <T, K> Observable<Resource<T>>.concatWithResource(createResource: (T) -> Observable<Resource<K>>): Observable<Resource<K>> {
    // switchMap disposes the follow-up as soon as upstream emits again, so only the latest success
    // drives a request. Example: uploadImage emits loading, which passes through, then
    // success(file); createResource(file) runs, and only its success or error follows. Errors keep
    // only the message, which defaults to "unexpected error", and lose any error code.
    return switchMap { result ->
        when (result.status) {
            SUCCESS -> createResource(result.data!!).skipLoading()
            ERROR -> Observable.just(Resource.error(result.message ?: "unexpected error", null))
            LOADING -> Observable.just(Resource.loading(null))
        }
    }
}

/**
 * Moves to the UI thread before showing the toast. Only error states show one, and every value
 * passes through unchanged.
 */
fun <T> Observable<Resource<T>>.showError(context: Context): Observable<Resource<T>> {
    return uiThread().doOnNext { result ->
        if (result.status == ERROR)
            context.showErrorToast(result.message ?: "unexpected error")
    }
}

/**
 * The dialog appears only when context is a LanguageSupportActivity; other contexts get no dialog.
 * Every LOADING value shows it. With hideManually true, SUCCESS and ERROR leave it up for the
 * caller to pop.
 */
fun <T> Observable<Resource<T>>.showBlockLoading(
    context: Context,
    hideManually: Boolean = false
): Observable<Resource<T>> {
    return uiThread().doOnNext { result ->
        when (result.status) {
            SUCCESS -> {
                if (!hideManually)
                    (context as? LanguageSupportActivity)?.popLoadingDialog()
            }

            ERROR -> {
                if (!hideManually)
                    (context as? LanguageSupportActivity)?.popLoadingDialog()
            }

            LOADING -> {
                (context as? LanguageSupportActivity)?.showLoadingDialog()
            }
        }
    }
}

/**
 * Shows the dialog on subscribe and pops it on success or error. There is no Resource here, so no
 * loading state is involved.
 */
fun <T> Single<T>.showBlockLoading(
    context: Context
): Single<T> {
    return doOnSubscribe {
        (context as? LanguageSupportActivity)?.showLoadingDialog()
    }.doOnSuccess {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }.doOnError {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }
}

/**
 * doAfterTerminate pops the dialog after either completion or error.
 */
fun Completable.showBlockLoading(
    context: Context
): Completable {
    return doOnSubscribe {
        (context as? LanguageSupportActivity)?.showLoadingDialog()
    }.doAfterTerminate {
        (context as? LanguageSupportActivity)?.popLoadingDialog()
    }
}

/**
 * Only successes with non-null data reach action. Loading and error values are ignored, and no
 * onError handler is passed to subscribe here.
 */
fun <T> ObservableSubscribeProxy<Resource<T>>.subscribeSuccess(action: (T) -> Unit): Disposable {
    return subscribe { result ->
        if (result.status == SUCCESS && result.data != null)
            action(result.data!!)
    }
}

/**
 * Used by concatWithResource so a chained request adds no second loading state after the first.
 */
fun <T> Observable<Resource<T>>.skipLoading(): Observable<Resource<T>> {
    return filter { it.status != LOADING }
}

fun <T> Observable<ApiResponse<T>>.mapToResource(): Observable<Resource<T>> {
    // Delegates with an identity action, so the body is wrapped unchanged.
    return mapToResource { it }
}

/**
 * A top-level function with this name and parameter type would clash on the JVM with the extension
 * of the same name, so it gets its own JVM name.
 */
@JvmName("mapToResourceOf")
fun <T> mapToResource(response: Observable<ApiResponse<T>>): Observable<Resource<T>> = response.mapToResource()

// Converts API responses into resources, emitting a loading state first.
fun <T> Observable<ApiResponse<T>>.mapToResource(action: (T) -> T): Observable<Resource<T>> {
    // Switches to the io scheduler before mapping, so action runs there. ApiSuccessResponse maps
    // its body through action; ApiErrorResponse keeps both the message and the code; any other
    // response becomes an error with message "empty". startWith places loading first, emitted at
    // subscribe time before any response arrives.
    return observeOn(Schedulers.io()).map<Resource<T>> { response ->
        when (response) {
            is ApiSuccessResponse -> {
                Resource.success(action(response.body))
            }
            is ApiErrorResponse -> {
                Resource.error(response.errorMessage, null, response.errorCode)
            }
            else -> {
                Resource.error("empty", null)
            }
        }
    }.startWith(Resource.loading(null))
}

/**
 * Drops the paging fields and keeps only the results list. Errors keep just the message,
 * defaulting to "unexpected error".
 */
fun <T> Observable<Resource<ReturnQuery<T>>>.mapUnWrap(): Observable<Resource<List<T>>> {
    return observeOn(Schedulers.io()).map { response ->
        when (response.status) {
            LOADING -> Resource.loading(null)

            SUCCESS -> {
                Resource.success(response.data!!.results)
            }

            ERROR -> {
                Resource.error(response.message ?: "unexpected error", null)
            }
        }
    }
}

/**
 * Drops every Resource with null data: all loading and error values built here, and also a success
 * whose data is null.
 */
fun <T> Observable<Resource<T>>.successOnly(): Observable<T> {
    return filter { it.data != null }.map { it.data!! }
}

/**
 * Maps only the success data through action, on the io scheduler. Errors are rebuilt from the
 * message alone, with null data, and the error code is not carried over.
 */
fun <T, K> Observable<Resource<T>>.mapToOther(action: (T) -> K): Observable<Resource<K>> {
    return observeOn(Schedulers.io()).map { result ->
        when (result.status) {
            LOADING -> {
                Resource.loading(null)
            }

            SUCCESS -> {
                Resource.success(action(result.data!!))
            }

            ERROR -> {
                Resource.error(result.message ?: "unexpected error", null)
            }
        }
    }
}

/**
 * Runs action on whatever thread delivers the value. result.data!! throws if a success carries
 * null data, which ends the stream with an error.
 */
fun <K> Observable<Resource<K>>.doOnResourceSuccess(action: (K) -> Unit): Observable<Resource<K>> {
    return doOnNext { result ->
        if (result.status == SUCCESS)
            action(result.data!!)
    }
}

// Maps each result of a paged query while keeping the paging fields.
fun <T, K> Observable<Resource<ReturnQuery<T>>>.mapToOtherReturnQuery(action: (T) -> K): Observable<Resource<ReturnQuery<K>>> {
    // Rebuilds ReturnQuery with the same cursor, num_returned and num_results, and results become
    // a new mutable list. A null element in results, or an exception thrown by action, ends the
    // stream with an error, since nothing here catches it.
    return observeOn(Schedulers.io()).map { result ->
        when (result.status) {
            LOADING -> {
                Resource.loading(null)
            }

            SUCCESS -> {
                Resource.success(
                    ReturnQuery(
                        cursor = result.data!!.cursor,
                        results = result.data!!.results.map {
                            action(it!!)
                        }.toMutableList(),
                        num_returned = result.data!!.num_returned,
                        num_results = result.data!!.num_results
                    )
                )
            }

            ERROR -> {
                Resource.error(result.message ?: "unexpected error", null)
            }
        }
    }
}
