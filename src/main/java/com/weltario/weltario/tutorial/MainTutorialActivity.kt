/*
 * Runs a full-screen, three-page onboarding pager whose last page gates entry behind accepting the
 * terms. onCreate attaches the nested Pager adapter and a listener that hides the page indicator
 * on the final page. Pager inflates one layout per position and, for position 2 only, wires a
 * selector toggle, a terms text with two clickable ranges opening ContentActivity, and an enter
 * button. Entering with the selector ticked records the tutorial as shown, opens login and
 * finishes this activity. The count of 3 in getCount and the index 2 used in both classes must
 * stay in step.
 */
package com.weltario.weltario.tutorial

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.ContentActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.goToLoginActivity
import com.weltario.weltario.utility.showErrorToast
import com.rd.PageIndicatorView

class MainTutorialActivity : LanguageSupportActivity() {
    private var indicator: PageIndicatorView? = null
    private var swipeRightTv: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen and status bar colour are set before setContentView so the layout is inflated
        // into the already configured window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.statusBarColor = Color.WHITE
        setContentView(R.layout.activity_main_tutorial)
        val viewPager = findViewById<ViewPager>(R.id.maintutorial_viewpager)
        viewPager.adapter = Pager()
        viewPager.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Position 2 is the last of the three pages from getCount, so the indicator is
                // visible only on pages 0 and 1.
                val indicator = findViewById<PageIndicatorView>(R.id.activity_main_tutorial_indicator)
                if (position == 2) indicator.visibility = View.INVISIBLE else indicator.visibility = View.VISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private class Pager : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the inflated view itself as the page key, so plain equality
            // identifies it.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            // Every position other than 0 or 1 falls through to the last layout; with a count of 3
            // that is only position 2.
            val view = inflater.inflate(
                    when (position) {
                        0 -> R.layout.main_tutorial_page_0
                        1 -> R.layout.main_tutorial_page_1
                        else -> R.layout.main_tutorial_page4
                    }, container, false)
            // The last page asks the user to accept the terms before entering
            if (position == 2) {
                val tnc = view.findViewById<TextView>(R.id.main_tutorial_page_4_tnc)
                val selector = view.findViewById<ImageView>(R.id.main_tutorial_page_4_selector)
                val enter = view.findViewById<ConstraintLayout>(R.id.main_tutorial_page_4_enter_button)
                setTncTextSpan(tnc)
                // The selector's selected state is the only record of acceptance and is read by
                // the enter button below.
                selector.setOnClickListener { it.isSelected = !it.isSelected }
                tnc.setOnClickListener { selector.callOnClick() }
                // Without acceptance the user stays on the page and only sees an error toast.
                enter.setOnClickListener { v ->
                    if (selector.isSelected) {
                        // The shown flag is stored before navigating, so it is already set when
                        // login opens.
                        WeltarioPreferenceManager.setMainTutorShown()
                        // The safe cast means finish runs only when the view's context is a
                        // LanguageSupportActivity; otherwise this activity stays on the back
                        // stack.
                        v.context.goToLoginActivity()
                        (v.context as? LanguageSupportActivity)?.finish()
                    } else {
                        v.context.showErrorToast(R.string.please_agree_tnc_first)
                    }
                }
            }
            container.addView(view)
            return view
        }

        private fun setTncTextSpan(tnc: TextView) {
            val text = tnc.context.getString(R.string.tutorial_accept_aggrement)
            val textTerms = tnc.context.getString(R.string.settings_terms_and_condition)
            val and = tnc.context.getString(R.string.and)
            val textPrivacy = tnc.context.getString(R.string.settings_privacy_and_condition)
            val tail = tnc.context.getString(R.string.terms_ending)
            // Span offsets come from the lengths of these parts in order; for example, with
            // lengths 10, 5, 3 and 7, terms covers 10 to 15 and privacy covers 18 to 25, end
            // exclusive.
            val tncSpannable = SpannableString(text + textTerms + and + textPrivacy + tail)
            tncSpannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    tnc.context.startActivity(Intent(tnc.context, ContentActivity::class.java).apply {
                        // ContentActivity is told which document to show through the "content"
                        // extra, "T" here and "P" for the privacy span.
                        putExtra("content", "T")
                    })
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Both spans use the same colour without underline, so only colour marks them
                    // as links.
                    ds.color = tnc.context.resources.getColor(R.color.color_clickable_span)
                    ds.isUnderlineText = false
                }
            }, text.length, text.length + textTerms.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tncSpannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    tnc.context.startActivity(Intent(tnc.context, ContentActivity::class.java).apply {
                        putExtra("content", "P")
                    })
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = tnc.context.resources.getColor(R.color.color_clickable_span)
                    ds.isUnderlineText = false
                }
            }, text.length + textTerms.length + and.length, text.length + textTerms.length + and.length + textPrivacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tnc.text = tncSpannable
            // ClickableSpan receives taps only with LinkMovementMethod set, and the transparent
            // highlight keeps a press from tinting the text.
            tnc.movementMethod = LinkMovementMethod.getInstance()
            tnc.highlightColor = Color.TRANSPARENT
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The object is the view returned by instantiateItem, so the cast holds.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return 3
        }
    }
}
