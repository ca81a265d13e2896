// Stand-in for React Native's I18nUtil (com.facebook.react.modules.i18nmanager, not served): keeps
// the app's right-to-left switches in the shared preferences React Native reads them from.
package com.facebook.react.modules.i18nmanager

import android.content.Context

class I18nUtil private constructor() {

    fun allowRTL(context: Context, allowRTL: Boolean) {
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_FOR_PREFS_ALLOWRTL, allowRTL).apply()
    }

    companion object {
        private const val SHARED_PREFS_NAME = "com.facebook.react.modules.i18nmanager.I18nUtil"
        private const val KEY_FOR_PREFS_ALLOWRTL = "RCTI18nUtil_allowRTL"
        private val instance = I18nUtil()

        @JvmStatic
        fun getInstance(): I18nUtil = instance
    }
}
