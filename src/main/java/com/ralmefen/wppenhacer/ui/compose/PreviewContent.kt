/*
 * Draws a static mock of a chat list so the chosen look can be seen at once: a title row, an
 * optional search pill, three chat rows and a floating button. Colours, the gap and corner radii
 * arrive as parameters already worked out by the caller. The on/off switches are read from prefs
 * through their state fields. Nothing here writes to prefs, so the preview holds no state of its
 * own and redraws from whatever it is given.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Mock chat list that previews the current settings.
@Composable
internal fun PreviewContent(
    prefs: MaterialExpressivePrefs,
    accent: Color,
    accentContainer: Color,
    tonal: Color,
    outline: Color,
    gap: Float,
    scheme: ColorScheme,
    r: Float,
    rSoft: Float,
    cardColor: Color,
) {
    // The outer Box stacks the Column and the floating button in one 16dp-padded area, and
    // children sit at the top-left unless they set their own alignment.
    Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "WhatsApp",
                    color = accentContainer,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Box(modifier = Modifier.size(18.dp).clip(CircleShape).background(tonal))
                    Box(modifier = Modifier.size(18.dp).clip(CircleShape).background(tonal))
                }
            }

            // The search pill appears only while searchPill is on, and clip and border share the
            // same 24dp shape so the outline follows the rounded edge.
            if (prefs.searchPill.state) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(tonal)
                        .border(1.dp, outline, RoundedCornerShape(24.dp))
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Box(
                        modifier = Modifier
                            .width(84.dp)
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(scheme.onSurfaceVariant.copy(alpha = 0.35f)),
                    )
                }
            }

            // Row spacing comes straight from gap in dp, so gap 0 makes the three rows touch and
            // gap 8 leaves 8dp between them.
            Column(
                verticalArrangement = Arrangement.spacedBy(gap.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                repeat(3) { index ->
                    val shape = when {
                        // With chatsCards off, every row gets square corners, and the lines below
                        // also drop the fill and outline, so the rows draw as a plain list.
                        !prefs.chatsCards.state -> RoundedCornerShape(0.dp)
                        // Row 0 takes r on its top corners and rSoft on its bottom, row 2 takes
                        // the reverse, and row 1 takes rSoft all round, so the stack reads as one
                        // group; with r 24 and rSoft 8, the outer ends are 24dp and the inner
                        // joins are 8dp.
                        index == 0 -> RoundedCornerShape(r.dp, r.dp, rSoft.dp, rSoft.dp)
                        index == 2 -> RoundedCornerShape(rSoft.dp, rSoft.dp, r.dp, r.dp)
                        else -> RoundedCornerShape(rSoft.dp)
                    }
                    // An outline needs both chatsCards and cardOutline; otherwise the border is
                    // 0dp wide and draws nothing.
                    val useOutline = prefs.chatsCards.state && prefs.cardOutline.state
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(shape)
                            .background(if (prefs.chatsCards.state) cardColor else Color.Transparent)
                            .border((if (useOutline) 1f else 0f).dp, outline, shape)
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(modifier = Modifier.size(32.dp).clip(CircleShape).background(if (index == 0) accent else tonal))
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Line widths change per row so the rows do not look identical: the
                            // top line is 76, 92 and 108dp for rows 0 to 2, and the lower line is
                            // 118, 104 and 90dp.
                            Box(
                                modifier = Modifier
                                    .width((76 + index * 16).dp)
                                    .height(8.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(scheme.onSurface.copy(alpha = 0.72f)),
                            )
                            Box(
                                modifier = Modifier
                                    .width((118 - index * 14).dp)
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(scheme.onSurfaceVariant.copy(alpha = 0.42f)),
                            )
                        }
                        // Only row 0 gets this dot, and weight(1f) on the text column pushes it to
                        // the right edge.
                        if (index == 0) {
                            Box(modifier = Modifier.size(16.dp).clip(CircleShape).background(accentContainer))
                        }
                    }
                }
            }

            // Because the Column spaces its children by 10dp, this adds 14dp in total below the
            // chat rows.
            Spacer(Modifier.height(4.dp))
        }

        // Drawn after the Column, the button overlays it at the bottom-right, inset by the outer
        // 16dp padding; expressiveFab turns the circle into a 14dp rounded square, and clip and
        // border test that flag separately, so their shapes must stay matched.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(40.dp)
                .clip(if (prefs.expressiveFab.state) RoundedCornerShape(14.dp) else CircleShape)
                .background(accent)
                .border(1.dp, accentContainer.copy(alpha = 0.35f), if (prefs.expressiveFab.state) RoundedCornerShape(14.dp) else CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Box(modifier = Modifier.size(14.dp).clip(RoundedCornerShape(4.dp)).background(accentContainer))
        }
    }
}
