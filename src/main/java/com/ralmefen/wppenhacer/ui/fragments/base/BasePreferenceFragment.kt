package com.ralmefen.wppenhacer.ui.fragments.base

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import io.github.cq61tech.whatsposed.R

/**
 * A page of settings in the default preferences, which the module reads: one XML screen per dock
 * entry (1 general, 2 privacy, 3 media, 4 custom).
 */
open class BasePreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(screens.getValue(requireArguments().getInt(ARG_PAGE)), rootKey)
    }

    /** Scrolls to the row of [key] and highlights it once it is shown. */
    override fun scrollToPreference(key: String) {
        super.scrollToPreference(key)
        val preference = findPreference<Preference>(key) ?: return
        view?.post { highlightRow(preference) }
    }

    private fun highlightRow(preference: Preference) {
        val prefFragment = this
        // The task returns early without a list or without a preference key.
        val list = prefFragment.listView ?: return
        val key = preference.key ?: return
        val childCount = list.childCount
        var i = 0
        while (true) {
            if (i >= childCount) break
            val childAt: View = list.getChildAt(i)
            val viewHolder = list.getChildViewHolder(childAt)
            if (viewHolder is PreferenceViewHolder) {
                val bindingAdapterPosition: Int = viewHolder.bindingAdapterPosition
                // -1 is RecyclerView.NO_POSITION, used for a row that is not currently
                // bound.
                if (bindingAdapterPosition != -1) {
                    try {
                        val findPreferenceAtPosition =
                            BasePreferenceFragment.findPreferenceAtPosition(
                                prefFragment.preferenceScreen,
                                bindingAdapterPosition
                            )
                        if (findPreferenceAtPosition != null && findPreferenceAtPosition.key == key) {
                            prefFragment.animateHighlight(viewHolder.itemView)
                            return
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            i++
        }
        // Only reached when no visible row matched. A follow-up task with the same key is
        // posted 500 ms later.
        val view = prefFragment.view
        if (view != null) {
            view.postDelayed({ highlightRow(preference) }, 500)
        }
    }

    /** Shows [row] pressed for a second, so the eye finds it. */
    fun animateHighlight(row: View) {
        row.isPressed = true
        row.postDelayed({ row.isPressed = false }, 1000)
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

        /** The preference of the list's row [position]: [screen]'s shown rows, each group before its children. */
        @JvmStatic
        fun findPreferenceAtPosition(screen: PreferenceGroup, position: Int): Preference? {
            var index = position
            fun walk(group: PreferenceGroup): Preference? {
                for (i in 0 until group.preferenceCount) {
                    val preference = group.getPreference(i)
                    if (!preference.isVisible) continue
                    if (index-- == 0) return preference
                    if (preference is PreferenceGroup && preference !is PreferenceScreen) walk(preference)?.let { return it }
                }
                return null
            }
            return walk(screen)
        }
    }
}
