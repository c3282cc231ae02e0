package com.ralmefen.wppenhacer.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ralmefen.wppenhacer.activities.MainActivity
import com.ralmefen.wppenhacer.ui.fragments.base.BasePreferenceFragment
import io.github.cq61tech.whatsposed.R

/**
 * A settings page of the dock: it holds the page's [BasePreferenceFragment] in R.id.frag_container.
 */
class GeneralFragment : Fragment(R.layout.fragment_general) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentById(R.id.frag_container) == null) {
            val page = requireArguments().getInt(ARG_PAGE)
            childFragmentManager.beginTransaction()
                .replace(R.id.frag_container, BasePreferenceFragment.forPage(page))
                .commit()
        }
        // The setting that MainActivity was opened at, once its page is shown.
        (activity as? MainActivity)?.takePreferenceKey()?.let { scrollToPreference(it) }
    }

    /** Scrolls the page to the row of [key] (and highlights it), once the page's rows are there. */
    fun scrollToPreference(key: String) {
        requireView().post {
            val baseFragment: BasePreferenceFragment? =
                childFragmentManager.findFragmentById(R.id.frag_container) as? BasePreferenceFragment
            // Scrolling happens only when the child container holds a BasePreferenceFragment.
            // Otherwise the key is ignored.
            if (baseFragment != null) {
                baseFragment.scrollToPreference(key)
            }
        }
    }

    companion object {
        const val ARG_PAGE = "page"
    }
}
