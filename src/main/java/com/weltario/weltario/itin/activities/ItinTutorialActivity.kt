/*
 * Menu of five tutorial parts. Each button opens ItinTutorialFirstActivity with an integer "type"
 * extra from 1 to 5, which that screen uses to choose its image set. The back button closes this
 * screen through onBackPressed. The layout views are reached as Kotlin synthetic properties, so
 * they are only usable after setContentView has inflated activity_itin_tutorial.
 */
package com.weltario.weltario.itin.activities

import android.content.Intent
import android.os.Bundle
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import kotlinx.android.synthetic.main.activity_itin_tutorial.*

class ItinTutorialActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itin_tutorial)
        setMarginTopForStatusBar(activity_edit_tutorial_main)
        // These type numbers must match the branches in ItinTutorialFirstActivity. A number with
        // no branch there gets no image list.
        itin_tutorial_part1.setOnClickListener {
            val intent = Intent(this,ItinTutorialFirstActivity::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
        itin_tutorial_part2.setOnClickListener {
            val intent = Intent(this,ItinTutorialFirstActivity::class.java)
            intent.putExtra("type",2)
            startActivity(intent)
        }
        itin_tutorial_part3.setOnClickListener {
            val intent = Intent(this,ItinTutorialFirstActivity::class.java)
            intent.putExtra("type",3)
            startActivity(intent)
        }
        itin_tutorial_part4.setOnClickListener {
            val intent = Intent(this,ItinTutorialFirstActivity::class.java)
            intent.putExtra("type",4)
            startActivity(intent)
        }
        itin_tutorial_part5.setOnClickListener {
            val intent = Intent(this,ItinTutorialFirstActivity::class.java)
            intent.putExtra("type",5)
            startActivity(intent)
        }
        itin_tutorial_main_back.setOnClickListener {
            onBackPressed()
        }
    }
}
