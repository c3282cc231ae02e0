/*
 * Builds the text-styles dialog, which has an input field prefilled from the chat entry and one
 * tappable row per FontsOptions style, each with the style's name and a live preview. The row and
 * preview views go into two lists kept in step with styles. One shared IntRef holds the selected
 * index, and updateSelectionUi redraws every preview and highlight from it. Row taps, the text
 * watcher and the initial call all use that redraw. Apply hands the style name and transform
 * pairs, together with the same IntRef, to IOS27ThemeAction.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/** The text-styles tool: the text typed (or the chat's entry) shown in each style; Apply puts the chosen one into the chat. */
object ChatFloatingToolsFonts {
    fun showStyledTextDialog(tools: ChatFloatingTools, activity: Activity) {
        val tr = ChatFloatingTools.isTurkish(activity)
        val p = tools.paletteFor(activity)
        val (dialog, card) = ChatFloatingTools.toolDialog(tools, activity, if (tr) "Yaz\u0131 Stili" else "Text Styles")
        val input = ChatFloatingTools.field(activity, p, if (tr) "Metin" else "Text")
        // When no chat entry is found, or it has no text, the field starts empty and the previews
        // show the sample word instead.
        ChatFloatingTools.getChatEntry(activity)?.text?.let { input.setText(it) }
        card.addView(input)
        val styles = FontsOptions.styles
        // IntRef starts at 0, so the first style is selected until a row is tapped. Every row
        // listener, the watcher and Apply share this one object, so all of them see the latest
        // choice.
        val selected = Ref.IntRef()
        val rowCards = ArrayList<LinearLayout?>()
        val previews = ArrayList<TextView?>()
        styles.forEachIndexed { i, style ->
            val preview = TextView(activity).apply { textSize = 17f; setTextColor(p.textPrimary) }
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                val pad = ChatFloatingTools.dp(activity, 10f)
                setPadding(pad, pad, pad, pad)
                addView(TextView(activity).apply { text = style.name; textSize = 12f; setTextColor(p.textSecondary) })
                addView(preview)
                setOnClickListener {
                    selected.element = i
                    updateSelectionUi(input, tr, rowCards, selected, previews, styles, p, tools, activity)
                }
            }
            // Both lists are appended in style order, so index i in each matches styles[i].
            // updateSelectionUi relies on this to pair texts and highlights.
            rowCards += row
            previews += preview
            card.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = ChatFloatingTools.dp(activity, 6f) })
        }
        input.addTextChangedListener(ChatFloatingTools.FontsTextWatcher(input, tr, rowCards, selected, previews, styles, p, tools, activity))
        // Called once before the dialog is shown, so the previews and the highlight are already
        // drawn before any typing or tap.
        updateSelectionUi(input, tr, rowCards, selected, previews, styles, p, tools, activity)
        card.addView(ChatFloatingTools.actionButton(activity, p, if (tr) "Uygula" else "Apply") {
            // The selected index is read from the ref when Apply is tapped, not when the dialog is
            // built.
            IOS27ThemeAction(activity, dialog, input, tools, styles.map { it.name to it.transform }, selected, tr).invoke()
        })
        dialog.show()
    }
}

/** Shows the input (or a sample while it is blank) in every style and marks the selected row. */
fun updateSelectionUi(
    textInput: EditText, tr: Boolean, rowCards: ArrayList<LinearLayout?>, selectedIdx: Ref.IntRef, previewViews: ArrayList<TextView?>,
    styles: List<FontsOptions.FontsPair?>, palette: ChatFloatingTools.Palette, @Suppress("UNUSED_PARAMETER") tools: ChatFloatingTools,
    activity: Activity,
) {
    // Blank input, whether empty or only spaces, previews as a sample word. For example, "   " is
    // shown transformed as "Hello", or "Merhaba" in Turkish.
    val text = textInput.text?.toString().orEmpty().ifBlank { if (tr) "Merhaba" else "Hello" }
    // getOrNull skips a style that has no preview view. A null style or transform sets the preview
    // text to null.
    styles.forEachIndexed { i, style -> previewViews.getOrNull(i)?.text = style?.transform?.invoke(text) }
    rowCards.forEachIndexed { i, row ->
        val on = i == selectedIdx.element
        // Each call makes a fresh drawable per row. The selected row gets the tonal fill and a 2
        // dp accent stroke, and every other row gets the field fill and a 1 dp field stroke.
        row?.background = GradientDrawable().apply {
            cornerRadius = ChatFloatingTools.dpf(activity, 14f)
            setColor(if (on) palette.tonalBg else palette.fieldBg)
            setStroke(ChatFloatingTools.dp(activity, if (on) 2f else 1f), if (on) palette.accent else palette.fieldStroke)
        }
    }
}
