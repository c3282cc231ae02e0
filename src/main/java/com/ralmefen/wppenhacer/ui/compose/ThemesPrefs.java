/*
 * Keeps the Themes hub's settings as state objects bound to keys in the default SharedPreferences,
 * and switches the active UI theme. The constructor picks an active-theme id, falling back to the
 * older per-theme master flags when no id is stored. It then builds one state per theme option,
 * each with its own default. selectTheme passes the id to activeTheme, then writes the master
 * flags and bottom-bar preset for that theme through one editor. Every state object and that
 * editor work on the same SharedPreferences instance.
 */
package com.ralmefen.wppenhacer.ui.compose;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.text.StringsKt;

/**
 * SharedPreferences-backed accessors for the Themes hub. Encapsulates the
 * mutual-exclusivity rule for the active UI family and exposes per-theme
 * values ({@link StringState} for Strings, {@link BoolState} for booleans,
 * {@link IntState} for ints), each bound to its preference key.
 *
 * <h2>Theme selection</h2>
 * <p>{@link #selectTheme(String)} writes the per-theme master flag plus the
 * theme's bottom-bar preset values through a single editor and applies them.
 */
public final class ThemesPrefs {

    /**
     * Shared by every state object built in the constructor and by the editor in selectTheme, so
     * both see the same stored values.
     */
    public final SharedPreferences sp;

    /** String id of the active theme, e.g. "default", "skeuoui", "miuix", "ios27", "material_expressive". */
    public final StringState activeTheme;

    // ─── iOS 27 ────────────────────────────────────────────────────────────
    public final BoolState ios27OledCanvas;
    public final BoolState ios27HeaderSearch;
    public final BoolState ios27GlassChat;
    public final BoolState ios27GlassOverlays;
    public final BoolState ios27GlassFabs;
    public final BoolState ios27Bubbles;
    public final BoolState ios27Typography;
    public final BoolState ios27ContactCards;

    // ─── MIUIX ─────────────────────────────────────────────────────────────
    public final BoolState miuixWallpaperEnabled;
    public final StringState miuixWallpaperId;
    public final IntState miuixWallpaperDim;
    public final StringState miuixAccentMode;
    public final BoolState miuixTypography;
    public final BoolState miuixDialogs;
    public final BoolState miuixSquircleUi;
    public final BoolState miuixBubbles;

    // ─── SkeuoUI ───────────────────────────────────────────────────────────
    public final BoolState skeuoWallpaperEnabled;
    public final StringState skeuoWallpaperId;
    public final IntState skeuoWallpaperDim;
    public final StringState skeuoAccentMode;
    public final StringState skeuoDockMaterial;
    public final BoolState skeuoDialogs;
    public final BoolState skeuoTactileUi;
    public final BoolState skeuoBubbles;

