package com.ralmefen.wppenhacer.xposed.features.customization

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build

/**
 * Which dialog style the manager app's theme settings ask for, and its colours. Styles: 1 none,
 * 2 MIUIX, 3 iOS 27, 4 Monet (Material Expressive), 5 SkeuoUI.
 */
object DialogStyleResolver {
    private const val STYLE_NONE = 1
    private const val STYLE_MIUIX = 2
    private const val STYLE_IOS27 = 3
    private const val STYLE_MONET = 4
    private const val STYLE_SKEUOUI = 5

    /** The active theme as the Themes hub stores it, derived from the older flags while the key is unset. */
    fun activeTheme(prefs: SharedPreferences): String {
        val theme = prefs.getString("active_ui_theme", null)
        if (!theme.isNullOrBlank()) return theme
        return when {
            prefs.getBoolean("skeuoui_enabled", false) -> "skeuoui"
            prefs.getBoolean("miuix_enabled", false) -> "miuix"
            prefs.getBoolean("ios27_enabled", false) -> "ios27"
            prefs.getBoolean("me_enabled", false) -> "material_expressive"
            else -> "default"
        }
    }

    fun resolveActiveStyle(prefs: SharedPreferences): Int = when (activeTheme(prefs)) {
        "miuix" -> if (prefs.getBoolean("miuix_dialogs", true)) STYLE_MIUIX else STYLE_NONE
        "ios27" -> STYLE_IOS27
        "material_expressive" -> if (prefs.getBoolean("me_dialogs", true)) STYLE_MONET else STYLE_NONE
        "skeuoui" -> if (prefs.getBoolean("skeuoui_dialogs", true)) STYLE_SKEUOUI else STYLE_NONE
        else -> STYLE_NONE
    }

    fun resolvePalette(ctx: Context, prefs: SharedPreferences, style: Int): ThemedDialogEngine.DialogPalette {
        val dark = ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        fun pick(light: Long, night: Long) = (if (dark) night else light).toInt()
        val textPrimary = pick(0xFF1A1C20, 0xFFF7F8FA)
        val textSecondary = pick(0xFF60646C, 0xFFA9ADB5)
        return when (style) {
            STYLE_MIUIX -> {
                val green = prefs.getString("miuix_accent_mode", "blue") == "green"
                val accent = if (green) pick(0xFF25D366, 0xFF2CE072) else pick(0xFF0D84FF, 0xFF1F93FF)
                ThemedDialogEngine.DialogPalette(style, dark, true, 30f, 16f, pick(0xFFFFFFFF, 0xFF222226),
                    pick(0x14000000, 0x1FFFFFFF), accent, 0xFFFFFFFF.toInt(), pick(0xFFF0F2F5, 0xFF36383E),
                    pick(0xFF1A1C20, 0xFFF3F5F8), pick(0xFFFA3E3E, 0xFFF24848), textPrimary, textSecondary,
                    pick(0x14000000, 0x1FFFFFFF), pick(0xFFF5F6F8, 0xFF17181B), 0.4f, 0f)
            }
            STYLE_IOS27 -> ThemedDialogEngine.DialogPalette(style, dark, false, 26f, 999f, pick(0xF0FFFFFF, 0xD22C303A),
                pick(0x66FFFFFF, 0x45FFFFFF), pick(0xFF007AFF, 0xFF0A84FF), 0xFFFFFFFF.toInt(), pick(0xA8FFFFFF, 0x2EFFFFFF),
                pick(0xFF007AFF, 0xFF0A84FF), pick(0xFFFF3B30, 0xFFFF453A), pick(0xFF000000, 0xFFFFFFFF), textSecondary,
                pick(0x18000000, 0x1FFFFFFF), pick(0xFFF2F2F7, 0xFF1C1C1E), 0.3f, 24f)
            STYLE_SKEUOUI -> ThemedDialogEngine.DialogPalette(style, dark, false, 13f, 7f, 0xEE091532.toInt(),
                0xEBEFF4FA.toInt(), 0xFF3B5E91.toInt(), 0xFFFFFFFF.toInt(), 0xC4253B63.toInt(), 0xFFFFFFFF.toInt(),
                0xE6A41E1E.toInt(), 0xFFFFFFFF.toInt(), 0xFFD8E4F5.toInt(), 0x55D8E4F5, 0x33253B63, 0.45f, 0f)
            else -> {
                // Monet: the system's dynamic accent where there is one (API 31), else Material's baseline purple.
                val accent = if (Build.VERSION.SDK_INT >= 31) {
                    ctx.getColor(if (dark) android.R.color.system_accent1_200 else android.R.color.system_accent1_600)
                } else pick(0xFF6750A4, 0xFFD0BCFF)
                ThemedDialogEngine.DialogPalette(style, dark, false, 28f, 20f, pick(0xFFF7F2FA, 0xFF211F26), 0,
                    accent, pick(0xFFFFFFFF, 0xFF381E72), pick(0xFFE8DEF8, 0xFF4A4458), pick(0xFF1D192B, 0xFFE8DEF8),
                    pick(0xFFB3261E, 0xFFF2B8B5), textPrimary, textSecondary, pick(0x1F000000, 0x1FFFFFFF),
                    pick(0xFFF7F2FA, 0xFF211F26), 0.32f, 0f)
            }
        }
    }
}

/** The gates of the theme features: the theme that the manager's Themes hub chose. */
fun isIos27(prefs: SharedPreferences): Boolean = DialogStyleResolver.activeTheme(prefs) == "ios27"

fun isMiuix(prefs: SharedPreferences): Boolean = DialogStyleResolver.activeTheme(prefs) == "miuix"

/** The MIUIx theme with its wallpaper switched on in the Themes hub (on by default there). */
fun isMiuixWallpaperActive(prefs: SharedPreferences): Boolean = isMiuix(prefs) && prefs.getBoolean("miuix_wallpaper_enabled", true)
