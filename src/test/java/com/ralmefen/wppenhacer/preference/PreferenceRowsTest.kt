/*
 * Hosts a preference fragment inflated from an example screen in a bare AppCompatActivity and
 * inspects two custom preference rows. Each test instance builds the activity, adds the fragment
 * with commitNow and idles the main looper. The row helper then finds a row by key through the
 * PreferenceGroupAdapter and returns its laid-out item view. One test checks the colour row's
 * layout. The other types into the text row's edit dialog and reads back what the field kept.
 */
package com.ralmefen.wppenhacer.preference

import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The two rows in the example screen (res/xml/prefs_rows_example.xml). */
@RunWith(RobolectricTestRunner::class)
class PreferenceRowsTest {
    class RowsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
            setPreferencesFromResource(R.xml.prefs_rows_example, rootKey)
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val fragment = RowsFragment().also {
        // commitNow attaches the fragment synchronously; the idle then runs the posted list layout
        // so the view holders exist.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(key: String): View {
        val list = fragment.listView
        // Walks the adapter positions to the preference with the key; first throws if the screen
        // has no such key.
        val position = (0 until list.adapter!!.itemCount).first {
            (list.adapter as androidx.preference.PreferenceGroupAdapter).getItem(it)?.key == key
        }
        // findViewHolderForAdapterPosition only returns holders that are laid out, so the row must
        // be on screen after the idle above.
        return (list.findViewHolderForAdapterPosition(position) as RecyclerView.ViewHolder).itemView
    }

    @Test
    fun colourRowKeepsItsIconSpaceAndCentresTheSwatch() {
        val row = row("example_accent_color")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.icon_container)!!.visibility)
        val frame = row.findViewById<FrameLayout>(android.R.id.widget_frame)!!
        // The widget frame holds exactly one child, the swatch, and the swatch is centred in it.
        assertEquals(1, frame.childCount)
        assertEquals(Gravity.CENTER, (frame.getChildAt(0).layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(true, fragment.findPreference<FeatureColorPreferenceCompat>("example_accent_color")!!.isIconSpaceReserved)
    }

    private fun typeInDialog(key: String, text: String): String {
        fragment.findPreference<LimitedEditTextPreference>(key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The last DialogFragment is the one the click just opened.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val edit = dialog.dialog!!.findViewById<EditText>(android.R.id.edit)!!
        // setText passes through the field's own input rules, so the returned text shows how much
        // the field accepted.
        edit.setText(text)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        return edit.text.toString()
    }

    @Test
    fun textRowRefusesInputPastItsMaximum() {
        // Twelve characters are typed and ten kept for the signature; six are typed and three kept
        // for the initials.
        assertEquals("abcdefghij", typeInDialog("example_signature", "abcdefghijkl"))
        assertEquals("abc", typeInDialog("example_initials", "abcdef"))
    }
}
