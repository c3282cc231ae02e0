package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.R
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher
import com.ralmefen.wppenhacer.xposed.core.WppCore

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The Material Expressive theme: the host's screens take the palette (colour source, intensity, the
 * accent engine following Monet) and the shapes (card style, corner radius, gap, outline, dividers)
 * that the manager's Material Expressive screen stores, for the modules switched on there.
 */
class MaterialExpressive(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    /** Preference snapshot taken once in doHook, each key as the manager's MaterialExpressivePrefs writes it. */
    data class Config(
        val colorSource: String,
        val monetIntensity: Int,
        val accentFollowsMonet: Boolean,
        val cornerRadius: Int,
        val cardStyle: String,
        val cardGap: Int,
        val cardOutline: Boolean,
        val hideDividers: Boolean,
        val chatsCards: Boolean,
        val settingsCards: Boolean,
        val searchPill: Boolean,
        val chatComposer: Boolean,
        val expressiveFab: Boolean,
    )

    /** Colours as ARGB ints, worked out as the manager's preview works them out (ExpressivePreview). */
    data class ExpressivePalette(
        val dark: Boolean,
        val surface: Int,
        val card: Int,
        val accent: Int,
        val onAccent: Int,
        val tonal: Int,
        val outline: Int,
        val icon: Int,
    )

    companion object {
        private val SEARCH_WRAPPER_NAMES = setOf("search_holder", "search_bar_container", "my_search_bar_container")
        private val SEARCH_PILL_NAMES = setOf("search_bar", "search_bar_inner", "my_search_bar", "search_pill")
        private val FAB_NAMES = setOf("fab", "fab_aux", "new_chat_fab")
        private val COMPOSER_NAMES = setOf("entry", "input_layout", "input_layout_content", "entry_container")

        /** The same screens as its sibling MIUIxTheme skips (camera, media, status playback, calls, gallery). */
        fun isExcludedActivity(activity: Activity): Boolean = MIUIxTheme.isExcludedActivity(activity)

        private fun dp(context: Context, value: Float): Int = IOS27Theme.dp(context, value)

        /**
         * The colour source picks the tone (Monet the primary, custom the tertiary, neutral none) and
         * the intensity blends it in from the neutral one. With the accent engine following Monet the
         * accent is Monet's primary at full strength. Below API 31 Material's baseline scheme stands in.
         */
        private fun palette(context: Context, config: Config): ExpressivePalette {
            val dark = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            // The system colour ids are constants, so naming them is safe below API 31.
            fun sys(light: Int, night: Int, baseLight: Long, baseNight: Long): Int =
                if (Build.VERSION.SDK_INT >= 31) context.getColor(if (dark) night else light)
                else (if (dark) baseNight else baseLight).toInt()
            val tertiary = config.colorSource == "custom" && !config.accentFollowsMonet
            val container = if (tertiary) sys(R.color.system_accent3_100, R.color.system_accent3_700, 0xFFFFD8E4, 0xFF633B48)
            else sys(R.color.system_accent1_100, R.color.system_accent1_700, 0xFFEADDFF, 0xFF4F378B)
            val onContainer = if (tertiary) sys(R.color.system_accent3_900, R.color.system_accent3_100, 0xFF31111D, 0xFFFFD8E4)
            else sys(R.color.system_accent1_900, R.color.system_accent1_100, 0xFF21005D, 0xFFEADDFF)
            val neutralFill = sys(R.color.system_neutral2_100, R.color.system_neutral2_700, 0xFFE7E0EC, 0xFF49454F)
            val neutralOn = sys(R.color.system_neutral2_700, R.color.system_neutral2_200, 0xFF49454F, 0xFFCAC4D0)
            val amount = if (config.colorSource == "neutral") 0f else config.monetIntensity / 100f
            val accentAmount = if (config.accentFollowsMonet) 1f else amount
            return ExpressivePalette(
                dark = dark,
                surface = sys(R.color.system_neutral1_10, R.color.system_neutral1_900, 0xFFFEF7FF, 0xFF141218),
                card = sys(R.color.system_neutral1_50, R.color.system_neutral1_800, 0xFFECE6F0, 0xFF2B2930),
                accent = ColorUtils.blendARGB(neutralFill, container, accentAmount),
                onAccent = ColorUtils.blendARGB(neutralOn, onContainer, accentAmount),
                tonal = ColorUtils.blendARGB(neutralFill, sys(R.color.system_accent2_100, R.color.system_accent2_700, 0xFFE8DEF8, 0xFF4A4458), amount),
                outline = sys(R.color.system_neutral2_200, R.color.system_neutral2_700, 0xFFCAC4D0, 0xFF49454F),
                icon = neutralOn,
            )
        }

        private fun walkViews(root: View, depth: Int, visitor: (View) -> Unit) {
            if (depth > 14) return
            visitor(root)
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) walkViews(root.getChildAt(i), depth + 1, visitor)
            }
        }
    }

    override fun getPluginName(): String = "MaterialExpressive"

    private val idNameCache = ConcurrentHashMap<Int, String>()

    /** Views already restyled, lists already set up; weakly held so the sets never leak views. */
    private val styledViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    /** The corner set each list row last got (bit 0 first row, bit 1 last row), and lists with a pass pending. */
    private val rowShapes = WeakHashMap<View, Int>()
    private val pendingLists: MutableSet<View> = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    override fun doHook() {
        val pref = xprefs
        // The theme chosen in the Themes hub, with the Material Expressive screen's master switch on
        // (choosing the theme turns it on).
        if (DialogStyleResolver.activeTheme(pref) != "material_expressive" || !pref.getBoolean("me_enabled", true)) return
        val config = Config(
            colorSource = pref.getString("me_color_source", if (Build.VERSION.SDK_INT >= 31) "monet" else "neutral") ?: "neutral",
            monetIntensity = pref.getInt("me_monet_intensity", 70),
            accentFollowsMonet = pref.getBoolean("changecolor", false) &&
                pref.getString("changecolor_mode", "manual") == "monet",
            cornerRadius = pref.getInt("me_corner_radius", 22),
            cardStyle = pref.getString("me_card_style", "segmented") ?: "segmented",
            cardGap = pref.getInt("me_card_gap", 3),
            cardOutline = pref.getBoolean("me_card_outline", true),
            hideDividers = pref.getBoolean("me_hide_dividers", true),
            chatsCards = pref.getBoolean("me_chats_cards", true),
            settingsCards = pref.getBoolean("me_settings_cards", true),
            searchPill = pref.getBoolean("me_search_pill", true),
            chatComposer = pref.getBoolean("me_chat_composer", true),
            expressiveFab = pref.getBoolean("me_expressive_fab", true),
        )
        WppCore.addListenerActivity(IOS27ThemeActivityCallback(2, this, config))
        ViewHookDispatcher.onAttachedToWindow(this, ThemeViewAttachListener(this, config, 2))
    }

    /** Window bars and the whole tree of the activity's screen. */
    fun apply(activity: Activity, config: Config) {
        if (activity.isFinishing || activity.isDestroyed) return
        val palette = palette(activity, config)
        activity.window?.apply {
            statusBarColor = palette.surface
            navigationBarColor = palette.surface
            setBackgroundDrawable(ColorDrawable(palette.surface))
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // The screen's root takes the surface too, as the host paints its own.
        content.getChildAt(0)?.setBackgroundColor(palette.surface)
        walkViews(content, 0) { styleView(it, activity, config, palette) }
    }

    fun onViewAttached(view: View, config: Config) {
        var context: Context? = view.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        val activity = context as? Activity ?: return
        if (isExcludedActivity(activity)) return
        styleView(view, activity, config, palette(activity, config))
    }

    private fun entryName(view: View): String {
        if (view.id <= 0) return ""
        return idNameCache.getOrPut(view.id) {
            runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        }
    }

    private fun styleView(view: View, activity: Activity, config: Config, palette: ExpressivePalette) {
        val name = entryName(view)
        val cls = view.javaClass.name
        val ctx = view.context
        when {
            // Flat toolbar on the surface; the title takes the accent's on-colour, icons the neutral one.
            name == "toolbar" || cls.endsWith(".Toolbar") -> {
                view.elevation = 0f
                view.setBackgroundColor(palette.surface)
                walkViews(view, 0) { child ->
                    if (child is TextView) {
                        child.setTextColor(palette.onAccent)
                        child.compoundDrawableTintList = ColorStateList.valueOf(palette.icon)
                    } else if (child is ImageView) child.imageTintList = ColorStateList.valueOf(palette.icon)
                }
            }
            config.searchPill && name in SEARCH_WRAPPER_NAMES -> {
                view.setBackgroundColor(palette.surface)
                view.elevation = 0f
            }
            config.searchPill && name in SEARCH_PILL_NAMES -> if (styledViews.add(view)) {
                view.background = GradientDrawable().apply {
                    cornerRadius = dp(ctx, 100f).toFloat()
                    setColor(palette.tonal)
                    setStroke(maxOf(1, dp(ctx, 1f)), palette.outline)
                }
            }
            // The expressive FAB: a 16dp rounded square in the accent, its icon in the on-colour.
            config.expressiveFab && (name in FAB_NAMES || cls.contains("FloatingActionButton")) -> {
                view.backgroundTintList = null
                view.background = GradientDrawable().apply {
                    cornerRadius = dp(ctx, 16f).toFloat()
                    setColor(palette.accent)
                }
                (view as? ImageView)?.imageTintList = ColorStateList.valueOf(palette.onAccent)
                view.elevation = dp(ctx, 6f).toFloat()
            }
            config.chatComposer && name in COMPOSER_NAMES -> if (styledViews.add(view)) {
                view.background = GradientDrawable().apply {
                    cornerRadius = dp(ctx, 100f).toFloat()
                    setColor(palette.tonal)
                }
                // The pill brings no padding of its own, so the text keeps clear of its round ends.
                view.setPaddingRelative(dp(ctx, 16f), view.paddingTop, dp(ctx, 16f), view.paddingBottom)
            }
            view is ListView || cls.contains("RecyclerView") -> styleList(view as ViewGroup, activity, config, palette)
            config.hideDividers && view !is ViewGroup &&
                name.lowercase().let { it.contains("divider") || it.contains("separator") } -> view.visibility = View.GONE
        }
    }

    /**
     * A list outside the chat: with cards (chat cards, or settings cards on a settings screen) its rows
     * become cards spaced by the gap; with dividers hidden its lines go. Set up once per list; its rows
     * are restyled after each layout.
     */
    private fun styleList(list: ViewGroup, activity: Activity, config: Config, palette: ExpressivePalette) {
        val screen = activity.javaClass.simpleName
        if (screen == "Conversation") return
        val cards = if (screen.contains("Settings")) config.settingsCards else config.chatsCards
        if (!(cards || config.hideDividers) || !styledViews.add(list)) return
        if (list is ListView) {
            val gap = dp(list.context, config.cardGap.toFloat())
            list.divider = ColorDrawable(if (config.hideDividers) Color.TRANSPARENT else palette.outline)
            list.dividerHeight = if (!cards) 0 else if (config.hideDividers) gap else maxOf(1, gap)
        }
        if (!cards) return
        list.setBackgroundColor(palette.surface)
        val pad = dp(list.context, 12f)
        list.setPadding(pad, pad / 2, pad, list.paddingBottom)
        list.clipToPadding = false
        list.addOnLayoutChangeListener(ThemeRelayoutListener(this, list, config, palette))
        scheduleListRestyle(list, config, palette)
    }

    /** Restyles the list's rows on the next frame; layout passes until then join the same pass. */
    fun scheduleListRestyle(group: ViewGroup, config: Config, palette: ExpressivePalette) {
        if (!pendingLists.add(group)) return
        group.post {
            pendingLists.remove(group)
            restyleRows(group, config, palette)
        }
    }

    /**
     * Each row a card: the card style sets the inner corners (segmented small joins, soft half the
     * radius, rounded the full radius), the first and last rows take the full radius outside. A row
     * whose corners did not change keeps its card, so the pass settles.
     */
    private fun restyleRows(group: ViewGroup, config: Config, palette: ExpressivePalette) {
        val ctx = group.context
        val r = dp(ctx, config.cornerRadius.toFloat()).toFloat()
        val inner = when (config.cardStyle) {
            "rounded" -> r
            "soft" -> r / 2
            else -> dp(ctx, 4f).toFloat()
        }
        val adapterView = group as? AdapterView<*>
        val count = adapterView?.count ?: group.childCount
        val gap = dp(ctx, config.cardGap.toFloat())
        for (i in 0 until group.childCount) {
            val row = group.getChildAt(i)
            val position = (adapterView?.firstVisiblePosition ?: 0) + i
            val key = (if (position == 0) 1 else 0) or (if (position == count - 1) 2 else 0)
            if (rowShapes[row] == key) continue
            rowShapes[row] = key
            val top = if (key and 1 != 0) r else inner
            val bottom = if (key and 2 != 0) r else inner
            row.background = GradientDrawable().apply {
                cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
                setColor(palette.card)
                if (config.cardOutline) setStroke(maxOf(1, dp(ctx, 1f)), palette.outline)
            }
            // Rows of a list that is no ListView are spaced by their margin.
            (row.layoutParams as? ViewGroup.MarginLayoutParams)?.takeIf { it.bottomMargin != gap }?.let {
                it.bottomMargin = gap
                row.layoutParams = it
            }
        }
    }
}
