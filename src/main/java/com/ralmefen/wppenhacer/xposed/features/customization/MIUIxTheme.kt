/*
 * Restyles the hooked app's screens with a themed palette, corner shapes and MiSans fonts, but
 * only when isMiuix accepts the preferences. doHook reads the switches into a Config once. When
 * the font switch is on, it hooks every TextView.setTypeface overload to swap the face being set,
 * then registers an activity listener and a view-attach listener. apply styles an activity's
 * window, and onViewAttached restyles single views chosen by their resource entry name. Both
 * rebuild the palette from the current night mode. Font faces load lazily under a lock into
 * volatile fields, while idNameCache and styledViews carry state between attached views.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.utils.Utils

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class MIUIxTheme(classLoader: ClassLoader, preferences: SharedPreferences) :
    Feature(classLoader, preferences) {

    /**
     * Written only inside the synchronized block of ensureMiSansFonts and read without a lock by
     * resolveMiSans, so volatile makes the loaded face visible to other threads. It stays null if
     * its asset fails to load.
     */
    @Volatile
    private var miRegular: Typeface? = null
    @Volatile
    private var miMedium: Typeface? = null
    @Volatile
    private var miSemibold: Typeface? = null
    @Volatile
    private var miBold: Typeface? = null
    /**
     * The double-checked flag of ensureMiSansFonts. It is set to true even when loading fails, so
     * a failed load is never retried.
     */
    @Volatile
    private var fontsLoaded = false

    /**
     * Switches read from preferences once in doHook and passed unchanged into every styling call.
     */
    data class Config(
        val accentGreen: Boolean,
        val wallpaperActive: Boolean,
        val miSans: Boolean,
        val bottomDialogs: Boolean,
        val squircleAndInput: Boolean,
    )

    /**
     * ARGB colour ints for one light or dark mode. The wallpaper variants use translucent alphas
     * so a background image shows through surfaces and chips.
     */
    data class MiuixPalette(
        val dark: Boolean,
        val wallpaperActive: Boolean,
        val canvas: Int,
        val surface: Int,
        val surfaceSecondary: Int,
        val dialogBg: Int,
        val dialogBorder: Int,
        val dialogBtnSecondaryBg: Int,
        val dialogBtnSecondaryFg: Int,
        val dialogDanger: Int,
        val accent: Int,
        val accentSoft: Int,
        val textPrimary: Int,
        val textSecondary: Int,
        val chipBg: Int,
        val chipSelectedBg: Int,
        val chipStroke: Int,
        val inputBg: Int,
        val inputBorder: Int,
        val divider: Int,
    )

    companion object {
        /**
         * A case-sensitive substring test on the runtime class name, so any activity whose name
         * contains "Gallery", for example, is left unstyled by onViewAttached.
         */
        fun isExcludedActivity(activity: Activity): Boolean {
            val name = activity.javaClass.name
            return name.contains("Camera")
                    || name.contains("MediaView")
                    || name.contains("StatusPlayback")
                    || name.contains("Voip")
                    || name.contains("CallActivity")
                    || name.contains("Gallery")
        }

        private fun palette(context: Context, config: Config): MiuixPalette {
            // Only UI_MODE_NIGHT_YES counts as dark, so an undefined night mode falls into the
            // light palette.
            val dark = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            // The first matching branch wins, which gives four accents: green or blue, each with a
            // dark and a light shade.
            val accentCore = when {
                config.accentGreen && dark -> 0xFF2CE072.toInt()
                config.accentGreen -> 0xFF25D366.toInt()
                dark -> 0xFF1F93FF.toInt()
                else -> 0xFF0D84FF.toInt()
            }
            // Keeps the accent hue and replaces its alpha with 0x34 (about 20% opacity) in dark
            // mode or 0x22 (about 13%) in light mode.
            val accentSoft = ColorUtils.setAlphaComponent(accentCore, if (dark) 0x34 else 0x22)
            if (dark) {
                val wallpaper = config.wallpaperActive
                // In the dark palette the wallpaper flag turns surface, surfaceSecondary and the
                // chip backgrounds translucent. chipStroke is the accent with its alpha set to
                // 0xE1.
                return MiuixPalette(
                    dark = true,
                    wallpaperActive = wallpaper,
                    canvas = 0xFF000000.toInt(),
                    surface = if (wallpaper) 0x66161B24 else 0xFF17181B.toInt(),
                    surfaceSecondary = if (wallpaper) 0x4D232A36 else 0xFF23252A.toInt(),
                    dialogBg = 0xFF222226.toInt(),
                    dialogBorder = 0x1FFFFFFF.toInt(),
                    dialogBtnSecondaryBg = 0xFF36383E.toInt(),
                    dialogBtnSecondaryFg = 0xFFF3F5F8.toInt(),
                    dialogDanger = 0xFFF24848.toInt(),
                    accent = accentCore,
                    accentSoft = accentSoft,
                    textPrimary = 0xFFF7F8FA.toInt(),
                    textSecondary = 0xCCD5DAE3.toInt(),
                    chipBg = if (wallpaper) 0x4AFFFFFF else 0xFF1D1F24.toInt(),
                    chipSelectedBg = if (wallpaper) 0x6EFFFFFF else accentSoft,
                    chipStroke = ColorUtils.setAlphaComponent(accentCore, 0xE1),
                    inputBg = 0xE61B1D22.toInt(),
                    inputBorder = 0x33FFFFFF,
                    divider = 0x1AFFFFFF,
                )
            }

            val wallpaper = config.wallpaperActive
            // The light palette, returned when dark is false. Here chipStroke is the fully opaque
            // accent.
            return MiuixPalette(
                dark = false,
                wallpaperActive = wallpaper,
                canvas = 0xFFFFFFFF.toInt(),
                surface = if (wallpaper) 0x80FFFFFF.toInt() else 0xFFF5F6F8.toInt(),
                surfaceSecondary = if (wallpaper) 0x66F0F4FA else 0xFFECEFF4.toInt(),
                dialogBg = 0xFFFFFFFF.toInt(),
                dialogBorder = 0x14000000,
                dialogBtnSecondaryBg = 0xFFF0F2F5.toInt(),
                dialogBtnSecondaryFg = 0xFF1A1C20.toInt(),
                dialogDanger = 0xFFFA3E3E.toInt(),
                accent = accentCore,
                accentSoft = accentSoft,
                textPrimary = 0xFF121417.toInt(),
                textSecondary = 0xB8282E38.toInt(),
                chipBg = if (wallpaper) 0x70FFFFFF else 0xFFF0F2F5.toInt(),
                chipSelectedBg = if (wallpaper) 0xB8FFFFFF.toInt() else accentSoft,
                chipStroke = accentCore,
                inputBg = 0xFFF3F5F8.toInt(),
                inputBorder = 0x20000000,
                divider = 0x14000000,
            )
        }

        /**
         * Builds a new drawable on each call. When focused it uses the accent and a 1.75dp stroke,
         * otherwise inputBorder and 1dp. maxOf keeps the stroke at least 1px if the dp conversion
         * yields 0.
         */
        private fun buildChatInputDrawable(
            radius: Float,
            palette: MiuixPalette,
            focused: Boolean,
        ): GradientDrawable {
            return GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radius
                setColor(palette.inputBg)
                val strokeWidth = Utils.dipToPixels(if (focused) 1.75f else 1f)
                setStroke(
                    maxOf(1, strokeWidth),
                    if (focused) palette.accent else palette.inputBorder
                )
            }
        }

        /**
         * A pre-order, depth-first visit. The root is depth 0 and recursion stops past depth 5, so
         * views more than five levels below the root are never visited.
         */
        private fun walkViews(root: View, depth: Int, visitor: (View) -> Unit) {
            if (depth > 5) return
            visitor(root)
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    walkViews(root.getChildAt(i), depth + 1, visitor)
                }
            }
        }
    }

    override fun getPluginName(): String = "MIUIxTheme"

    // Cache id -> resource entry name so a view's name is resolved once per id, not on every attach.
    private val idNameCache = ConcurrentHashMap<Int, String>()

    /** Views already restyled; weakly held so the set never leaks views. */
    private val styledViews: MutableSet<View> =
        Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    override fun doHook() {
        val pref = xprefs
        // Returns before installing any hook or listener when the theme is disabled.
        if (!isMiuix(pref)) return

        // The accent is green only for the exact value "green". Every boolean switch defaults to
        // true.
        val config = Config(
            accentGreen = pref.getString("miuix_accent_mode", "blue") == "green",
            wallpaperActive = isMiuixWallpaperActive(pref),
            miSans = pref.getBoolean("miuix_typography", true),
            bottomDialogs = pref.getBoolean("miuix_dialogs", true),
            squircleAndInput = pref.getBoolean("miuix_squircle_ui", true),
        )

        if (config.miSans) {
            // Loads the faces before the hook exists, so the first intercepted call does not pay
            // the asset-loading cost.
            ensureMiSansFonts()

            // Single interception point: every setTypeface on every TextView.
            try {
                // Hooks every overload named setTypeface. Any failure while resolving or hooking
                // is swallowed by the empty catch, so the listeners below still get registered.
                TextView::class.resolve().method {
                    name = "setTypeface"
                }.hookAll {
                    before {
                        if (instanceOrNull !is TextView) return@before
                        // Style is read from the face being set. Returning early leaves the call
                        // unchanged.
                        val face = args(0).cast<Typeface>()
                        // A null face is treated as NORMAL style with weight 400, which maps to
                        // the regular MiSans face.
                        val replacement = resolveMiSans(face, face?.style ?: Typeface.NORMAL)
                            ?: return@before
                        args(0).set(replacement)
                    }
                }
            } catch (_: Throwable) {
            }
        }

        // Window bars and typography for every non-excluded activity.
        WppCore.addListenerActivity(IOS27ThemeActivityCallback(1, this, config))

        ViewHookDispatcher.onAttachedToWindow(this, ThemeViewAttachListener(this, config, 1))
    }

    // Per-view polish: squircle FAB, segmented filter chips, chat-input and search-bar pills.
    fun onViewAttached(view: View, config: Config) {
        // Unwraps the ContextWrapper chain until it finds an Activity. A view whose context chain
        // holds no Activity is skipped entirely.
        var context: Context? = view.context
        var activity: Activity? = null
        while (context is ContextWrapper) {
            if (context is Activity) {
                activity = context
                break
            }
            context = context.baseContext
        }
        if (activity == null || isExcludedActivity(activity)) return
        // Rebuilt on every attach from the view's own context, so the colours follow the night
        // mode at attach time.
        val palette = palette(view.context, config)

        // Also replaces faces that were set without passing through the setTypeface hook, for
        // example before doHook ran.
        if (config.miSans && view is TextView) {
            val repl = resolveMiSans(view.typeface, view.typeface?.style ?: Typeface.NORMAL)
            if (repl != null) view.typeface = repl
        }

        // The entry name is cached per id. A failed lookup is stored as "" so it is not retried,
        // and takeIf then turns it into null. Views without a positive id therefore stop here,
        // even when their class name alone would have matched a branch.
        val idName = view.takeIf { it.id != View.NO_ID && it.id > 0 }
            ?.let {
                idNameCache.getOrPut(it.id) {
                    runCatching { view.resources.getResourceEntryName(it.id) }.getOrDefault("")
                }.takeIf(String::isNotEmpty)
            }
        if (idName == null) return

        // Only the first matching branch runs. A FloatingActionButton whose class name also
        // contains "Chip" gets the FAB styling only.
        when {
            // Squircle FAB: 19dp radius, white icon, 1dp translucent-white ring, 7dp elevation.
            config.squircleAndInput && (view.javaClass.name.contains("FloatingActionButton") ||
                idName == "fab" || idName == "fab_aux" || idName == "new_chat_fab") -> {
                // This branch does not consult styledViews, so the drawable and elevation are
                // reapplied on every attach.
                val selectedFab = palette.accent
                val radius = Utils.dipToPixels(19f).toFloat()
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = radius
                    setColor(selectedFab)
                    val strokeWidth = Utils.dipToPixels(1f)
                    setStroke(
                        maxOf(1, strokeWidth),
                        ColorUtils.setAlphaComponent(Color.WHITE, if (palette.dark) 56 else 96),
                    )
                }
                (view as? ImageView)
                    ?.imageTintList = ColorStateList.valueOf(Color.WHITE)
                // Clears any existing tint so it does not recolour the new accent drawable.
                view.backgroundTintList = null
                view.background = drawable
                view.elevation = Utils.dipToPixels(7f).toFloat()
            }

            // Segmented filter chip: stateful drawable for selected/checked vs. normal.
            view.javaClass.simpleName.contains("Chip") ||
                ((view is TextView || view is LinearLayout) &&
                    (idName.contains("filter_chip") ||
                        idName.contains("inbox_filter") ||
                        idName.contains("chip_button"))) -> {
                // Styles each view instance only once, using the palette from its first attach.
                // Because the set holds views weakly, a collected view drops out of it on its own.
                if (view !in styledViews) {
                    styledViews.add(view)
                    val cornerRadius = Utils.dipToPixels(20f).toFloat()
                    val normalDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        this.cornerRadius = cornerRadius
                        setColor(palette.chipBg)
                        val strokeWidth = Utils.dipToPixels(1f)
                        setStroke(
                            maxOf(1, strokeWidth),
                            if (palette.wallpaperActive) 0x45FFFFFF else Color.TRANSPARENT,
                        )
                    }
                    val selectedDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        this.cornerRadius = cornerRadius
                        setColor(palette.chipSelectedBg)
                        val strokeWidth = Utils.dipToPixels(1.5f)
                        // The selected outline is at least 2px, so it reads thicker than the
                        // normal 1px ring.
                        setStroke(maxOf(2, strokeWidth), palette.chipStroke)
                    }
                    view.backgroundTintList = null
                    // StateListDrawable uses the first state set that matches: selected, then
                    // checked, then the empty set, which matches any state. Placing the default
                    // last keeps it from hiding the selected look.
                    view.background = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
                        addState(intArrayOf(android.R.attr.state_checked), selectedDrawable)
                        addState(intArrayOf(), normalDrawable)
                    }
                    // Chip labels get a fixed colour when a wallpaper backs the app.
                    if (view is TextView && palette.wallpaperActive) {
                        // On a wallpaper the label is white in dark mode and a near-black in light
                        // mode.
                        val labelColor = if (palette.dark) Color.WHITE else 0xFF141820.toInt()
                        view.setTextColor(labelColor)
                    }
                }
            }

            // Chat-input composite: rounded pill whose border follows the focus of its EditText.
            config.squircleAndInput && (idName == "input_layout_content" || idName == "input_layout" ||
                idName == "entry_container") -> {
                if (view !in styledViews) {
                    styledViews.add(view)
                    val radius = Utils.dipToPixels(24f).toFloat()
                    // Starts with the unfocused look. Focus changes swap in a rebuilt drawable
                    // afterwards.
                    view.background = buildChatInputDrawable(radius, palette, false)
                    if (view is ViewGroup) {
                        // Starts at depth 0 from the container, so only EditTexts within five
                        // levels of it get a focus listener.
                        walkViews(view, 0) { child ->
                            if (child is EditText) {
                                // Chains any previous listener so the app's own focus handling
                                // still runs before the border is rebuilt. The palette and radius
                                // are captured from the first attach.
                                val oldListener = child.onFocusChangeListener
                                child.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                                    oldListener?.onFocusChange(v, hasFocus)
                                    view.background = buildChatInputDrawable(radius, palette, hasFocus)
                                }
                            }
                        }
                    }
                }
            }
            // Not gated by squircleAndInput. Once styled, a view keeps the surface colour from its
            // first attach.
            idName == "my_search_bar" || idName == "search_bar_container" ||
                idName == "search_pill" -> {
                // Static surface+border: safe to assign once per concrete view.
                if (view !in styledViews) {
                    styledViews.add(view)
                    val drawable = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = Utils.dipToPixels(22f).toFloat()
                        setColor(palette.surface)
                        // The border is added only when a wallpaper is active. Otherwise the pill
                        // is a plain fill.
                        if (palette.wallpaperActive) {
                            val strokeWidth = Utils.dipToPixels(1f)
                            setStroke(maxOf(1, strokeWidth), 0x45FFFFFF)
                        }
                    }
                    view.background = drawable
                }
            }
        }
    }

    /** Loads the MiSans faces from the module assets once; a missing face stays null. */
    private fun ensureMiSansFonts() {
        // Double-checked locking on the feature instance, so concurrent callers load the assets
        // only once.
        if (fontsLoaded) return
        synchronized(this) {
            if (fontsLoaded) return
            runCatching {
                // moduleContext!! throws if the context is null. runCatching absorbs that, so
                // every face stays null and resolveMiSans then never substitutes.
                val am = FeatureLoader.moduleContext!!.assets
                // Each file is loaded in its own runCatching, so one missing asset does not stop
                // the others from loading.
                fun face(file: String) = runCatching {
                    Typeface.createFromAsset(am, "fonts/$file")
                }.getOrNull()
                miRegular = face("misans_regular.ttf")
                miMedium = face("misans_medium.ttf")
                miSemibold = face("misans_semibold.ttf")
                miBold = face("misans_bold.ttf")
            }
            fontsLoaded = true
        }
    }

    /**
     * Map any source Typeface onto MiSans by weight band. Returns null (keep the current face)
     * for monospace, for faces that already are MiSans, or when no font could be loaded.
     */
    private fun resolveMiSans(source: Typeface?, style: Int): Typeface? {
        // Loads the fonts lazily as well, for callers that arrive before doHook has loaded them.
        ensureMiSansFonts()
        val fallback = miRegular ?: return null // no font loaded -> do not substitute
        // Assigning a MiSans face through view.typeface passes back through the setTypeface hook.
        // These identity checks leave that face alone instead of mapping it again.
        if (source === miRegular || source === miMedium || source === miSemibold || source === miBold) return null
        if (source === Typeface.MONOSPACE) return null
        // Bold counts if either the requested style or the face itself is bold. With no source,
        // the weight comes from this flag alone: 700 or 400.
        val boldStyle = (style and Typeface.BOLD) != 0 || source?.isBold == true
        val weight = source?.weight ?: if (boldStyle) 700 else 400
        // Bands are tested from heaviest to lightest, each falling back to lighter faces. For
        // example, weight 650 gets semibold, or medium if semibold is missing. A bold-styled face
        // of weight 400 still gets miBold.
        return when {
            weight >= 700 || boldStyle -> miBold ?: miSemibold ?: fallback
            weight >= 600 -> miSemibold ?: miMedium ?: fallback
            weight >= 500 -> miMedium ?: fallback
            else -> fallback
        }
    }

    /** Bars, home toolbar accent and typography of the activity's window. */
    fun apply(activity: Activity, config: Config) = styleActivityWindow(activity, config)

    private fun styleActivityWindow(activity: Activity, config: Config) {
        val palette = palette(activity, config)
        val canvas = palette.canvas
        val cls = activity.javaClass.name
        // Only classes whose names end in ".HomeActivity" or ".Main" count as the home screen.
        val isHome = cls.endsWith(".HomeActivity") || cls.endsWith(".Main")
        activity.window?.apply {
            // Home with a wallpaper: fully transparent bars. Other screens use the canvas colour.
            if (isHome && config.wallpaperActive) {
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
            } else {
                statusBarColor = canvas
                navigationBarColor = canvas
            }
            // Deferred to the decor view's message queue so the views inflated by now can be
            // found. runCatching swallows any error, which leaves the bars styled without the
            // toolbar or fonts.
            decorView?.post {
                runCatching {
                    if (isHome) {
                        // A non-positive id is treated as not found, and the toolbar step is
                        // skipped.
                        val toolbarId = Utils.getID("toolbar", "id")
                        (if (toolbarId > 0) activity.findViewById<ViewGroup?>(toolbarId) else null)
                            ?.also { toolbar ->
                                // On a wallpaper the toolbar is left transparent.
                                if (config.wallpaperActive) {
                                    toolbar.background = null
                                }
                                // Only ImageViews within five levels of the toolbar receive the
                                // accent tint.
                                walkViews(toolbar, 0) { child ->
                                    if (child is ImageView) {
                                        child.imageTintList =
                                            ColorStateList.valueOf(palette.accent)
                                    }
                                }
                            }
                    }
                    // Whole-tree typography so markers/arrows/settings rows follow too.
                    if (config.miSans) {
                        decorView?.let { applyMiSansTree(it, 0) }
                    }
                }
            }
        }
    }

    private fun applyMiSansTree(view: View, depth: Int) {
        // Text views nested deeper than depth 14 below the decor view are not visited by this
        // pass.
        if (depth > 14) return
        if (view is TextView) {
            resolveMiSans(view.typeface, view.typeface?.style ?: Typeface.NORMAL)
                ?.let { view.typeface = it }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyMiSansTree(view.getChildAt(i), depth + 1)
            }
        }
    }
}
