/*
 * Handles the confirm button of the quit-group dialog by finding the signed-in user's membership,
 * deleting it through GroupMemberViewModel, then closing the dialog and finishing the activity.
 */
package com.weltario.weltario.group.activities

import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.group.viewModels.GroupMemberViewModel
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class QuitConfirmClickListener(private val outer: QuitGroupClickListener,
                               private val dialog: GeneralConfirmCancelDialogFragment) : View.OnClickListener {
   override fun onClick(v: View?) {
      // The view model is scoped to the activity, so every call here with the same activity gets
      // the same GroupMemberViewModel instance.
      val vm = ViewModelProviders.of(outer.activity).get(GroupMemberViewModel::class.java)
      // The membership entry that belongs to the signed-in user
      vm.groupMemberId = outer.dataGroup.group_members.filter {
         // At least one member must match the current user ID, because taking [0] of an empty
         // filter result throws.
         it.user.userid == SelfUserRepository.getUserID()
      }[0].id
      vm.deleteGroupMember()
          .uiThread()
          .showBlockLoading(outer.activity)
          .`as`(AutoDispose.autoDisposable(outer.activity.onDestroyScopeProvide))
          .subscribeSuccess {
            dialog.dismiss()
            outer.activity.finish()
         }
   }
}
