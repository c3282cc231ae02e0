/*
 * Restyles app dialogs after they are shown, using one style number read once from preferences
 * when the hook is installed. doHook hooks Dialog.show and posts styleDialog twice to the dialog's
 * decor view. styleDialog gets a palette from DialogStyleResolver, then either recolors a bottom
 * sheet or reshapes an AlertDialog-style panel: window size and gravity, backgrounds, title and
 * body text, input fields, list rows, and a row of new button views that forward clicks to the
 * original, now hidden, buttons. ensureFonts loads custom fonts lazily into shared volatile
 * fields, and the two nested Drawable classes paint the SKEUOUI panel and buttons. View tags let
 * styleDialog run again on the same dialog without stacking changes.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.utils.Utils

/**
 * Feature plugin whose constructor only passes the class loader and preferences on to Feature. All
 * work starts in doHook, and the font fields below are shared by every dialog this instance
 * styles.
 */
class ThemedDialogEngine(
    loader: ClassLoader,
    preferences: SharedPreferences
) : Feature(loader, preferences) {

    /**
     * Becomes true once loading was attempted, whether or not any font was found, so a failed load
     * is never retried. It is volatile so the unlocked check in ensureFonts sees the write made
     * under the lock.
     */
    @Volatile private var miuiFontsLoaded = false
    @Volatile private var iosFontsLoaded = false
    /**
     * Cached typefaces. They stay null when the typography preference is off or the asset could
     * not be read, and a null makes styleDialog leave fonts untouched.
     */
    @Volatile private var miRegular: Typeface? = null
    @Volatile private var miSemibold: Typeface? = null
    @Volatile private var sfRegular: Typeface? = null
    @Volatile private var sfSemibold: Typeface? = null

    /**
     * Colors and measures for one style. Color fields are packed ARGB ints; cornerDp,
     * buttonCornerDp and blurRadiusDp are in dp and converted to pixels where used; dimAmount goes
     * straight into the window's dim setting.
     */
    data class DialogPalette(
        val style: Int,
        val dark: Boolean,
        val bottomAnchored: Boolean,
        val cornerDp: Float,
        val buttonCornerDp: Float,
        val dialogBg: Int,
        val dialogBorder: Int,
        val accent: Int,
        val onAccent: Int,
        val secondaryBg: Int,
        val secondaryFg: Int,
        val dangerBg: Int,
        val textPrimary: Int,
        val textSecondary: Int,
        val divider: Int,
        val rowBg: Int,
        val dimAmount: Float,
        val blurRadiusDp: Float
    ) {
        /**
         * Prints the style as its constant name instead of the raw int; any number outside the
         * five constants prints as "null".
         */
        override fun toString(): String {
            val styleName = when (style) {
                STYLE_NONE -> "NONE"
                STYLE_MIUIX -> "MIUIX"
                STYLE_IOS27 -> "IOS27"
                STYLE_MONET -> "MONET"
                STYLE_SKEUOUI -> "SKEUOUI"
                else -> "null"
            }
            return "DialogPalette(style=$styleName, dark=$dark, bottomAnchored=$bottomAnchored, cornerDp=$cornerDp, " +
                "buttonCornerDp=$buttonCornerDp, dialogBg=$dialogBg, dialogBorder=$dialogBorder, accent=$accent, " +
                "onAccent=$onAccent, secondaryBg=$secondaryBg, secondaryFg=$secondaryFg, dangerBg=$dangerBg, " +
                "textPrimary=$textPrimary, textSecondary=$textSecondary, divider=$divider, rowBg=$rowBg, " +
                "dimAmount=$dimAmount, blurRadiusDp=$blurRadiusDp)"
        }
    }

    /**
     * The style number is read once here and captured by the hook, and STYLE_NONE installs
     * nothing. Any failure while resolving or hooking is swallowed, leaving dialogs unchanged.
     */
    override fun doHook() {
        val style = DialogStyleResolver.resolveActiveStyle(xprefs)
        if (style == STYLE_NONE) return
        try {
            // Hooks every method named show on Dialog; the after block runs once each show call
            // has returned.
            Dialog::class.resolve().method { name = "show" }.hookAll {
                after {
                    val dialog = instance as Dialog
                    // Posting defers styling to the decor view's message queue, so it runs on the
                    // UI thread after show has returned.
                    dialog.window?.decorView?.post {
                        runCatching { styleDialog(dialog, style) }
                            .onFailure { Log.e("ThemedDialogEngine", "dialog style err", it) }
                    }
                    // Queued behind the first post, this second pass runs only if the dialog is
                    // still showing. A repeat is tolerated because the injected button row is
                    // removed by tag before it is rebuilt, the pop-in tag blocks a second
                    // animation, and fonts already applied are skipped.
                    dialog.window?.decorView?.post {
                        runCatching { if (dialog.isShowing) styleDialog(dialog, style) }
                            .onFailure { Log.e("ThemedDialogEngine", "dialog restyle err", it) }
                    }
                }
            }
        } catch (e: Throwable) { }
    }

    override fun getPluginName(): String = "ThemedDialogEngine"

    /**
     * Loads the fonts for the given style at most once, using a double-checked flag. The volatile
     * flag is tested without locking, then again inside synchronized(this), so two dialogs styled
     * at the same moment do not both read assets. The return inside the lock leaves the whole
     * method, and other styles load nothing.
     */
    private fun ensureFonts(style: Int) {
        when (style) {
            STYLE_MIUIX -> {
                if (!miuiFontsLoaded && xprefs.getBoolean("miuix_typography", true)) {
                    synchronized(this) {
                        if (miuiFontsLoaded) return
                        try {
                            // A null module context throws here through !!, which the catch
                            // absorbs. The flag is still set afterwards, so the fonts stay null
                            // for good.
                            val ctx = FeatureLoader.moduleContext
                            val am = ctx!!.assets
                            miRegular = runCatching { Typeface.createFromAsset(am, "fonts/misans_regular.ttf") }.getOrNull()
                            // Falls back to the bold asset when the semibold one cannot be
                            // created.
                            miSemibold = runCatching { Typeface.createFromAsset(am, "fonts/misans_semibold.ttf") }.getOrNull()
                                ?: runCatching { Typeface.createFromAsset(am, "fonts/misans_bold.ttf") }.getOrNull()
                        } catch (_: Throwable) {
                        }
                        miuiFontsLoaded = true
                    }
                }
            }
            STYLE_IOS27 -> {
                if (!iosFontsLoaded && xprefs.getBoolean("ios27_typography", true)) {
                    synchronized(this) {
                        if (iosFontsLoaded) return
                        try {
                            val ctx = FeatureLoader.moduleContext
                            val am = ctx!!.assets
                            // Scans the module's fonts asset folder and matches names
                            // case-insensitively. An empty or missing folder yields no names and
                            // no fonts.
                            val assetList = am.list("fonts")?.toList() ?: emptyList()
                            val regName = assetList.firstOrNull {
                                val n = it.lowercase()
                                (n.contains("sf") || n.contains("ios")) && n.contains("regular")
                            }
                            // The first listed name containing "sf" or "ios" plus "semibold" or
                            // "bold" wins, so the asset list order decides between a semibold file
                            // and a bold one.
                            val semiName = assetList.firstOrNull {
                                val n = it.lowercase()
                                (n.contains("sf") || n.contains("ios")) && (n.contains("semibold") || n.contains("bold"))
                            }
                            if (regName != null) {
                                sfRegular = runCatching { Typeface.createFromAsset(am, "fonts/$regName") }.getOrNull()
                            }
                            if (semiName != null) {
                                sfSemibold = runCatching { Typeface.createFromAsset(am, "fonts/$semiName") }.getOrNull()
                            }
                        } catch (_: Throwable) {
                        }
                        iosFontsLoaded = true
                    }
                }
            }
        }
    }

    /**
     * Restyles one dialog in place. It looks for an AlertDialog-style "parentPanel" and, only if
     * that is absent, a "design_bottom_sheet"; with neither, nothing changes. A bottom sheet just
     * gets a new background and fonts. A panel goes through window sizing, backgrounds, text,
     * inputs, list rows and the rebuilt button row, ending with a font pass over the whole panel.
     */
    private fun styleDialog(dialog: Dialog, style: Int) {
        val window = dialog.window ?: return
        val lp = window.attributes ?: return
        // Windows that fill both dimensions are skipped.
        if (lp.width == WindowManager.LayoutParams.MATCH_PARENT &&
            lp.height == WindowManager.LayoutParams.MATCH_PARENT) return

        val ctx = dialog.context ?: return
        val p = DialogStyleResolver.resolvePalette(ctx, xprefs, style)
        val decor = (window.decorView as? ViewGroup) ?: return

        val panel = findDialogView(decor, ctx, "parentPanel")
        val bottomSheet = if (panel == null) findDialogView(decor, ctx, "design_bottom_sheet") else null
        if (panel == null && bottomSheet == null) return

        ensureFonts(style)
        // primaryFont and boldFont are null for MONET and SKEUOUI and whenever loading failed, and
        // every font change below is then skipped. boldFont falls back to the regular face when no
        // bold face loaded.
        val primaryFont = when (style) {
            STYLE_MIUIX -> miRegular
            STYLE_IOS27 -> sfRegular
            else -> null
        }
        ensureFonts(style)
        val boldFont = when (style) {
            STYLE_MIUIX -> miSemibold ?: miRegular
            STYLE_IOS27 -> sfSemibold ?: sfRegular
            else -> null
        }

        if (bottomSheet != null) {
            val rPxBs = Utils.dipToPixels(p.cornerDp).toFloat()
            bottomSheet.backgroundTintList = null
            bottomSheet.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded.
                cornerRadii = floatArrayOf(rPxBs, rPxBs, rPxBs, rPxBs, 0f, 0f, 0f, 0f)
                setColor(p.dialogBg)
                val sw = Utils.dipToPixels(1f)
                // The stroke width is clamped to at least one pixel, so the border survives low
                // densities where 1 dp rounds down.
                setStroke(if (sw < 1) 1 else sw, p.dialogBorder)
            }
            if (primaryFont != null) applyFontTree(bottomSheet, primaryFont, boldFont, 0)
            return
        }

        val panelView = panel!!
        val dm = ctx.resources.displayMetrics
        // The side margin is 12 dp for bottom-anchored palettes, 28 dp for IOS27 and 22 dp
        // otherwise. Bottom-anchored dialogs also sit offsetPx above the bottom edge through
        // wlp.y.
        val marginPx = Utils.dipToPixels(
            if (p.bottomAnchored) 12f else if (style == STYLE_IOS27) 28f else 22f
        )
        val offsetPx = Utils.dipToPixels(14f)
        window.setGravity(if (p.bottomAnchored) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.CENTER)
        // A transparent window background lets the panel's own rounded drawable be the visible
        // shape.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is the screen width minus both margins, raised to at least 272 dp, and capped at
        // 336 dp for IOS27 and SKEUOUI. Example, with 1 dp as 2.75 px on a 1080 px screen: IOS27
        // gives 1080 − 2·77 = 926, above the 924 px cap, so 924 is used; MIUIX keeps about 960.
        val computedWidth = (dm.widthPixels - marginPx * 2).let { w ->
            val minW = Utils.dipToPixels(272f)
            if (w < minW) minW else w
        }.let { w ->
            if (style == STYLE_IOS27 || style == STYLE_SKEUOUI) {
                val maxW = Utils.dipToPixels(336f)
                if (w > maxW) maxW else w
            } else w
        }
        window.setLayout(computedWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        val wlp = window.attributes
        wlp.y = if (p.bottomAnchored) offsetPx else 0
        wlp.dimAmount = p.dimAmount
        // Blur behind the window needs API 31. Errors from these calls are ignored, and the dim
        // amount set above still applies.
        if (Build.VERSION.SDK_INT >= 31 && p.blurRadiusDp > 0f) {
            try {
                window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                wlp.setBlurBehindRadius(Utils.dipToPixels(p.blurRadiusDp))
            } catch (_: Throwable) { }
        }
        // Reassigning the attributes is what pushes the y, dim and blur changes to the window.
        window.attributes = wlp

        // Clears the backgrounds of the inner sections, found by app or framework id, so only the
        // panel drawable set below shows.
        listOf("topPanel", "title_template", "contentPanel", "scrollView", "customPanel", "custom", "buttonPanel").forEach { name ->
            findDialogView(panelView, ctx, name)?.run {
                background = null
                backgroundTintList = null
            }
        }
        panelView.backgroundTintList = null

        // SKEUOUI draws its own panel. IOS27 uses a translucent top-to-bottom gradient picked by
        // p.dark, with a stroke of at least 2 px. Every other style gets a flat p.dialogBg fill
        // with a border of at least 1 px.
        panelView.background = when (style) {
            STYLE_SKEUOUI -> {
                val sr = Utils.dipToPixels(13f).toFloat()
                val bw = Utils.dipToPixels(2f).toFloat()
                SkeuoAlertDrawable(sr, bw)
            }
            STYLE_IOS27 -> {
                val topC = if (p.dark) 0xD22C303A.toInt() else 0xF0FFFFFF.toInt()
                val botC = if (p.dark) 0xDC16181F.toInt() else 0xE2EEF3FA.toInt()
                GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(topC, botC)).apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = Utils.dipToPixels(p.cornerDp).toFloat()
                    val bw = Utils.dipToPixels(1.25f)
                    setStroke(if (bw < 2) 2 else bw, p.dialogBorder)
                }
            }
            else -> {
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = Utils.dipToPixels(p.cornerDp).toFloat()
                    setColor(p.dialogBg)
                    val bw = Utils.dipToPixels(1f)
                    setStroke(if (bw < 1) 1 else bw, p.dialogBorder)
                }
            }
        }

        // Vertical padding goes on the panel and horizontal padding on each section, so the button
        // row added later spans the panel width minus sidePad on each side.
        panelView.setPadding(0, Utils.dipToPixels(22f), 0, Utils.dipToPixels(18f))
        val sidePad = Utils.dipToPixels(20f)
        findDialogView(panelView, ctx, "topPanel")?.setPadding(sidePad, 0, sidePad, Utils.dipToPixels(6f))
        findDialogView(panelView, ctx, "contentPanel")?.setPadding(sidePad, Utils.dipToPixels(4f), sidePad, Utils.dipToPixels(4f))
        findDialogView(panelView, ctx, "customPanel")?.setPadding(sidePad, Utils.dipToPixels(6f), sidePad, Utils.dipToPixels(6f))

        val titleObj = findDialogView(panelView, ctx, "alertTitle") as? TextView
        // An empty or missing title makes the body text use the primary color below and adds
        // nothing to the danger check.
        val titleText = titleObj?.text?.toString()?.trim().orEmpty()

        // Pop-in animation, played once per panel
        if (style == STYLE_SKEUOUI && panelView.getTag(SKEUO_ANIM_TAG) == null) {
            panelView.setTag(SKEUO_ANIM_TAG, true)
            // The scale keyframes jump from 0.05 to an overshoot of 1.1 at 45% of the 310 ms run,
            // dip to 0.92 at 75% and settle at 1, while alpha fades in linearly.
            val kp = arrayOf(
                Keyframe.ofFloat(0f, 0.05f),
                Keyframe.ofFloat(0.45f, 1.1f),
                Keyframe.ofFloat(0.75f, 0.92f),
                Keyframe.ofFloat(1f, 1f)
            )
            ObjectAnimator.ofPropertyValuesHolder(panelView,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, *kp),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, *kp),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
            ).setDuration(310).start()
        }

        // Title restyling runs only for a non-empty title. MONET keeps it start-aligned at 20 sp;
        // other styles center it at 17 or 18 sp.
        if (titleObj != null && titleText.isNotEmpty()) {
            titleObj.setBackground(null)
            if (style == STYLE_SKEUOUI) {
                // The -1.5 px vertical offset places the shadow above the glyphs.
                titleObj.setShadowLayer(1.5f, 0f, -1.5f, 0xCC000000.toInt())
            }
            titleObj.backgroundTintList = null
            val centerTitle = style != STYLE_MONET
            titleObj.gravity = if (centerTitle) Gravity.CENTER_HORIZONTAL else Gravity.START
            titleObj.textAlignment = if (centerTitle) TextView.TEXT_ALIGNMENT_CENTER else TextView.TEXT_ALIGNMENT_VIEW_START
            val titleSize = when (style) {
                STYLE_MIUIX -> 18f
                STYLE_IOS27 -> 17f
                STYLE_MONET -> 20f
                else -> 18f
            }
            titleObj.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize)
            titleObj.setTextColor(p.textPrimary)
            if (boldFont != null) titleObj.setTypeface(boldFont)
            // Full width so the centered alignment takes effect
            val tlp = titleObj.layoutParams
            if (tlp != null) {
                tlp.width = ViewGroup.LayoutParams.MATCH_PARENT
                titleObj.layoutParams = tlp
            }
            (titleObj.parent as? ViewGroup)?.setPadding(0, 0, 0, Utils.dipToPixels(4f))
        }

        // Tries the framework message id first, then a "message" id looked up by name; a body that
        // is not visible is left alone.
        val bodyObj = (panelView.findViewById<View?>(android.R.id.message)
            ?: findDialogView(panelView, ctx, "message")) as? TextView
        if (bodyObj != null && bodyObj.visibility == View.VISIBLE) {
            val bodyText = bodyObj.text?.toString()?.trim().orEmpty()
            bodyObj.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.8f)
            bodyObj.setTextColor(if (titleText.isEmpty()) p.textPrimary else p.textSecondary)
            bodyObj.setLineSpacing(Utils.dipToPixels(4f).toFloat(), 1f)
            bodyObj.setPadding(0, Utils.dipToPixels(4f), 0, Utils.dipToPixels(6f))
            // Long or list-like messages stay start-aligned
            val centerBody = style != STYLE_MONET && bodyText.length <= 260 &&
                !bodyText.contains("\n•") && !bodyText.contains("\n-")
            // The limit applies to the trimmed text: 260 characters still center, 261 do not. A
            // newline followed by a bullet or hyphen anywhere also keeps start alignment, and
            // MONET always does.
            bodyObj.gravity = if (centerBody) Gravity.CENTER_HORIZONTAL else Gravity.START
            bodyObj.textAlignment = if (centerBody) TextView.TEXT_ALIGNMENT_CENTER else TextView.TEXT_ALIGNMENT_VIEW_START
            if (primaryFont != null) bodyObj.setTypeface(primaryFont)
        }

        // Walks the custom view up to six levels below customPanel and restyles each EditText it
        // meets as a rounded box in the secondary color.
        findDialogView(panelView, ctx, "customPanel")?.let { custom ->
            walkViews(custom, 0, 6) { child ->
                fun inputBg(focused: Boolean): GradientDrawable {
                    return GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = Utils.dipToPixels(if (style == STYLE_IOS27) 14f else 16f).toFloat()
                        setColor(p.secondaryBg)
                        val sw = Utils.dipToPixels(if (focused) 1.6f else 1f)
                        setStroke(if (sw < 1) 1 else sw, if (focused) p.accent else p.dialogBorder)
                    }
                }
                if (child is EditText) {
                    child.setPadding(
                        Utils.dipToPixels(14f), Utils.dipToPixels(10f),
                        Utils.dipToPixels(14f), Utils.dipToPixels(10f)
                    )
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    child.setTextColor(p.textPrimary)
                    // The previous focus listener is kept and called first, so app logic on focus
                    // changes still runs before the background swap.
                    val origFocusListener = child.onFocusChangeListener
                    child.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                        origFocusListener?.onFocusChange(v, hasFocus)
                        child.background = inputBg(hasFocus)
                    }
                    // Sets the starting background to match the current focus, since the listener
                    // only fires on later changes.
                    child.background = inputBg(child.isFocused)
                }
            }
        }

        // Looks up the selection list by the "select_dialog_listview" name first, then by the
        // framework list id.
        val listView = (findDialogView(panelView, ctx, "select_dialog_listview")
            ?: panelView.findViewById<View?>(android.R.id.list)) as? ListView
        listView?.let { lv ->
            lv.divider = ColorDrawable(p.divider)
            // Divider height is at least 1 px.
            lv.dividerHeight = Utils.dipToPixels(0.8f).let { if (it < 1) 1 else it }
            lv.overScrollMode = View.OVER_SCROLL_NEVER
            lv.setPadding(0, Utils.dipToPixels(4f), 0, Utils.dipToPixels(6f))
            // Only the rows attached at this moment are touched. Direct TextView rows get 15.5 sp,
            // while text inside row layouts, up to four levels deep, gets 15 sp.
            for (i in 0 until lv.childCount) {
                val row = lv.getChildAt(i)
                row.setPadding(
                    Utils.dipToPixels(8f), Utils.dipToPixels(13f),
                    Utils.dipToPixels(8f), Utils.dipToPixels(13f)
                )
                when (row) {
                    is TextView -> {
                        row.setTextColor(p.textPrimary)
                        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f)
                        if (primaryFont != null) row.typeface = primaryFont
                    }
                    is ViewGroup -> walkViews(row, 0, 4) { inner ->
                        if (inner is TextView) {
                            inner.setTextColor(p.textPrimary)
                            inner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            if (primaryFont != null) inner.typeface = primaryFont
                        }
                    }
                    else -> {}
                }
            }
        }

        // button1, button2 and button3 are the framework ids for the positive, negative and
        // neutral AlertDialog buttons.
        val btnNeg = panelView.findViewById<View?>(android.R.id.button2) as? Button
        val btnNeu = panelView.findViewById<View?>(android.R.id.button3) as? Button
        val btnPos = panelView.findViewById<View?>(android.R.id.button1) as? Button

        // A button counts if it has non-blank text and is either visible or was hidden and tagged
        // by an earlier pass. The tag lets the second styling pass rebuild the row even though the
        // originals are GONE by then.
        val realBtns = listOf(btnNeg, btnNeu, btnPos)
            .filterNotNull()
            .filter {
                (it.visibility == View.VISIBLE || it.tag == "wp_themed_proxied") && !it.text.isNullOrBlank()
            }

        val originalButtonPanel = findDialogView(panelView, ctx, "buttonPanel") as? ViewGroup
        val refBtn = realBtns.firstOrNull()
        // The new row is added to the parent of the first counted button; without such a parent,
        // the buttons are left as they are.
        val parentRow = refBtn?.parent as? ViewGroup

        if (realBtns.isNotEmpty() && parentRow != null) {
            // 1. Make the button panels visible
            originalButtonPanel?.let {
                it.visibility = View.VISIBLE
                it.minimumHeight = 0
                // The 16 dp top padding separates the button row from the content above it.
                it.setPadding(sidePad, Utils.dipToPixels(16f), sidePad, 0)
            }
            parentRow.visibility = View.VISIBLE
            parentRow.background = null
            parentRow.backgroundTintList = null
            parentRow.minimumHeight = 0
            parentRow.setPadding(0, 0, 0, 0)

            // The parent row is switched to vertical so the injected row sits on its own line
            // below the hidden children, whatever the original orientation was.
            if (parentRow is LinearLayout) {
                parentRow.orientation = LinearLayout.VERTICAL
                parentRow.gravity = Gravity.CENTER_HORIZONTAL
            }

            // 2. Remove any previously injected row to prevent duplicates
            val existingInjected = parentRow.findViewWithTag<View?>("wp_themed_btn_row")
            if (existingInjected != null) {
                parentRow.removeView(existingInjected)
            }

            // 3. Hide all existing children and collapse the non-button ones
            for (i in 0 until parentRow.childCount) {
                // The original buttons stay in the tree, only hidden, because the clones forward
                // clicks to them. Non-button children are also given zero size and weight.
                val child = parentRow.getChildAt(i)
                child.visibility = View.GONE
                if (child !is Button) {
                    (child.layoutParams as? LinearLayout.LayoutParams)?.apply {
                        width = 0
                        height = 0
                        weight = 0f
                        child.layoutParams = this
                    }
                }
            }

            // 4. Tag the real buttons so they still count once hidden
            realBtns.forEach { it.tag = "wp_themed_proxied" }

            // Lowercases the title and the positive button's label together and looks for any
            // listed word as a substring. Example: title "Delete chat?" with button "OK" gives
            // "delete chat? ok", which contains "delete", so the positive button takes the danger
            // colors.
            val isDangerous = run {
                val combined = "$titleText ${btnPos?.text ?: ""}".lowercase()
                listOf(
                    "sil", "kaldır", "kaldir", "temizle", "engelle",
                    "çıkış", "cikis", "sıfırla", "sifirla", "risk",
                    "tehlike", "hata", "uyarı", "uyari",
                    "delete", "remove", "clear", "block", "erase",
                    "reset", "uninstall", "report", "discard"
                ).any { keyword -> combined.contains(keyword) }
            }

            // Buttons are 44 dp tall for IOS27 and 46 dp otherwise, with a 10 dp gap between them.
            val btnHeightPx = Utils.dipToPixels(if (style == STYLE_IOS27) 44f else 46f)
            val gapPx = Utils.dipToPixels(10f)
            // Stack vertically for three buttons or any long label
            val hasLongText = realBtns.any { (it.text?.length ?: 0) > 16 }
            // Example: the labels "Cancel" and "Remove from favorites" (21 characters, over 16)
            // are stacked even though there are only two buttons.
            val useVerticalStacked = realBtns.size >= 3 || hasLongText

            // Stacked rows put the positive button first; side-by-side rows put it last, so it
            // ends up rightmost. requireNoNulls only changes the list type after the null filter.
            val orderedBtns = if (useVerticalStacked)
                listOf(btnPos, btnNeu, btnNeg).filter { it != null && realBtns.contains(it) }.requireNoNulls()
            else
                listOf(btnNeg, btnNeu, btnPos).filter { it != null && realBtns.contains(it) }.requireNoNulls()

            // The panel width is 0 before the first layout pass. Any panel width up to 180 dp
            // falls back to computedWidth minus the side padding and 8 dp, with at least 220 dp.
            val panelWidth = panelView.width
            val computedRowWidth = if (panelWidth > Utils.dipToPixels(180f)) {
                panelWidth - sidePad * 2
            } else {
                val fallback = computedWidth - sidePad * 2 - Utils.dipToPixels(8f)
                val minFallbackW = Utils.dipToPixels(220f)
                if (fallback < minFallbackW) minFallbackW else fallback
            }

            val customRow = LinearLayout(ctx).apply {
                tag = "wp_themed_btn_row"
                this.orientation = if (useVerticalStacked) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                this.gravity = Gravity.CENTER
            }

            // Side-by-side buttons split the row width minus the gaps evenly, each at least 84 dp.
            // Example: a 900 px row with 2 buttons and a 28 px gap gives (900 − 28) / 2 = 436 px
            // each.
            val baseBtnWidth = if (useVerticalStacked) {
                computedRowWidth
            } else {
                val calculated = (computedRowWidth - gapPx * (orderedBtns.size - 1)) / orderedBtns.size
                val minHW = Utils.dipToPixels(84f)
                if (calculated < minHW) minHW else calculated
            }

            // Values of 500 dp and above become a 999 px radius, far above half the button height,
            // so the ends are fully round. Smaller values are converted from dp.
            val btnRoundPx = when {
                p.buttonCornerDp >= 500f -> 999f // Pill
                else -> Utils.dipToPixels(p.buttonCornerDp).toFloat()
            }

            orderedBtns.forEachIndexed { idx, btn ->
                val isPos = (btn == btnPos)
                // The positive button uses the accent color, or the danger color when isDangerous
                // is true; the other buttons use the secondary colors.
                val btnBg = when {
                    isPos && isDangerous -> p.dangerBg
                    isPos -> p.accent
                    else -> p.secondaryBg
                }
                val btnFg = when {
                    isPos && isDangerous -> 0xFFFEFEFE.toInt()
                    isPos -> p.onAccent
                    else -> p.secondaryFg
                }

                // The clone is a plain single-line TextView, ellipsized at the end, that carries
                // only the label. Its click calls performClick on the original button, so that
                // button's own listener and dismiss handling run.
                val clone = TextView(ctx).apply {
                    text = btn.text?.toString() ?: ""
                    gravity = Gravity.CENTER
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setTextColor(btnFg)
                    if (boldFont != null) {
                        setTypeface(boldFont)
                    } else {
                        // Without a loaded bold face, the current typeface is used in bold style.
                        setTypeface(typeface, Typeface.BOLD)
                    }
                    setPadding(Utils.dipToPixels(14f), 0, Utils.dipToPixels(14f), 0)

                    if (style == STYLE_SKEUOUI) {
                        setShadowLayer(1.5f, 0f, -1.5f, 0xCC000000.toInt())
                    }

                    background = when (style) {
                        STYLE_SKEUOUI -> {
                            val sr = Utils.dipToPixels(7f).toFloat()
                            SkeuoAlertButtonDrawable(sr, isPos, isPos && isDangerous)
                        }
                        STYLE_IOS27 -> {
                            val (topC, botC, stkC) = when {
                                // Each Triple holds the top color, bottom color and stroke color,
                                // chosen by the button's role and by p.dark.
                                isPos && isDangerous -> if (p.dark) Triple(0xB8FF5C54.toInt(), 0x99D92B24.toInt(), 0x99FF9E99.toInt()) else Triple(0xCCFF5247.toInt(), 0xB5E0261D.toInt(), 0xB8FFABA6.toInt())
                                isPos -> if (p.dark) Triple(0xB8269BFF.toInt(), 0x990066E6.toInt(), 0x9985C8FF.toInt()) else Triple(0xCC1E8FFF.toInt(), 0xB50068E8.toInt(), 0xB89ED4FF.toInt())
                                else -> if (p.dark) Triple(0x2EFFFFFF, 0x18FFFFFF, 0x3DFFFFFF) else Triple(0xA8FFFFFF.toInt(), 0x70E3E8F2, 0xD8FFFFFF.toInt())
                            }
                            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(topC, botC)).apply {
                                shape = GradientDrawable.RECTANGLE
                                cornerRadius = btnRoundPx
                                val sw = Utils.dipToPixels(1.1f)
                                setStroke(if (sw < 1) 1 else sw, stkC)
                            }
                        }
                        else -> GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = btnRoundPx
                            setColor(btnBg)
                        }
                    }

                    isClickable = true
                    isFocusable = true
                    setOnClickListener { btn.performClick() }
                }

                // Each button after the first gets the gap as a top margin when stacked, or as a
                // left margin when side by side.
                val btnLp = LinearLayout.LayoutParams(baseBtnWidth, btnHeightPx).apply {
                    if (useVerticalStacked) {
                        setMargins(0, if (idx == 0) 0 else gapPx, 0, 0)
                    } else {
                        setMargins(if (idx == 0) 0 else gapPx, 0, 0, 0)
                    }
                }
                customRow.addView(clone, btnLp)
            }

            // The row is as wide as computedRowWidth and as tall as its buttons.
            val rowPar = LinearLayout.LayoutParams(computedRowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            parentRow.addView(customRow, rowPar)

            // Requests layout on both the row's parent and the panel so the sizes changed above
            // are measured again.
            parentRow.requestLayout()
            panelView.requestLayout()
        }

        // A last pass sets the style's font on every TextView in the panel that does not already
        // use one of the two faces.
        if (primaryFont != null) applyFontTree(panelView, primaryFont, boldFont, 0)
    }

    /**
     * Panel background for SKEUOUI. It draws a gradient fill and a glossy oval clipped to a
     * rounded rectangle, then a light border, and ignores alpha and color filters.
     */
    class SkeuoAlertDrawable(private val cornerPx: Float, private val borderPx: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()
        private val clipPath = Path()
        private val glossRect = RectF()

        override fun draw(canvas: Canvas) {
            val bounds = getBounds()
            if (bounds.isEmpty) return
            // Insetting by half the border width keeps the centered stroke inside the bounds.
            val r = borderPx * 0.5f
            rect.set(bounds.left + r, bounds.top + r, bounds.right - r, bounds.bottom - r)

            clipPath.reset()
            clipPath.addRoundRect(rect, cornerPx, cornerPx, Path.Direction.CW)
            // Clipping confines both the fill and the oversized gloss oval to the rounded shape.
            // Restoring before the stroke keeps the border from being clipped.
            val save = canvas.save()
            canvas.clipPath(clipPath)

            paint.style = Paint.Style.FILL
            paint.shader = LinearGradient(0f, rect.top, 0f, rect.bottom,
                intArrayOf(0xD81B3568.toInt(), 0xE60F2147.toInt(), 0xEE091532.toInt()),
                floatArrayOf(0f, 0.55f, 1f),
                Shader.TileMode.CLAMP)
            canvas.drawRect(rect, paint)

            // Glossy highlight across the top
            glossRect.set(rect.left - rect.width() * 0.25f, rect.top - rect.height() * 0.65f, rect.right + rect.width() * 0.25f, rect.top + rect.height() * 0.34f)
            // The gloss oval reaches 25% of the width past each side, starts 65% of the height
            // above the top and ends 34% of the height below it, so only its lower arc shows
            // inside the clip. Its gradient fades from the top down.
            paint.shader = LinearGradient(0f, rect.top, 0f, glossRect.bottom,
                intArrayOf(0x78FFFFFF, 0x20FFFFFF),
                null, Shader.TileMode.CLAMP)
            canvas.drawOval(glossRect, paint)

            canvas.restoreToCount(save)

            // Clearing the shader makes the border use the plain color.
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderPx
            paint.color = 0xEBEFF4FA.toInt()
            canvas.drawRoundRect(rect, cornerPx, cornerPx, paint)
        }
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        /**
         * Reports translucent opacity regardless of the drawn colors.
         */
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /**
     * Button background for SKEUOUI. It draws one of six four-stop gradients, picked by
     * destructive, primary and pressed, then a border whose color follows the pressed state.
     */
    class SkeuoAlertButtonDrawable(private val cornerPx: Float, private val primary: Boolean, private val destructive: Boolean) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()
        var pressed = false

        /**
         * Tracks only state_pressed. It invalidates and returns true only when that flag flips, so
         * other state changes such as focus cause no redraw.
         */
        override fun onStateChange(state: IntArray): Boolean {
            val wasPressed = pressed
            pressed = state.contains(android.R.attr.state_pressed)
            if (pressed != wasPressed) {
                invalidateSelf()
                return true
            }
            return false
        }

        /**
         * Reporting stateful is what makes the view push its drawable state into onStateChange.
         */
        override fun isStateful(): Boolean = true

        override fun draw(canvas: Canvas) {
            val bounds = getBounds()
            if (bounds.isEmpty) return
            // Insets by 1 px on each side so the 1.5 px stroke is not cut at the edges.
            rect.set(bounds.left + 1f, bounds.top + 1f, bounds.right - 1f, bounds.bottom - 1f)

            rect.centerY()
            val gradStart0 = rect.top
            val gradEnd1 = rect.bottom

            // Hard split at the middle gives the glassy two-tone look
            val colors = when {
                // destructive is checked before primary, so a destructive positive button never
                // uses the primary colors. The four entries land at the top, at 49.5%, at 50.5%
                // and at the bottom.
                destructive && pressed -> intArrayOf(0xE08F1C1C.toInt(), 0xE0721313.toInt(), 0xE85F0E0E.toInt(), 0xE87A1818.toInt())
                destructive -> intArrayOf(0xD8DE5959.toInt(), 0xD8C23636.toInt(), 0xE6A41E1E.toInt(), 0xE6BD2B2B.toInt())
                primary && pressed -> intArrayOf(0xE02D4B7A.toInt(), 0xE01F3963.toInt(), 0xE8162C50.toInt(), 0xE8243E6B.toInt())
                primary -> intArrayOf(0xCC9AB2D4.toInt(), 0xCC6282B0.toInt(), 0xD83B5E91.toInt(), 0xD85778AA.toInt())
                pressed -> intArrayOf(0xCC24385B.toInt(), 0xCC182947.toInt(), 0xD812203A.toInt(), 0xD81C2E4F.toInt())
                else -> intArrayOf(0xAA6A82AB.toInt(), 0xAA3F5782.toInt(), 0xC4253B63.toInt(), 0xC439527E.toInt())
            }

            paint.style = Paint.Style.FILL
            // Stops at 0.495 and 0.505 leave a 1% band, so colors two and three meet almost as a
            // hard line at mid height.
            val pColorBreakdown = floatArrayOf(0f, 0.495f, 0.505f, 1f)
            paint.shader = LinearGradient(0f, gradStart0, 0f, gradEnd1, colors, pColorBreakdown, Shader.TileMode.CLAMP)
            canvas.drawRoundRect(rect, cornerPx, cornerPx, paint)

            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.5f
            paint.color = if (pressed) 0x99060E1F.toInt() else 0x88D8E4F5.toInt()
            canvas.drawRoundRect(rect, cornerPx, cornerPx, paint)
        }
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /**
     * These numbers are compared with DialogStyleResolver's results; STYLE_NONE disables the
     * feature.
     */
    companion object {
        private const val STYLE_NONE = 1
        private const val STYLE_MIUIX = 2
        private const val STYLE_IOS27 = 3
        private const val STYLE_MONET = 4
        private const val STYLE_SKEUOUI = 5

        // View tag key marking a panel whose pop-in animation already ran
        private const val SKEUO_ANIM_TAG = 1397441877

        /**
         * Recursive font pass up to 12 levels below the start view. A TextView already set to
         * either face is skipped, so repeat passes change nothing. Otherwise bold text gets the
         * bold face when one exists, and everything else gets the regular one.
         */
        private fun applyFontTree(v: View, regular: Typeface, bold: Typeface?, depth: Int) {
            if (depth > 12) return
            if (v is TextView) {
                if (v.typeface != regular && v.typeface != bold) {
                    val b = v.typeface?.isBold == true
                    v.setTypeface(if (b && bold != null) bold else regular)
                }
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) {
                applyFontTree(v.getChildAt(i), regular, bold, depth + 1)
            }
        }

        /**
         * Resolves a view name to an id in the app's package, then in the framework. getIdentifier
         * returns 0 for an unknown name, and the first view found under the given root wins.
         */
        private fun findDialogView(decor: View, ctx: Context, name: String): View? {
            val id = ctx.resources.getIdentifier(name, "id", ctx.packageName)
            if (id > 0) decor.findViewById<View?>(id)?.let { return it }
            val sysId = ctx.resources.getIdentifier(name, "id", "android")
            if (sysId > 0) decor.findViewById<View?>(sysId)?.let { return it }
            return null
        }

        /**
         * Pre-order walk that calls cb on the start view and each descendant. d counts from 0 at
         * the start view, so maxD 6 visits seven levels.
         */
        private fun walkViews(v: View, d: Int, maxD: Int, cb: (View) -> Unit) {
            if (d > maxD) return
            cb(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walkViews(v.getChildAt(i), d + 1, maxD, cb)
        }
    }
}
