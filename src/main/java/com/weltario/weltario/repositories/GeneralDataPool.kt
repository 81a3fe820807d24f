/*
 * Loads paged data from the cursor repository and turns each result into an add, end, error or
 * loading event. Retained items are appended to one shared list, and reloadSource carries clear
 * and add events into the same shared stream. Once setWithFixedData has run, isLocked blocks
 * getMore, so the pool only serves the fixed list. After that, adding a filter re-filters the held
 * list instead of fetching again. New subscribers first get a copy of everything loaded so far.
 */
package com.weltario.weltario.repositories

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/*
 *
 * EventWithPayload Add => add data to the reciever
 * EventWithPayload Loading => data is being loaded
 * EventWithPayload Clear => clear all Data
 *
 *
 * */

abstract class GeneralDataPool<RequestType>(val startWithClean:Boolean = true) :  NewCursorRepository<RequestType>()  {

    private val accumatedData: MutableList<RequestType> = mutableListOf()

    private val reloadSource:PublishSubject<EventWithPayload<RequestType>> = PublishSubject.create()

    private val poolFilters: MutableList<PoolFilter<RequestType>> = mutableListOf<PoolFilter<RequestType>>()

    // an item is kept only if every filter retains it
    private fun retained(items: List<RequestType>) = items.filter { item -> !poolFilters.any { !it.shouldRetain(item) } }

    abstract class PoolFilter<T>{
        abstract fun shouldRetain(data: T):Boolean
    }


    fun reload(){
        reset()
        accumatedData.clear()
        reloadSource.onNext(EventWithPayload.buildClear())
        getMore()
    }


    override fun getMore() {
        // When locked, paging is skipped, so reload only clears and emits Clear.
        if(!isLocked) {
            super.getMore()
        }
    }

    fun addFilter(filter:PoolFilter<RequestType>) {
        poolFilters.add(filter)
        if (isLocked) {
            // retained builds a new list, so the clear inside reload does not empty the data
            // passed here.
            setWithFixedData(retained(accumatedData))
        } else {
            reload()
        }
    }

    val loadedData: MutableList<RequestType> get() = accumatedData


    /**
     * share makes all subscribers use one upstream paging subscription, so each page is appended
     * to accumatedData once.
     */
    private val mainObservable = this.getMoreDataObs().map {

        when(it.status){
            Resource.Companion.Status.SUCCESS -> {
                if(it.data != null)
                    when{
                        // An empty page ends paging.
                        it.data.isEmpty() -> EventWithPayload.buildEnd<RequestType>()
                        else -> {
                            // The Add event holds only the retained items, so a page of 10 with 3
                            // rejected adds and emits 7, possibly an empty list.
                            val filterResult = retained(it.data)

                            accumatedData.addAll(filterResult)

                            EventWithPayload.buildAdd(filterResult)
                        }



                    }
                else{
                    EventWithPayload.buildError<RequestType>(null,"Success but data null")
                }
            }

            Resource.Companion.Status.ERROR ->{
                EventWithPayload.buildError<RequestType>(null,it.message?:"unexpected error")
            }

            Resource.Companion.Status.LOADING -> {
                EventWithPayload.buildLoading<RequestType>()
            }
        }
    }.mergeWith(reloadSource).share()

    private var isLocked: Boolean = false

    fun setWithFixedData(data: List<RequestType>) {
        this.isLocked = true

        reload()

        accumatedData.addAll(data)
        reloadSource.onNext(EventWithPayload.buildAdd(data))
    }

    val dataObservalbe: Observable<EventWithPayload<RequestType>>
        get() = when {
            // The copy freezes the replayed Add, so later appends do not change what this
            // subscriber received.
            startWithClean -> mainObservable.startWith(listOf(EventWithPayload.buildClear(),EventWithPayload.buildAdd(accumatedData.toMutableList())))
            else ->  mainObservable.startWith(listOf(EventWithPayload.buildAdd(accumatedData.toMutableList())))
        }

}
