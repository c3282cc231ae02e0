/*
 * Replaces the overflow button's click with a glass popup built from toolbar action views tagged
 * as tucked. Each click resolves the palette and collects a title and icon for each tagged child.
 * It adds one row per entry that forces a click on that child's item through the theme, followed
 * by a divider and a More Options row that opens the native overflow. With no action menu view or
 * no tagged children, it opens the native overflow instead. The popup drops 8dp below the anchor
 * and fades and scales in.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow


import java.util.Locale

class TuckedMenuClickListener(
    private val theme: IOS27Theme,
    private val activity: Activity,
    private val group: ViewGroup,
    private val anchorView: ImageView,
    private val config : IOS27Theme.Config
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Resolved on each click, so the popup follows the current config and activity.
        val palette = IOS27Theme.resolvePalette(activity, config)
        val actionMenuView = IOS27Theme.findActionMenuView(group)
        val tuckedItems = if (actionMenuView != null) {
            val items = mutableListOf<IOS27Theme.TuckedMenuEntry>()
            for (i in 0 until actionMenuView.childCount) {
                val child = actionMenuView.getChildAt(i)
                // The tag must equal this exact string; untagged children are left out of the
                // popup.
                if (child.tag == "wp_ios27_tucked_item") {
                    // Falls back to scanning the toolbar menu for the item whose actionView is
                    // this very child, compared by identity.
                    val menuItem = IOS27Theme.extractMenuItem(child)
                        ?: IOS27Theme.getToolbarMenu(group)?.let { menu ->
                            (0 until menu.size()).mapNotNull { menu.getItem(it) }
                                .find { it.actionView === child }
                        }

                    // Takes the first non-blank of the item title, content description, tooltip,
                    // first text found in the child, and entry name with underscores as spaces.
                    // Only that last source gets its first letter uppercased. If it is blank too,
                    // a numbered Turkish or English label is used, counting entries collected so
                    // far, so the third tucked child gets 3.
                    val title = menuItem?.title?.toString()?.trim()
                        ?.ifEmpty { null }
                        ?: child.contentDescription?.toString()?.trim()
                            ?.ifEmpty { null }
                        ?: child.tooltipText?.toString()?.trim()
                            ?.ifEmpty { null }
                        ?: IOS27Theme.extractFirstText(child)
                            ?.ifBlank { null }
                        ?: theme.getEntryName(child).replace('_', ' ').trim()
                            .ifBlank {
                                if (Locale.getDefault().language.equals("tr", ignoreCase = true)) {
                                    "Hızlı Araç ${items.size + 1}"
                                } else {
                                    "Quick Tool ${items.size + 1}"
                                }
                            }
                            .replaceFirstChar { c -> c.uppercase() }

                    // The icon may stay null when neither source finds one.
                    val icon = menuItem?.icon
                        ?: IOS27Theme.findDrawableInView(child)
                    // Prefer a mutable copy of the icon; fall back to the original on any failure
                    val rawIcon = runCatching {
                        icon?.constantState?.newDrawable(activity.resources)?.mutate()
                    }.getOrNull() ?: icon

                    items.add(
                        IOS27Theme.TuckedMenuEntry(
                            child,
                            menuItem,
                            title,
                            rawIcon
                        )
                    )
                }
            }
            items
        } else emptyList()

        // No popup is shown when nothing is tucked.
        if (tuckedItems.isEmpty()) {
            IOS27Theme.openNativeOverflow(activity, group)
            return
        }

        val isTurk = Locale.getDefault().language.equals("tr", ignoreCase = true)

        // Fixed width of 232dp; the popup height wraps its rows.
        val menuWidth = IOS27Theme.dp(activity, 232f)
        val menuContainer = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            background = IOS27Theme.buildGlassDrawable(
                activity,
                palette.glassTop,
                palette.glassBottom,
                palette.glassBorder,
                palette.glassSpecular,
                20f,
                false
            )
            clipToOutline = true
            elevation = IOS27Theme.dp(activity, 14f).toFloat()
            setPadding(0, IOS27Theme.dp(activity, 6f), 0, IOS27Theme.dp(activity, 6f))
        }

        // Focusable and outside-touchable, so touches outside dismiss it; the transparent window
        // background leaves only the container's glass drawable visible.
        val popupWindow = PopupWindow(
            menuContainer,
            menuWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            elevation = IOS27Theme.dp(activity, 14f).toFloat()
        }

        // Three entries give rows 0, 1 and 2 with plain dividers after 0 and 1 only; the divider
        // passed true then separates them from More Options.
        tuckedItems.forEachIndexed { index, item ->
            IOS27Theme.showIosMorePopupAddRow(
                activity,
                theme,
                menuContainer,
                palette,
                popupWindow,
                anchorView,
                config,
                item.title,
                item.icon
            ) {
                theme.forceClickOverflowItem(activity, group, item)
            }
            
            if (index < tuckedItems.size - 1) {
                IOS27Theme.showIosMorePopupAddDivider(activity, theme, menuContainer, palette, false)
            }
        }

        IOS27Theme.showIosMorePopupAddDivider(activity, theme, menuContainer, palette, true)
        
        val moreOptionsLabel = if (isTurk) "Diğer Seçenekler" else "More Options"

        IOS27Theme.showIosMorePopupAddRow(
            activity,
            theme,
            menuContainer,
            palette,
            popupWindow,
            anchorView,
            config,
            moreOptionsLabel,
            ToolbarIconDrawable(palette.textPrimary, 1)
        ) {
            IOS27Theme.openNativeOverflow(activity, group)
        }

        // Starting at zero alpha and 92% scale with the pivot at the top-left corner, the menu
        // grows out from that corner.
        menuContainer.apply {
            alpha = 0f
            scaleX = 0.92f
            scaleY = 0.92f
            pivotX = 0f
            pivotY = 0f
        }

        popupWindow.showAsDropDown(anchorView, 0, IOS27Theme.dp(activity, 8f), Gravity.START)
        // Started after showAsDropDown so the animation plays on the visible popup.
        menuContainer.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(150).start()
    }
}