    public ThemesPrefs(Context context) {
        // The default preferences, where the other screens and the module read these keys.
        sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Active theme — derive from legacy master flags if the new key isn't set yet.
        String seed = sp.getString("active_ui_theme", null);
        // A null, empty or whitespace-only value counts as unset. The legacy flags are then
        // checked in a fixed order: skeuoui, miuix, ios27, me. The first true one wins, so if both
        // miuix_enabled and ios27_enabled are true the seed is "miuix". If none are set, the seed
        // is "default".
        if (seed == null || StringsKt.isBlank(seed)) {
            if (sp.getBoolean("skeuoui_enabled", false)) seed = "skeuoui";
            else if (sp.getBoolean("miuix_enabled", false)) seed = "miuix";
            else if (sp.getBoolean("ios27_enabled", false)) seed = "ios27";
            else if (sp.getBoolean("me_enabled", false)) seed = "material_expressive";
            else seed = "default";
        }
        // The seed is only the default handed to the state. A non-blank stored value is passed
        // through unchanged, because it was the seed itself.
        activeTheme = new StringState(sp, "active_ui_theme", seed);

        // iOS 27 flags
        ios27OledCanvas = new BoolState(sp, "ios27_oled_canvas", true);
        // Every iOS 27 option defaults to true, so an unset key reads as enabled.
        ios27HeaderSearch = new BoolState(sp, "ios27_header_search", true);
        ios27GlassChat = new BoolState(sp, "ios27_glass_chat", true);
        ios27GlassOverlays = new BoolState(sp, "ios27_glass_overlays", true);
        ios27GlassFabs = new BoolState(sp, "ios27_glass_fabs", true);
        ios27Bubbles = new BoolState(sp, "ios27_bubbles", true);
        ios27Typography = new BoolState(sp, "ios27_typography", true);
        ios27ContactCards = new BoolState(sp, "ios27_contact_cards", true);

        // MIUIX flags
        miuixWallpaperEnabled = new BoolState(sp, "miuix_wallpaper_enabled", true);
        // The MIUIX wallpaper id, dim and accent defaults differ from the SkeuoUI ones further
        // down, even where the option names match.
        miuixWallpaperId = new StringState(sp, "miuix_wallpaper_id", "wp1");
        miuixWallpaperDim = new IntState(sp, "miuix_wallpaper_dim", 38);
        miuixAccentMode = new StringState(sp, "miuix_accent_mode", "blue");
        miuixTypography = new BoolState(sp, "miuix_typography", true);
        miuixDialogs = new BoolState(sp, "miuix_dialogs", true);
        miuixSquircleUi = new BoolState(sp, "miuix_squircle_ui", true);
        miuixBubbles = new BoolState(sp, "miuix_bubbles", true);

        // Skeuo flags
        skeuoWallpaperEnabled = new BoolState(sp, "skeuoui_wallpaper_enabled", true);
        // SkeuoUI keys use the "skeuoui_" prefix, matching the keys selectTheme writes, while the
        // field names are shortened to "skeuo".
        skeuoWallpaperId = new StringState(sp, "skeuoui_wallpaper_id", "wp1");
        skeuoWallpaperDim = new IntState(sp, "skeuoui_wallpaper_dim", 42);
        skeuoAccentMode = new StringState(sp, "skeuoui_accent_mode", "green");
        skeuoDockMaterial = new StringState(sp, "skeuoui_dock_material", "glass");
        skeuoDialogs = new BoolState(sp, "skeuoui_dialogs", true);
        skeuoTactileUi = new BoolState(sp, "skeuoui_tactile_ui", true);
        skeuoBubbles = new BoolState(sp, "skeuoui_bubbles", true);
    }

