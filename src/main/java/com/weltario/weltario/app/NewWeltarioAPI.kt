/*
 * Declares the app's backend endpoints as a Retrofit interface, preceded by Gson helpers that read
 * loosely typed JSON values without throwing. For each method, the verb annotation gives a path
 * relative to the base URL, @Path values fill the braces, @Query values join the query string and
 * @Body objects are written by the shared Gson. Most methods return Observable<ApiResponse<T>>,
 * the shape ApiResponseCallAdapterFactory accepts. The client built in NewWeltarioAPIConnect adds
 * the locale to every request, and the access token when one is stored.
 */
package com.weltario.weltario.app

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupAnswer
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.data.DataGroupForUpdate
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.dataclasses.HotelKeyWordReturn
import com.weltario.weltario.hotel.dataclasses.HotelReturquery
import com.weltario.weltario.hotel.dataclasses.HotelReview
import com.weltario.weltario.hotel.dataclasses.HotelReviewRequest
import com.weltario.weltario.hotel.dataclasses.HotelReward
import com.weltario.weltario.itin.data.DefaultAirport
import com.weltario.weltario.itin.data.ItinAutoRouteRequest
import com.weltario.weltario.itin.data.ItinCreationRequest
import com.weltario.weltario.itin.repository.ItinRoutingRepository
import com.weltario.weltario.main.data.CounterTravelling
import com.weltario.weltario.main.data.CounterViewing
import com.weltario.weltario.main.data.DataCheckOutReturn
import com.weltario.weltario.main.data.DataCheckOutTransactionRequest
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataComment
import com.weltario.weltario.main.data.DataCommentRequest
import com.weltario.weltario.main.data.DataContentResponse
import com.weltario.weltario.main.data.DataCountryQuery
import com.weltario.weltario.main.data.DataCreateImagePostRequest
import com.weltario.weltario.main.data.DataCreateVideoPostRequest
import com.weltario.weltario.main.data.DataDeliveryRequest
import com.weltario.weltario.main.data.DataEditImagePostRequest
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataIssueRequest
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataItinCites
import com.weltario.weltario.main.data.DataItinCountry
import com.weltario.weltario.main.data.DataItinUpdate
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataNotification
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataPushServerRegRequest
import com.weltario.weltario.main.data.DataRates
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataUserTopSubcategory
import com.weltario.weltario.main.data.DataVendingMachine
import com.weltario.weltario.main.data.DataVideoUploadResource
import com.weltario.weltario.main.data.DataVideoUploadReturn
import com.weltario.weltario.main.data.GoogleLocationReturn
import com.weltario.weltario.main.data.LocationReview
import com.weltario.weltario.main.data.LocationReviewCreateReturn
import com.weltario.weltario.main.data.LocationReviewRequest
import com.weltario.weltario.main.data.ProfileImage
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.main.data.ShopBasket
import com.weltario.weltario.main.data.UpdateProfileRequest
import com.weltario.weltario.main.data.UploadProFileImageRequest
import com.weltario.weltario.main.data.VisitorOTOP
import com.weltario.weltario.main.data.VisitorRequest
import com.weltario.weltario.shop.Dataclasses.Brand
import com.weltario.weltario.shop.Dataclasses.CartReturn
import com.weltario.weltario.shop.Dataclasses.DeliveryParam
import com.weltario.weltario.shop.Dataclasses.HotelBanner
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.shop.Dataclasses.ShopCategoryReturn
import com.weltario.weltario.shop.Dataclasses.ShopFeatureCity
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Dataclasses.ShopItemReviewRequest
import com.weltario.weltario.shop.Dataclasses.ShopPopularSearch
import com.weltario.weltario.shop.Dataclasses.TransactionParam
import com.weltario.weltario.shop.Dataclasses.UpdateCartParam
import com.weltario.weltario.shop.Dataclasses.UpdateParam
import com.weltario.weltario.shop.Dataclasses.WishReturn
import com.weltario.weltario.shop.HotelService.data.HotelCheckInPasswordRequest
import com.weltario.weltario.shop.HotelService.data.HotelCheckInQRCodeRequest
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartRequest
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartUpdateParam
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategoryReturn
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReviewRequest
import com.weltario.weltario.shop.HotelService.data.UserHotelService
import com.weltario.weltario.video.DataClasses.Music
import com.weltario.weltario.video.DataClasses.MusicType
import com.weltario.weltario.video.DataClasses.PastersList
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.weather.data.DataWeather
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

// -----------------------------------------------------------------------------
// EXTENSION FUNCTIONS
// -----------------------------------------------------------------------------

fun JsonElement.asIntOrElse(default: Int): Int {
    // Returns the element as an Int, or default when it is JSON null, an object or text that does
    // not parse. For example, "12" yields 12, "abc" yields default and the number 12.5 is
    // truncated to 12.
    return try {
        this.asInt
    } catch (e: Exception) {
        default
    }
}

/**
 * Same conversion as asIntOrElse, but a failure yields null so callers can tell an unreadable
 * value from a real 0.
 */
fun JsonElement.asIntOrNull(): Int? {
    return try {
        this.asInt
    } catch (e: Exception) {
        null
    }
}

/**
 * Float variant: a number or a numeric string such as "1.5" gives 1.5f, while JSON null, an object
 * or unparsable text gives default.
 */
fun JsonElement.asFloatOrElse(default: Float): Float {
    return try {
        this.asFloat
    } catch (e: Exception) {
        default
    }
}

/**
 * Returns the element's text; a number primitive comes back as its digits, so 5 gives "5", while
 * JSON null or an object falls back to default.
 */
fun JsonElement.asStringOrElse(default: String): String {
    return try {
        this.asString
    } catch (e: Exception) {
        default
    }
}

/**
 * Like asStringOrElse, but a failure yields null, so an unreadable value and an empty string stay
 * distinguishable.
 */
