/*
 * Checks MaterialExpressive on HomeActivity, with active_ui_theme set to material_expressive plus
 * the keys each test passes to home. home writes Ints and Booleans with their own types and
 * everything else as a String. It then starts the framework, builds the activity and runs the
 * looper for one second, so the restyling is in place before the asserts. Sizes are compared in
 * pixels through the display density.
 */
package com.ralmefen.wppenhacer.xposed

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.preference.PreferenceManager
import com.whatsapp.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import java.util.concurrent.TimeUnit

/** MaterialExpressive, started by the stand-in framework with the Material Expressive theme chosen, on the host's home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class MaterialExpressiveTest {
    private val manager = RuntimeEnvironment.getApplication()

    private fun home(vararg keys: Pair<String, Any>): HomeActivity {
        val settings = PreferenceManager.getDefaultSharedPreferences(manager).edit().putString("active_ui_theme", "material_expressive")
        // The value's type decides the put method, and the string fallback covers values such as
        // custom and segmented.
        for ((key, value) in keys) if (value is Int) settings.putInt(key, value) else if (value is Boolean) settings.putBoolean(key, value) else settings.putString(key, "$value")
        settings.commit()
        StandInFramework.start(manager)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    /**
     * Searches depth-first and returns the first ListView found, or null.
     */
    private fun View.list(): ListView? = this as? ListView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).list() } }

    @Test
    fun homeTakesThePaletteAndShapesOfTheStoredKeys() {
        val home = home("me_color_source" to "custom", "me_monet_intensity" to 100, "me_corner_radius" to 26, "me_card_style" to "segmented")
        val dp = home.resources.displayMetrics.density
        // Custom at full intensity: the FAB takes the tertiary tone, as a 16dp rounded square.
        val fab = home.findViewById<View>(home.id("fab"))!!.background as GradientDrawable
        // The expected colour is the platform's accent3 resource, so it follows the device
        // palette.
        assertEquals(home.getColor(android.R.color.system_accent3_100), fab.color!!.defaultColor)
        assertEquals(16 * dp, fab.cornerRadius, 1f)
        // Segmented cards: the first row has the 26dp radius on top and a 4dp join below, the next one joins on both sides.
        val rows = home.window.decorView.list()!!
        // cornerRadii holds eight values, an x and y pair for each corner, going clockwise from
        // the top-left: index 0 is the top-left and index 4 the bottom-right.
        val first = (rows.getChildAt(0).background as GradientDrawable).cornerRadii!!
        assertEquals(26 * dp, first[0], 1f)
        assertEquals(4 * dp, first[4], 1f)
        // The second row's top-left corner is also a 4 dp join.
        assertEquals(4 * dp, (rows.getChildAt(1).background as GradientDrawable).cornerRadii!![0], 1f)
    }

    @Test
    fun masterSwitchOffLeavesTheHostAsItIs() {
        // With me_enabled false, the theme stays off even though active_ui_theme names it.
        val home = home("me_enabled" to false)
        assertEquals(0xFF25D366.toInt(), (home.findViewById<View>(home.id("fab"))!!.background as GradientDrawable).color!!.defaultColor)
        // The rows keep no background at all.
        assertNull(home.window.decorView.list()!!.getChildAt(0).background)
    }
}
