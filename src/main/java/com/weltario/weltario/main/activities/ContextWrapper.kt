/*
 * Builds a context whose resource configuration uses a given locale and returns it wrapped in this
 * android ContextWrapper subclass. On Android N and later it also sets the locale list on the
 * configuration and makes it the default.
 */
package com.weltario.weltario.main.activities

import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    companion object {

        fun wrap(context: Context, newLocale: Locale): ContextWrapper {

            val configuration = context.resources.configuration
            val wrappedContext: Context

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale)

                val localeList = LocaleList(newLocale)
                // LocaleList.setDefault changes the process-wide default locale list, not only the
                // context returned here.
                LocaleList.setDefault(localeList)
                configuration.setLocales(localeList)

                wrappedContext = context.createConfigurationContext(configuration)

            } else {
                // Before N only the single primary locale is set on the configuration.
                configuration.setLocale(newLocale)
                wrappedContext = context.createConfigurationContext(configuration)
            }

            return ContextWrapper(wrappedContext)
        }
    }

}
