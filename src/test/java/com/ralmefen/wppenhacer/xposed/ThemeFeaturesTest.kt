package com.ralmefen.wppenhacer.xposed

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.whatsapp.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import java.util.concurrent.TimeUnit

/** The theme features, started by the stand-in framework with the Themes hub's choice, on the stand-in host's screens. */
@RunWith(RobolectricTestRunner::class)
class ThemeFeaturesTest {
    private val manager = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(manager)

    private fun <T : Activity> open(screen: Class<T>): T {
        StandInFramework.start(manager)
        return Robolectric.buildActivity(screen).setup().get().also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    @Test
    fun ios27RestylesTheHomeScreenButNotThePartsSwitchedOff() {
        prefs.edit().putString("active_ui_theme", "ios27").putBoolean("ios27_glass_fabs", false).commit()
        val home = open(HomeActivity::class.java)
        val screen = home.window.decorView
        fun view(name: String) = home.findViewById<View>(home.id(name))!!
        assertEquals(Color.WHITE, (screen.background as ColorDrawable).color)
        assertEquals("Chats", screen.findViewWithTag<TextView>("wp_ios27_large_title").text)
        assertTrue(view("my_search_bar").background is GradientDrawable)
        // The QR action is tucked into the Menu popup, the New Chat button stands for the hidden FAB.
        assertEquals(View.GONE, screen.findViewWithTag<View>("wp_ios27_tucked_item").visibility)
        assertEquals(0f, view("fab").alpha)
        // The font swap reaches the host's text through the setTypeface hook.
        assertNotEquals(Typeface.DEFAULT, ((view("my_search_bar") as ViewGroup).getChildAt(0) as TextView).typeface)
        // ios27_glass_fabs off: the smaller FAB keeps the host's own background.
        assertTrue(view("fab_second").background is GradientDrawable)
    }
}
