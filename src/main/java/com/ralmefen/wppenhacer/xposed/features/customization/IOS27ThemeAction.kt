/*
 * Bundles four deferred actions into one callable object: each secondary constructor packs its
 * arguments into the generic flag and firstArg to fourthArg slots and fixes classId, and invoke
 * casts the slots back according to that same id. Variant 0 restyles the home toolbar into an
 * iOS-style header. It adds tagged menu and plus buttons and a large title row under the toolbar,
 * hides the floating button, and then styles the whole root tree. Variant 1 saves a snippet,
 * variant 2 starts a timed message, and the else branch transforms text into the chat entry. The
 * slot order in each constructor must match the casts in invoke, or a ClassCastException is
 * thrown.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ralmefen.wppenhacer.xposed.utils.Utils
import java.lang.reflect.Method
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Deferred actions for the iOS home header and the chat floating tool dialogs, selected by [classId].
 */
internal class IOS27ThemeAction private constructor(
    private val classId: Int,
    private val activity: Activity,
    private val flag: Boolean,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
) : () -> Any? {

    /**
     * Variant 0 (header): config, theme, palette and root go to slots one to four, and enabled
     * becomes flag, which gates the header work.
     */
    constructor(
        activity: Activity,
        enabled: Boolean,
        config: IOS27Theme.Config,
        theme: IOS27Theme,
        palette: IOS27Theme.IosPalette,
        root: ViewGroup,
    ) : this(0, activity, enabled, config, theme, palette, root)

    /**
     * Variant 2 (timed message): message input, delay input, dialog and tools fill the slots in
     * that order, and isTurkish picks the language of the validation toast.
     */
    constructor(
        messageInput: EditText,
        delayInput: EditText,
        activity: Activity,
        isTurkish: Boolean,
        dialog: Dialog,
        tools: ChatFloatingTools,
    ) : this(2, activity, isTurkish, messageInput, delayInput, dialog, tools)

    /**
     * Variant 1 (snippet save): content input, title input, dialog and the onSaved callback fill
     * the slots in the order the casts in invoke expect.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        contentInput: EditText,
        titleInput: EditText,
        activity: Activity,
        isTurkish: Boolean,
        tools: ChatFloatingTools,
        dialog: Dialog,
        onSaved: () -> Unit,
    ) : this(1, activity, isTurkish, contentInput, titleInput, dialog, onSaved)

    /**
     * Variant 3 (text transform): input, the option list, the selected index holder and the dialog
     * fill the slots; any classId other than 0, 1 or 2 reaches the else branch.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        activity: Activity,
        dialog: Dialog,
        input: EditText,
        tools: ChatFloatingTools,
        list: List<*>,
        selected: Ref.IntRef,
        isTurkish: Boolean,
    ) : this(3, activity, isTurkish, input, list, selected, dialog)

    /**
     * Dispatches on classId and returns Unit from every branch; each branch casts the slots back
     * to the types its constructor stored.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> {
            val cfg = firstArg as IOS27Theme.Config
            val theme = secondArg as IOS27Theme
            val p = thirdArg as IOS27Theme.IosPalette
            val root = fourthArg as ViewGroup

            // Nothing is touched once the activity is finishing or destroyed, including the final
            // tree walk.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val header = cfg.largeHeaderAndSearch
                // The header is built only when flag is true and the config asks for the large
                // header; the tree walk at the end still runs either way.
                if (flag && header) {
                    val toolbarId = Utils.getID("toolbar", "id")
                    // Only an id above zero is looked up; without a toolbar view the whole header
                    // setup, including the installedHeaders entry, is skipped.
                    val tbCh: ViewGroup? = if (toolbarId > 0) activity.findViewById(toolbarId) else null
                    if (tbCh != null) {
                        // Flattens the toolbar: no elevation, no elevation animator, and the
                        // palette canvas color as background.
                        tbCh.elevation = 0f
                        tbCh.stateListAnimator = null
                        tbCh.setBackgroundColor(p.canvas)

                        val logoId = Utils.getID("toolbar_logo", "id")
                        if (logoId > 0) {
                            tbCh.findViewById<View?>(logoId)?.let { it.visibility = View.GONE }
                        }

                        // Hide the stock title views, leaving our own tagged views alone.
                        for (i in 0 until tbCh.childCount) {
                            val c = tbCh.getChildAt(i)
                            val tag = c.tag?.toString().orEmpty()
                            // Views tagged with the wp_ios27_ prefix are the ones this code adds,
                            // so they must stay visible when the action runs again.
                            if (tag.startsWith("wp_ios27_")) continue
                            // Hides bare TextViews, and LinearLayouts with one or two children
                            // whose first child is a TextView, which covers the stock title
                            // layouts.
                            when (c) {
                                is TextView -> c.visibility = View.GONE
                                is LinearLayout -> if (c.childCount in 1..2 && c.getChildAt(0) is TextView) c.visibility = View.GONE
                            }
                        }

                        IOS27Theme.findActionMenuView(tbCh)?.let { amv ->
                            theme.organizeIosActionMenu(tbCh, amv, p)

                            // styledViews.add returns false for a menu view seen before, so the
                            // hierarchy listener is attached once per menu view; each added child
                            // re-runs the organizer with a freshly resolved palette.
                            if (theme.styledViews.add(amv)) {
                                amv.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                                    override fun onChildViewAdded(parent: View?, child: View?) = theme.organizeIosActionMenu(tbCh, amv, IOS27Theme.resolvePalette(activity, cfg))
                                    override fun onChildViewRemoved(parent: View?, child: View?) {}
                                })
                            }
                        }

                        // Button size of 34 dp, shared by the menu and plus buttons.
                        val btn = IOS27Theme.dp(activity, 34f)

                        // Reuses the menu button found by its tag, so repeated runs don't stack
                        // buttons.
                        var more: ImageView? = tbCh.findViewWithTag("wp_ios27_more_btn")
                        if (more == null) {
                            more = ImageView(activity).apply {
                                tag = "wp_ios27_more_btn"
                                scaleType = ImageView.ScaleType.CENTER
                                contentDescription = "Menu"
                                clipToOutline = true
                                // Prefer the toolbar's own default layout params so that gravity can be set.
                                layoutParams = runCatching {
                                    var m: Method? = null
                                    var c: Class<*>? = tbCh.javaClass
                                    // Searches up the class chain because
                                    // generateDefaultLayoutParams may be declared in a superclass;
                                    // any failure falls back to MarginLayoutParams of button size.
                                    while (c != null && m == null) { m = runCatching { c!!.getDeclaredMethod("generateDefaultLayoutParams") }.getOrNull(); c = c!!.superclass }
                                    if (m != null) { m!!.isAccessible = true; m!!.invoke(tbCh) } else null
                                }.getOrNull().let { lp ->
                                    (lp as? ViewGroup.LayoutParams) ?: ViewGroup.MarginLayoutParams(btn, btn)
                                }.apply {
                                    width = btn
                                    height = btn
                                    var c: Class<*>? = javaClass
                                    while (c != null) {
                                        // Sets the first field named gravity found up the class
                                        // chain, placing the button at start and vertically
                                        // centered; a failure to set it is ignored.
                                        val g = runCatching { c!!.getDeclaredField("gravity") }.getOrNull()
                                        if (g != null) { runCatching { g.isAccessible = true; g.setInt(this, Gravity.START or Gravity.CENTER_VERTICAL) }; break }
                                        c = c!!.superclass
                                    }
                                    // Margins of 12 dp at the start and 6 dp at the end apply only
                                    // when the params support margins.
                                    if (this is ViewGroup.MarginLayoutParams) {
                                        marginStart = IOS27Theme.dp(activity, 12f)
                                        marginEnd = IOS27Theme.dp(activity, 6f)
                                    }
                                }
                            }
                            // Inserted at index 0 so it comes first among the toolbar children.
                            tbCh.addView(more, 0, more.layoutParams)
                        }
                        // Icon, background and click listener are reapplied on every run, so a new
                        // palette also reaches an existing button.
                        more.setImageDrawable(ToolbarIconDrawable(p.textPrimary, 1))
                        more.background = IOS27Theme.makeCircleGlassDrawable(p, false)
                        more.setOnClickListener(TuckedMenuClickListener(theme, activity, tbCh, more, cfg))

                        // Extra right padding on top of the toolbar's original padding.
                        val baseRight = theme.toolbarBasePadRight.getOrPut(tbCh) { tbCh.paddingRight }
                        // The original right padding is cached per toolbar on first sight, so
                        // repeated runs add 46 dp once instead of growing; e.g. a base of 8 px at
                        // density 3 gives 8 + 138 = 146 px.
                        val desiredRight = baseRight + IOS27Theme.dp(activity, 46f)
                        tbCh.clipToPadding = false
                        // Padding is reset only when it differs, so an unchanged toolbar is not
                        // relaid out.
                        if (tbCh.paddingRight != desiredRight)
                            tbCh.setPadding(tbCh.paddingLeft, tbCh.paddingTop, desiredRight, tbCh.paddingBottom)

                        var plus: ImageView? = tbCh.findViewWithTag("wp_ios27_plus_btn")
                        if (plus == null) {
                            plus = ImageView(activity).apply {
                                tag = "wp_ios27_plus_btn"
                                // The icon color is the opposite of the palette's dark flag, drawn
                                // on the true variant of the glass drawable.
                                setImageDrawable(ToolbarIconDrawable(if (p.dark) Color.BLACK else Color.WHITE, 2))
                                scaleType = ImageView.ScaleType.CENTER
                                contentDescription = "New Chat"
                                background = IOS27Theme.makeCircleGlassDrawable(p, true)
                                clipToOutline = true
                                // Forwards the tap to the fab, which stays attached and keeps its
                                // visibility below, so performClick still reaches it.
                                setOnClickListener { activity.findViewById<View>(Utils.getID("fab", "id"))?.performClick() }
                            }
                            tbCh.addView(plus, ViewGroup.MarginLayoutParams(btn, btn))
                        }

                        // syncIcons runs once after the current pass via post, and again on later
                        // layout changes of the toolbar or the plus button.
                        val syncIcons = IOS27ThemeDeferredAction(tbCh, btn, theme, activity, plus)

                        tbCh.post { syncIcons() }
                        // Both layout listeners are added only the first time the plus button
                        // enters styledViews, so they are not duplicated.
                        if (theme.styledViews.add(plus)) {
                            tbCh.addOnLayoutChangeListener(IOS27ThemeLayoutChangeListener(syncIcons, 0))
                            plus.addOnLayoutChangeListener(IOS27ThemeLayoutChangeListener(syncIcons, 1))
                        }

                        // Large title below the toolbar, reused if it was added before.
                        val contentRoot: ViewGroup? = activity.findViewById(android.R.id.content)
                        val titleRow: View? = if (contentRoot == null) null else run {
                            val existing: TextView? = contentRoot.findViewWithTag("wp_ios27_large_title")
                            // An existing title is only recolored and resynced, so the row is
                            // never inserted twice.
                            if (existing != null) {
                                existing.setTextColor(p.textPrimary); existing.setBackgroundColor(p.canvas)
                                existing.post(ContentSyncRunnable(theme, activity, tbCh, existing, 0))
                                existing
                            } else {
                                // Walk up at most four parents to a vertical LinearLayout.
                                var child: View = tbCh
                                var ancestor: ViewGroup? = tbCh.parent as? ViewGroup
                                var steps = 0
                                // Climbs at most four levels until a vertical LinearLayout is
                                // found, while child tracks the ancestor's direct child that holds
                                // the toolbar; e.g. a toolbar inside a wrapper inside a vertical
                                // LinearLayout ends with ancestor as the LinearLayout and child as
                                // the wrapper.
                                while (ancestor != null && steps < 4) {
                                    val lin = ancestor as? LinearLayout
                                    if (lin?.orientation == LinearLayout.VERTICAL) break
                                    child = ancestor
                                    ancestor = ancestor.parent as? ViewGroup
                                    steps++
                                }
                                val contentLin = ancestor as? LinearLayout
                                val tbIdx = contentLin?.indexOfChild(child) ?: -1
                                // If no vertical LinearLayout holding the toolbar branch is found,
                                // no title is added and titleRow is null.
                                if (contentLin == null || contentLin.orientation != LinearLayout.VERTICAL || tbIdx < 0) null
                                else {
                                    // The text is chosen from the default locale language,
                                    // compared case-insensitively.
                                    val titleText = if (Locale.getDefault().language.equals("tr", true)) "Sohbetler" else "Chats"
                                    TextView(activity).apply {
                                        tag = "wp_ios27_large_title"
                                        text = titleText
                                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                                        setTextColor(p.textPrimary)
                                        setBackgroundColor(p.canvas)
                                        letterSpacing = -0.03f
                                        setPadding(IOS27Theme.dp(activity, 16f), 0, IOS27Theme.dp(activity, 16f), IOS27Theme.dp(activity, 6f))
                                        // With iOS typography the SF bold face is used if one is
                                        // loaded after ensureSfProFonts; otherwise it falls back
                                        // to bold sans-serif.
                                        typeface = if (cfg.iosTypography) {
                                            theme.ensureSfProFonts()
                                            theme.sfBold ?: Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                                        } else Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

                                        // Archive shortcut on the title: "1" by click, "2" by long click.
                                        val typearchive = theme.xprefs.getString("typearchive", "0") ?: "0"
                                        // A typearchive value of 1 binds the archive shortcut to a
                                        // click, and 2 binds it to a long click; any other value,
                                        // including the default 0, binds nothing.
                                        if (typearchive == "1" || typearchive == "2") {
                                            // The shortcut clicks the archived row only if that
                                            // view exists in the current layout.
                                            val shortcutAction = { activity.findViewById<View>(Utils.getID("archived_row", "id"))?.performClick() }
                                            if (typearchive == "1") {
                                                isClickable = true
                                                setOnClickListener { shortcutAction() }
                                            } else if (typearchive == "2") {
                                                isLongClickable = true
                                                setOnLongClickListener { shortcutAction(); true }
                                            }
                                        }

                                        // Placed right after the toolbar's branch at tbIdx + 1,
                                        // full width and wrapping its height.
                                        contentLin.addView(this, tbIdx + 1, LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                        addOnLayoutChangeListener(ThemeRelayoutListener(theme, activity, tbCh, this))
                                        post(ContentSyncRunnable(theme, activity, tbCh, this, 1))
                                    }
                                }
                            }
                        }

                        // With a bottom navigation present, the title follows the selected tab
                        // label, set now and again on every global layout; that listener is added
                        // once per nav view.
                        if (titleRow != null) {
                            val navId = Utils.getID("bottom_nav", "id")
                            val nav: ViewGroup? = if (navId > 0) activity.findViewById(navId) else null
                            if (nav != null) {
                                // titleRow is always a TextView here, since both branches above
                                // yield the title TextView.
                                val installBottom = { theme.findSelectedTabLabel(nav)?.let { (titleRow as TextView).text = it } }
                                installBottom.invoke()
                                if (theme.styledViews.add(nav)) {
                                    nav.viewTreeObserver.addOnGlobalLayoutListener { installBottom() }
                                }
                            }
                        }

                        // Hide the floating action button.
                        val fabId = Utils.getID("fab", "id")
                        val fab: View? = if (fabId > 0) activity.findViewById(fabId) else null
                        if (fab != null) {
                            // The fab is hidden by zero alpha, near-zero scale and a 200 dp shift
                            // instead of a visibility change, so the plus button can still click
                            // it.
                            fab.alpha = 0f
                            fab.scaleX = 0.01f
                            fab.scaleY = 0.01f
                            fab.elevation = 0f
                            fab.translationX = IOS27Theme.dp(activity, 200f).toFloat()
                        }

                        // Records this activity as having its header installed.
                        theme.installedHeaders.add(activity)
                    }
                }

                // Styles the whole root tree from depth 0 for every live activity, whether or not
                // the header was built.
                theme.walkAndStyle(root, activity, cfg, p, 0)
            }
            Unit
        }
        1 -> {
            // Saves a new snippet from the content and title fields.
            val contentInput = firstArg as EditText
            val titleInput = secondArg as EditText
            val dialog = thirdArg as Dialog
            val onSaved = fourthArg as () -> Unit

            // Both fields are trimmed, and null text counts as empty.
            val content = contentInput.text?.toString()?.trim() ?: ""
            val title = titleInput.text?.toString()?.trim() ?: ""
            // Empty content shows a toast and leaves the dialog open; an empty title is accepted.
            if (content.isEmpty()) {
                Toast.makeText(activity, if (flag) "\u0130\u00e7erik bo\u015f olamaz" else "Content cannot be empty", Toast.LENGTH_SHORT)
                    .show()
            } else {
                // The new snippet is prepended so it comes first, and the list is saved before the
                // dialog closes and onSaved runs.
                val list = ChatFloatingTools.loadSnippets(activity)
                list.add(0, ChatFloatingTools.SnippetItem(title, content))
                ChatFloatingTools.saveSnippets(activity, list)
                dialog.dismiss()
                onSaved.invoke()
            }
            Unit
        }
        2 -> {
            // Starts the timed message task with the given message and delay.
            val messageInput = firstArg as EditText
            val delayInput = secondArg as EditText
            val dialog = thirdArg as Dialog
            val tools = fourthArg as ChatFloatingTools

            val message = messageInput.text?.toString()?.trim() ?: ""
            // Text that is not a whole number parses to 0 and is rejected like any value at or
            // below 0; e.g. "5" passes, while "0" or "5s" fail.
            val delay = delayInput.text?.toString()?.toIntOrNull() ?: 0
            if (message.isEmpty() || delay <= 0) {
                Toast.makeText(activity,
                    if (flag) "Ge\u00e7erli mesaj ve s\u00fcre girin" else "Enter valid message and delay", Toast.LENGTH_SHORT).show()
            } else {
                // The dialog closes before the chat entry check, so a missing entry only shows a
                // toast.
                dialog.dismiss()
                if (ChatFloatingTools.getChatEntry(activity) == null) {
                    Toast.makeText(activity,
                        if (ChatFloatingTools.isTurkish(activity)) "Mesaj kutusu bulunamad\u0131" else "Message input not found",
                        Toast.LENGTH_SHORT).show()
                } else {
                    val state = tools.stateOf(activity)
                    // Pending callbacks on the handler are cleared first, so an earlier task stops
                    // before taskKind is set to 3 and ticking starts.
                    state.handler.removeCallbacksAndMessages(null)
                    state.taskKind = 3
                    tools.runTimerTick(activity, state, message, delay)
                }
            }
            Unit
        }
        else -> {
            // Applies the selected text transformation and puts the result into the chat entry.
            val input = firstArg as EditText
            val list = secondArg as List<*>
            val selected = thirdArg as Ref.IntRef
            val dialog = fourthArg as Dialog

            val text = input.text?.toString() ?: ""
            // Blank input shows a toast and leaves the dialog open.
            if (text.isBlank()) {
                Toast.makeText(activity, if (flag) "\u00d6nce metin yaz" else "Enter text first", Toast.LENGTH_SHORT).show()
            } else {
                // Each list entry is a Pair whose second element is the transform function, and
                // selected.element indexes it; e.g. 2 picks the third Pair.
                @Suppress("UNCHECKED_CAST")
                val transform = (list[selected.element] as Pair<*, *>).second as (Any?) -> Any?
                val result = transform(text) as String
                val chatEntry = ChatFloatingTools.getChatEntry(activity)
                // A found chat entry has its text replaced, with the cursor placed at the end;
                // otherwise the text goes through insertToChat.
                if (chatEntry != null) {
                    chatEntry.setText(result)
                    chatEntry.setSelection(result.length)
                } else {
                    ChatFloatingTools.insertToChat(activity, result)
                }
                // The dialog closes only after the result has been placed.
                dialog.dismiss()
            }
            Unit
        }
    }
}
