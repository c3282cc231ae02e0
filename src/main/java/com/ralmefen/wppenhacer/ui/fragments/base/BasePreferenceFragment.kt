package com.ralmefen.wppenhacer.ui.fragments.base

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.preference.PreferenceFragmentCompat
import io.github.cq61tech.whatsposed.R

/**
 * A page of settings in the default preferences, which the module reads: one XML screen per dock
 * entry (1 general, 2 privacy, 3 media, 4 custom).
 */
open class BasePreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(screens.getValue(requireArguments().getInt(ARG_PAGE)), rootKey)
    }

    companion object {
        private const val ARG_PAGE = "page"

        private val screens = mapOf(
            1 to R.xml.prefs_general,
            2 to R.xml.prefs_privacy,
            3 to R.xml.prefs_media,
            4 to R.xml.prefs_custom,
        )

        fun forPage(page: Int) = BasePreferenceFragment().apply { arguments = bundleOf(ARG_PAGE to page) }
    }
}
