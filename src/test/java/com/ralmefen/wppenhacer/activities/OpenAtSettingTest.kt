package com.ralmefen.wppenhacer.activities

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MainActivity opened at a setting: the dock shows its page, which scrolls to its row and highlights it. */
@RunWith(RobolectricTestRunner::class)
class OpenAtSettingTest {
    @Test
    fun openedAtASettingHighlightsItsRow() {
        val intent = Intent().putExtra(MainActivity.EXTRA_PAGE, 1).putExtra(MainActivity.EXTRA_KEY, "typearchive")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        fun row(text: Int): View {
            fun find(v: View): View? = if (v is TextView && v.text.toString() == activity.getString(text)) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            var v = find(activity.window.decorView)!!
            while (v.parent !is RecyclerView) v = v.parent as View
            return v
        }
        assertEquals(true, row(R.string.pref_typearchive).isPressed)
        assertEquals(false, row(R.string.pref_quick_tools_hub).isPressed)
    }
}
