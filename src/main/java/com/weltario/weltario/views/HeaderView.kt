/*
 * Builds a screen header from layout_header in one of three modes chosen by XML attributes: a
 * plain title, an inline search bar, or a caller-supplied layout inflated into a container. In
 * search mode, edits are reported through onSearchTextChange. A keyboard action reports onSearch
 * and then hides the keyboard. The close arrow forwards to the hosting activity's back handling,
 * and the header background is padded below the status bar.
 */
package com.weltario.weltario.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.showKeyboard

class HeaderView(ctx: Context, attrs: AttributeSet) : LinearLayout(ctx, attrs) {

    private val close: ImageView
    private val title: TextView
    private val customeViewContainer: ConstraintLayout
    private val searchEditText: EditText
    private val searchBar: ConstraintLayout
    private val save: TextView
    /**
     * Fixed at construction. A custom layout takes precedence over it when both are given.
     */
    private val is_search: Boolean
    /**
     * Set to -1 when no custom layout attribute was given.
     */
    private val customeViewId: Int
    /**
     * A public property, so a screen assigns it directly. While null, search events are dropped.
     */
    var onSearchListener: HeaderView.OnSearchListener? = null
    private var imeOptionEnable = true


    init {
        val inflater: LayoutInflater = LayoutInflater.from(ctx)
        inflater.inflate(R.layout.layout_header, this, true)
        title = findViewById(R.id.header_title)
        close = findViewById(R.id.header_back)
        save = findViewById(R.id.header_save)
        customeViewContainer = findViewById(R.id.container)
        val typedAttributes = ctx.obtainStyledAttributes(attrs, R.styleable.HeaderView)
        // index 3: title, 2: is search, 1: custom layout, 4: title color, 0: background color
        title.text = typedAttributes.getString(3)
        is_search = typedAttributes.getBoolean(2, false)
        customeViewId = typedAttributes.getResourceId(1, -1)
        // 0x7FFFFFFF serves only as a default to detect a missing attribute. When getColor returns
        // it, the title keeps the layout's own text color.
        val textColor = typedAttributes.getColor(4, 0x7FFFFFFF)
        if (textColor != 0x7FFFFFFF) {
            title.setTextColor(textColor)
        }
        // The same unset-attribute check, applied to the background of header_view_bg.
        val bgColor = typedAttributes.getColor(0, 0x7FFFFFFF)
        if (bgColor != 0x7FFFFFFF) {
            findViewById<ConstraintLayout>(R.id.header_view_bg).setBackgroundColor(bgColor)
        }
        searchBar = findViewById(R.id.search_bar)
        searchEditText = findViewById(R.id.search_edit_text)

        // Exactly one of title and search bar stays visible here, before a custom layout may
        // override both.
        if (is_search) {
            title.visibility = View.GONE
        } else {
            searchBar.visibility = View.GONE
        }
        // A custom layout hides the title and search bar regardless of is_search. It is inflated
        // as a child of the container, which becomes visible only in this case.
        if (customeViewId != -1) {
            searchBar.visibility = View.GONE
            customeViewContainer.visibility = View.VISIBLE
            title.visibility = View.GONE
            LayoutInflater.from(ctx).inflate(customeViewId, customeViewContainer, true)
        }
        // Tapping anywhere on the bar, not only the field, focuses the field and opens the
        // keyboard.
        searchBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                focusSearch()
            }
        })
        searchEditText.setImeActionLabel("search", EditorInfo.IME_ACTION_SEARCH)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onSearchListener?.onSearchTextChange(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Calls with a null event search on the search action and otherwise return false. Key-down and key-up are both consumed, and
                // only key-up with imeOptionEnable searches, once per press.
                if (event != null) {
                    if (event.action == KeyEvent.ACTION_UP && imeOptionEnable) {
                        onSearchListener?.onSearch(v.text.toString())
                        v.context.hideKeyboard()
                    }
                    return true
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH && imeOptionEnable) {
                    onSearchListener?.onSearch(v.text.toString())
                    v.context.hideKeyboard()
                    return true
                }
                return false
            }
        })

        // Recycled after the last attribute read above. The later listeners and padding do not use
        // the array.
        typedAttributes.recycle()

        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only a LanguageSupportActivity host reacts; otherwise the tap does nothing.
                if (ctx is LanguageSupportActivity) {
                    (ctx as LanguageSupportActivity).onBackPressed()
                }
            }
        })


        // push the header content below the status bar
        val statusBarHeight: Int
        // When the platform dimension is missing this is 0, so only the extra margin is applied.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        } else {
            statusBarHeight = 0
        }
        // Replaces only the top padding of header_view_bg and keeps the layout's left, right and
        // bottom values.
        findViewById<ConstraintLayout>(R.id.header_view_bg).setPadding(findViewById<ConstraintLayout>(R.id.header_view_bg).paddingLeft, statusBarHeight + Constants.STATUS_BAR_EXTRA_TOP_MARGIN, findViewById<ConstraintLayout>(R.id.header_view_bg).paddingRight, findViewById<ConstraintLayout>(R.id.header_view_bg).paddingBottom)

    }


    fun setSearchHint(textResId: Int) {
        searchEditText.setHint(textResId)
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setTitle(titleId: Int) {
        this.title.setText(titleId)
    }


    /**
     * Exposes the field so callers can attach their own listeners or read its text directly.
     */
    fun getSearchEditText(): EditText{
        return  searchEditText
    }

    /**
     * With false, key events on the field are consumed without searching. A DONE action without an
     * event returns false and is left to default handling.
     */
    fun enableSearchImeOption(value: Boolean) {
        searchEditText.imeOptions = if (value) {
            EditorInfo.IME_ACTION_SEARCH
        } else {
            EditorInfo.IME_ACTION_DONE
        }
        imeOptionEnable = value
    }

    /**
     * Also called by the search bar's click listener set up in init.
     */
    fun focusSearch() {
        searchEditText.requestFocus()
        context.showKeyboard()
    }

    interface OnSearchListener {
        fun onSearch(text: String)
        fun onSearchTextChange(text: String)
    }
}
