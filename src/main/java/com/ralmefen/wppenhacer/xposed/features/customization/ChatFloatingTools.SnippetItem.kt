package com.ralmefen.wppenhacer.xposed.features.customization

    /**
     * Pairs a display title with its body text, both plain strings.
     */
    data class SnippetItem(val title: String, val body: String)