fun JsonElement.asStringOrNull(): String? {
    return try {
        this.asString
    } catch (e: Exception) {
        null
    }
}

/**
 * has() is true for a member whose value is JSON null, so that case returns JsonNull rather than
 * Kotlin null; only an absent key gives null.
 */
fun JsonObject.getOrNull(name: String): JsonElement? {
    return if (this.has(name)) {
        this.get(name)
    } else {
        null
    }
}

// -----------------------------------------------------------------------------
// INLINE DESERIALIZER HELPER
// -----------------------------------------------------------------------------

private inline fun <reified T> deserializerOf() = NullasEmptyListDeSerializer(object : TypeToken<T>() {})

interface NewWeltarioAPI {
    companion object {
        /**
         * Header name used by the methods that pass the token themselves; the connect object's
         * token interceptor writes the same name as a literal string.
         */
        const val authenHeader = "X-REDSO-SECURITY-ACCESS-TOKEN"
    }

    // All credentials travel as query parameters on a GET, and null ones are omitted, so an
    // email-and-password login sends only email and password plus the locale the client appends.
    @GET("login")
    fun userLogin(
        @Query("email") email: String? = null,
        @Query("phone") phone: String? = null,
        @Query("facebook_access_token") facebookToken: String? = null,
        @Query("otp") otp: String? = null,
        @Query("password") password: String? = null,
        @Query("wechat_open_id") weChatOpenid: String? = null,
        @Query("wechat_authorization_code") weChatAuth: String? = null
    ): Observable<ApiResponse<SelfUser>>

    // The VisitorRequest body is written by the shared Gson, and the reply has the same SelfUser
    // shape as userLogin.
    @POST("users/visitors")
    fun getVisitor(@Body request: VisitorRequest): Observable<ApiResponse<SelfUser>>

    @GET("users/visitors/otp")
    fun getVisitorOTP(): Observable<ApiResponse<VisitorOTOP>>

    // Takes no arguments; the user is identified only through the token header the client adds
    // when a token is stored.
    @GET("users/me")
    fun getMyProfile(): Observable<ApiResponse<SelfUser>>

    // The cart entry is the JSON body, and the reply is the single CartReturn.Cart.ShopBasket
    // rather than the whole cart.
    @POST("carts")
    fun addToCart(@Body param: UpdateCartParam): Observable<ApiResponse<CartReturn.Cart.ShopBasket>>

    // Returns the whole cart as CartReturn; its nested ShopBasket and HotelServiceItemBasket types
    // are what the cart and hotel-service calls below return one at a time.
    @GET("carts")
    fun listMyCart(): Observable<ApiResponse<CartReturn>>

