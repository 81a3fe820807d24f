/*
 * For each emitted group, shows the activity's loading dialog and then starts background work that
 * rebinds the views and later dismisses that dialog.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.group.data.DataGroup
import io.reactivex.functions.Consumer
import org.jetbrains.anko.doAsync

class GroupDetailActivityGroupConsumer<T>(val activity: GroupDetailActivity): Consumer<DataGroup>{
    override fun accept(p1: DataGroup) {
        activity.showLoadingDialog()
        activity.doAsync(task = GroupDetailActivityAsyncWork(this))

    }
}
