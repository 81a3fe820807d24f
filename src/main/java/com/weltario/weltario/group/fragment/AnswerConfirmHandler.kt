/*
 * Closes the owner's dialog once an answer is confirmed, then reloads the group and passes the
 * result to GroupRefreshConsumer.
 */
package com.weltario.weltario.group.fragment

import com.weltario.weltario.group.data.DataGroupAnswer
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

internal class AnswerConfirmHandler(val owner: AnswerConfirmListener) :
    (DataGroupAnswer) -> Unit {
    override fun invoke(it: DataGroupAnswer) {
        owner.dialog.dismiss()
        // AutoDispose binds the reload to the fragment's scope provider.
        owner.owner.fragment.groupVm.getGroup().uiThread().`as`(AutoDispose.autoDisposable(owner.owner.fragment.scopeProvider)).subscribe(GroupRefreshConsumer(this))

    }

}
