/*
 * Lets the user tick predefined special requirements, read from a raw JSON resource, and add free
 * text, then returns everything as one semicolon-separated string. The incoming string under the
 * same extra key is split on semicolons. Options whose English value appears in it start ticked,
 * and a trailing segment that is not an option name fills the text field. Each row is an
 * OptionView that keeps its own ticked state. On confirm, buildText collects the ticked English
 * values plus the field text and returns them as the result.
 */
package com.weltario.weltario.hotel.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.utility.runIfNotNull
import java.io.InputStream

class HotelSpecialRequirmentActivity : LanguageSupportActivity(){

    companion object {
        const val REQUIRMENT_TEXT = "text"
    }


    /**
     * Rows in the order of the JSON list, so the result lists ticked options in that order.
     */
    private val optionlist = ArrayList<OptionView>()

    private class OptionView(context: Context, val option : MultipleLanguage, var optionActive : Boolean) : LinearLayout( context) {

        val imageView : ImageView
        val name : TextView

        init{

            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Inflated without attaching and then added explicitly, so the row layout becomes the
            // single child of this LinearLayout.
            val v = LayoutInflater.from(context).inflate(R.layout.hotel_requirment_list, this, false)
            addView(v)

            imageView = v.findViewById(R.id.hotel_requirment_selected)
            name = v.findViewById(R.id.hotel_requirment_text)
            name.text = option.parse()

            setActive(optionActive)

            // Only the inflated row is clickable. Each click flips optionActive, which buildText
            // reads, and mirrors it into the image's selected state.
            v.setOnClickListener {
                setActive(!optionActive)
            }

        }

        private fun setActive(active : Boolean){
            optionActive = active
            imageView.isSelected = active
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_special_requirment)

        val list = loadOptions()

        val current = intent.getStringExtra(REQUIRMENT_TEXT) ?: ""
        // split always gives at least one element. With no extra it is a single empty string, so
        // no option starts ticked.
        val currentList = current.split(";")
        val container = findViewById<LinearLayout>(R.id.activity_hotel_special_requiremnt_container)
        list.forEach {
            // Matching uses the English value, while the row shows the text from parse().
            val v = OptionView(this,it,currentList.contains(it.en))
            container.addView(v)
            optionlist.add(v)
        }

        // The last segment is free text when it is not one of the predefined options
        currentList.lastOrNull()?.runIfNotNull {
            // Example: "A;B;late" puts "late" in the field when "late" is not an option's English
            // value.
            val listEn = list.map { it.en }
            if(!listEn.contains(it)){
                findViewById<EditText>(R.id.editText11).setText(it)
            }
        }

        findViewById<Button>(R.id.confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra(REQUIRMENT_TEXT, buildText())
            // The result goes back under the same key the caller used for the input, so the string
            // can be passed in again later.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun buildText () : String {
        val selected = optionlist.filter { it.optionActive }
        var out = ""
        // The postfix keeps the free text apart from the last option name. Ticked A and B with
        // text "late" give "A;B;late". With nothing ticked, the result starts with a lone ";".
        out += selected.map{it.option.en}.joinToString(";", postfix = ";")
        val et = findViewById<EditText>(R.id.editText11)
        out += et.text.toString()
        return out
    }


    private fun loadOptions () : List<MultipleLanguage> {
        val inputStream: InputStream = resources.openRawResource(R.raw.hotelrequirement)
        val jsonString = inputStream.bufferedReader().use { it.readText() }
        val gson = Gson()
        // The anonymous TypeToken carries the generic List<MultipleLanguage> type so Gson builds
        // that list. use closes the reader after the whole resource is read.
        return gson.fromJson(jsonString, object : TypeToken<List<MultipleLanguage>>() {}.type)
    }
}
