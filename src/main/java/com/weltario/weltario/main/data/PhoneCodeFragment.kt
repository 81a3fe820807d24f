/*
 * Shows a picker dialog of phone codes, with one cell per entry, parsed by Gson from a bundled
 * JSON resource. Set code before the dialog is created, because onDialogCreated compares each
 * entry against it to mark the selected cell.
 */
package com.weltario.weltario.main.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.main.fragments.PickerDialogFragment

class PhoneCodeFragment: PickerDialogFragment() {
    class PhoneCode(val code: String,
                    zh_hant: String,
                    zh_hans: String,
                    en: String): MultipleLanguage(zh_hans, en, zh_hant, en) {
    }


    override fun onDialogCreated() {
        super.onDialogCreated()
        // Re-reads and re-parses the raw file each time the dialog is created.
        addCells(get().map { PhoneCodeCell(it, it.code == code) })
    }

    private fun get(): List<PhoneCode> {
        // context!! throws if the fragment is not attached.
        val iS = context!!.resources.openRawResource(R.raw.phonecode)
        val codeString = iS.bufferedReader().use { it.readText() }
        return Gson().fromJson(codeString, object : TypeToken<List<PhoneCode>>() {}.type)
    }

    var code: String = ""

    override fun getTitleResourceId(): Int? {
        return R.string.phone_code
    }
}
