/*
 * Shows one text page picked by the CONTENT_TAG extra. That value chooses both the header title
 * and the ContentRepository call, and any other or missing value falls back to the about-us page.
 * The repository result is observed, and once it parses to non-empty text it is rendered as HTML
 * into a scrolling TextView.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.repositories.ContentRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderView
import com.uber.autodispose.AutoDispose

class ContentActivity : LanguageSupportActivity() {

    companion object {
        const val CONTENT_TAG = "content"

        const val ABOUT_US = "A"
        const val TERMS = "T"
        const val PRIVACY = "P"
    }

    private val repos = ContentRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        renderLayout()
    }

    private fun renderLayout() {
        val header = findViewById<HeaderView>(R.id.header)


        // The extra is read twice, here and for contentObservable below. Both when blocks must
        // keep the same cases and the same fallback, or the title would not match the page loaded.
        val stringId = when (intent.getStringExtra(CONTENT_TAG)) {
            ABOUT_US -> R.string.settings_about
            TERMS -> R.string.settings_terms_and_condition
            PRIVACY -> R.string.settings_privacy_and_condition
            else -> R.string.settings_about
        }

        header.setTitle(stringId)

        val contentView = findViewById<TextView>(R.id.activity_content_content)
        // Lets the TextView scroll its own text when the content is longer than the view.
        contentView.movementMethod = ScrollingMovementMethod()
        val contentObservable = when (intent.getStringExtra(CONTENT_TAG)) {
            ABOUT_US -> {
                repos.getAboutUs()
            }
            TERMS -> {
                repos.getTerms()
            }
            PRIVACY -> {
                repos.getPrivacy()
            }
            else -> {
                repos.getAboutUs()
            }
        }

        // The subscription is built through AutoDispose with onDestroyScopeProvide as its scope,
        // so it is disposed when that scope ends rather than outliving the activity.
        contentObservable
                .uiThread()
                .showBlockLoading(this)
                .successOnly()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    val parsed = it?.parse()
                    // A null result, or one that parses to an empty string, leaves the text view
                    // unchanged.
                    if (parsed?.isNotEmpty() == true) {
                        val contentString =
                                parsed.replace("\n", "<br>")
                        contentView.text = Html.fromHtml(contentString)
                    }
                }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

}
