/*
 * Builds an app header from layout_header_search. XML attributes decide at construction which
 * parts are shown: back arrow, title, search area, search mode and profile picture. Typed text
 * flows from the edit text to an OnSearchListener. Every edit reports onSearchTextChange, while
 * the search button or a keyboard action reports onSearch and then hides the keyboard. The profile
 * picture opens ProfileActivity, the back arrow forwards to the hosting activity's back handling,
 * and the header content is padded below the status bar. Public methods let a screen change the
 * title, icon, listeners and keyboard behaviour afterwards.
 */
package com.weltario.weltario.views

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.profile.activites.ProfileActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.showKeyboard
import de.hdodenhof.circleimageview.CircleImageView

class HeaderSearchView(ctx: Context, attrs: AttributeSet) : ConstraintLayout(ctx, attrs) {

    val actionIcon: ImageView
    private val titleTextView: TextView
    private val back: ImageView
    private val searchTextView: TextView
    private val searchEditText: EditText
    private val searchBtn: Button
    private val profilePicture: CircleImageView
    private val searchContainer: ConstraintLayout
    private val badge: BadgeView
    /**
     * Read at each event, so events that arrive before setOnSearchListener, or after it is given
     * null, are dropped.
     */
    private var onSearchListener: HeaderSearchView.OnSearchListener? = null
    /**
     * Read by the editor-action listener. While false, keyboard actions never call onSearch. It is
     * changed only through enableSearchImeOption.
     */
    private var imeOptionEnable = true

    init {
        val inflater: LayoutInflater = LayoutInflater.from(ctx)
        inflater.inflate(R.layout.layout_header_search, this, true)
        // Values are read below by index, so those indices must match the order of the
        // HeaderSearchView styleable. The array is recycled near the end of init, after the last
        // read.
        val typedAttributes = ctx.obtainStyledAttributes(attrs, R.styleable.HeaderSearchView)

        back = findViewById(R.id.header_back)
        searchContainer = findViewById(R.id.header_search_container)
        actionIcon = findViewById(R.id.header_action_icon)
        searchEditText = findViewById(R.id.header_search_et)
        profilePicture = findViewById(R.id.header_profile_picture)
        searchTextView = findViewById(R.id.header_search_tv)
        searchBtn = findViewById(R.id.header_search_btn)
        titleTextView = findViewById(R.id.header_title)
        badge = findViewById(R.id.user_badge)

        // set visibility of search text or edit text.
        if (typedAttributes.getBoolean(0, false)) {
            searchEditText.visibility = View.GONE
            searchTextView.visibility = View.VISIBLE
        } else {
            searchEditText.visibility = View.VISIBLE
            searchTextView.visibility = View.GONE
        }


        // set title visibility
        if (typedAttributes.getBoolean(6, false)) showTitle() else hideTitle()


        // search container visibility
        if (typedAttributes.getBoolean(5, true)) showSearch() else hideSearch()


        // back button visibility
        if (typedAttributes.getBoolean(3, false))
            back.visibility = View.VISIBLE else back.visibility = View.GONE


        // profile picture visibility
        if (typedAttributes.getBoolean(4, true))
            profilePicture.visibility = View.VISIBLE else profilePicture.visibility = View.GONE


        // setting title
        titleTextView.text = typedAttributes.getString(7)

        // setting search text
        searchTextView.text = typedAttributes.getString(1)

        // This default listener is replaced, not supplemented, if setSearchButtonOnClickListener
        // is called later.
        searchBtn.text = typedAttributes.getString(2)
        searchBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onSearchListener?.onSearch(searchEditText.text.toString())
                v.context.hideKeyboard()
            }
        })

        // The hint reuses attribute index 1, the same text given to searchTextView, so both search
        // modes show the same prompt.
        searchEditText.hint = typedAttributes.getString(1)
        searchEditText.setImeActionLabel("search", EditorInfo.IME_ACTION_SEARCH)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty string, so the listener always receives
                // a non-null value.
                onSearchListener?.onSearchTextChange(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Calls that carry a KeyEvent are consumed. Calls with a null event search on the
                // search action and otherwise return false.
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


        profilePicture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Started with the context the view was constructed with.
                val intent = Intent(ctx, ProfileActivity::class.java)
                ctx.startActivity(intent)
            }
        })

        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With any other host context, the back arrow does nothing.
                if (ctx is LanguageSupportActivity) {
                    ctx.onBackPressed()
                }
            }
        })

        typedAttributes.recycle()

        // push the header content below the status bar
        val statusBarHeight: Int
        // getIdentifier returns 0 when the platform has no such dimension, which falls back to a
        // status bar height of 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        } else {
            statusBarHeight = 0
        }
        // Only the top padding of header_cl changes; left, right and bottom keep the layout's
        // values. For example, a 24px status bar gives a top padding of 24 plus
        // STATUS_BAR_EXTRA_TOP_MARGIN.
        findViewById<ConstraintLayout>(R.id.header_cl).setPadding(findViewById<ConstraintLayout>(R.id.header_cl).paddingLeft, statusBarHeight + Constants.STATUS_BAR_EXTRA_TOP_MARGIN, findViewById<ConstraintLayout>(R.id.header_cl).paddingRight, findViewById<ConstraintLayout>(R.id.header_cl).paddingBottom)

       // Loads the current user's image URL from SelfUserRepository and passes icon_profile2 for
       // both drawable arguments.
       profilePicture.loadWithGlideDrawable(SelfUserRepository.getUserImageUrl(), R.drawable.icon_profile2, R.drawable.icon_profile2)

    }

    fun enableSearchImeOption(value: Boolean) {
        // The IME option and imeOptionEnable change together. With false, key events on the field
        // are still consumed but no longer search. A DONE action that arrives without an event
        // returns false, leaving it to the default handling.
        searchEditText.imeOptions = if (value) {
            EditorInfo.IME_ACTION_SEARCH
        } else {
            EditorInfo.IME_ACTION_DONE
        }
        imeOptionEnable = value
    }

    fun setSearchTextViewOnClickListener(onClickListener: View.OnClickListener) {
        searchTextView.setOnClickListener(onClickListener)
    }

    fun setSearchButtonOnClickListener(onClickListener: View.OnClickListener) {
        // Replaces the built-in listener set in init, which called onSearch and hid the keyboard.
        searchBtn.setOnClickListener(onClickListener)
    }

    fun setActionIconImage(resId: Int) {
        actionIcon.setImageResource(resId)
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setTitle(titleId: Int) {
        titleTextView.text = context.getString(titleId)
    }

    fun showTitle() {
        titleTextView.visibility = View.VISIBLE
    }

    fun hideTitle() {
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        titleTextView.visibility = View.INVISIBLE
    }

    fun hideSearch() {
        searchContainer.visibility = View.INVISIBLE
    }

    fun showSearch() {
        searchContainer.visibility = View.VISIBLE
    }

    fun setSearchEditTextOnClickListener(onClickListener: OnClickListener) {
        searchEditText.setOnClickListener(onClickListener)
    }

    /**
     * Unlike searchEditTextRequestFocus, this also opens the keyboard.
     */
    fun focusSearch() {
        searchEditText.requestFocus()
        context.showKeyboard()
    }

    fun setOnSearchListener(onSearchListener: OnSearchListener?) {
        this.onSearchListener = onSearchListener
    }

    interface OnSearchListener {
        fun onSearch(text: String)
        fun onSearchTextChange(text: String)
    }

    fun loadUserProfile(context: Context) {
    }

    fun searchEditTextRequestFocus() {
        searchEditText.requestFocus()
    }

}
