/*
 * View-model state for a shop category screen, optionally scoped to one shop and one city. `init`
 * must run before any observable getter, because it fills the lateinit fields. A city-id subject
 * feeds the category query through `switchMap`, and the banner, hot-sale, recommended-shop and
 * recommended-brand streams all chain off that category result, so changing the city re-runs them.
 * Paged shop and item lists come from two `GeneralDataPool` instances. Item lists per sub-category
 * are kept in a map and merged when the screen's own category asks for its items.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.shop.Dataclasses.Brand
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.shop.Dataclasses.ShopBanner
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.shop.Dataclasses.ShopCategoryReturn
import com.weltario.weltario.shop.Dataclasses.ShopFeatureCity
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ShopCategoryViewModel : ViewModel() {

    private lateinit var shopCategoryObservable: Observable<Resource<ShopCategoryReturn>>
    private lateinit var shopRepository: GeneralDataPool<Shop>
    private lateinit var itemRepository: GeneralDataPool<Observable<ShopItem>>
    private var shopId: Int? = null
    private var cateID: Int = 0
    private var layer: Int = 1
    private var isShop: Boolean = false
    private var cityId: String? = null
    // By sub-category id, so binding a sub-category again replaces its list instead of adding one.
    private val itemObservables: MutableMap<Int, Observable<Resource<List<Observable<ShopItem>>>>> = mutableMapOf()
    // An empty string stands for "no city filter".
    private val cityIdSubject = BehaviorSubject.create<String>()

    /**
     * `ALL_CITY` is stored as null, sent through the subject as "" and turned back into null by
     * the query below, so choosing all cities sends no city filter. The `BehaviorSubject` replays
     * the latest city to every later subscriber.
     */
    fun init(cateID: Int, layer: Int, shopId: Int? = null, cityId : String? = null) {
        this.cateID = cateID
        this.layer = layer
        this.shopId = shopId
        this.cityId =
            if (cityId == CityLevelRepository.ALL_CITY.city_id) null
            else cityId
        cityIdSubject.onNext(this.cityId ?: "")
        isShop = shopId != null

        shopCategoryObservable =
            cityIdSubject.switchMap {
                ShopRepository.getShopCategory(cateID, if (it.isEmpty()) null else it, shopId).cache()
            }



        shopRepository = object : GeneralDataPool<Shop>() {
            override fun createDataCall(
                cursor: Int,
                hit: Int
            ): Observable<Resource<ReturnQuery<Shop>>> {
                // A category id of 0 means no category filter, so it is sent as null.
                return MainRepository.listShops(
                    cursor, hit,
                    if (cateID == 0) null else cateID
                )
            }

        }
        itemRepository = object : GeneralDataPool<Observable<ShopItem>>(false) {
            override fun createDataCall(
                cursor: Int,
                hit: Int
            ): Observable<Resource<ReturnQuery<Observable<ShopItem>>>> {
                return MainRepository.listItem(
                    cursor,
                    hit, cateId = if (cateID == 0) null else cateID, shopId = shopId
                )
            }

        }
    }

    val bannerObservable: Observable<List<ShopBanner>>
        get() {
            // The `!!` cannot fail here, because the filter has already let through only results
            // with a non-null banner list.
            val observable = shopCategoryObservable
                .filter { it.data?.results?.shop_category_banner != null }
                .map { it.data!!.results.shop_category_banner }

            return observable.uiThread()
        }

    val shopCateGoryReturnObservable: Observable<Resource<ShopCategoryReturn>>
        get() {
            return shopCategoryObservable.uiThread()
        }

    val shopDetailObservable: Observable<Resource<Shop>>
        get() {
            // Without a shop id the stream completes without emitting. The `?: 0` fallback is only
            // a default for the nullable type.
            return if (!isShop) {
                Observable.empty()
            } else ShopRepository.getShopDetail(shopId ?: 0).uiThread()
        }

    val hotSaleItemObservable: Observable<Resource<List<Observable<ShopItem>>>>
        get() {
            val observable = shopCategoryObservable
                .filter { it.data != null }
                .switchMap {
                    // This reloads the first 10 items with the "-wish" argument on every
                    // successful category emission, including those caused by a city change.
                    // `cityId` is read when the category result arrives.
                    return@switchMap MainRepository.listItem(0, 10, if(cateID == 0) null else cateID, shopId,null,"-wish",cityId)
                }.mapUnWrap().cache()
            return observable.uiThread()

        }

    val layerThreeItems: Observable<Resource<List<Observable<ShopItem>>>>
        get() {
            // This does not depend on the category or city stream. Each access builds a new
            // request for the first 4 items, and `cache` shares it only among subscribers of that
            // one instance.
            val observable = MainRepository.listItem(0, 4, cateID, shopId)
                .mapUnWrap().cache()
            return observable

        }

    /**
     * `combineLatest` emits only after every stored sub-category stream has emitted once, and it
     * takes just the first item of each. For example, sub-category lists of 2, 4 and 4 items yield
     * a list of 3 items. With an empty map it completes without emitting.
     */
    private fun getAllItemObservable(): Observable<Resource<List<Observable<ShopItem>>>> {
        return Observable.combineLatest(itemObservables.values) { a ->
            val results = a.toMutableList()
                .map { (it as Resource<List<Observable<ShopItem>>>).data?.firstOrNull() }
                .filterNot { it == null }
                .map { it!! }
            Resource.success(results)
        }
    }

    val recommandedShop: Observable<List<Shop>>
        get() {
            return shopCategoryObservable
                .filter { it.data != null }
                .switchMap {
                    // The id comes from the returned category, not from `cateID`, and 0 is sent as
                    // null.
                    val categoryId = it.data!!.results.id
                    ShopRepository.listShop(
                        0,
                        10,
                        null,
                        if (categoryId == 0) null else categoryId
                    )
                }
                .filter { it.data?.results != null }
                .map { it.data!!.results.toList() }
                .cache()
        }

    val recoomandedBrand: Observable<List<Brand>>
        get() {
            return shopCategoryObservable
                .filter { it.data != null }
                .switchMap {
                    // The brand request does not use the category data. It is only re-issued each
                    // time a category result arrives.
                    ShopRepository.listBrand(0, 10, true)
                        .filter { it.data?.results != null }
                        .map { it.data!!.results.toList() }
                }
        }


    val itemListObservable: Observable<EventWithPayload<Observable<ShopItem>>>
        get() = itemRepository.dataObservalbe

    fun getMoreItem() {
        itemRepository.getMore()
    }

    val shopListObservable : Observable<EventWithPayload<Shop>>
        get() = shopRepository.dataObservalbe

    val featureCitiesObservable : Observable<Resource<List<ShopFeatureCity>>>
        get() = ShopRepository.getShopFeatureCities().mapUnWrap().uiThread()

    fun getMoreShop(){
        shopRepository.getMore()
    }

    fun setCityId(cityId: String?) {
        this.cityId = cityId
        // A null city is sent as "", which the category query treats as no city filter.
        cityIdSubject.onNext(cityId ?: "")
    }

    /**
     * A sub-category gets 2 items when `layout_id` is 1 and 4 otherwise, and its successful
     * results are stored under its id, replacing any earlier entry. Asking for the screen's own
     * category returns the merged first items, so it only covers sub-categories already stored.
     */
    fun getItemObservable(category: ShopCategory): Observable<Resource<List<Observable<ShopItem>>>> {
        val observable =
            if (category.id != cateID) {
                MainRepository.listItem(
                    0,
                    if (category.layout_id == 1) 2 else 4,
                    category.id,
                    shopId
                )
                    .mapUnWrap().cache().also {
                        this.itemObservables[category.id] = it.filter { it.status == Resource.Companion.Status.SUCCESS }
                    }
            } else {
                getAllItemObservable()
            }

        return observable.uiThread()
    }
}
