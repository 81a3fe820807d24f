/*
 * Runs as the background task started by the group consumer and posts two steps to the UI thread:
 * it rebinds the activity's views, then hides the loading dialog that the consumer opened before
 * starting this task.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.group.data.DataGroup
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.uiThread

class GroupDetailActivityAsyncWork(private val consumer: GroupDetailActivityGroupConsumer<*>): (AnkoAsyncContext<GroupDetailActivity>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<GroupDetailActivity>) {
        p1.uiThread {
            consumer.activity.bindView()
        }
        p1.onComplete {
            consumer.activity.popLoadingDialog()
        }
    }
}
