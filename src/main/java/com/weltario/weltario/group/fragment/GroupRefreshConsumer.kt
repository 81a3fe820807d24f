/*
 * Takes the reloaded group and closes the activity's loading dialog whatever the Resource holds;
 * the fragment's context must be a LanguageSupportActivity, or the cast throws ClassCastException.
 */
package com.weltario.weltario.group.fragment

import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.Resource
import io.reactivex.functions.Consumer

internal class GroupRefreshConsumer(private val owner: AnswerConfirmHandler) :
    Consumer<Resource<DataGroup>> {
    override fun accept(t: Resource<DataGroup>) {
        (owner.owner.owner.fragment.context as LanguageSupportActivity).popLoadingDialog()
    }
}
