package com.ralmefen.wppenhacer.xposed.features.customization

    /**
     * Colour ints for the floating tools, grouped so every view takes its colours from one scheme.
     */
    data class Palette(
        val accent: Int,
        val accentRunning: Int,
        val accentTimer: Int,
        val surface: Int,
        val surfaceStroke: Int,
        val fieldBg: Int,
        val fieldStroke: Int,
        val tonalBg: Int,
        val tonalIcon: Int,
        val dangerBg: Int,
        val dangerIcon: Int,
        val closeBg: Int,
        val textPrimary: Int,
        val textSecondary: Int,
        val scrim: Int
    )
