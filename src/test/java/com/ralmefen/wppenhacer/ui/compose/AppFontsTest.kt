/*
 * Calls AppFonts.typographyMap with a weight, a font id, a size scale, a letter-spacing value and
 * a base style, and checks the resulting text style. The three cases cover a generic family id,
 * the "default" id and a file id whose file is absent.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How a stored font id, weight, scale and spacing become the text style of the app (Appearance → Font). */
@RunWith(RobolectricTestRunner::class)
class AppFontsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The style the scale multiplies: 16 sp size, 24 sp line height and 0.5 sp letter spacing.
     */
    private val base = TextStyle(fontSize = 16.sp, lineHeight = 24.sp, fontFamily = FontFamily.Default, letterSpacing = 0.5.sp)

    @Test
    fun genericFamilyIdTakesTheWeightClampedAndScalesSizeAndLineHeight() {
        // Weight 850.4 comes out as 900. Scale 1.25 turns 16 sp into 20 sp and 24 sp into 30 sp.
        // Spacing 0 leaves the base 0.5 sp.
        val style = AppFonts.typographyMap(850.4f, context, "g:serif", 100f, 1.25f, 0f, base, 300)
        assertEquals(FontFamily.Serif, style.fontFamily)
        assertEquals(FontWeight(900), style.fontWeight)
        assertEquals(20.sp, style.fontSize)
        assertEquals(30.sp, style.lineHeight)
        assertEquals(0.5.sp, style.letterSpacing)
    }

    @Test
    fun defaultIdKeepsTheBaseFamilyAndSpacingIsPerMille() {
        // Spacing 50 per mille becomes 50 / 1000 = 0.05 em, replacing the base's sp value.
        val style = AppFonts.typographyMap(400f, context, "default", 100f, 1f, 50f, base, 0)
        assertEquals(FontFamily.Default, style.fontFamily)
        assertEquals(FontWeight(400), style.fontWeight)
        assertEquals(0.05.em, style.letterSpacing)
    }

    @Test
    fun missingFileFallsBackToTheBaseFamilyWithTheStyleWeight() {
        // The missing file falls back to the base family, but the requested weight of 600 still
        // applies.
        val style = AppFonts.typographyMap(600f, context, "file:none.ttf", 100f, 1f, 0f, base, 0)
        assertEquals(FontFamily.Default, style.fontFamily)
        assertEquals(FontWeight(600), style.fontWeight)
    }
}
