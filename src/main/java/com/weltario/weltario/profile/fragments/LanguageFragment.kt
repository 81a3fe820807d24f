/*
 * Lists every entry of DataManager.LANGUAGES as a row, marked when its locale equals the stored
 * current locale. Clicking a row stores that locale and starts MainActivity, so the screen is
 * rebuilt under the new language.
 */
package com.weltario.weltario.profile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.app.DataManager
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.data.DataInternalLanguage
import com.weltario.weltario.main.fragments.AutoDisposeFragment

class LanguageFragment : AutoDisposeFragment() {



    companion object {
        fun newInstance(): LanguageFragment = LanguageFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container!! call throws if no parent view group is given.
        val view = inflater.inflate(R.layout.list_fragment, container!!, false) as SimpleRecyclerView

        // The cells are built once here, so the marked row does not update on click and only
        // changes after the relaunch below.
        view.addCells(
            DataManager.LANGUAGES.map { lang ->
                DialogEntryCell(
                    lang,
                    WeltarioPreferenceManager.currentLocale == lang.locale
                ).apply {
                    setOnCellClickListener {
                        // The click argument is cast to DataInternalLanguage, so the cell's item
                        // must be of that type or the cast throws.
                        WeltarioPreferenceManager.setLocale((it as DataInternalLanguage).locale)
                        // Relaunch the main screen so the new locale takes effect
                        context!!.startActivity(Intent(context, MainActivity::class.java).apply {
                            // CLEAR_TOP finishes any activities above an existing MainActivity in
                            // the back stack.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        })
                    }
                }
            }
        )

        return view
    }
}
