package com.ralmefen.wppenhacer.ui.compose;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.Latch;
import androidx.preference.PreferenceManager;

import io.noties.markwon.MarkwonImpl;

import okio.internal.DefaultSocket;

/**
 * Typed holders for the floating bottom bar preferences, backed by the
 * default shared preferences.
 */
public final class FloatingBarPrefs {
	public final Latch enabled;
	public final DefaultSocket preset;
	public final MarkwonImpl radius;
	public final MarkwonImpl bottomMargin;
	public final MarkwonImpl sideMargin;
	public final MarkwonImpl padV;
	public final MarkwonImpl padH;
	public final MarkwonImpl iconSize;
	public final DefaultSocket indicator;
	public final MarkwonImpl indicatorColor;
	public final MarkwonImpl iconSelected;
	public final MarkwonImpl iconUnselected;
	// label toggle
	public final Latch hideLabels;
	public final MarkwonImpl textSize;
	public final MarkwonImpl labelGap;
	// surface: glass + shadow
	public final Latch glass;
	public final MarkwonImpl glassAlpha;
	public final Latch shadow;
	// auto-hide on scroll
	public final Latch hideScroll;
	// how the bar hides ("slide" by default)
	public final DefaultSocket hideMode;

	public FloatingBarPrefs(Context ctx) {
		// Same file as PreferenceManager.getDefaultSharedPreferences, so values are shared with
		// preference screens using these keys; renaming a key orphans its stored value.
		var p = ctx.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(ctx), Context.MODE_PRIVATE);
		this.enabled = new Latch(p, "floating_bottom_bar", false);
		this.preset = new DefaultSocket(p, "fbb_preset", "classic");
		// Defaults match the default branch of applyPreset: radius 24, margins 16 and 12, no
		// padding, "default" indicator, no glass, shadow on.
		this.radius = new MarkwonImpl(p, "floating_bottom_bar_radius", 24);
		this.bottomMargin = new MarkwonImpl(p, "fbb_bottom_margin", 16);
		this.sideMargin = new MarkwonImpl(p, "fbb_side_margin", 12);
		this.padV = new MarkwonImpl(p, "fbb_pad_v", 0);
		this.padH = new MarkwonImpl(p, "fbb_pad_h", 0);
		this.iconSize = new MarkwonImpl(p, "fbb_icon_size", 0);
		this.indicator = new DefaultSocket(p, "fbb_indicator", "default");
		this.indicatorColor = new MarkwonImpl(p, "fbb_indicator_color", 0);
		this.iconSelected = new MarkwonImpl(p, "fbb_icon_selected", 0);
		this.iconUnselected = new MarkwonImpl(p, "fbb_icon_unselected", 0);
		this.hideLabels = new Latch(p, "fbb_hide_labels", false);
		this.textSize = new MarkwonImpl(p, "fbb_text_size", 0);
		this.labelGap = new MarkwonImpl(p, "fbb_label_gap", 0);
		this.glass = new Latch(p, "fbb_glass", false);
		this.glassAlpha = new MarkwonImpl(p, "fbb_glass_alpha", 35);
		this.shadow = new Latch(p, "fbb_shadow", true);
		this.hideScroll = new Latch(p, "fbb_hide_scroll", false);
		this.hideMode = new DefaultSocket(p, "fbb_hide_mode", "slide");
	}

	/**
	 * Stores the preset key and writes that preset's values; unknown keys get
	 * the default layout values.
	 */
	public void applyPreset(String key) {
		// The key is stored before the switch, so an unknown key is kept as given while default
		// values are written. A null key throws in the switch after being stored.
		preset.setValue(key);
		// No preset writes enabled, iconSize, textSize, labelGap, hideLabels, hideScroll or
		// hideMode; those keep the user's values.
		switch (key) {
			case "material_pill" -> {
				radius.setValue(42);
				bottomMargin.setValue(14);
				sideMargin.setValue(16);
				padV.setValue(6);
				padH.setValue(6);
				indicator.setValue("material_pill");
				glass.setValue(false);
				shadow.setValue(true);
				indicatorColor.setValue(0);
				iconSelected.setValue(0);
				iconUnselected.setValue(0);
			}
			case "miuix" -> {
				radius.setValue(30);
				bottomMargin.setValue(10);
				sideMargin.setValue(10);
				padV.setValue(5);
				padH.setValue(6);
				indicator.setValue("miuix");
				glass.setValue(true);
				glassAlpha.setValue(28);
				shadow.setValue(true);
				indicatorColor.setValue(0);
				iconSelected.setValue(0);
				iconUnselected.setValue(0);
			}
			case "skeuoui" -> {
				radius.setValue(0);
				bottomMargin.setValue(0);
				sideMargin.setValue(0);
				padV.setValue(6);
				padH.setValue(4);
				indicator.setValue("skeuoui");
				glass.setValue(false);
				shadow.setValue(true);
				indicatorColor.setValue(0);
				iconSelected.setValue(0);
				iconUnselected.setValue(0);
			}
			// This branch, glass, liquid and default leave indicator and icon colors as they were,
			// unlike the three above, which reset them to 0.
			case "enhanced" -> {
				radius.setValue(28);
				bottomMargin.setValue(18);
				sideMargin.setValue(14);
				padV.setValue(4);
				padH.setValue(6);
				indicator.setValue("oval");
				glass.setValue(false);
				shadow.setValue(true);
			}
			case "glass" -> {
				radius.setValue(32);
				bottomMargin.setValue(18);
				sideMargin.setValue(14);
				padV.setValue(4);
				padH.setValue(6);
				indicator.setValue("oval");
				glass.setValue(true);
				glassAlpha.setValue(35);
				shadow.setValue(true);
			}
			case "liquid" -> {
				radius.setValue(34);
				bottomMargin.setValue(18);
				sideMargin.setValue(14);
				padV.setValue(4);
				padH.setValue(6);
				indicator.setValue("oval");
				glass.setValue(true);
				glassAlpha.setValue(22);
				shadow.setValue(true);
			}
			// glassAlpha is not written here, so it keeps whatever an earlier preset stored.
			default -> {
				radius.setValue(24);
				bottomMargin.setValue(16);
				sideMargin.setValue(12);
				padV.setValue(0);
				padH.setValue(0);
				indicator.setValue("default");
				glass.setValue(false);
				shadow.setValue(true);
			}
		}
	}
}
