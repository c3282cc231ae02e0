/*
 * Checks FloatingBottomBar on StandInHostActivity's bottom_nav, driven by the default preferences
 * written before each openHome call. openHome starts the framework and builds a new host, so every
 * setting must be committed before it is called. It returns the nav, and the nav's parent shows
 * where the module placed it. Sizes are checked in pixels at xhdpi, where density 2 doubles each
 * stored dp value, and touches go through touchScreen in screen coordinates taken from centerOf.
 */
package com.ralmefen.wppenhacer.xposed

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ImageView
import androidx.core.view.children
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.features.customization.FloatingBottomBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.HomeBottomNav
import standin.StandInFramework
import standin.StandInHostActivity
import standin.touchScreen
import java.util.concurrent.TimeUnit

/** The module's FloatingBottomBar on the stand-in host's home screen, with the manager's floating bar settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class FloatingBottomBarTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun openHome(): Pair<StandInHostActivity, ViewGroup> {
        StandInFramework.start(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(StandInHostActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return host to host.findViewById<ViewGroup>(host.id("bottom_nav"))!!
    }

    /**
     * Returns the centre of a view in screen coordinates, the form touchScreen expects.
     */
    private fun centerOf(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { floatArrayOf(it[0] + view.width / 2f, it[1] + view.height / 2f) }

    @Test
    fun theBottomNavFloatsWithTheStoredRadiusAndColoursOnlyWhileSwitchedOn() {
        prefs.edit().putBoolean("floating_bottom_bar", false).commit()
        val (_, own) = openHome()
        // When switched off, the nav stays in the host's own LinearLayout.
        assertTrue(own.parent is LinearLayout)

        prefs.edit().putBoolean("floating_bottom_bar", true).putInt("floating_bottom_bar_radius", 30).putInt("fbb_side_margin", 20)
            .putInt("fbb_icon_selected", Color.MAGENTA).commit()
        val (host, nav) = openHome()
        assertTrue(FeatureLoader.loaded.any { it is FloatingBottomBar })
        // The bar left the host's column for a rounded container floating over the content (density 2).
        val container = nav.parent as ViewGroup
        // The floating container sits directly inside android.R.id.content.
        assertEquals(android.R.id.content, (container.parent as View).id)
        // An fbb_side_margin of 20 dp times density 2 gives a 40 px left margin.
        assertEquals(40, (container.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        val background = container.background as GradientDrawable
        // A radius of 30 dp becomes 60 px.
        assertEquals(60f, background.cornerRadius)
        // With no colour key stored, the container fill is white.
        assertEquals(Color.WHITE, background.color!!.defaultColor)
        val icon = nav.getChildAt(0).findViewById<ImageView>(host.id("navigation_bar_item_icon_view"))!!
        // The icon tint for the current drawable state comes from fbb_icon_selected.
        assertEquals(Color.MAGENTA, icon.imageTintList!!.getColorForState(icon.drawableState, 0))
    }

    @Test
    fun aDragAcrossTheTabsPicksTheTabUnderTheFingerAndAScrollHidesTheBar() {
        // The liquid preset with glass on brings the lens, and fbb_hide_scroll lets a scroll hide
        // the bar.
        prefs.edit().putBoolean("floating_bottom_bar", true).putString("fbb_preset", "liquid").putBoolean("fbb_glass", true)
            .putBoolean("fbb_hide_scroll", true).commit()
        val (host, nav) = openHome()
        val (x0, y) = centerOf(nav.getChildAt(0))
        val x2 = centerOf(nav.getChildAt(2))[0]
        host.touchScreen(MotionEvent.ACTION_DOWN, x0, y)
        // The finger moves 30 px first and then reaches tab 2, so the gesture is a drag that began
        // on tab 0.
        host.touchScreen(MotionEvent.ACTION_MOVE, x0 + 30f, y)
        host.touchScreen(MotionEvent.ACTION_MOVE, x2, y)
        // The held lens lies above the bar's shadowed container.
        val container = nav.parent as ViewGroup
        // The lens is looked up among the container's siblings and compared with it on z.
        assertTrue((container.parent as ViewGroup).children.first { it is FloatingBottomBar.LiquidLensView }.z > container.z)
        host.touchScreen(MotionEvent.ACTION_UP, x2, y)
        // Letting go over tab 2 selects it, even though the press began on tab 0.
        assertEquals(2, HomeBottomNav.selected(host))

        // The finger travels up over the list: the bar slides down out of sight.
        host.touchScreen(MotionEvent.ACTION_DOWN, x0, 400f)
        host.touchScreen(MotionEvent.ACTION_MOVE, x0, 300f)
        // 400 ms lets the hide animation finish.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        // Hidden means moved down by the container's height plus its bottom margin.
        assertEquals(container.height + (container.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin, container.translationY.toInt())
    }

    @Test
    fun theMaterialPillIndicatorShowsItsColourBehindTheTappedTab() {
        prefs.edit().putBoolean("floating_bottom_bar", true).putString("fbb_indicator", "material_pill").putInt("fbb_indicator_color", -10006364).commit()
        val (host, nav) = openHome()
        val (x, y) = centerOf(nav.getChildAt(2))
        host.touchScreen(MotionEvent.ACTION_DOWN, x, y)
        host.touchScreen(MotionEvent.ACTION_UP, x, y)
        // 500 ms lets the pill reach the tapped tab.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Beside the icon: the pill is behind the tapped tab and no longer behind the first one.
        val screen = StandInHostActivity.drawScreen(host)
        // The sample point is 30% of the tab width left of the centre, beside the icon rather than
        // on it.
        val aside = nav.getChildAt(2).width * 0.3f
        assertEquals(-10006364, screen.getPixel((x - aside).toInt(), y.toInt()))
        assertTrue(screen.getPixel((centerOf(nav.getChildAt(0))[0] - aside).toInt(), y.toInt()) != -10006364)
    }
}
