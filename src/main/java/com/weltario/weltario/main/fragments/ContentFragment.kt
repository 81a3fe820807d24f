/*
 * Shows a read-only dialog with a title and one block of text, without a confirm button.
 * newInstance puts both strings into the fragment arguments. The title is read back from the
 * arguments, and the text is shown in a single ContentCell once the view is rendered.
 */
package com.weltario.weltario.main.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.utility.Util

class ContentFragment : PickerDialogFragment() {

    companion object {
        private const val TITLE_TAG = "TITLE_TAG"
        private const val CONTENT_TAG = "CONTENT_TAG"

        /**
         * Both getTitle and onViewRendered force-unwrap these arguments, so the fragment must be
         * created here or given the same keys.
         */
        fun newInstance(title: String, content: String, iconResId: Int? = null): ContentFragment {
            val f = ContentFragment()
            f.arguments = Bundle().apply {
                putString(TITLE_TAG, title)
                putString(CONTENT_TAG, content)
            }
            return f
        }
    }

    private var content = ""
    /**
     * Throws if the arguments are missing.
     */
    override fun getTitle(): String? = arguments!!.getString(TITLE_TAG)
    override fun needConfirmButton(): Boolean = false
    override fun onViewRendered(v: View) {
        super.onViewRendered(v)

        recyclerView.run {
            // Keeps the list at least 40dp tall, so a short text still gives the dialog a visible
            // body.
            minimumHeight = Util.convertDPtoPX(40, v.context)
        }
        // Throws if no content was stored. Otherwise the text is kept in the content field and
        // shown as the only cell.
        arguments!!.getString(CONTENT_TAG)!!.let {
            content = it
            addCells(listOf(ContentCell(it)))
        }
    }

    class ContentCell(content: String) : SimpleCell<String, ContentCell.ContentCellViewHolder>(content) {
        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ContentCellViewHolder {
            return ContentCellViewHolder(cellView)
        }

        override fun onBindViewHolder(holder: ContentCellViewHolder, position: Int, context: Context, payload: Any?) {
            // The item is the content string passed to the constructor.
            holder.content.text = item
        }

        override fun getLayoutRes(): Int {
            return R.layout.content_cell
        }

        class ContentCellViewHolder(view: View) : SimpleViewHolder(view) {
            val content: TextView = view.findViewById(R.id.content_cell_content)
        }
    }
}
