package com.weltario.weltario.group.fragment

import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment

/**
 * The reply dialog's callback. It keeps the click listener and the dialog, so AnswerConfirmHandler
 * can close the dialog and reload the fragment's group once the answer is saved.
 */
internal abstract class AnswerConfirmListener(
    val owner: GroupDetailReplyClickListener,
    val dialog: GeneralTextInputDialogFragment
) : GeneralTextInputDialogFragment.GeneralTextInputDialogFragmentCallback
