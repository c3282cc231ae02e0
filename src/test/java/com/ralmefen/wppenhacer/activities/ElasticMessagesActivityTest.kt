/*
 * Compose tests of the elastic messages screen, run with the main clock advanced by hand because
 * the preview's spring loop keeps asking for frames. Sliders are matched by their progress range
 * and switches by being toggleable, both in screen order, so slider i lines up with amountKeys[i]
 * and defaults[i]. Each test moves controls through semantics actions and reads both the default
 * preferences and the sliders' shown values back; the first test also drags a preview bubble and
 * watches it return.
 */
package com.ralmefen.wppenhacer.activities

import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.preference.PreferenceManager
import io.github.cq61tech.whatsposed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Tall enough for the whole screen: with the clock held (below) nothing can be scrolled to.
@Config(qualifiers = "w411dp-h1600dp")
class ElasticMessagesActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<ElasticMessagesActivity>()

    private fun text(id: Int) = rule.activity.getString(id)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)
    private val sliders get() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
    private val switches get() = rule.onAllNodes(isToggleable())
    private val defaults = listOf(120, 125, 120, 100, 95)
    private val amountKeys = listOf("elastic_stretch_amount", "elastic_bounce_amount", "elastic_jelly_amount", "elastic_tilt_amount", "elastic_hold_delay")

    /**
     * Haptics are recorded on the Compose host view: the content frame's first child, then that
     * child's first child.
     */
    private fun composeView() = (rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)

    /**
     * Reads each slider's current value from its semantics, as a whole number, in screen order.
     */
    private fun shownAmounts() = (0 until 5).map {
        sliders[it].fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current.toInt()
    }

    @Test
    fun controlsStoreTheirKeysAndABubbleSprings() {
        // The preview's spring loop asks for every frame, so Compose never idles by itself.
        rule.mainClock.autoAdvance = false
        switches.assertCountEquals(2)
        sliders.assertCountEquals(5)
        assertEquals(defaults, shownAmounts())
        rule.onNodeWithText(text(R.string.elastic_preview_msg1)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.elastic_preview_msg2)).assertIsDisplayed()

        switches[0].performClick()
        switches[1].performClick()
        // The values reach the ends of the sliders' ranges, such as 250 for the hold delay, whose
        // range tops out at 250.
        listOf(60, 10, 200, 0, 250).forEachIndexed { i, v ->
            sliders[i].performSemanticsAction(SemanticsActions.SetProgress) { it(v.toFloat()) }
        }
        rule.waitForIdle()
        assertTrue(prefs.getBoolean("elastic_message_press", false))
        // The fallback is true, so this passes only when false was actually stored.
        assertEquals(false, prefs.getBoolean("elastic_haptic", true))
        assertEquals(listOf(60, 10, 200, 0, 250), amountKeys.map { prefs.getInt(it, -1) })

        // Haptics back on: the bubble follows the finger, and springs back with a tick when let go.
        switches[1].performClick()
        val bubble = rule.onNodeWithText(text(R.string.elastic_preview_msg1))
        val rest = bubble.fetchSemanticsNode().boundsInRoot.center.x
        bubble.performTouchInput { down(center); moveBy(Offset(40f, 0f)); moveBy(Offset(160f, 0f)) }
        rule.mainClock.advanceTimeBy(500)
        // The bubble must sit more than 12 pixels right of its rest position while the finger
        // still holds it.
        assertTrue(bubble.fetchSemanticsNode().boundsInRoot.center.x > rest + 12f)
        // -1 means no haptic has been performed yet, so dragging alone gives no tick.
        assertEquals(-1, shadowOf(composeView()).lastHapticFeedbackPerformed())
        bubble.performTouchInput { up() }
        rule.mainClock.advanceTimeBy(3000)
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(composeView()).lastHapticFeedbackPerformed())
        // The bubble must be back within half a pixel of where it started.
        assertEquals(rest, bubble.fetchSemanticsNode().boundsInRoot.center.x, 0.5f)
    }

    @Test
    fun resetRestoresTheActivitysDefaultsAndLeavesThePressSwitch() {
        rule.mainClock.autoAdvance = false
        switches[0].performClick()
        switches[1].performClick()
        listOf(30, 0, 0, 200, 40).forEachIndexed { i, v ->
            sliders[i].performSemanticsAction(SemanticsActions.SetProgress) { it(v.toFloat()) }
        }
        rule.onNodeWithText(text(R.string.elastic_reset)).performClick()
        // One frame is enough for reset to reach both the preferences and the sliders.
        rule.mainClock.advanceTimeByFrame()
        // Reset writes the default values; a removed key would read back as -1 here.
        assertEquals(defaults, amountKeys.map { prefs.getInt(it, -1) })
        assertEquals(defaults, shownAmounts())
        // The fallback is false, so the haptic switch turned off above must have been stored on
        // again.
        assertTrue(prefs.getBoolean("elastic_haptic", false))
        assertTrue(prefs.getBoolean("elastic_message_press", false))
    }

    @Test
    fun presetsSetAmountsThatFitTheirNamesWithinTheSliders() {
        rule.mainClock.autoAdvance = false
        // The allowed range of each slider, in amountKeys order.
        val ranges = listOf(30..200, 0..200, 0..200, 0..200, 40..250)
        val (soft, jelly, bouncy) = listOf(R.string.elastic_preset_soft, R.string.elastic_preset_jelly, R.string.elastic_preset_bouncy).map {
            rule.onNodeWithText(text(it)).performClick()
            rule.mainClock.advanceTimeByFrame()
            val stored = amountKeys.map { key -> prefs.getInt(key, -1) }
            assertEquals(stored, shownAmounts())
            // On failure, the message names the key and its value.
            stored.forEachIndexed { i, v -> assertTrue("${amountKeys[i]} $v", v in ranges[i]) }
            // Returning the stored list lets the destructuring take the soft, jelly and bouncy
            // amounts in click order.
            stored
        }
        // Soft moves less than the defaults; jelly wobbles most, bouncy bounces most.
        (0..3).forEach { assertTrue(soft[it] < defaults[it]) }
        assertTrue(jelly[2] > maxOf(defaults[2], soft[2], bouncy[2]))
        assertTrue(bouncy[1] > maxOf(defaults[1], soft[1], jelly[1]))
        // Presets leave both switches alone.
        assertFalse(prefs.contains("elastic_message_press") || prefs.contains("elastic_haptic"))
    }
}
