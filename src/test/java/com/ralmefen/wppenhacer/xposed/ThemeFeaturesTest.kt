package com.ralmefen.wppenhacer.xposed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager
import com.whatsapp.ContactInfoActivity
import com.whatsapp.Conversation
import com.whatsapp.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        // The chat's glass (on by default) leaves the home toolbar to the theme: New Chat stands beside Search.
        val plus = screen.findViewWithTag<View>("wp_ios27_plus_btn")
        val (at, search) = listOf(plus, view("menuitem_search")).map { v -> IntArray(2).also(v::getLocationInWindow).let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) } }
        assertFalse(Rect.intersects(at, search))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0))
        }
        ShadowLooper.idleMainLooper()
        assertEquals(Conversation::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun miuixRestylesTheHomeScreenOverTheWallpaper() {
        prefs.edit().putString("active_ui_theme", "miuix").putString("miuix_accent_mode", "green").commit()
        val home = open(HomeActivity::class.java)
        fun view(name: String) = home.findViewById<View>(home.id(name))!!
        // CustomThemeV2 puts the bundled wallpaper behind the content; the home toolbar and bars are clear over it.
        val wallpaper = ((view("root_view") as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertTrue(wallpaper.getChildAt(0) is ImageView)
        assertNull(view("toolbar").background)
        assertEquals(Color.TRANSPARENT, home.window.statusBarColor)
        val green = 0xFF25D366.toInt()
        assertEquals(green, (view("menuitem_search") as ImageView).imageTintList!!.defaultColor)
        assertEquals(green, (view("fab").background as GradientDrawable).color!!.defaultColor)
        assertTrue(view("filter_chip_all").background is StateListDrawable)
        // MiSans keeps the weight of the face that the host sets: regular after bold is regular again.
        val text = (view("my_search_bar") as ViewGroup).getChildAt(0) as TextView
        val setTypeface = TextView::class.java.getMethod("setTypeface", Typeface::class.java)
        StandInFramework.call(setTypeface, text, Typeface.DEFAULT_BOLD)
        val bold = text.typeface
        StandInFramework.call(setTypeface, text, Typeface.DEFAULT)
        assertNotEquals(bold, text.typeface)
        // The host's white title at the top, where the dim is strongest, and its dark chat rows at mid-height read over it.
        val shown = Bitmap.createBitmap(wallpaper.width, wallpaper.height, Bitmap.Config.ARGB_8888).also { wallpaper.draw(Canvas(it)) }
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, shown.getPixel(0, 0)) >= 3)
        assertTrue(ColorUtils.calculateContrast(0xFF1A1C20.toInt(), shown.getPixel(0, shown.height / 2)) >= 3)
    }

    @Test
    fun ios27ContactTilesKeepTheHostsPadding() {
        prefs.edit().putString("active_ui_theme", "ios27").commit()
        val contact = open(ContactInfoActivity::class.java)
        val tile = contact.findViewById<View>(contact.id("action_call"))!!
        assertTrue(tile.background is RippleDrawable)
        assertEquals(listOf(0, 20, 0, 20), listOf(tile.paddingLeft, tile.paddingTop, tile.paddingRight, tile.paddingBottom))
    }
}
