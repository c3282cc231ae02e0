package com.ralmefen.wppenhacer.xposed.features.customization

/** The text styles of the chat floating tools: each a name and what it turns plain letters into. */
object FontsOptions {
    class FontsPair(val name: String, val transform: (String) -> String)

    /** Letters (and digits where [digits] is given) moved into a Unicode block of styled letters; [gaps] fills its holes. */
    private fun letters(upper: Int, lower: Int, digits: Int?, gaps: Map<Char, String> = emptyMap()): (String) -> String = { text ->
        buildString {
            for (c in text) append(gaps[c] ?: when (c) {
                in 'A'..'Z' -> String(Character.toChars(upper + (c - 'A')))
                in 'a'..'z' -> String(Character.toChars(lower + (c - 'a')))
                in '0'..'9' -> if (digits == null) c.toString() else String(Character.toChars(digits + (c - '0')))
                else -> c.toString()
            })
        }
    }

    /** A combining mark after each character that is not a space. */
    private fun marked(mark: Char): (String) -> String = { text ->
        buildString { for (c in text) { append(c); if (!c.isWhitespace()) append(mark) } }
    }

    val styles = listOf(
        FontsPair("Bold", letters(0x1D400, 0x1D41A, 0x1D7CE)),
        FontsPair("Italic", letters(0x1D434, 0x1D44E, null, mapOf('h' to "\u210E"))),
        FontsPair("Monospace", letters(0x1D670, 0x1D68A, 0x1D7F6)),
        FontsPair("Sans Bold", letters(0x1D5D4, 0x1D5EE, 0x1D7EC)),
        FontsPair("Circled", letters(0x24B6, 0x24D0, null)),
        FontsPair("Strikethrough", marked('\u0336')),
    )
}
