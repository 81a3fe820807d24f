/*
 * Shows the comments of one post in a bottom sheet and lets the user write a new one. newInstance
 * stores the post id, and onCreate reads it back and creates the view model. onCreateView passes
 * the id to the view model and wires the list and the text field to it, so onCreate must run first
 * because vm is lateinit. Typing toggles between two send buttons. A tap on the visible one posts
 * through the view model, and the sheet closes on success.
 */
package com.weltario.weltario.main.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.main.cells.CommentCell
import com.weltario.weltario.main.data.DataComment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CommentViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

class CommentDialogFragment : BottomSheetDialogFragment() {

    private lateinit var vm: CommentViewModel
    /**
     * Keeps -1 only when neither bundle nor arguments exist; otherwise it becomes the stored id,
     * or 0 if the key is absent.
     */
    private var post_id = -1
    /**
     * List subscriptions made through this provider end when the fragment reaches ON_DESTROY.
     */
    private val scopeProvider: AndroidLifecycleScopeProvider =
        AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Open the bottom sheet fully expanded
        dialog.setOnShowListener { dialogInterface ->
            try {
                // Any failure here, such as a failed cast or a missing sheet view, is swallowed by
                // the catch, and the sheet then opens in its default state.
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                val sheetInternal =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behaviour: BottomSheetBehavior<*> = BottomSheetBehavior.from(sheetInternal!!)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            } catch (e: Exception) {
            }
        }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so the dialog later created in onCreateDialog
        // uses it.
        setStyle(
            STYLE_NORMAL,
            R.style.DialogFragment
        )
        // bundle is a plain property, not the fragment arguments. A fragment recreated by the
        // system has it null, so the id is then read from the arguments, which newInstance also
        // sets. getInt returns 0 for a missing key, so this is null only when both are null.
        val args = bundle ?: arguments
        if (args?.getInt(DATAPOST_TAG) != null) {
            post_id = args.getInt(DATAPOST_TAG)
        }

        // ViewModelProviders scopes the view model to this fragment, so the same instance survives
        // configuration changes.
        vm = ViewModelProviders.of(this).get(CommentViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.comment_dialog, container, false)
        dialog!!.setCanceledOnTouchOutside(true)
        val recyclerView = view.findViewById<SimpleRecyclerView>(R.id.comment_view_recycler_view)
        // The view model receives the post id read in onCreate before the list helper subscribes
        // to its data.
        vm.init(post_id)

        // The helper is built only for what its constructor sets up and is not stored. It gets
        // vm.obs and the scope provider, forwards requests for the next page to vm.getMore, and
        // turns each DataComment into a CommentCell.
        object : RecyclerViewListHelper<DataComment>(recyclerView, vm.obs, scopeProvider) {
            override fun onGetMore() {
                vm.getMore()
            }

            override fun getCellFromData(data: DataComment, postition: Int): SimpleCell<*, *> {
                return CommentCell(data)
            }
        }

        // Non-empty text shows the first send button and hides the second; empty text does the
        // reverse. Only the first button gets a click listener here, and it is set again on every
        // change. The listener reads the field when tapped, so it posts the current text.
        RxTextView.afterTextChangeEvents(view.findViewById<EditText>(R.id.comment_view_content))
            .subscribe { event ->
                if (event.view().text.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.comment_view_send_button).also {
                        it.visibility = View.VISIBLE
                        it.setOnClickListener {
                            postComment(event.view().text.toString())
                        }
                    }

                    view.findViewById<TextView>(R.id.comment_view_send_button2).also {
                        it.visibility = View.GONE
                    }
                } else {
                    view.findViewById<TextView>(R.id.comment_view_send_button).also {
                        it.visibility = View.GONE
                    }
                    view.findViewById<TextView>(R.id.comment_view_send_button2).also {
                        it.visibility = View.VISIBLE
                    }
                }
            }

        return view
    }

    private fun postComment(string: String) {
        // The call blocks the screen with a loading indicator while the comment is sent.
        vm.comment(string).uiThread()
            .showBlockLoading(requireContext())
            .subscribeOnSituation(
                onLoading = {},
                onError = {
                    if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                        // Only the visitor-without-privilege error gets a response here: a login
                        // suggestion carrying the server's message. Other errors show nothing from
                        // this method.
                        context?.let { ctx ->
                            ctx.SuggestLoginDialog(it.errorMessage)
                        }
                    }
                },
                onSuccess = {
                    context?.let { ctx ->
                        ctx.showToast(R.string.comment_posted)
                        // The toast and dismiss run only while the fragment still has a context.
                        dismiss()
                    }
                }
            )
    }

    companion object {
        /**
         * The same Bundle is stored both in the plain bundle property and in the fragment
         * arguments, so the id is still found after the system recreates the fragment.
         */
        fun newInstance(post_id: Int): CommentDialogFragment {
            val fragment = CommentDialogFragment()
            val bundle = Bundle()
            bundle.putInt(DATAPOST_TAG, post_id)
            fragment.bundle = bundle
            fragment.arguments = bundle
            return fragment
        }

        const val DATAPOST_TAG = "dataPOST_TAG"
    }

    var bundle: Bundle? = null

}