    /**
     * Apply a theme preset: update {@link #activeTheme}, then flip every
     * per-theme master flag and write the theme's preset values.
     */
    public final void selectTheme(String id) {
        // The id goes to activeTheme before the editor is created, so it is stored through the
        // state object rather than in this batch. Any string is accepted; ids that match no case
        // fall into the default branch.
        activeTheme.setValue(id);
        // All writes below are collected on this one editor and are only committed by the apply
        // call at the end.
        SharedPreferences.Editor ed = sp.edit();
        switch (id) {
            // Each named case sets its own master flag to true and the other three to false. After
            // any call, at most one of skeuoui_enabled, miuix_enabled, ios27_enabled and
            // me_enabled is true.
            case "skeuoui":
                ed.putBoolean("skeuoui_enabled", true);
                ed.putBoolean("miuix_enabled", false);
                ed.putBoolean("ios27_enabled", false);
                ed.putBoolean("me_enabled", false);
                // liquid_glass_chat is set to true only in the ios27 case; every other branch,
                // including default, clears it.
                ed.putBoolean("liquid_glass_chat", false);
                // Flush-to-bottom bar: no radius, no margins.
                ed.putBoolean("floating_bottom_bar", true);
                ed.putString("fbb_preset", "skeuoui");
                ed.putInt("floating_bottom_bar_radius", 0);
                ed.putInt("fbb_bottom_margin", 0);
                ed.putInt("fbb_side_margin", 0);
                ed.putInt("fbb_pad_v", 6);
                ed.putInt("fbb_pad_h", 4);
                ed.putString("fbb_indicator", "skeuoui");
                // Glass is turned off here and fbb_glass_alpha is not written, so any alpha left
                // by an earlier miuix or ios27 selection stays stored.
                ed.putBoolean("fbb_glass", false);
                ed.putBoolean("fbb_shadow", true);
                // Every named theme resets the indicator and both icon colour keys to 0.
                ed.putInt("fbb_indicator_color", 0);
                ed.putInt("fbb_icon_selected", 0);
                ed.putInt("fbb_icon_unselected", 0);
                break;
            case "miuix":
                ed.putBoolean("skeuoui_enabled", false);
                ed.putBoolean("miuix_enabled", true);
                ed.putBoolean("ios27_enabled", false);
                ed.putBoolean("me_enabled", false);
                ed.putBoolean("liquid_glass_chat", false);
                // MIUIX tab bar at the bottom.
                ed.putBoolean("floating_bottom_bar", true);
                ed.putString("fbb_preset", "miuix");
                ed.putInt("floating_bottom_bar_radius", 30);
                ed.putInt("fbb_bottom_margin", 10);
                ed.putInt("fbb_side_margin", 10);
                ed.putInt("fbb_pad_v", 5);
                ed.putInt("fbb_pad_h", 6);
                ed.putString("fbb_indicator", "miuix");
                ed.putBoolean("fbb_glass", true);
                // Only the miuix and ios27 cases write fbb_glass_alpha, with 28 and 22
                // respectively.
                ed.putInt("fbb_glass_alpha", 28);
                ed.putBoolean("fbb_shadow", true);
                ed.putInt("fbb_indicator_color", 0);
                ed.putInt("fbb_icon_selected", 0);
                ed.putInt("fbb_icon_unselected", 0);
                break;
            case "ios27":
                ed.putBoolean("skeuoui_enabled", false);
                ed.putBoolean("miuix_enabled", false);
                ed.putBoolean("ios27_enabled", true);
                ed.putBoolean("me_enabled", false);
                ed.putBoolean("liquid_glass_chat", true);
                // Liquid glass tab bar with an oval indicator.
                ed.putBoolean("floating_bottom_bar", true);
                ed.putString("fbb_preset", "liquid");
                ed.putInt("floating_bottom_bar_radius", 34);
                ed.putInt("fbb_bottom_margin", 18);
                ed.putInt("fbb_side_margin", 14);
                ed.putInt("fbb_pad_v", 4);
                ed.putInt("fbb_pad_h", 6);
                ed.putString("fbb_indicator", "oval");
                ed.putBoolean("fbb_glass", true);
                ed.putInt("fbb_glass_alpha", 22);
                ed.putBoolean("fbb_shadow", true);
                ed.putInt("fbb_indicator_color", 0);
                ed.putInt("fbb_icon_selected", 0);
                ed.putInt("fbb_icon_unselected", 0);
                // Only the ios27 case writes floatingmenu. Switching to another theme afterwards
                // leaves it true.
                ed.putBoolean("floatingmenu", true);
                break;
            case "material_expressive":
                ed.putBoolean("skeuoui_enabled", false);
                ed.putBoolean("miuix_enabled", false);
                ed.putBoolean("ios27_enabled", false);
                ed.putBoolean("me_enabled", true);
                ed.putBoolean("liquid_glass_chat", false);
                // Pill nav bar — solid surface, pill indicator.
                ed.putBoolean("floating_bottom_bar", true);
                ed.putString("fbb_preset", "material_pill");
                ed.putInt("floating_bottom_bar_radius", 42);
                ed.putInt("fbb_bottom_margin", 14);
                ed.putInt("fbb_side_margin", 16);
                ed.putInt("fbb_pad_v", 6);
                ed.putInt("fbb_pad_h", 6);
                ed.putString("fbb_indicator", "material_pill");
                ed.putBoolean("fbb_glass", false);
                ed.putBoolean("fbb_shadow", true);
                ed.putInt("fbb_indicator_color", 0);
                ed.putInt("fbb_icon_selected", 0);
                ed.putInt("fbb_icon_unselected", 0);
                break;
            // Reached for "default" and for any unrecognised id. It clears all master flags and
            // the bar flag and sets the preset to "classic". The radius, margins, padding,
            // indicator and colour keys keep whatever the last named theme wrote.
            default:
                ed.putBoolean("skeuoui_enabled", false);
                ed.putBoolean("miuix_enabled", false);
                ed.putBoolean("ios27_enabled", false);
                ed.putBoolean("me_enabled", false);
                ed.putBoolean("liquid_glass_chat", false);
                ed.putBoolean("floating_bottom_bar", false);
                ed.putString("fbb_preset", "classic");
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Readers of sp see the new values right after this returns.
        ed.apply();
    }
}
