/*
 * Builds a context whose resources resolve strings for a given language code: it copies the base
 * configuration, sets the locale on the copy and wraps the context derived from it.
 */
package com.midazo.s88gasia.adapter

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class WrapperLanguage(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String): ContextWrapper {
            // Working on a copy leaves the configuration of the passed context unchanged.
            val config = Configuration(context.resources.configuration)
            config.setLocale(Locale(language))
            return WrapperLanguage(context.createConfigurationContext(config))
        }
    }
}
