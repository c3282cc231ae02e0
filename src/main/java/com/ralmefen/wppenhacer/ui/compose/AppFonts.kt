/*
 * Turns a font id plus weight, roundness, scale and letter-spacing settings into a Compose
 * TextStyle derived from a base style. An "auto" id is resolved once to Google Sans Flex, a listed
 * bundled asset font or the default, and the result is kept in autoId. Other ids map either to a
 * generic Compose family or to a variable Typeface loaded from the system, app assets or the files
 * directory. Each load is keyed by id, weight and roundness, so the same inputs reuse the first
 * result, even a failed one.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import java.io.File
import java.util.regex.Pattern
import kotlin.math.roundToInt

object AppFonts {

    class Option(val id: String, val label: String)

    /**
     * Keys look like "asset:Nunito.ttf|613|37". A failed load stores null here, so it is not
     * retried for the same id, weight and roundness.
     */
    val cache = HashMap<String, Typeface?>()
    /**
     * Filled on the first "auto" request and reused afterwards, so fonts installed or removed
     * later are not seen by "auto".
     */
    var autoId: String? = null

    fun assetFonts(context: Context): List<String> = runCatching {
        (context.assets.list("fonts") ?: emptyArray())
            .filter { it.endsWith(".ttf", true) || it.endsWith(".otf", true) }.sorted()
    }.getOrDefault(emptyList())

    fun gsfPath(): String? {
        // Case-insensitive match on the whole name, allowing one optional character between words,
        // so "GoogleSansFlex-Regular.ttf" and "google_sans_flex.otf" both match. Directories are
        // searched in the listed order, and a missing directory yields a null listing and is
        // skipped.
        val re = Pattern.compile("(?i).*google.?sans.?flex.*\\.(ttf|otf)")
        for (d in listOf("/system/fonts", "/system_ext/fonts", "/product/fonts", "/vendor/fonts")) {
            val name = File(d).listFiles()
                ?.filter { re.matcher(it.name).matches() && !it.name.contains("Italic", true) }
                ?.minByOrNull { it.name }
                ?.name
            if (name != null) {
                return "$d/$name"
            }
        }
        return null
    }

    /** Applies the chosen font id (auto / gsf / g:* / asset:* / file:*), weight, roundness and scale to a style. */
    fun typographyMap(
        weight: Float,
        context: Context,
        fontName: String,
        fontSize: Float,
        fontScale: Float,
        letterSpacing: Float,
        baseStyle: TextStyle,
        addWeight: Int
    ): TextStyle {
        var resolvedId = fontName
        // For example, weight 412.6 with addWeight 200 gives 413 + 200 = 613, while 850 + 100 is
        // clamped to 900.
        val w = (weight.roundToInt() + addWeight).coerceIn(100, 900)
        // fontSize feeds the ROND variation axis, not the text size. For example, 37.4 becomes 37.
        val rounding = fontSize.roundToInt()

        if (resolvedId == "auto") {
            // Prefer Google Sans Flex when installed, else the first bundled asset font found.
            if (autoId == null) {
                autoId =
                    if (gsfPath() != null) {
                        "gsf"
                    } else {
                        val names = assetFonts(context)
                        listOf("Nunito.ttf", "Quicksand.ttf", "Fredoka.ttf", "Outfit.ttf")
                            .firstOrNull { it in names }?.let { "asset:$it" } ?: "default"
                    }
            }
            resolvedId = autoId!!
        }

        // With the numbers above this is "'wght' 613, 'ROND' 37".
        val variation = "'wght' $w, 'ROND' $rounding"
        var canUseVar = false
        val fontFamily = when (resolvedId) {
            "g:sans" -> FontFamily.SansSerif
            "g:serif" -> FontFamily.Serif
            "g:mono" -> FontFamily.Monospace
            "g:cursive" -> FontFamily.Cursive
            "default" -> null
            else -> {
                var tf = cache[resolvedId + "|" + w + "|" + rounding]

                // A plain get cannot tell a cached null from a missing entry, so containsKey
                // decides whether to load.
                if (!cache.containsKey(resolvedId + "|" + w + "|" + rounding)) {
                    // Any exception from a missing file or a bad font is caught and becomes a null
                    // typeface, which is then cached.
                    tf = runCatching {
                        when {
                            resolvedId == "gsf" -> gsfPath()?.let {
                                Typeface
                                    .Builder(java.io.File(it))
                                    .setFontVariationSettings(variation)
                                    .build()
                            }

                            resolvedId.startsWith("asset:") -> Typeface
                                .Builder(
                                    context.assets,
                                    "fonts/${resolvedId.removePrefix("asset:")}"
                                ).setFontVariationSettings(variation)
                                .build()

                            resolvedId.startsWith("file:") -> Typeface
                                .Builder(
                                    File(
                                        context.filesDir,
                                        "fonts/${resolvedId.removePrefix("file:")}"
                                    )
                                ).setFontVariationSettings(variation)
                                .build()
                            // any other id has no loadable typeface
                            else -> null
                        }
                    }.getOrNull()
                    cache[resolvedId + "|" + w + "|" + rounding] = tf
                }
                // When no typeface was loaded, fontFamily is null and the base style's family is
                // kept.
                tf?.let {
                    // The variable typeface already carries the weight, so the style weight stays normal.
                    canUseVar = true
                    FontFamily(it)
                }
            }
        }

        // Text size and line height are both multiplied by fontScale. Generic families and
        // "default" get FontWeight(w) instead of the variation.
        return baseStyle.copy(
            fontSize = baseStyle.fontSize * fontScale,
            fontWeight = if (canUseVar) FontWeight.Normal else FontWeight(w),
            fontFamily = fontFamily ?: baseStyle.fontFamily,
            letterSpacing = if (letterSpacing == 0f) {
                baseStyle.letterSpacing
            } else {
                (letterSpacing / 1000f).em
            },
            lineHeight = baseStyle.lineHeight * fontScale,
        )
    }
}
