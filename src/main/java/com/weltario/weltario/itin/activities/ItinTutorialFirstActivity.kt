/*
 * Shows one tutorial part as a swipeable series of remote images with a page indicator. The part
 * number arrives as the "type" intent extra (1 to 5 from the tutorial menu), and the image
 * language follows WeltarioPreferenceManager.currentLocale. onCreate builds the image address list
 * for that part and language and gives it to a ViewPageAdaptor. It then attaches the adapter to
 * the pager and binds the indicator to the same pager.
 */
package com.weltario.weltario.itin.activities

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.weltario.weltario.R
import com.weltario.weltario.ViewPageAdaptor
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.LanguageSupportActivity
import kotlinx.android.synthetic.main.activity_itin_tutorial_first.*

class ItinTutorialFirstActivity : LanguageSupportActivity() {
    // -1 means no part has been chosen yet. onCreate replaces it with the intent extra.
    private var type = -1
    internal lateinit var viewPager : ViewPager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itin_tutorial_first)
        itin_tutorial_first_close.setOnClickListener {
            onBackPressed()
        }
        // Any value other than 1 to 5, including the -1 default, matches no branch below and
        // leaves the adapter's imagesUrl unassigned.
        type = intent.getIntExtra("type",-1)
        var locale = WeltarioPreferenceManager.currentLocale
        viewPager=findViewById(R.id.itin_tutorial_first_view_pager)
        val vpa= ViewPageAdaptor(this)
        // Tutorial images are published per language
        var zone = "en"
        if(locale==WeltarioPreferenceManager.LANG_ZH_HANT){
            zone="zh_hant"
        }
        else if(locale==WeltarioPreferenceManager.LANG_ZH_HANS){
            zone="zh_hans"
        }
        if(type==1) {
            // Part 1 has six images, indexed 01 to 06 after the part number. For example, with
            // traditional Chinese the first file is tutorial-zh_hant-android-01-01.png.
            val urlArray = arrayOf(
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-01.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-02.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-03.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-04.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-05.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-01-06.png"
            )
            vpa.imagesUrl = urlArray
        }else if(type==2){
            // Each part lists its own page count: five here, five for part 3, two for part 4 and
            // three for part 5. Adding a page means adding an entry with the next two-digit index.
            val urlArray = arrayOf(
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-02-01.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-02-02.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-02-03.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-02-04.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-02-05.png"
            )
            vpa.imagesUrl = urlArray
        }else if(type==3){
            val urlArray = arrayOf(
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-03-01.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-03-02.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-03-03.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-03-04.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-03-05.png"
            )
            vpa.imagesUrl = urlArray
        }else if(type==4){
            val urlArray = arrayOf(
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-04-01.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-04-02.png"
            )
            vpa.imagesUrl = urlArray
        }else if(type==5){
            val urlArray = arrayOf(
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-05-01.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-05-02.png",
                "https://oss.assets.example/app/image/tutorial/android/tutorial-$zone-android-05-03.png"
            )
            vpa.imagesUrl = urlArray
        }

        // The adapter is attached only after its image list has been set in one of the branches
        // above.
        viewPager.adapter =vpa
        // The synthetic itin_tutorial_first_view_pager is the same view as viewPager, since both
        // are looked up by the id itin_tutorial_first_view_pager.
        itin_tutorial_first_view_pager_indicator.setViewPager(itin_tutorial_first_view_pager)
    }
}