    @GET("item_wishes")
    fun listWishedItem(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<ShopItem>>>

    // wishItem and unWishItem use the same path with PUT and DELETE, so an item id of 42 becomes
    // item_wishes/42 in both.
    @PUT("item_wishes/{item_id}")
    fun wishItem(@Path("item_id") itemId: Int): Observable<ApiResponse<WishReturn>>

    @DELETE("item_wishes/{item_id}")
    fun unWishItem(@Path("item_id") itemId: Int): Observable<ApiResponse<WishReturn>>

    // cartId is a String here, while updateBasket takes an Int for the same path segment; either
    // way Retrofit writes its text into carts/{cart_id}.
    @DELETE("carts/{cart_id}")
    fun deleteItemCart(@Path("cart_id") cartId: String): Observable<ApiResponse<Any>>

    // With no category, the request carries only cursor and hits. When adding a category filter,
    // name the arguments: a call with three positional Ints also fits the overload below, which
    // puts the category first.
    @GET("hotel_services/hotel_service_items")
    fun listHotelServiceItem(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("hotel_service_category_id") hotelServiceCategoryId: Int? = null
    ): Observable<ApiResponse<ReturnQuery<HotelServiceItem>>>

    // Same endpoint, but the category is required and comes first, and an optional keyword is
    // added that is left out of the URL when null.
    @GET("hotel_services/hotel_service_items")
    fun listHotelServiceItem(
        @Query("hotel_service_category_id") hotelServiceCategoryId: Int,
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("keyword") keyword: String? = null
    ): Observable<ApiResponse<ReturnQuery<HotelServiceItem>>>

    @PUT("carts/{cart_id}")
    fun updateBasket(
            @Path("cart_id") cartId: Int,
            @Body param: UpdateCartParam
    ): Observable<ApiResponse<CartReturn.Cart.ShopBasket>>

    @DELETE("hotel_service_carts/{hotel_service_cart_id}")
    fun deleteHotelService(
        @Path("hotel_service_cart_id") hotelServiceCartId: String
    ): Observable<ApiResponse<Any>>

    // updateHotelService and updateTransactionHotelService send the same
    // HotelServiceCartUpdateParam body and return the same basket type; they differ only in the
    // path they target.
    @PUT("hotel_service_carts/{hotel_service_cart_id}")
    fun updateHotelService(
        @Path("hotel_service_cart_id") id: String,
        @Body request: HotelServiceCartUpdateParam
    ): Observable<ApiResponse<CartReturn.HotelServiceItemBasket>>

    @GET("hotel_services/hotel_service_items/{hotel_service_item_id}")
    fun getHotelServiceItem(
        @Path("hotel_service_item_id") itemId: Int
    ): Observable<ApiResponse<HotelServiceItem>>

    @GET("hotel_services/{hotel_service_id}")
    fun getHotelService(
        @Path("hotel_service_id") id: Int
    ): Observable<ApiResponse<HotelService>>

    // updateTransaction and setDeliveryMethod both PUT to transactions/{transaction_id}. This one
    // takes an Int id and an UpdateParam body and relies on the client's token header; the other
    // takes a String id, a DataDeliveryRequest and an explicit token.
    @PUT("transactions/{transaction_id}")
    fun updateTransaction(
            @Path("transaction_id") transaction_id: Int,
            @Body param: UpdateParam
    ): Observable<ApiResponse<DataTransaction>>

    @PUT("transactions/hotel_services/hotel_service_items/{transaction_hotel_service_id}")
    fun updateTransactionHotelService(
        @Path("transaction_hotel_service_id") transactionHotelServiceId: String,
        @Body body: HotelServiceCartUpdateParam
    ): Observable<ApiResponse<CartReturn.HotelServiceItemBasket>>

    @POST("pre_checkout")
    fun createTransaction(
            @Body param: TransactionParam
    ): Observable<ApiResponse<DataTransaction>>

    // locale is passed explicitly here, and the client's interceptor appends the stored locale as
    // well, so the request carries two locale query values.
    @POST("checkout")
    fun checkOutTransaction(@Query("locale")locale: String, @Body checkOutRequest: DataCheckOutTransactionRequest): Observable<ApiResponse<DataCheckOutReturn>>

    // Same POST to checkout as above, but typed to a bare DataTransaction, with the token supplied
    // by the caller through the authenHeader name.
    @POST("checkout")
    fun checkOutTransactionByPoint(@Header(authenHeader) token: String, @Query("locale")locale: String, @Body checkOutRequest: DataCheckOutTransactionRequest): Observable<DataTransaction>

    // Overloaded with the list call below: an Int path id selects this single fetch, while passing
    // a token String first selects the listing.
    @GET("transactions/{transaction_id}")
    fun getTransaction(@Path("transaction_id")transaction_id: Int): Observable<ApiResponse<DataTransaction>>

    // Lists transactions with a caller-supplied token and returns a bare ReturnQuery, unlike
    // listTransction below, which uses the same path and relies on the client's token header.
    @GET("transactions")
    fun getTransaction(@Header(authenHeader) token: String, @Query("cursor")cursor: Int, @Query("hits")hits: Int): Observable<ReturnQuery<DataTransaction>>

    @GET("transactions")
    fun listTransction(@Query("cursor")cursor: Int, @Query("hits")hits: Int): Observable<ApiResponse<ReturnQuery<DataTransaction>>>

    // transaction_item_id is a String path value; the DeliveryParam body targets that one item,
    // and the reply is its ShopBasket.
    @PUT("transactions/items/{transaction_item_id}")
    fun updateDeliveryMethod(
            @Path("transaction_item_id") itemId: String,
            @Body param: DeliveryParam
    ): Observable<ApiResponse<ShopBasket>>

    @PUT("transactions/{transaction_id}")
    fun setDeliveryMethod(@Header(authenHeader) token: String, @Path("transaction_id")transaction_id: String, @Body tractiondeliveryRequest: DataDeliveryRequest): Observable<DataTransaction>

    @GET("rates")
    fun getRates(): Observable<ApiResponse<DataRates>>

    @GET("counters/viewing")
    fun getCounterViewing(): Observable<ApiResponse<CounterViewing>>

    @GET("counters/travelling")
    fun getCounterTravelling(): Observable<ApiResponse<CounterTravelling>>

    // isShop defaults to false and is sent as is_shop=false rather than left off, because only
    // null query values are dropped.
    @GET("cities/levels")
    fun getAllCityLevels(@Query("is_shop") isShop: Boolean = false): Observable<ApiResponse<ReturnQuery<DataCityLevel>>>

    @GET("cities/featured")
    fun getFeaturedCities(): Observable<ApiResponse<ReturnQuery<DataCity>>>

    @GET("categories")
    fun getLocationType(): Observable<ApiResponse<ReturnQuery<DataLocationCategory>>>

    // Only cursor and hits are required, and every filter left null is dropped. is_for_itinerary
    // defaults to false and is therefore sent unless the caller passes null. A call with radius
    // 500 adds radius=500 exactly as given.
    @GET("locations")
    fun listLocation(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("city_id") cityID: String? = null,
            @Query("category_id") categoryID: String? = null,
            @Query("category_tag_ids") category_tag_ids: String? = null,
            @Query("keyword") keyword: String? = null,
            @Query("center") center: String? = null,
            @Query("radius") radius: Int? = null,
            @Query("order") order: String? = null,
            @Query("is_for_itinerary") is_for_itinerary: Boolean? = false
    ): Observable<ApiResponse<ReturnQuery<DataLocation>>>

    // Unlike listLocation, cityID is mandatory here; is_for_itinerary behaves the same way and is
    // sent as false by default.
    @GET("locations/pinned")
    fun getPinnedLocation(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("city_id") cityID: String,
        @Query("is_for_itinerary") is_for_itinerary: Boolean? = false
    ): Observable<ApiResponse<ReturnQuery<DataLocation>>>

    @GET("locations/{location_id}")
    fun getLocation(@Path("location_id") locationId: String): Observable<ApiResponse<DataLocation>>

    // locale is a required parameter here, and the interceptor appends its own locale too, so two
    // locale values are sent.
    @GET("locations/{location_id}/location_reviews")
    fun listLocationReviews(
        @Path("location_id") locationId: String,
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("locale") locale: String
    ):Observable<ApiResponse<ReturnQuery<LocationReview>>>

    // The review travels in the body and the location is named in the path, so a location id "7"
    // posts to locations/7/location_reviews.
    @POST("locations/{location_id}/location_reviews")
    fun createLocationReview(@Path("location_id") locationId: String, @Body locationReviewRequest: LocationReviewRequest): Observable<ApiResponse<LocationReviewCreateReturn>>

    // Build imageRequestBody with its own form name and file name, because Retrofit takes no name
    // in the @Part annotation for a MultipartBody.Part.
    @POST("resources/images")
    @Multipart //This is need to specifies the request is a multipart request
    fun uploadImage(@Part imageRequestBody: MultipartBody.Part): Observable<ApiResponse<DataFile>>

    @POST("resources/videos")
    fun getVideoParms(): Observable<ApiResponse<DataVideoUploadResource>>

    // An absolute address passed to @Url replaces the base URL for this call, yet the client's
    // interceptors still add the locale and token. Each RequestBody becomes a named form field,
    // sent in the declared order with the file part last.
    @POST
    @Multipart
    fun uploadVideo(@Url url : String, @Part("OSSAccessKeyId") accesskey: RequestBody,
                    @Part("policy") policy: RequestBody,
                    @Part("Signature") signature: RequestBody,
                    @Part("key") key: RequestBody,
                    @Part("success_action_redirect") success_action_redirect: RequestBody,
                    @Part("success_action_status") success_action_status: RequestBody,
                    @Part videoRequestBody: MultipartBody.Part): Observable<ApiResponse<DataVideoUploadReturn>>

    @GET("weathers")
    fun listWeather(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("city_id") city_id: String? = null
    ): Observable<ApiResponse<ReturnQuery<DataWeather>>>

    // Unlike listWeather's optional filter, the city id goes into the path here, so "12" becomes
    // weathers/12.
    @GET("weathers/{city_id}")
    fun getWeather(
        @Path("city_id") city_id: String
    ): Observable<ApiResponse<DataWeather>>

    // categoryID is an Int here but a String in getMyPost. tagIDs is one string, so several tags
    // must already be joined by the caller. locale is also appended again by the interceptor.
    @GET("posts")
    fun getPosts(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("city_id") cityID: String? = null,
            @Query("category_id") categoryID: Int? = null,
            @Query("category_tag_ids") tagIDs: String? = null,
            @Query("keyword") keyword: String? = null,
            @Query("location_id") locationID: String? = null,
            @Query("locale") locale: String? = null
    ): Observable<ApiResponse<ReturnQuery<DataPost>>>

    // The post id goes into the path, no body is sent, and the reply is typed as a DataPost.
    @POST("posts/{post_id}/viewed")
    fun markPostViewed(@Path("post_id") postid: Int): Observable<ApiResponse<DataPost>>

    @GET("posts/me")
    fun getMyPost(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("city_id") cityID: String? = null,
            @Query("category_id") categoryID: String? = null,
            @Query("keyword") keyword: String? = null,
            @Query("location_id") locationID: String? = null
    ): Observable<ApiResponse<ReturnQuery<DataPost>>>

    // cityID has no default, so callers must pass it even when it is null, which drops it;
    // get_location and get_post default to false and are sent as false.
    @GET("plans")
    fun listPlan(
            @Query("city_id") cityID: String?,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("get_location") get_location: Boolean = false,
            @Query("get_post") get_post: Boolean = false
    ): Observable<ApiResponse<ReturnQuery<DataPlan>>>

    @GET("plans/{plan_id}")
    fun getPlan(
        @Path("plan_id") plan_id: Int
    ): Observable<ApiResponse<DataPlan>>

    // Liking sends plan_id as a query value on POST plans/likes, while unlikePlan puts the id in
    // the path of DELETE plans/{plan_id}/likes.
    @POST("plans/likes")
    fun likePlan(
            @Query("plan_id") plan_id: Int
    ): Observable<ApiResponse<Any>>

    @DELETE("plans/{plan_id}/likes")
    fun unlikePlan(
            @Path("plan_id") plan_id: Int
    ): Observable<ApiResponse<Any>>

    // Every filter is optional and nullable, so a call with only cursor 0 and hits 20 sends
    // items?cursor=0&hits=20, followed by the locale the client appends.
    @GET("items")
    fun getItems(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("shop_category_id") shopCategoryId: Int? = null,
        @Query("order") order: String? = null,
        @Query("shop_id") shop_id: Int? = null,
        @Query("keyword") keyword: String? = null,
        @Query("city_id") cityId: String? = null
    ): Observable<ApiResponse<ReturnQuery<ShopItem>>>

    // language has a default yet sits before cursor and hits, so a Kotlin call that keeps "en"
    // must pass cursor and hits by name.
    @GET("posts/{post_id}/comments")
    fun getComment(
            @Path("post_id") postid: Int,
            @Query("language") language: String = "en",
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataComment>>>

    // likepost and unlikepost take a caller-supplied token, a String post id and a bare Any reply,
    // unlike the ApiResponse-typed plan and pin calls.
    @POST("likes")
    fun likepost(@Header(authenHeader) token: String, @Query("post_id") postid: String): Observable<Any>

    @DELETE("likes/{post_id}")
    fun unlikepost(@Path("post_id") postid: String, @Header(authenHeader) token: String): Observable<Any>

    // Posts to the same path that getComment reads, with the comment carried in the
    // DataCommentRequest body.
    @POST("posts/{post_id}/comments")
    fun postComment(
            @Path("post_id") postid: Int,
            @Body request: DataCommentRequest): Observable<ApiResponse<DataComment>>

    // Following sends followee_id as a query value, while unfollowUser puts the same id in the
    // path.
    @POST("followees")
    fun followUser(@Query("followee_id") followee_id: Int): Observable<ApiResponse<Any>>

    @DELETE("followees/{followee_id}")
    fun unfollowUser(
            @Path("followee_id") followee_id: Int
    ): Observable<ApiResponse<Any>>

    // Followees and followers share the users/{userid} prefix and the same paging, so userID 3
    // gives users/3/followees and users/3/followers.
    @GET("users/{userid}/followees")
    fun getOtherFollowees(
            @Path("userid") userID: Int,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataUser>>>

    @GET("users/{userid}/followers")
    fun getOtherFollowers(
            @Path("userid") userID: Int,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataUser>>>

    @GET("notifications")
    fun listNotification(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataNotification>>>

    // A DELETE on the notifications collection itself, with no id in the path.
    @DELETE("notifications")
    fun markAllNotificationRead(): Observable<ApiResponse<Any>>

    // createImagePost and createVideoPost POST to the same path and differ only in the body class;
    // editing an image post uses PUT on posts/{post_id}.
    @POST("posts")
    fun createImagePost(@Body data: DataCreateImagePostRequest): Observable<ApiResponse<DataPost>>

    @POST("posts")
    fun createVideoPost(@Body data: DataCreateVideoPostRequest): Observable<ApiResponse<DataPost>>

    @PUT("posts/{post_id}")
    fun editImagePost(@Path("post_id") postId: Int, @Body data: DataEditImagePostRequest): Observable<ApiResponse<DataPost>>

    @GET("users/{userid}/itineraries")
    fun getOthersItin(
            @Path("userid") userID: Int,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataUserItin>>>

    @GET("users/{userid}/posts")
    fun getOthersPosts(
            @Path("userid") userID: Int,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataPost>>>

    // createItin and the Int-id updateItin share the ItinCreationRequest body. The updateItin
    // overload taking a token and a String id sends DataItinUpdate instead and returns a bare
    // DataUserItin.
    @POST("itineraries")
    fun createItin(@Body itinUpdate: ItinCreationRequest): Observable<ApiResponse<DataUserItin>>

    @GET("itineraries/{itinerary_id}")
    fun getItinery(@Path("itinerary_id") itinId: Int): Observable<ApiResponse<DataUserItin>>

    @PUT("itineraries/{itinerary_id}")
    fun updateItin(@Path("itinerary_id") itinId: Int, @Body itinUpdate: ItinCreationRequest): Observable<ApiResponse<DataUserItin>>

    @PUT("itineraries/{itinerary_id}")
    fun updateItin(@Header(authenHeader) token: String, @Path("itinerary_id") itinId: String, @Body itinUpdate: DataItinUpdate): Observable<DataUserItin>

    // cityID is nullable but has no default, so it must be passed even when it is null; get_days
    // defaults to false and is sent.
    @GET("itineraries")
    fun listItin(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("city_id") cityID: String?,
        @Query("tag_for_itinerary_ids") tag_for_itinerary_ids: String? = null,
        @Query("get_days") get_days: Boolean = false
    ): Observable<ApiResponse<ReturnQuery<DataUserItin>>>

    // Takes the same filters as listItin, but cityId defaults to null here, so callers can leave
    // it out.
    @GET("itineraries/me")
    fun getMyItineraries(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("city_id") cityId: String? = null,
        @Query("tag_for_itinerary_ids") tag_for_itinerary_ids: String? = null,
        @Query("get_days") get_days: Boolean = false
    ): Observable<ApiResponse<ReturnQuery<DataUserItin>>>

    @DELETE("itineraries/{itinerary_id}")
    fun deleteITin(@Path("itinerary_id") itinId: Int): Observable<ApiResponse<Any>>

    // distancematrix is marked encoded, so Retrofit inserts it without percent-encoding and the
    // caller must pass an already URL-safe value. map is the only required value; proxy, abroad
    // and direction are dropped when null.
    @GET("itineraries/route")
    fun route(
            @Query("map") map: String,
            @Query("proxy") proxy: Boolean? = null,
            @Query("abroad") abroad: String? = null,
            @Query("direction") direction: String? = null,
            @Query("distancematrix", encoded = true) distancematrix: String? = null
    ): Observable<ApiResponse<ItinRoutingRepository.DistanceMatrixResponse>>

    // All four values are required, and locale is sent here and again by the client's interceptor.
    @GET("users/top")
    fun listTopUser(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("locale") locale: String,
            @Query("user_top_category_id") user_top_category_id: Int
    ): Observable<ApiResponse<ReturnQuery<DataUserTopSubcategory>>>

    // Pinning passes the post id as a query value on POST pins, while unpinning puts it in the
    // path of DELETE pins/{post_id}.
    @DELETE("pins/{post_id}")
    fun unpinpost(@Path("post_id") postid: Int): Observable<ApiResponse<Any>>

    @POST("pins")
    fun pinpost(@Query("post_id") postid: Int): Observable<ApiResponse<Any>>

    // Retrofit rejects a null path value, so uid must be non-null at call time despite its
    // nullable type.
    @GET("users/{userid}/pins")
    fun getPinnedPost(
            @Path("userid") uid: Int?,
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<DataPost>>>

    @GET("users/{userid}")
    fun getUserProfile(@Path("userid") userID: Int): Observable<ApiResponse<DataUser>>

    @GET("posts/{post_id}")
    fun getPost(@Path("post_id") postId: Int): Observable<ApiResponse<DataPost>>

    // keyword is a required, non-null String here, unlike the optional keyword filters elsewhere.
    @GET("users")
    fun listUser(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("keyword") keyword: String): Observable<ApiResponse<ReturnQuery<DataUser>>>

    // The profile changes travel in the body, and the reply has the same SelfUser type as
    // getMyProfile.
    @PUT("users/me")
    fun updateProfile(@Body updateProfileRequest: UpdateProfileRequest): Observable<ApiResponse<SelfUser>>

    @GET("items/{id}")
    fun getItem(@Path("id") itemId: Int): Observable<ApiResponse<ShopItem>>

    // The category id goes in the path, while shop_id and city_id narrow it as optional query
    // values that are dropped when null.
    @GET("shops/shop_categories/{shop_category_id}")
    fun getCategory(@Path("shop_category_id") categoryID: Int, @Query("shop_id") shop_id: Int? = null, @Query("city_id") city_id: String? = null): Observable<ApiResponse<ShopCategoryReturn>>

    @GET("shop_popular_searches")
    fun getShopPopularSearch(): Observable<ApiResponse<ReturnQuery<ShopPopularSearch>>>

    @GET("city_popular_searches")
    fun getShopFeatureCity(): Observable<ApiResponse<ReturnQuery<ShopFeatureCity>>>

    // isRecommend defaults to false and is sent as is_recommend=false; a shopCateId left null is
    // dropped.
    @GET("shops")
    fun getShops(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("is_recommend") isRecommend: Boolean? = false,
            @Query("shop_category_id") shopCateId: Int? = null
    ): Observable<ApiResponse<ReturnQuery<Shop>>>

    @GET("shops/{shop_id}")
    fun getShopDetail(
            @Path("shop_id") id: Int
    ): Observable<ApiResponse<Shop>>

    // isRecommend here is a non-null Boolean defaulting to false, so it is always sent.
    @GET("brands")
    fun getBrands(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("is_recommend") isRecommend: Boolean = false
    ): Observable<ApiResponse<ReturnQuery<Brand>>>

    @POST("issues")
    fun reportIssue(@Body dataIssueRequest: DataIssueRequest): Observable<ApiResponse<Any>>

    // Sends the route request as the body and gets back a DataItin, a different type from the
    // DataUserItin that createItin returns.
    @POST("itineraries/auto")
    fun autoGenItin(@Body autoItinRequest: ItinAutoRouteRequest): Observable<ApiResponse<DataItin>>

    // forgetPWgetOTP is a GET on tokens/forget, while getOTP is a POST on tokens/otp. Both take
    // email or phone as optional query values and type the reply as Any.
    @GET("tokens/forget")
    fun forgetPWgetOTP(
            @Query("email") email: String? = null,
            @Query("phone") phone: String? = null
    ): Observable<ApiResponse<Any>>

    @POST("tokens/otp")
    fun getOTP(
            @Query("email") email: String? = null,
            @Query("phone") phone: String? = null
    ): Observable<ApiResponse<Any>>

    // Custom profile images are addressed by Int id: DELETE and PUT share the
    // users/me/custom_profile_image/{id} path, and POST adds one from an UploadProFileImageRequest
    // body.
    @GET("users/me/custom_profile_image")
    fun listMyProfileImages(): Observable<ApiResponse<ReturnQuery<ProfileImage>>>

    @POST("users/me/custom_profile_image")
    fun uploadProfileImage(@Body request: UploadProFileImageRequest): Observable<ApiResponse<ProfileImage>>

    @DELETE("users/me/custom_profile_image/{id}")
    fun delectProfileImage(@Path("id") profileimageId: Int): Observable<ApiResponse<Any>>

    @PUT("users/me/custom_profile_image/{id}")
    fun useProileImage(@Path("id") profileimageId: Int): Observable<ApiResponse<ProfileImage>>

    // Registration sends every value as a query parameter on a POST. email and phone are optional,
    // while name, otp and password are required.
    @POST("users")
    fun regUser(
            @Query("email") email: String? = null,
            @Query("phone") phone: String? = null,
            @Query("name") name : String,
            @Query("otp") otp: String,
            @Query("password") password: String
    ): Observable<ApiResponse<SelfUser>>

    @POST("push_server/reg_device")
    fun regDevicePush(@Body dataPushServerReg: DataPushServerRegRequest): Observable<ApiResponse<Any>>

    // search_type defaults to the three values poi, city and hotel joined by commas, sent as one
    // query value.
    @GET("hotel/search")
    fun searchHotel( @Query("keyword") keyword: String, @Query("search_type") search_type: String = "poi,city,hotel"
    ): Observable<ApiResponse<HotelKeyWordReturn>>

    // Every query value is required. startDate and endDate are plain strings whose format is
    // whatever the caller builds, and update is sent as true or false.
    @GET("hotel/{hotel_id}")
    fun getHotelDetail(
            @Path("hotel_id") hotelId: String,
            @Query("child") child: Int,
            @Query("adult") adult: Int,
            @Query("rooms") rooms: Int,
            @Query("startDate") startDate: String,
            @Query("endDate") endDate: String,
            @Query("update") update: Boolean
    ): Observable<ApiResponse<Hotel>>

    // cursor, hits, child, adult, rooms and both dates are required, and each price, rating,
    // order, stars, city or poi filter is dropped when null. For example, min 100 and max 300 add
    // price_min=100 and price_max=300.
    @GET("hotel/hotels")
    fun listHotel(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("child") child: Int,
        @Query("adult") adult: Int,
        @Query("city_id") city_id: String? = null,
        @Query("rooms") rooms: Int,
        @Query("poi_id") poi_id: String? = null,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("price_max") max: Int? = null,
        @Query("price_min") min: Int? = null,
        @Query("review_rating_min") rMin: Int? = null,
        @Query("review_rating_max") rMax: Int? = null,
        @Query("order") order: String? = null,
        @Query("stars") stars: String? = null
    ): Observable<ApiResponse<HotelReturquery>>

    // Booking returns a DataTransaction, the same type that the shop transaction calls return.
    @POST("hotel/book")
    fun bookHotel(@Body hotelBookRequest: HotelBookRequest): Observable<ApiResponse<DataTransaction>>

    @GET("hotel/transaction")
    fun getHotelTransaction(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("type") type: String
    ): Observable<ApiResponse<ReturnQuery<DataTransaction>>>

    @GET("hotel/reward")
    fun getHotelReward(): Observable<ApiResponse<HotelReward>>

    @GET("hotel/banner")
    fun getHotelBanner(): Observable<ApiResponse<ReturnQuery<HotelBanner>>>

    @GET("coupons/{coupon_id}")
    fun getCoupon(@Path("coupon_id") couponId: Int): Observable<ApiResponse<DataCoupon>>

    // listCoupon and listMyCoupon take a nullable cityID with no default ahead of the paging
    // values, so callers pass null to drop the filter.
    @GET("coupons")
    fun listCoupon(@Query("city_id") cityID: String?, @Query("cursor") cursor: Int, @Query("hits") hits: Int): Observable<ApiResponse<ReturnQuery<DataCoupon>>>

    @GET("coupons/me")
    fun listMyCoupon(@Query("city_id") cityID: String?, @Query("cursor") cursor: Int, @Query("hits") hits: Int): Observable<ApiResponse<ReturnQuery<DataCoupon>>>

    // Redeeming is a POST on coupons/{coupon_id}/redeem with no body, and the reply is typed as a
    // DataCoupon.
    @POST("coupons/{coupon_id}/redeem")
    fun redeemCoupon(@Path("coupon_id") coupon_id: Int): Observable<ApiResponse<DataCoupon>>

    @GET("itinerary/countries")
    fun getItinCountry(): Observable<ApiResponse<ReturnQuery<DataItinCountry>>>

    // Returns a bare DataCountryQuery rather than an ApiResponse wrapper.
    @GET("countries")
    fun getCountries(): Observable<DataCountryQuery>

    @GET("itinerary/countries/{itinerary_country_id}")
    fun getItinCities(@Path("itinerary_country_id") itin_country_id: Int): Observable<ApiResponse<DataItinCites>>

    @GET("itinerary/cities")
    fun getItinCity(@Query("keyword") keyword: String): Observable<ApiResponse<ReturnQuery<DataCity>>>

    // keyword defaults to null and is dropped, so a plain call sends only cursor and hits.
    @GET("cities")
    fun listCity(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("keyword") keyword: String? = null): Observable<ApiResponse<ReturnQuery<DataCity>>>

    // Adding a hotel service uses its own hotel_service_carts path, separate from the carts path
    // that addToCart uses.
    @POST("hotel_service_carts")
    fun addHotelService(
            @Body request: HotelServiceCartRequest
    ): Observable<ApiResponse<CartReturn.HotelServiceItemBasket>>

    @GET("hotel_services/hotel_service_categories/{hotel_service_category_id}")
    fun getHotelServiceCategories(
            @Path("hotel_service_category_id") hotelServiceCategoryId: Int
    ): Observable<ApiResponse<HotelServiceCategoryReturn>>

    // Both check-in calls PUT a body to sibling paths and return the same UserHotelService: one
    // carries QR code data and the other a password.
    @PUT("hotel_services/check_in/qr_code")
    fun checkInHotelQRCode(
            @Body qrCodeRequest: HotelCheckInQRCodeRequest
    ): Observable<ApiResponse<UserHotelService>>

    @PUT("hotel_services/check_in/password")
    fun checkInHotelPassword(
            @Body passwordRequest: HotelCheckInPasswordRequest
    ): Observable<ApiResponse<UserHotelService>>

    // sessionToken is supplied by the caller and sent as sessiontoken; locale is sent here and
    // again by the interceptor.
    @GET("places/autocomplete")
    fun listGoogleLocation(
            @Query("locale") locale: String,
            @Query("input") input: String,
            @Query("sessiontoken") sessionToken: String
    ): Observable<ApiResponse<GoogleLocationReturn>>

    @GET("video/musics")
    fun listMusics(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("type_id") typeId: Int
    ): Observable<ApiResponse<ReturnQuery<Music>>>

    // This call and the two below return a plain List inside ApiResponse rather than a ReturnQuery
    // page, and take no paging values.
    @GET("video/music_type")
    fun listMusicType(): Observable<ApiResponse<List<MusicType>>>

    @GET("video/pasters")
    fun listPasters(): Observable<ApiResponse<List<PastersList>>>

    @GET("video/stickers")
    fun listSticker(): Observable<ApiResponse<List<StickerList>>>

    @GET("contents")
    fun getContents(): Observable<ApiResponse<DataContentResponse>>

    // listCollaborate puts the itinerary id in the path, while listCollaborator sends the same id
    // as a query value on itineraries/collaborator.
    @GET("itineraries/{itinerary_id}/collaborate")
    fun listCollaborate(@Path("itinerary_id") itinerary_id: Int, @Query("cursor") cursor: Int, @Query("hits") hits: Int): Observable<ApiResponse<ReturnQuery<DataUser>>>

    // Adding a collaborator sends user_id as a query value, while removing one puts both ids in
    // the path, so itinerary 5 and user 9 give itineraries/5/collaborate/9.
    @POST("itineraries/{itinerary_id}/collaborate")
    fun addCollaborateUser(@Path("itinerary_id") itinerary_id: Int, @Query("user_id") user_id: Int): Observable<ApiResponse<Any>>

    @DELETE("itineraries/{itinerary_id}/collaborate/{user_id}")
    fun removeCollaborateUser(@Path("itinerary_id") itinerary_id: Int, @Path("user_id") user_id: Int): Observable<ApiResponse<Any>>

    @GET("itineraries/collaborator")
    fun listCollaborator(@Query("itinerary_id") itinerary_id: Int, @Query("cursor") cursor: Int, @Query("hits") hits: Int): Observable<ApiResponse<ReturnQuery<DataUser>>>

    // cityID and my_status are nullable without defaults, so both must be passed, and each is
    // dropped from the URL when null.
    @GET("groups")
    fun listGroup(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("city_id") cityID: String?, @Query("my_status") my_status: Int?): Observable<ApiResponse<ReturnQuery<DataGroup>>>

    // Here cityID comes first, ahead of cursor and hits, unlike in listGroup.
    @GET("groups/me")
    fun listMyGroup(@Query("city_id") cityID: String?, @Query("cursor") cursor: Int, @Query("hits") hits: Int): Observable<ApiResponse<ReturnQuery<DataGroup>>>

    // createGroup and editGroup share the DataGroupForUpdate body; only editGroup names the group
    // in the path.
    @POST("groups")
    fun createGroup(@Body dataGroup: DataGroupForUpdate): Observable<ApiResponse<DataGroup>>

    @PUT("groups/{group_id}")
    fun editGroup(
        @Path("group_id") groupId: Int,
        @Body dataGroup: DataGroupForUpdate
    ): Observable<ApiResponse<DataGroup>>

    @GET("groups/{group_id}")
    fun getGroup(@Path("group_id") groupId: Int): Observable<ApiResponse<DataGroup>>

    @GET("groups/group_discussions")
    fun listGroupDiscussion(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("group_id") groupId: Int): Observable<ApiResponse<ReturnQuery<DataGroupDiscussion>>>

    // Discussions, and the questions below, are created with their text as a query value on POST
    // rather than in a body, so the text appears in the URL.
    @POST("groups/group_discussions")
    fun createGroupDiscussion(@Query("group_id") groupId: Int, @Query("discussion") discussion: String): Observable<ApiResponse<DataGroupDiscussion>>

    @GET("groups/group_questions")
    fun listGroupQuestion(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("group_id") groupId: Int): Observable<ApiResponse<ReturnQuery<DataGroupQuestion>>>

    @POST("groups/group_questions")
    fun createGroupQuestion(@Query("group_id") groupId: Int, @Query("question") question: String): Observable<ApiResponse<DataGroupQuestion>>

    // status is nullable without a default; passing null leaves the status filter out of the
    // request.
    @GET("groups/group_members")
    fun listGroupMember(@Query("cursor") cursor: Int, @Query("hits") hits: Int, @Query("group_id") groupId: Int, @Query("status") status: Int?): Observable<ApiResponse<ReturnQuery<DataGroupMember>>>

    // applyGroup and updateGroupMember send the same DataGroupMemberForUpdate body, and the get,
    // update and delete calls address a member by a String path id.
    @POST("groups/group_members")
    fun applyGroup(@Body dataGroupMember: DataGroupMemberForUpdate): Observable<ApiResponse<DataGroupMember>>

    @GET("groups/group_members/{group_member_id}")
    fun getGroupMember(@Path("group_member_id")groupMemberId: String): Observable<ApiResponse<DataGroupMember>>

    @PUT("groups/group_members/{group_member_id}")
    fun updateGroupMember(
        @Path("group_member_id") groupMemberId: String,
        @Body dataGroupMember: DataGroupMemberForUpdate
    ): Observable<ApiResponse<DataGroupMember>>

    @DELETE("groups/group_members/{group_member_id}")
    fun deleteGroupMember(@Path("group_member_id") groupMemberId: String): Observable<ApiResponse<Any>>

    // The answer text goes in the query string, like the discussion and question calls above.
    @POST("groups/group_answers")
    fun createGroupAnswer(@Query("group_question_id") groupQuestionId: Int, @Query("answer") answer: String): Observable<ApiResponse<DataGroupAnswer>>

    // setItineraryIsEditing and setItineraryNotEditing differ only in verb, PUT versus DELETE on
    // the same path, and neither sends a body.
    @PUT("itineraries/{itinerary_id}/editing")
    fun setItineraryIsEditing(@Path("itinerary_id") itinerary_id: Int) :Observable<ApiResponse<Any>>

    @DELETE("itineraries/{itinerary_id}/editing")
    fun setItineraryNotEditing(@Path("itinerary_id") itinerary_id: Int) :Observable<ApiResponse<Any>>

    // base and currency_id are optional and dropped when null.
    @GET("fx_rates")
    fun listFxRate(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("base") base: String? = null,
        @Query("currency_id") currency_id: String? = null
    ): Observable<ApiResponse<ReturnQuery<DataFxRate>>>

    // As with getComment, language defaults to "en" ahead of the paging values, so cursor and hits
    // must be named to keep the default. The item id is an Int here but a String in
    // createItemReview.
    @GET("items/review/{item_id}")
    fun listItemReview(
        @Path("item_id") itemId: Int,
        @Query("language") language: String = "en",
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<ItemReview>>>

    @POST("items/review/{item_id}")
    fun createItemReview(
        @Path("item_id") itemId: String,
        @Body request: ShopItemReviewRequest
    ) : Observable<ApiResponse<ItemReview>>

    // Hotel-service items follow the same pattern: an Int id and a language default when listing,
    // and a String id when posting.
    @GET("hotel_services/hotel_service_items/review/{hotel_service_item_id}")
    fun listHotelServiceItemReview(
            @Path("hotel_service_item_id") hotelServiceItemId: Int,
            @Query("language") language: String = "en",
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int
    ): Observable<ApiResponse<ReturnQuery<HotelServiceItemReview>>>

    @POST("hotel_services/hotel_service_items/review/{hotel_service_item_id}")
    fun createHotelServiceItemReview(
        @Path("hotel_service_item_id") hotelServiceItemId: String,
        @Body request: HotelServiceItemReviewRequest
    ) : Observable<ApiResponse<HotelServiceItemReview>>

    // Sends the language as lang rather than language, and it is required here.
    @GET("hotel/review/{hotel_id}")
    fun getHotelReview(
        @Path("hotel_id") hotelId: String,
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int,
        @Query("lang") lang: String
    ): Observable<ApiResponse<ReturnQuery<HotelReview>>>

    @POST("hotel/review/{hotel_id}")
    fun createHotelReview(
            @Path("hotel_id") hotelId: String,
            @Body request: HotelReviewRequest
    ) : Observable<ApiResponse<HotelReview>>

    // Returns a bare ReturnQuery page rather than an ApiResponse wrapper.
    @GET("vending_machines")
    fun getVendingMachines(
        @Query("cursor") cursor: Int,
        @Query("hits") hits: Int
    ): Observable<ReturnQuery<DataVendingMachine>>

    // keyword and city_id are optional and dropped when null; a single location is fetched by Int
    // id with getSelfPickUpLocation below.
    @GET("self_pickup_locations")
    fun listSelfPickUpLocation(
            @Query("cursor") cursor: Int,
            @Query("hits") hits: Int,
            @Query("keyword") keyword: String? = null,
            @Query("city_id") city_id: String? = null
    ): Observable<ApiResponse<ReturnQuery<SelfPickupLocation>>>

    @GET("self_pickup_locations/{self_pickup_location_id}")
    fun getSelfPickUpLocation(
        @Path("self_pickup_location_id") selfPickUpLocationID: Int
    ): Observable<ApiResponse<SelfPickupLocation>>

    // cityId is required and sent as city_id.
    @GET("locations/default_airport")
    fun getDefaultAirport(@Query("city_id") cityId: String): Observable<ApiResponse<DefaultAirport>>
}
