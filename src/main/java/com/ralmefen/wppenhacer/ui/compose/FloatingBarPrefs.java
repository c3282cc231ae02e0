package com.ralmefen.wppenhacer.ui.compose;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Typed holders for the floating bottom bar preferences, backed by the
 * default shared preferences.
 */
public final class FloatingBarPrefs {
	public final BoolState enabled;
	public final StringState preset;
	public final IntState radius;
	public final IntState bottomMargin;
	public final IntState sideMargin;
	public final IntState padV;
	public final IntState padH;
	public final IntState iconSize;
	public final StringState indicator;
	public final IntState indicatorColor;
	public final IntState iconSelected;
	public final IntState iconUnselected;
	// label toggle
	public final BoolState hideLabels;
	public final IntState textSize;
	public final IntState labelGap;
	// surface: glass + shadow
	public final BoolState glass;
	public final IntState glassAlpha;
	public final BoolState shadow;
	// auto-hide on scroll
	public final BoolState hideScroll;
	// how the bar hides ("slide" by default)
	public final StringState hideMode;

	public FloatingBarPrefs(Context ctx) {
		// Same file as PreferenceManager.getDefaultSharedPreferences, so values are shared with
		// preference screens using these keys; renaming a key orphans its stored value.
		var p = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.enabled = new BoolState(p, "floating_bottom_bar", false);
		this.preset = new StringState(p, "fbb_preset", "classic");
		// Defaults match the default branch of applyPreset: radius 24, margins 16 and 12, no
		// padding, "default" indicator, no glass, shadow on.
		this.radius = new IntState(p, "floating_bottom_bar_radius", 24);
		this.bottomMargin = new IntState(p, "fbb_bottom_margin", 16);
		this.sideMargin = new IntState(p, "fbb_side_margin", 12);
		this.padV = new IntState(p, "fbb_pad_v", 0);
		this.padH = new IntState(p, "fbb_pad_h", 0);
		this.iconSize = new IntState(p, "fbb_icon_size", 0);
		this.indicator = new StringState(p, "fbb_indicator", "default");
		this.indicatorColor = new IntState(p, "fbb_indicator_color", 0);
		this.iconSelected = new IntState(p, "fbb_icon_selected", 0);
		this.iconUnselected = new IntState(p, "fbb_icon_unselected", 0);
		this.hideLabels = new BoolState(p, "fbb_hide_labels", false);
		this.textSize = new IntState(p, "fbb_text_size", 0);
		this.labelGap = new IntState(p, "fbb_label_gap", 0);
		this.glass = new BoolState(p, "fbb_glass", false);
		this.glassAlpha = new IntState(p, "fbb_glass_alpha", 35);
		this.shadow = new BoolState(p, "fbb_shadow", true);
		this.hideScroll = new BoolState(p, "fbb_hide_scroll", false);
		this.hideMode = new StringState(p, "fbb_hide_mode", "slide");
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

	/** The classic preset with every override back at its default (FloatingBarPresetAction's last branch). */
	public void reset() {
		new FloatingBarPresetAction(this, 7).invoke();
	}
}
