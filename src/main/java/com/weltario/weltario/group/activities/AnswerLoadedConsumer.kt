/*
 * Ignores the loaded group resource and only removes the activity's loading dialog once the reload
 * emits.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

class AnswerLoadedConsumer<T>(private val activity: GroupDetailActivity) : Consumer<Resource<T>> {
   override fun accept(t: Resource<T>?) {
      activity.popLoadingDialog()
   }

}
