/*
 * Draws a bottom navigation dock that shows the first `count` entries of `dockItems` as
 * equal-width buttons and highlights the one at `selectedIndex`. Each composition reads the
 * current dock preferences from `WpPrefs`, so a change to a preference changes the layout on the
 * next recomposition. A tap only reports its index through `onSelect`, and the caller decides what
 * becomes selected. The dock's measured height in pixels goes back through `onHeightChanged`.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.cq61tech.whatsposed.R

/** All dock entries in display order; [WpDock] shows the first `count` of them. */
val dockItems: List<DockItem> = listOf(
    DockItem(WpIcons.Home, R.string.wpui_nav_home),
    DockItem(WpIcons.Chat, R.string.wpui_nav_general),
    DockItem(WpIcons.Lock, R.string.wpui_nav_privacy),
    DockItem(WpIcons.Image, R.string.wpui_nav_media),
    DockItem(WpIcons.Dashboard, R.string.wpui_nav_custom),
    DockItem(WpIcons.Mic, R.string.wpui_nav_recordings),
)

/**
 * Bottom navigation dock. Its shape, size, bottom offset, opacity, label
 * visibility and label text size follow the dock preferences in [WpPrefs].
 */
@Composable
fun WpDock(
    selectedIndex: Int,
    count: Int,
    prefs: WpPrefs,
    onSelect: (Int) -> Unit,
    onHeightChanged: (Int) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // Placement preferences: `dock_floating` detaches the dock from the screen
    // edges (island style), `dock_height` is its height in dp, `dock_width` is
    // the % of the layout width it spans. The bottom offset floats it above
    // the navigation-bar inset.
    val floating = prefs.dockFloating.state
    // The same height sets both the surface height and the corner radius of the floating shape.
    val dockHeight = prefs.dockHeight.state
    // A radius of half the height gives a pill with fully round ends. For example, a height of 64
    // gives a 32dp radius. The docked shape rounds only its top corners so that it sits flush
    // against the bottom edge.
    val shape = if (floating) RoundedCornerShape((dockHeight / 2f).dp)
    else RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
    // The extra bottom gap applies only to the floating dock. The docked dock rests directly on
    // the navigation-bar inset.
    val bottomPad = if (floating) prefs.dockBottom.state.dp else 0.dp
    val dockShow = prefs.dockLabels.state
    // If `count` is larger than the list, all six entries are shown. A `count` of 0 gives an empty
    // row, and a negative `count` makes `take` throw.
    val items = dockItems.take(count)

    val dockModifier = Modifier
        .fillMaxWidth()
        .navigationBarsPadding()
        .padding(bottom = bottomPad)
        // Report the dock area's measured height to the caller.
        .onSizeChanged { onHeightChanged(it.height) }

    // BottomCenter alignment centres a narrower floating surface horizontally.
    Box(modifier = dockModifier, contentAlignment = Alignment.BottomCenter) {
        // The width is a fraction only when the dock floats. For example, `dock_width` 80 gives
        // 0.8 of the available width, while the docked dock spans the full width.
        Surface(
            modifier = Modifier
                .fillMaxWidth(if (floating) prefs.dockWidth.state / 100f else 1f)
                .height(dockHeight.dp),
            shape = shape,
            // Translucent surfaceContainerHigh; `dock_opacity` is the alpha in percent.
            color = cs.surfaceContainerHigh.copy(alpha = prefs.dockOpacity.state / 100f),
            shadowElevation = if (floating) 6.dp else 0.dp,
        ) {
            // The 6dp vertical padding keeps the highlighted pill inside the surface's rounded
            // edge.
            Row(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // `weight(1f)` gives each item an equal share of the row. If `selectedIndex` is
                // outside the shown range, no item is highlighted.
                items.forEachIndexed { index, item ->
                    val selected = index == selectedIndex
                    // The icon and the label share one tint, so the selected item's colours
                    // contrast with its `secondaryContainer` background.
                    val tint = if (selected) cs.onSecondaryContainer else cs.onSurfaceVariant
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(CircleShape)
                            .background(
                                if (selected) cs.secondaryContainer else Color.Transparent,
                            )
                            .clickable { onSelect(index) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The label also serves as the content description, so accessibility
                            // services still get a name when labels are hidden.
                            Icon(
                                imageVector = item.icon,
                                contentDescription = stringResource(item.labelRes),
                                tint = tint,
                            )
                            // `maxLines = 1` keeps a long label from growing past the fixed item
                            // height at large `dock_text_size` values.
                            if (dockShow) Text(
                                text = stringResource(item.labelRes),
                                color = tint,
                                fontSize = prefs.dockTextSize.state.sp,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}
