/*
 * Shows the notification list in a recycler view and marks all notifications read when the screen
 * opens. A paging pool fetches each page through MainRepository.listNotification. A list helper
 * observes the pool's dataObservalbe, asks the pool for more through getMore, and wraps each
 * DataNotification in a NotificationCell.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.NotificationCell
import com.weltario.weltario.main.data.DataNotification
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.autoDispose

import io.reactivex.Observable

class NotificationActivity : LanguageSupportActivity() {
    private lateinit var recyclerView: SimpleRecyclerView

    /**
     * This anonymous pool subclass only supplies the page request; cursor and hit go to
     * listNotification unchanged.
     */
    private val repository = object : GeneralDataPool<DataNotification>() {
        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataNotification>>> =
            MainRepository.listNotification(cursor, hit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        recyclerView = findViewById(R.id.recycler_view)

        // The helper is not kept in a field; its overrides send paging requests to the pool and
        // build one cell per item.
        object : RecyclerViewListHelper<DataNotification>(
            recyclerView, repository.dataObservalbe,onDestroyScopeProvide
        ) {
            override fun onGetMore() {
                repository.getMore()
            }

            override fun getCellFromData(data: DataNotification, postition: Int): SimpleCell<*, *> =
                NotificationCell(data)
        }

        markAllNotificationRead()
    }

    private fun markAllNotificationRead(){
        // The result is ignored because subscribe gets no handlers, and autoDispose ties the
        // request to onDestroyScopeProvide so it is dropped when that scope ends.
        SelfUserRepository.markAllNotificationRead()
            .autoDispose(onDestroyScopeProvide)
            .subscribe()
    }
}
