/*
 * Restyles a host app's screens at runtime once isIos27 accepts the preferences. doHook reads six
 * boolean toggles into a Config, may load fonts and hook TextView.setTypeface, then registers
 * activity listeners and a view-attach listener. Activity creation paints the window and schedules
 * three recursive walkAndStyle passes over the content tree, while onViewAttached styles single
 * views as they attach; both resolve an IosPalette from the current night mode. Weak sets and maps
 * remember styled views and original margins, so repeated passes do not stack changes. Toolbar,
 * overflow-popup and typeface helpers are exposed as public members.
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
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.factory.hook
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.utils.Utils

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Passes the host class loader and preferences on to Feature. Instance state is the id-name cache,
 * the weak tracking collections and the lazily loaded typefaces, shared by every listener
 * registered in doHook.
 */
class IOS27Theme(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    // ======================== CONFIG ========================

    data class Config(
        val oledCanvas: Boolean,
        val largeHeaderAndSearch: Boolean,
        val glassOverlays: Boolean,
        val glassFabs: Boolean,
        val iosTypography: Boolean,
        val contactGlassCards: Boolean,
    )

    /**
     * Colors for one light or dark mode, built only by resolvePalette. Several stylers also branch
     * on dark to pick fixed fill and stroke colors of their own instead of palette fields.
     */
    data class IosPalette(
        val dark: Boolean,
        val canvas: Int,
        val surface: Int,
        val tileSurface: Int,
        val glassTop: Int,
        val glassBottom: Int,
        val glassBorder: Int,
        val glassSpecular: Int,
        val accentGreen: Int,
        val accentBlue: Int,
        val divider: Int,
        val textPrimary: Int,
        val textSecondary: Int,
        val controlFill: Int,
        val selectedFill: Int,
        val ripple: Int,
    )

    /**
     * Helpers that need no feature instance; the two showIosMorePopup functions only forward to
     * the private popup builders of the theme they are given.
     */
    companion object {

        // ======================== RESOURCE NAMES ========================

        private val TOP_BAR_NAMES = setOf("toolbar", "header", "app_bar", "appbar", "title_bar", "action_bar")

        /**
         * Entry names of containers around the search field; walkAndStyle makes these transparent
         * and drops their elevation so the pill inside shows on the canvas.
         */
        private val SEARCH_WRAPPER_NAMES = setOf("search_holder", "search_bar_container", "my_search_bar_container")

        /**
         * Entry names treated as the search field itself; onViewAttached styles them in a posted
         * task and walkAndStyle styles them inline, both through styleIosSearchPill.
         */
        private val SEARCH_PILL_NAMES = setOf("search_bar", "search_bar_inner", "my_search_bar", "search_pill")

        /**
         * Exact entry names that onViewAttached turns into glass overlays; further names and view
         * classes are matched there by substring as well.
         */
        private val GLASS_OVERLAY_NAMES = setOf(
            "reactions_tray_layout", "reaction_tray",
            "popup_window", "attach_sheet_container"
        )

        /**
         * Entry names of action tiles that walkAndStyle gives a glass background with ripple on
         * contact, group-info and settings-like screens.
         */
        private val INFO_ACTION_TILE_NAMES = setOf(
            "action_call", "action_videocall", "action_search", "action_message",
            "action_pay", "action_share", "contact_info_action_btn"
        )

        /**
         * Companion bridge to the private addMorePopupRow of the given theme instance; every
         * argument passes through unchanged.
         */
        fun showIosMorePopupAddRow(activity: Activity, theme: IOS27Theme, container: LinearLayout, palette: IosPalette, popup: PopupWindow,
            anchor: View, config: Config, label: String, icon: Drawable?, action: () -> Unit) =
            theme.addMorePopupRow(activity, container, palette, popup, anchor, config, label, icon, action)

        /**
         * Companion bridge to the private addMorePopupDivider, with the same argument
         * pass-through.
         */
        fun showIosMorePopupAddDivider(activity: Activity, theme: IOS27Theme, container: LinearLayout, palette: IosPalette, thick: Boolean) =
            theme.addMorePopupDivider(activity, container, palette, thick)

        /**
         * Converts dp to pixels, rounding half up: at density 2.75, 14dp gives 14 * 2.75 + 0.5 =
         * 39.0, so 39px. Small values can round down to 0, which is why the glass border width is
         * clamped to at least 1.
         */
        fun dp(ctx: Context, value: Float): Int =
            (value * ctx.resources.displayMetrics.density + 0.5f).toInt()

        /**
         * Builds a two-layer glass background: a top-to-bottom gradient with a border stroke,
         * under an inset gloss that fades from the specular color to transparent. With attachEdge
         * only the top corners are rounded, for sheets that sit on a screen edge.
         */
        fun buildGlassDrawable(
            ctx: Context,
            topColor: Int,
            bottomColor: Int,
            border: Int,
            specular: Int,
            radiusDp: Float,
            attachEdge: Boolean = false,
        ): LayerDrawable {
            val r = dp(ctx, radiusDp).toFloat()
            // cornerRadii takes four x/y pairs in top-left, top-right, bottom-right, bottom-left
            // order, so the attachEdge array zeroes only the two bottom corners.
            val radii = if (attachEdge) floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f) else floatArrayOf(r, r, r, r, r, r, r, r)

            val base = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(topColor, bottomColor)).apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadii = radii
                // coerceAtLeast keeps a visible 1px border where dp(1) would round down to 0; the
                // stroke is on the base layer only.
                setStroke(dp(ctx, 1f).coerceAtLeast(1), border)
            }
            val gloss = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(specular, Color.TRANSPARENT)).apply {
                shape = GradientDrawable.RECTANGLE
                // The gloss uses the same radii, so its corners follow the base shape.
                cornerRadii = radii
            }
            // The 1dp inset keeps the highlight inside the stroke. The 14dp bottom inset keeps it off
            // the lower part.
            // Zero padding, so that a view keeps its own padding instead of taking the inset.
            val inset = InsetDrawable(gloss, dp(ctx, 1f), dp(ctx, 1f), dp(ctx, 1f), dp(ctx, 14f))
            // Layer order matters: the base is drawn first and the inset gloss over it.
            return LayerDrawable(arrayOf(base, inset)).apply { setPadding(0, 0, 0, 0) }
        }

        /**
         * Blurs what lies behind a popup or dialog window on API 31 and later; it does nothing on
         * older releases, or when the root view has no window LayoutParams or no WindowManager can
         * be obtained.
         */
        fun tryApplyWindowBlur(anchorView: View) {
            if (Build.VERSION.SDK_INT < 31) return
            val root = anchorView.rootView ?: return
            val rootParams = root.layoutParams as? WindowManager.LayoutParams ?: return
            val windowManager = anchorView.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return
            // Only sub-windows, or windows that already dim what lies behind them, get the blur; a
            // lower window type without FLAG_DIM_BEHIND is left untouched.
            if (rootParams.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW &&
                (rootParams.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == 0) return
            // runCatching swallows any exception from the flag changes or updateViewLayout, so a
            // failed blur does not stop the caller's styling.
            runCatching {
                rootParams.flags = rootParams.flags or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                rootParams.setBlurBehindRadius(dp(anchorView.context, 24f))
                rootParams.dimAmount = 0.22f
                // Editing rootParams alone does not reach the window; updateViewLayout is what
                // applies the new flags, blur radius and dim amount.
                windowManager.updateViewLayout(root, rootParams)
            }
        }

        /**
         * A null activity counts as excluded, as does any activity whose simple class name
         * contains one of these words, ignoring case. These are substring tests, so any name that
         * merely contains call, for example, also matches.
         */
        fun isExcludedActivity(activity: Activity?) = activity == null ||
                activity.javaClass.simpleName.let { it.contains("Camera", ignoreCase = true) ||
                    it.contains("MediaView", ignoreCase = true) ||
                    it.contains("StatusPlayback", ignoreCase = true) ||
                    it.contains("Voip", ignoreCase = true) ||
                    it.contains("Call", ignoreCase = true) ||
                    it.contains("Gallery", ignoreCase = true) }

        /**
         * Picks one of two fixed palettes from the night bits of uiMode. Only the dark canvas
         * depends on config: it is pure black when oledCanvas is on.
         */
        fun resolvePalette(context: Context, config: Config): IosPalette {
            // The mask is needed because uiMode also carries the UI type bits; an undefined night
            // mode counts as light.
            val dark = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            return if (dark) {
                val canvas = if (config.oledCanvas) Color.BLACK else 0xFF0B0D10.toInt()
                IosPalette(
                    dark = true,
                    canvas = canvas,
                    surface = 0xFF1C1C1E.toInt(),
                    tileSurface = 0xFF2C2C2E.toInt(),
                    glassTop = 0xDD26282D.toInt(),
                    glassBottom = 0xCE17181C.toInt(),
                    glassBorder = 0x45FFFFFF,
                    glassSpecular = 0x2EFFFFFF,
                    accentGreen = 0xFF30D158.toInt(),
                    accentBlue = 0xFF0A84FF.toInt(),
                    divider = 0x1FFFFFFF,
                    textPrimary = Color.WHITE,
                    textSecondary = 0x99EBEBF5.toInt(),
                    controlFill = 0xFF1C1C1E.toInt(),
                    selectedFill = 0xFF0E331F.toInt(),
                    ripple = 0x26FFFFFF,
                )
            } else {
                // Light palette: oledCanvas has no effect here, and the canvas is always white.
                IosPalette(
                    dark = false,
                    canvas = Color.WHITE,
                    surface = 0xFFF2F2F7.toInt(),
                    tileSurface = Color.WHITE,
                    glassTop = 0xECFFFFFF.toInt(),
                    glassBottom = 0xDCF2F4F8.toInt(),
                    glassBorder = 0x66FFFFFF,
                    glassSpecular = 0x80FFFFFF.toInt(),
                    accentGreen = 0xFF25D366.toInt(),
                    accentBlue = 0xFF007AFF.toInt(),
                    divider = 0x18000000,
                    textPrimary = Color.BLACK,
                    textSecondary = 0x993C3C43.toInt(),
                    controlFill = 0xFFF0F0F5.toInt(),
                    selectedFill = 0xFFD9FDD3.toInt(),
                    ripple = 0x1A000000,
                )
            }
        }

        /**
         * Returns the first direct child whose class name contains ActionMenuView. Deeper
         * descendants are not searched, and null means no such child exists.
         */
        fun findActionMenuView(toolbar: ViewGroup): ViewGroup? {
            for (i in 0 until toolbar.childCount) {
                val child = toolbar.getChildAt(i)
                if (child is ViewGroup && child.javaClass.simpleName.contains("ActionMenuView", ignoreCase = true)) {
                    return child
                }
            }
            return null
        }

        // Looks for a no-arg getter returning a MenuItem on the view's own classes
        fun extractMenuItem(view: View): MenuItem? {
            // Walks from the runtime class up to, but not including, View, invoking each
            // no-argument method whose return type is a MenuItem. The first non-null result wins,
            // and methods that throw are skipped. Order within a class follows declaredMethods,
            // which the JVM does not define.
            var cls: Class<*>? = view.javaClass
            while (cls != null && cls != View::class.java && cls != Any::class.java) {
                for (method in cls.declaredMethods) {
                    if (method.parameterTypes.isEmpty() && MenuItem::class.java.isAssignableFrom(method.returnType)) {
                        val item = runCatching {
                            // isAccessible lets private getters be invoked; a security or
                            // invocation failure turns into null through getOrNull.
                            method.isAccessible = true
                            method.invoke(view) as? MenuItem
                        }.getOrNull()
                        if (item != null) return item
                    }
                }
                cls = cls.superclass
            }
            return null
        }

        // Looks for a no-arg getter returning a Menu on the toolbar's own classes
        fun getToolbarMenu(toolbar: ViewGroup): Menu? {
            // Same reflective walk as extractMenuItem, stopping at ViewGroup and looking for a
            // no-argument method that returns a Menu.
            var cls: Class<*>? = toolbar.javaClass
            while (cls != null && cls != ViewGroup::class.java && cls != Any::class.java) {
                for (method in cls.declaredMethods) {
                    if (method.parameterTypes.isEmpty() && Menu::class.java.isAssignableFrom(method.returnType)) {
                        val menu = runCatching {
                            method.isAccessible = true
                            method.invoke(toolbar) as? Menu
                        }.getOrNull()
                        if (menu != null) return menu
                    }
                }
                cls = cls.superclass
            }
            return null
        }

        /**
         * Depth-first search for the first TextView whose trimmed text is not blank and not made
         * only of digits, so counters and badges are passed over.
         */
        fun extractFirstText(view: View): String? {
            if (view is TextView) {
                val text = view.text?.toString()?.trim()
                // For example, 12 is skipped, while Chats 12 is returned.
                if (text != null && text.isNotBlank() && !text.all { it.isDigit() }) return text
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val found = extractFirstText(view.getChildAt(i))
                    if (!found.isNullOrBlank()) return found
                }
            }
            return null
        }

        /**
         * Depth-first search for an icon: an ImageView's drawable, else a TextView's compound
         * drawables (relative slots first, then absolute), else the first hit among the children
         * in order.
         */
        fun findDrawableInView(view: View): Drawable? {
            if (view is ImageView && view.drawable != null) return view.drawable
            if (view is TextView) {
                view.compoundDrawablesRelative.firstOrNull { it != null }?.let { return it }
                view.compoundDrawables.firstOrNull { it != null }?.let { return it }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findDrawableInView(view.getChildAt(i))?.let { return it }
                }
            }
            return null
        }

        /**
         * Tries to open the toolbar's native overflow menu in three steps, each used only if the
         * one before fails: clicking a proxy or overflow-class child, calling showOverflowMenu
         * reflectively, then Activity.openOptionsMenu.
         */
        fun openNativeOverflow(activity: Activity, toolbar: ViewGroup) {
            val menuView = findActionMenuView(toolbar)
            if (menuView != null) {
                // Scans from the last child back to the first. A child whose performClick returns
                // true ends the method; one returning false lets the scan go on.
                for (i in menuView.childCount - 1 downTo 0) {
                    val child = menuView.getChildAt(i)
                    if (child.tag == "wp_ios27_overflow_proxy" ||
                        child.javaClass.name.contains("Overflow", ignoreCase = true)) {
                        if (runCatching { child.performClick() }.getOrDefault(false)) return
                    }
                }
            }
            val shown = runCatching {
                // getMethod finds only public methods; a missing method, a throw or a non-true
                // result all leave shown false.
                toolbar.javaClass.getMethod("showOverflowMenu").invoke(toolbar) as? Boolean == true
            }.getOrDefault(false)
            if (!shown) {
                runCatching { activity.openOptionsMenu() }
            }
        }

        // Round glass button used for the actions kept on the top-right of the toolbar
        fun makeCircleGlassDrawable(palette: IosPalette, accent: Boolean): RippleDrawable {
            // Accent buttons take the palette green; the others use fixed fills chosen by dark
            // mode rather than palette fields.
            val fill = if (accent) palette.accentGreen else if (palette.dark) 0xFF1C1C1E.toInt() else 0xFFF0F0F5.toInt()
            val stroke = if (accent) 0x44FFFFFF else if (palette.dark) 0x26FFFFFF else 0x14000000
            val circle = GradientDrawable()
            circle.shape = GradientDrawable.OVAL
            circle.setColor(fill)
            // The stroke width is a raw 1px, not dp.
            circle.setStroke(1, stroke)
            // With a null mask the ripple is clipped to the oval content layer.
            return RippleDrawable(ColorStateList.valueOf(palette.ripple), circle, null)
        }
    }

    // ======================== ID CACHING ========================
    // Cache the entry name per viewId to avoid repeated resolution.

    private val idNameCache = ConcurrentHashMap<Int, String>()

    /**
     * Returns the resource entry name for the view's id, or an empty string for ids of 0 or less.
     * Results are cached per id, including failures cached as empty, so a name that fails to
     * resolve once stays empty.
     */
    fun getEntryName(view: View): String {
        val id = view.id
        if (id <= 0) return ""
        // computeIfAbsent runs the lookup once per id, even when callers on different threads ask
        // for the same id.
        return idNameCache.computeIfAbsent(id) {
            runCatching { view.resources.getResourceEntryName(id) }.getOrDefault("")
        }
    }

    // ======================== STYLED VIEW TRACKING ========================
    // WeakHashMap keys are Views — entries are dropped once the views are garbage collected.

    val styledViews = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    /**
     * Public and weakly held; entries go away with their keys.
     */
    val installedHeaders: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())
    /**
     * Public weak map holding one right-padding value per toolbar view.
     */
    val toolbarBasePadRight = WeakHashMap<View, Int>()
    /**
     * Holds each sibling's top margin from before syncContentBelowLargeHeader first shifted it.
     * Later calls then add the header height to that original value instead of stacking it.
     */
    private val siblingBaseTopMargin = WeakHashMap<View, Int>()

    @Volatile private var fontsLoaded = false

    /**
     * Each face stays null if its asset failed to load; resolveSfForTypeface then falls back to a
     * neighbouring weight.
     */
    @Volatile private var sfRegular: Typeface? = null

    @Volatile private var sfMedium: Typeface? = null

    @Volatile private var sfSemibold: Typeface? = null

    @Volatile var sfBold: Typeface? = null

    override fun getPluginName(): String = "IOS27Theme"

    /**
     * Returns early unless isIos27 accepts the preferences; each toggle defaults to true when
     * unset.
     */
    override fun doHook() {
        val xprefs = this.xprefs
        if (!isIos27(xprefs)) return
        val config = Config(
            oledCanvas = xprefs.getBoolean("ios27_oled_canvas", true),
            largeHeaderAndSearch = xprefs.getBoolean("ios27_header_search", true),
            glassOverlays = xprefs.getBoolean("ios27_glass_overlays", true),
            glassFabs = xprefs.getBoolean("ios27_glass_fabs", true),
            iosTypography = xprefs.getBoolean("ios27_typography", true),
            contactGlassCards = xprefs.getBoolean("ios27_contact_cards", true),
        )
        // The font assets are loaded before the setTypeface hook is installed, so the hook's first
        // call does not pay the loading cost.
        if (config.iosTypography) {
            ensureSfProFonts()
            hookTypefaceDispatch()
        }
        // Non-Activity values are ignored. config is captured here, so later preference changes do
        // not reach these listeners.
        WppCore.addListenerActivity { activity, _ ->
            (activity as? Activity)?.let { onActivityCreate(it, config) }
        }
        // The callback gets this feature and the same captured config.
        WppCore.addListenerActivity(IOS27ThemeActivityCallback(0, this, config))
        // Registers with ViewHookDispatcher's attach callback, passing the same config.
        ViewHookDispatcher.onAttachedToWindow(this, ThemeViewAttachListener(this, config, 0))
    }

    /** The home header (large title, round Menu and New Chat buttons, tucked actions) and the styling walk, posted. */
    fun apply(activity: Activity, config: Config) {
        // Returns quietly when the content root is missing. The palette is resolved now, before
        // the action is posted to the root's queue.
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        root.post(IOS27ThemeTask(IOS27ThemeAction(activity, isHomeActivity(activity), config, this, resolvePalette(activity, config), root), 0))
    }

    /** An action tucked into the Menu popup: its view in the toolbar's menu and its menu item. */
    class TuckedMenuEntry(val view: View, val item: MenuItem?, val title: String, val icon: Drawable?)

    /** Runs a tucked action: its view's click, else its menu item through the activity, else the native overflow. */
    fun forceClickOverflowItem(activity: Activity, toolbar: ViewGroup, entry: TuckedMenuEntry) {
        /**
         * performClick returns false when the view has no click listener, which moves on to the
         * menu item.
         */
        if (entry.view.performClick()) return
        /**
         * onMenuItemSelected with FEATURE_OPTIONS_PANEL hands the item over as if it were chosen
         * from the options menu. The native overflow is the last resort, when there is no item or
         * the activity does not handle it.
         */
        if (entry.item == null || !activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, entry.item)) openNativeOverflow(activity, toolbar)
    }

    // ======================== ACTIVITY LIFECYCLE ========================

    private fun onActivityCreate(activity: Activity, config: Config) {
        // Excluded screens keep their own window colors and are not walked.
        if (isExcludedActivity(activity)) return
        styleActivityWindow(activity, config)
    }

    /**
     * Menu item ids that are always kept as round buttons; the value is compared with item.itemId
     * exactly as it stands.
     */
    private val KEEP_ON_TOP_RIGHT_IDS = intArrayOf(1464881492)

    /**
     * An action stays on the toolbar if its item id is listed, if the view or item matches the
     * menuitem_camera id, if any label contains a camera word, or if its entry name contains
     * menuitem_search.
     */
    private fun isKeepOnTopRightAction(view: View, item: MenuItem?): Boolean {
        // All four labels are lowercased, so the word checks below ignore case.
        val name = getEntryName(view).lowercase()
        val desc = (view.contentDescription?.toString() ?: "").lowercase()
        val tooltip = (view.tooltipText?.toString() ?: "").lowercase()
        val title = (item?.title?.toString() ?: "").lowercase()

        if (item != null && KEEP_ON_TOP_RIGHT_IDS.contains(item.itemId)) return true
        val cameraId = Utils.getID("menuitem_camera", "id")
        // A cameraId of 0 or less is treated as not found and skips this test.
        if (cameraId > 0 && (view.id == cameraId || (item != null && item.itemId == cameraId))) return true

        // Joining the labels with spaces lets one contains() check cover all four; camera also
        // matches any longer word that contains it.
        val mergedLabels = "$name $desc $tooltip $title"
        return mergedLabels.contains("camera") || mergedLabels.contains("kamera") ||
                mergedLabels.contains("caméra") || mergedLabels.contains("cámara") ||
                name.contains("menuitem_search")
    }

    /**
     * An exact simple-name match ignoring case, so other names that merely contain Conversation do
     * not count.
     */
    private fun isConversationActivity(activity: Activity?): Boolean =
        activity != null && activity.javaClass.simpleName.equals("Conversation", ignoreCase = true)

    private fun isHomeActivity(activity: Activity?): Boolean =
        activity != null && activity.javaClass.simpleName.contains("HomeActivity", ignoreCase = true)

    /**
     * Any name containing ChatInfo already matches, GroupChatInfo included.
     */
    private fun isContactOrGroupInfoActivity(activity: Activity): Boolean {
        val name = activity.javaClass.simpleName
        return name.contains("ContactInfo", ignoreCase = true) ||
                name.contains("GroupChatInfo", ignoreCase = true) ||
                name.contains("ChatInfo", ignoreCase = true)
    }

    private fun isSettingsLikeActivity(activity: Activity): Boolean {
        val name = activity.javaClass.simpleName
        return name.contains("Settings", ignoreCase = true) ||
                name.contains("Account", ignoreCase = true) ||
                name.contains("Privacy", ignoreCase = true)
    }

    /**
     * Skips finishing or destroyed activities. Conversation keeps its window colors. Other screens
     * get the canvas color on the window background and status bar, and on the navigation bar
     * unless floating_bottom_bar is on.
     */
    private fun styleActivityWindow(activity: Activity, config: Config) {
        if (activity.isFinishing || activity.isDestroyed) return
        val palette = resolvePalette(activity, config)
        var canvasColor = palette.canvas
        val isConversation = isConversationActivity(activity)
        val isContactOrGroupInfo = isContactOrGroupInfoActivity(activity)
        val isSettingsLike = isSettingsLikeActivity(activity)

        if (!isConversation) {
            activity.window?.let { window ->
                if ((isContactOrGroupInfo || isSettingsLike) && !palette.dark) {
                    canvasColor = palette.surface
                }
                window.setBackgroundDrawable(ColorDrawable(canvasColor))
                // The deprecated bar-color setters are wrapped, so a throwing setter does not stop
                // the content walk below.
                runCatching {
                    @Suppress("DEPRECATION")
                    window.statusBarColor = canvasColor
                    if (!xprefs.getBoolean("floating_bottom_bar", false)) {
                        @Suppress("DEPRECATION")
                        window.navigationBarColor = canvasColor
                    }
                }
            }
        }
        activity.findViewById<ViewGroup>(android.R.id.content)?.let { content ->
            val runStyle = { walkAndStyle(content, activity, config, palette, 0) }
            // The walk runs three times: on the next queue pass, at 240 ms and at 650 ms, so later
            // passes reach views added after the first. styledViews keeps tile and card changes
            // from repeating; the other changes are simply set again.
            content.post { runStyle() }
            content.postDelayed({ runStyle() }, 240)
            content.postDelayed({ runStyle() }, 650)
        }
    }

    // ======================== VIEW STYLING ========================

    fun onViewAttached(view: View, config: Config) {
        // Views tagged by this module with a wp_chat_floating or wp_ios27_ prefix are skipped, so
        // its own widgets are not restyled.
        val tag = view.tag?.toString() ?: ""
        if (tag.startsWith("wp_chat_floating") || tag.startsWith("wp_ios27_")) return
        // Checks the context and up to eight base contexts beneath it for an Activity. If none is
        // found, activity is null and the view is skipped as excluded.
        val activity = (view.context as? Activity) 
            ?: (generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }
                .take(9).filterIsInstance<Activity>().firstOrNull())
        if (isExcludedActivity(activity)) return

        val name = getEntryName(view)
        // Only bottom_nav itself is skipped here; walkAndStyle skips its whole subtree.
        if (name == "bottom_nav") return
        val isConversation = isConversationActivity(activity)
        val isHome = isHomeActivity(activity)

        // Lazy palette — only resolved when we actually style something
        val palette = lazy { resolvePalette(view.context, config) }

        // Typography: swap platform typefaces to SF Pro
        if (config.iosTypography && view is TextView) {
            // Already-swapped faces and MONOSPACE get null back and stay as they are.
            resolveSfForTypeface(view.typeface)?.let { view.typeface = it }
        }

        // Glass overlays: popups, reaction trays
        if (config.glassOverlays && (
                name in GLASS_OVERLAY_NAMES ||
                name.lowercase().let { it.contains("reaction_tray") || it.contains("reactions_tray") || it.contains("reaction_bar") || it.contains("design_bottom_sheet") || it.contains("attach_popup") || it.contains("menu_popup") } ||
                view.javaClass.name.let { it.contains("DropDownListView") || it.contains("MenuPopup") })
        ) {
            val isReaction = name.contains("reaction", ignoreCase = true)
            val isBottomSheet = name.contains("bottom_sheet", ignoreCase = true) || name.contains("attach", ignoreCase = true)
            // Radius by kind: a name with reaction gets 32dp, one with bottom_sheet or attach gets
            // 30dp, anything else 26dp. A name with both reaction and attach gets 32dp but still
            // an attached bottom edge.
            val r = if (isReaction) 32f else if (isBottomSheet) 30f else 26f
            // The lazy palette is handed on unresolved and styled in a posted task rather than
            // inside the attach callback.
            view.post(GlassBackgroundRunnable(this, view, r, isBottomSheet, palette))
            return
        }

        // Glass FABs (the Home "fab" is skipped while the large header is enabled)
        if (config.glassFabs && isFabOrScrollDown(view, name, isConversation)) {
            if (isHome && config.largeHeaderAndSearch && name == "fab") return
            view.post(GlassFabRunnable(this, view, isConversation, palette))
            return
        }

        // Large-title header search pill
        if (config.largeHeaderAndSearch && !isConversation && name in SEARCH_PILL_NAMES) {
            // palette.value resolves the lazy palette when the posted task runs.
            view.post { styleIosSearchPill(view, palette.value) }
            return
        }

    }

    /**
     * Recursive styling pass over a subtree. Each rule tests the view's entry name, class or size.
     * Divider matches end the branch; every other match falls through, so one view can take
     * several changes before its children are walked.
     */
    fun walkAndStyle(
        rootView: View,
        activity: Activity,
        config: Config,
        palette: IosPalette,
        depth: Int,
    ) {
        // depth starts at 0, so at most sixteen levels, 0 through 15, are visited.
        if (depth > 15) return

        val tag = rootView.tag?.toString() ?: ""
        if (tag.startsWith("wp_chat_floating") || tag.startsWith("wp_ios27_")) return
        val name = getEntryName(rootView)
        if (name == "bottom_nav") return

        // Exclude Conversation from aggressive view tree walkers and styling
        val isConversation = isConversationActivity(activity)
        val isHome = isHomeActivity(activity)
        val isContactOrGroupInfo = isContactOrGroupInfoActivity(activity)
        val isSettingsLike = isSettingsLikeActivity(activity)
        if (!isConversation) {
            // Only leaf views are recolored as dividers; a ViewGroup named divider that has
            // children is walked as normal.
            if (name.lowercase().let { it.contains("divider") || it.contains("separator") || it.contains("hairline") } && (rootView !is ViewGroup || rootView.childCount == 0)) {
                rootView.setBackgroundColor(palette.divider)
                rootView.alpha = 1f
                return // Stop walking this branch
            }

            // Recolor thin decorative lines (1-3px tall, wide, without children)
            val h = if (rootView.height > 0) rootView.height else rootView.layoutParams?.height ?: 0
            val w = if (rootView.width > 0) rootView.width else rootView.layoutParams?.width ?: 0
            // Example at density 3: dp(100) is 300, so a view 2px tall and 400px wide counts,
            // while one 200px wide does not.
            val isThinDivider = (h in 1..3 && (w == -1 || w > dp(rootView.context, 100f)))
            // Text and image views are left alone even when they are thin.
            if (rootView !is ViewGroup && rootView !is TextView && rootView !is android.widget.ImageView && isThinDivider) {
                rootView.setBackgroundColor(palette.divider)
                rootView.alpha = 1f
                return // Stop walking this branch
            }
        }

        // Flatten top bars onto the canvas color (no elevation)
        if (config.largeHeaderAndSearch && !isConversation) {
            val className = rootView.javaClass.name
            // Both the platform and androidx toolbar class names end in .Toolbar, so either
            // matches here.
            if (name in TOP_BAR_NAMES || className.endsWith(".Toolbar") ||
                className.contains("AppBarLayout")) {
                rootView.elevation = 0f
                // Clearing stateListAnimator stops an elevation animator from bringing the shadow
                // back.
                rootView.stateListAnimator = null
                rootView.setBackgroundColor(if ((isContactOrGroupInfo || isSettingsLike) && !palette.dark) palette.surface else palette.canvas)
            }
        }

        // Transparent search wrappers
        if (config.largeHeaderAndSearch && !isConversation) {
            if (name in SEARCH_WRAPPER_NAMES) {
                rootView.setBackgroundColor(Color.TRANSPARENT)
                rootView.elevation = 0f
            } else if (name in SEARCH_PILL_NAMES) {
                styleIosSearchPill(rootView, palette)
            }
        }

        // Lists: canvas background and divider color
        if (!isConversation) {
            val className = rootView.javaClass.name
            // Any class whose name contains RecyclerView counts as a list, but only ListView gets
            // the divider settings below.
            val isList = rootView is ListView || className.contains("RecyclerView")
            if (isList) {
                rootView.setBackgroundColor(if ((isContactOrGroupInfo || isSettingsLike) && !palette.dark) palette.surface else palette.canvas)
                if (rootView is ListView) {
                    val dd = ColorDrawable(palette.divider)
                    rootView.divider = if (isHome)
                        // On home lists the divider is inset 76dp from the left, for example 209px
                        // at density 2.75 (76 * 2.75 + 0.5 = 209.5); dividerHeight is a raw 1px.
                        InsetDrawable(dd, dp(rootView.context, 76f), 0, 0, 0) else dd
                    rootView.dividerHeight = 1
                }
            }
        }

        // Contact/group info and settings: glass action tiles and rounded cards
        if (config.contactGlassCards && (isContactOrGroupInfo || isSettingsLike)) {
            if (name in INFO_ACTION_TILE_NAMES) {
                // styledViews.add returns false for a view already styled, so each tile's
                // background is built only once.
                if (styledViews.add(rootView)) {
                    val bg = buildGlassDrawable(
                        rootView.context, palette.glassTop, palette.glassBottom,
                        palette.glassBorder, palette.glassSpecular, 18f
                    )
                    rootView.background = RippleDrawable(
                        ColorStateList.valueOf(palette.ripple), bg, null
                    )
                    rootView.clipToOutline = true
                    rootView.elevation = dp(rootView.context, 3f).toFloat()
                }
            } else if (rootView is ScrollView && rootView.childCount > 0) {
                val inner = rootView.getChildAt(0)
                if (inner is android.widget.LinearLayout && inner.orientation == android.widget.LinearLayout.VERTICAL) {
                    val cardSurface = if (palette.dark) palette.surface else 0xFFFFFFFF.toInt()
                    val cardBorder = if (palette.dark) 0x1FFFFFFF else 0x12000000
                    val padX = dp(inner.context, 14f)
                    // Side padding is raised to at least 14dp on the first visit only; larger
                    // existing padding is kept.
                    val padChanged = styledViews.add(inner)
                    if (padChanged) inner.setPadding(
                        if (inner.paddingLeft < padX) padX else inner.paddingLeft,
                        inner.paddingTop,
                        if (inner.paddingRight < padX) padX else inner.paddingRight,
                        inner.paddingBottom
                    )
                    for (i in 0 until inner.childCount) {
                        val card = inner.getChildAt(i) as? ViewGroup ?: continue
                        if (card.visibility != View.VISIBLE || card.childCount <= 0) continue
                        // Cards already in styledViews are skipped, so background and margin are
                        // set once across all three walks.
                        if (!styledViews.add(card)) continue
                        card.background = android.graphics.drawable.GradientDrawable().apply {
                            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                            cornerRadius = dp(inner.context, 18f).toFloat()
                            setColor(cardSurface)
                            setStroke(1, cardBorder)
                        }
                        card.clipToOutline = true
                        val lp = card.layoutParams as? ViewGroup.MarginLayoutParams
                        val targetBottomMargin = dp(inner.context, 10f)
                        // The bottom margin is only ever increased: 8dp grows to 10dp, while 16dp
                        // stays.
                        if (lp != null && lp.bottomMargin < targetBottomMargin) {
                            lp.bottomMargin = targetBottomMargin
                            card.layoutParams = lp
                        }
                    }
                }
            }
        }

        // FABs
        if (config.glassFabs && isFabOrScrollDown(rootView, name, isConversation)) {
            // Same home-fab exception as in onViewAttached.
            if (!(isHome && config.largeHeaderAndSearch && name == "fab")) {
                // isConversation is passed as isScrollDown, so in Conversation every matched FAB
                // gets the neutral glass look.
                styleGlassFab(rootView, palette, isConversation)
            }
        }

        if (config.iosTypography && rootView is TextView) {
            resolveSfForTypeface(rootView.typeface)?.let { rootView.typeface = it }
        }

        // Children are walked after the node's own rules, including children of lists and toolbars
        // styled above.
        if (rootView is ViewGroup) {
            for (i in 0 until rootView.childCount) {
                walkAndStyle(rootView.getChildAt(i), activity, config, palette, depth + 1)
            }
        }
    }

    /**
     * Gives the search field a 20dp rounded fill with a 1px stroke. It clears the backgrounds of
     * direct children other than EditText so the pill shows through; deeper descendants keep
     * theirs.
     */
    private fun styleIosSearchPill(view: View, palette: IosPalette) {
        val fillColor = if (palette.dark) 0xFF1C1C1E.toInt() else 0xFFEFEFF4.toInt()
        val strokeColor = if (palette.dark) 0x1EFFFFFF else 0x12000000

        val bg = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
            cornerRadius = dp(view.context, 20f).toFloat()
            setColor(fillColor)
            setStroke(1, strokeColor)
        }

        view.background = bg
        view.elevation = 0f
        view.clipToOutline = true

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child !is android.widget.EditText) {
                    child.background = null
                }
            }
        }
    }

    /**
     * Matches by exact entry names, by an ImageButton whose name contains scroll in Conversation,
     * or by a class name containing FloatingActionButton (case-sensitive). Module-tagged floating
     * views are excluded first.
     */
    private fun isFabOrScrollDown(view: View, name: String, isConversation: Boolean): Boolean {
        val t = view.tag?.toString() ?: ""
        if (t.startsWith("wp_chat_floating")) return false

        return name == "floating_action_button" || name == "fab_second" || name == "fab_aux" || name == "fab" ||
                name == "scroll_bottom" || name == "scroll_to_bottom" ||
                (isConversation && view is ImageButton && name.contains("scroll", ignoreCase = true)) ||
                view.javaClass.name.contains("FloatingActionButton", ignoreCase = false)
    }

    /**
     * Normal FABs get a green glossy button; scroll buttons get the neutral glass colors. A view
     * counts as a scroll button by its entry name or by the flag passed in.
     */
    fun styleGlassFab(view: View, palette: IosPalette, isScrollDown: Boolean) {
        val isScroll = getEntryName(view).contains("scroll", ignoreCase = true) || isScrollDown

        val glossyStart = if (isScroll) palette.glassTop else palette.accentGreen
        // blendARGB at 0.12 keeps 88% of the green and mixes 12% black into each channel for the
        // lower end of the gradient.
        val glossyEnd = if (isScroll) palette.glassBottom else ColorUtils.blendARGB(palette.accentGreen, Color.BLACK, 0.12f)
        val border = if (isScroll) palette.glassBorder else 0x55FFFFFF
        val specular = 0x3DFFFFFF

        val bgDrawable = buildGlassDrawable(view.context, glossyStart, glossyEnd, border, specular, 28f)
        // The tint is cleared first; otherwise a FAB's background tint would recolor the new glass
        // background.
        view.backgroundTintList = null
        view.background = RippleDrawable(ColorStateList.valueOf(palette.ripple), bgDrawable, null)
        view.elevation = dp(view.context, 6f).toFloat()
        view.clipToOutline = true

        // Only ImageView-based FABs get their icon tinted: the palette text color on scroll
        // buttons, white on green ones.
        if (view is android.widget.ImageView) {
            view.imageTintList = ColorStateList.valueOf(
                if (isScroll) palette.textPrimary else Color.WHITE
            )
        }
    }

    /**
     * Glass overlay for popups and sheets: the palette glass colors, 12dp elevation, and a window
     * blur attempt through tryApplyWindowBlur.
     */
    private fun applyGlassOverlay(view: View, palette: IosPalette, radiusDp: Float, attachEdge: Boolean = false) {
        view.background = buildGlassDrawable(
            view.context, palette.glassTop, palette.glassBottom, palette.glassBorder, palette.glassSpecular,
            radiusDp, attachEdge
        )
        view.backgroundTintList = null
        view.elevation = dp(view.context, 12f).toFloat()

        tryApplyWindowBlur(view)
    }

    // ======================== TOOLBAR ACTIONS ========================

    fun findSelectedTabLabel(group: ViewGroup): String? {
        // Depth-first over the group. A selected child's first text, or else its content
        // description, is returned trimmed. If a selected child yields no label, its subtree is
        // still searched.
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child.isSelected) {
                val label = extractFirstText(child) ?: child.contentDescription?.toString()
                if (!label.isNullOrBlank()) return label.trim()
            }
            if (child is ViewGroup) {
                val nested = findSelectedTabLabel(child)
                if (!nested.isNullOrBlank()) return nested
            }
        }
        return null
    }

    // Keeps camera/search as round buttons, tucks the other actions away and
    // shrinks the overflow button into an invisible proxy.
    fun organizeIosActionMenu(toolbar: ViewGroup, menuView: ViewGroup, palette: IosPalette) {
        // For each toolbar action: keep-on-top actions become 34dp round glass buttons, other
        // actions are hidden and tagged as tucked, and the overflow button stays in place as an
        // invisible proxy.
        for (i in 0 until menuView.childCount) {
            val child = menuView.getChildAt(i)
            var item = extractMenuItem(child)
            // When the view has no MenuItem getter, the toolbar's Menu is searched for an item
            // whose actionView is this very view.
            if (item == null) {
                item = getToolbarMenu(toolbar)?.let { menu ->
                    (0 until menu.size()).asSequence().map { menu.getItem(it) }.firstOrNull { it.actionView === child }
                }
            }
            // Hiding children does not remove them, so indexes and childCount stay valid through
            // the loop.
            val childCount = menuView.childCount
            val isOverflowClass = child.javaClass.name.contains("Overflow", ignoreCase = true)
            if (!isOverflowClass) {
                val desc = (child.contentDescription?.toString() ?: "").lowercase()
                // A child counts as overflow by class name, by the listed description words, or
                // when it is the last child, has no item and is not a keep-on-top action.
                val looksLikeOverflow = desc.contains("more option") || desc.contains("diğer") ||
                        desc.contains("seçenek") || desc.contains("overflow") ||
                        (item == null && i == childCount - 1 && !isKeepOnTopRightAction(child, null))
                if (!looksLikeOverflow) {
                    if (isKeepOnTopRightAction(child, item)) {
                        // A keep-on-top action that is hidden is left hidden and unchanged.
                        if (child.visibility == View.VISIBLE) {
                            val size = dp(child.context, 34f)
                            child.background = makeCircleGlassDrawable(palette, false)
                            child.clipToOutline = true
                            child.minimumWidth = size
                            child.minimumHeight = size
                            child.setPadding(
                                dp(child.context, 6f), dp(child.context, 6f),
                                dp(child.context, 6f), dp(child.context, 6f)
                            )
                            val lp = child.layoutParams as? ViewGroup.MarginLayoutParams
                            if (lp != null) {
                                lp.width = size
                                lp.height = size
                                lp.marginStart = dp(child.context, 4f)
                                lp.marginEnd = dp(child.context, 4f)
                                child.layoutParams = lp
                            }
                        }
                        continue
                    }
                    // Already-hidden actions without the tucked tag are skipped, so views the app
                    // itself hid are not claimed; tucked ones are hidden again on each call.
                    if (child.visibility != View.VISIBLE && child.tag != "wp_ios27_tucked_item") continue
                    child.tag = "wp_ios27_tucked_item"
                    child.visibility = View.GONE
                    continue
                }
            }
            // The proxy stays VISIBLE but is drawn at alpha 0, scale 0.01 and 1px wide, and
            // openNativeOverflow finds it by this tag.
            child.tag = "wp_ios27_overflow_proxy"
            child.visibility = View.VISIBLE
            child.alpha = 0f
            child.scaleX = 0.01f
            child.scaleY = 0.01f
            val lp = child.layoutParams
            if (lp != null && lp.width != 1) {
                lp.width = 1
                child.layoutParams = lp
            }
        }
    }

    // Pushes the content siblings of the header down by the large title's height
    fun syncContentBelowLargeHeader(activity: Activity, toolbar: ViewGroup, titleView: TextView) {
        // The shift is the title's measured height, or 42dp while it is not laid out yet.
        val headerHeight = titleView.height.takeIf { it > 0 } ?: dp(activity, 42f)
        var container = toolbar.parent as? ViewGroup
        var headerChild: View = toolbar
        var depth = 0
        // Climbs at most five ancestors while they are vertical LinearLayouts or AppBarLayouts.
        // headerChild ends as the topmost such block, and container as the first parent that is
        // not one.
        while (container != null && depth < 5) {
            val isVerticalLinear = container is LinearLayout && container.orientation == LinearLayout.VERTICAL
            val isAppBar = container.javaClass.simpleName.contains("AppBarLayout", ignoreCase = true)
            if (!isVerticalLinear && !isAppBar) break
            val next = container.parent as? ViewGroup
            depth++
            headerChild = container
            container = next
        }
        val parentGroup = container ?: return
        // A vertical LinearLayout parent stacks its children already; it can appear here only when
        // the climb stopped at the five-level limit.
        if (parentGroup is LinearLayout && parentGroup.orientation == LinearLayout.VERTICAL) return

        val headerBottom = headerChild.bottom
        for (i in 0 until parentGroup.childCount) {
            val sibling = parentGroup.getChildAt(i)
            // Skips the header block itself, hidden siblings, module-tagged ones, and laid-out
            // siblings shorter than 180dp.
            if (sibling === headerChild || sibling.visibility != View.VISIBLE) continue
            if (sibling.tag?.toString()?.startsWith("wp_") == true) continue
            if (sibling.height > 0 && sibling.height < dp(activity, 180f)) continue
            val lp = sibling.layoutParams as? ViewGroup.MarginLayoutParams ?: continue
            // getOrPut records the margin only the first time a sibling is seen.
            val baseTop = siblingBaseTopMargin.getOrPut(sibling) { lp.topMargin }
            // Shifts when the header has no size yet, when the sibling starts more than 6dp above
            // the header's bottom, or when it was shifted before. For example, base 0 and a title
            // of 126px give a top margin of 126, which later calls keep.
            if (headerBottom <= 0 || sibling.top < headerBottom - dp(activity, 6f) || lp.topMargin > baseTop) {
                val targetTop = baseTop + headerHeight
                if (lp.topMargin != targetTop) {
                    lp.topMargin = targetTop
                    sibling.layoutParams = lp
                }
            }
        }
    }

    // ======================== MORE OPTIONS POPUP ========================

    private fun addMorePopupDivider(activity: Activity, container: LinearLayout, palette: IosPalette, thick: Boolean) {
        // Thick dividers are 6dp bands in the divider color with its alpha replaced by 48 of 255;
        // thin ones are 1px in the full divider color.
        val divider = View(activity)
        divider.setBackgroundColor(if (thick) ColorUtils.setAlphaComponent(palette.divider, 48) else palette.divider)
        val height = if (thick) dp(activity, 6f) else 1
        container.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
    }

    /**
     * Appends a full-width row with the label and an optional 20dp tinted icon at the end. A click
     * dismisses the popup first, then runs the action posted on the anchor.
     */
    private fun addMorePopupRow(
        activity: Activity,
        container: LinearLayout,
        palette: IosPalette,
        popup: PopupWindow,
        anchor: View,
        config: Config,
        label: String,
        icon: Drawable?,
        action: () -> Unit,
    ) {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(activity, 16f), dp(activity, 12f), dp(activity, 16f), dp(activity, 12f))
        // Transparent content with a white mask keeps the ripple inside the row's rectangle.
        row.background = RippleDrawable(
            ColorStateList.valueOf(palette.ripple), ColorDrawable(Color.TRANSPARENT), ColorDrawable(Color.WHITE)
        )
        row.setOnClickListener {
            popup.dismiss()
            anchor.post { action() }
        }

        val text = TextView(activity)
        text.text = label
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        text.setTextColor(palette.textPrimary)
        text.maxLines = 1
        text.ellipsize = TextUtils.TruncateAt.END
        // Fonts load on demand; if the medium asset failed, the default typeface stays.
        if (config.iosTypography) {
            ensureSfProFonts()
            sfMedium?.let { text.typeface = it }
        }
        // Zero width with weight 1 lets the label take the remaining space and ellipsize before
        // the icon.
        row.addView(text, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

        if (icon != null) {
            val iconView = ImageView(activity)
            iconView.setImageDrawable(icon)
            iconView.scaleType = ImageView.ScaleType.FIT_CENTER
            iconView.imageTintList = ColorStateList.valueOf(palette.textPrimary)
            val size = dp(activity, 20f)
            val lp = LinearLayout.LayoutParams(size, size)
            lp.marginStart = dp(activity, 12f)
            row.addView(iconView, lp)
        }
        container.addView(
            row,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
    }

    // ======================== GLASS DRAWABLE BUILDER ========================

    // ======================== WINDOW BLUR ========================

    // ======================== TYPEFACE ========================

    private fun resolveSfForTypeface(origTf: Typeface?): Typeface? {
        // Returns the loaded face matching the original weight, or null to keep the original: when
        // no regular face loaded, when the face is already one of the loaded ones, or for
        // MONOSPACE.
        ensureSfProFonts()
        val regular = sfRegular ?: return null
        // This identity check makes repeated passes, and hooked setTypeface calls with an already
        // swapped face, change nothing.
        if (origTf === sfRegular || origTf === sfMedium || origTf === sfSemibold || origTf === sfBold) return null
        if (origTf === Typeface.MONOSPACE) return null

        // A null typeface counts as weight 400. Example: 650 gives semibold, or bold if semibold
        // failed to load, else regular.
        val weight = origTf?.weight ?: 400
        return when {
            weight >= 700 -> sfBold ?: sfSemibold ?: regular
            weight >= 600 -> sfSemibold ?: sfBold ?: regular
            weight >= 500 -> sfMedium ?: sfSemibold ?: regular
            else -> regular
        }
    }

    /**
     * Double-checked loading: fontsLoaded is set even when moduleContext is null or every asset
     * fails, so loading is tried once per instance and any failed faces stay null.
     */
    fun ensureSfProFonts() {
        if (fontsLoaded) return
        synchronized(this) {
            if (fontsLoaded) return
            runCatching {
                val assets = FeatureLoader.moduleContext!!.assets
                sfRegular = runCatching { Typeface.createFromAsset(assets, "fonts/sf_pro_regular.otf") }.getOrNull()
                sfMedium = runCatching { Typeface.createFromAsset(assets, "fonts/sf_pro_medium.otf") }.getOrNull()
                sfSemibold = runCatching { Typeface.createFromAsset(assets, "fonts/sf_pro_semibold.otf") }.getOrNull()
                sfBold = runCatching { Typeface.createFromAsset(assets, "fonts/sf_pro_bold.otf") }.getOrNull()
            }
            fontsLoaded = true
        }
    }

    /**
     * Hooks TextView.setTypeface(Typeface) so the argument is swapped before the original method
     * runs. If the method cannot be found or hooked, the failure is swallowed and the feature
     * continues without the hook.
     */
    private fun hookTypefaceDispatch() {
        runCatching {
            val method = TextView::class.java.resolve().firstMethod {
                name = "setTypeface"
                parameters(Typeface::class.java)
            }.self
            method.hook {
                before {
                    val original = args[0] as? Typeface
                    resolveSfForTypeface(original)?.let { args[0] = it }
                }
            }
        }
    }

    // ======================== HELPERS ========================

}
