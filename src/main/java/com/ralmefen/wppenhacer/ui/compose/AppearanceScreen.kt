@file:Suppress("UNCHECKED_CAST")

package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import io.github.cq61tech.whatsposed.R
import java.io.File

/**
 * The Appearance screen: a header with the back button, then the theme, font and bottom bar cards
 * (the body is VersionsOrAppearanceBody, arity 3).
 */
@Composable
fun AppearanceScreen(prefs: WpPrefs, onBack: () -> Unit) {
    val context = LocalContext.current
    var imported by remember { mutableIntStateOf(0) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val name = importFont(context, uri)
            if (name != null) {
                prefs.fontId.state = "file:$name"
                imported++
            }
            Toast.makeText(
                context, if (name != null) R.string.wpui_font_imported else R.string.wpui_font_import_failed, Toast.LENGTH_SHORT,
            ).show()
        }
    }
    val fonts = remember(imported) { fontOptions(context) }
    ScreenColumn {
        VersionsOrAppearanceBody(onBack, prefs, launcher, fonts).invoke(this, currentComposer, 0)
    }
}

/** The fonts the Font card offers: the generic ones, then the bundled and the imported files. */
internal fun fontOptions(context: Context): List<AppFonts.Option> {
    val r = context.resources
    val options = mutableListOf(
        AppFonts.Option("auto", r.getString(R.string.wpui_font_auto)),
        AppFonts.Option("default", r.getString(R.string.wpui_font_default)),
    )
    if (AppFonts.gsfPath() != null) options += AppFonts.Option("gsf", r.getString(R.string.wpui_font_gsf))
    options += AppFonts.Option("g:sans", r.getString(R.string.wpui_font_sans))
    options += AppFonts.Option("g:serif", r.getString(R.string.wpui_font_serif))
    options += AppFonts.Option("g:mono", r.getString(R.string.wpui_font_mono))
    options += AppFonts.Option("g:cursive", r.getString(R.string.wpui_font_cursive))
    AppFonts.assetFonts(context).forEach { options += AppFonts.Option("asset:$it", it.substringBeforeLast('.')) }
    File(context.filesDir, "fonts").listFiles()?.map { it.name }?.sorted()?.forEach {
        options += AppFonts.Option("file:$it", it.substringBeforeLast('.'))
    }
    return options
}

/**
 * Copies the picked font into filesDir/fonts, where AppFonts reads `file:` ids, and returns its
 * file name; null when it can't be read or isn't a .ttf or .otf file.
 */
internal fun importFont(context: Context, uri: Uri): String? = runCatching {
    val shown = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment ?: return null
    val name = File(shown).name
    if (!name.endsWith(".ttf", true) && !name.endsWith(".otf", true)) return null
    val dir = File(context.filesDir, "fonts").apply { mkdirs() }
    context.contentResolver.openInputStream(uri)!!.use { input -> File(dir, name).outputStream().use { input.copyTo(it) } }
    // A font file of the same name replaces the old one, whose typefaces may be cached.
    AppFonts.cache.keys.removeAll { it.startsWith("file:$name|") }
    name
}.getOrNull()

/** The select actions of the Appearance cards: 18 selects the font [value], 19 the accent preset. */
class AppearanceSelect(private val id: Int, private val prefs: WpPrefs, private val value: Any) : () -> Unit {
    override fun invoke() {
        when (id) {
            18 -> prefs.fontId.state = (value as AppFonts.Option).id
            else -> {
                prefs.presetState = value as String
                prefs.sp.edit().putString("wae_color_preset", value).apply()
            }
        }
    }
}

/** The import button's action: opens the document picker for font files. */
class LaunchFontPicker(private val id: Int, private val launcher: ManagedActivityResultLauncher<*, *>) : () -> Unit {
    override fun invoke() {
        (launcher as ManagedActivityResultLauncher<Array<String>, Uri?>).launch(FONT_TYPES)
    }

    companion object {
        val FONT_TYPES = arrayOf("font/ttf", "font/otf", "font/sfnt", "application/x-font-ttf", "application/octet-stream")
    }
}

/** The night mode of the app's AppCompat screens, from `thememode` (0 system, 1 dark, 2 light). */
object ThemeModes {
    fun setThemeMode(mode: Int) = AppCompatDelegate.setDefaultNightMode(
        when (mode) {
            1 -> AppCompatDelegate.MODE_NIGHT_YES
            2 -> AppCompatDelegate.MODE_NIGHT_NO
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        },
    )
}
