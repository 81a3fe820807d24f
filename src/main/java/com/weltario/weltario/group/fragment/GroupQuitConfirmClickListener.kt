/*
 * On confirm, removes the current user's membership through GroupMemberViewModel, then closes the
 * dialog and pops the fragment back stack.
 */
package com.weltario.weltario.group.fragment

import android.view.View
import com.weltario.weltario.group.viewModels.GroupMemberViewModel
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose
import androidx.lifecycle.ViewModelProviders

internal class GroupQuitConfirmClickListener(
    val owner: GroupQuitClickListener,
    val dialog: GeneralConfirmCancelDialogFragment
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // The current user must be in group_members: with no match, [0] throws
        // IndexOutOfBoundsException, and with duplicates the first match is used.
        val vm = ViewModelProviders.of(owner.fragment).get(GroupMemberViewModel::class.java)
        // the membership entry of the current user
        vm.groupMemberId = owner.dataGroup.group_members
            .filter { it.user.userid == SelfUserRepository.getUserID() }[0].id
        // groupMemberId is assigned on the same view model instance before deleteGroupMember() is
        // called.
        vm.deleteGroupMember()
            .uiThread()
            .showBlockLoading(owner.fragment.requireActivity())
            .`as`(AutoDispose.autoDisposable(owner.fragment.scopeProvider))
            .subscribe {
                // The dialog closes and the screen is left only when the delete emits a value.
                dialog.dismiss()
                owner.fragment.fragmentManager!!.popBackStack()
            }
    }
}
