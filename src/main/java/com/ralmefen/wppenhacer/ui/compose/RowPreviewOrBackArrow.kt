/*
 * Paints either a miniature row preview (classId 0) or a back arrow icon (classId 1), both tinted
 * by the supplied color value. The one-argument constructor selects the preview. The two-argument
 * constructor selects the arrow, and its Int only picks the branch. The preview emits its layout
 * nodes by hand: an outer row node holding a chip box that wraps a tinted pill, followed by two
 * loose pills. Each node runs start, create or reuse, property writes, children, then end(true).
 * The chip box must be closed before the row's remaining children are added.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ImageKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as BoxKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as OffsetKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RowKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as SizeKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RoundedCornerShapeKt
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ClipKt
import androidx.compose.ui.graphics.Color
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ColorKt
import androidx.compose.ui.node.ComposeUiNode

class RowPreviewOrBackArrow : Function2<GapComposer, Int, Unit> {

    /**
     * A packed color Long passed straight to the background of the accent pill, or to the back
     * arrow.
     */
    private val color: Long
    /**
     * Set only by the constructor that ran, so an instance always draws the same branch.
     */
    private val classId: Int

    constructor(color: Long) {
        this.color = color
        this.classId = 0
    }

    constructor(color: Long, @Suppress("UNUSED_PARAMETER") dummy: Int) {
        this.color = color
        this.classId = 1
    }

    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId) {
            0 -> {
                // Row preview: a tinted pill inside a translucent chip, followed by two faint bars
                if (p1.shouldExecute(p2 and 1, (p2 and 3) != 2)) {
                    val modifier = OffsetKt.padding_VpY3zN4(
                        Modifier,
                        8.0f,
                        6.0f
                    )
                    val composeUiNode = ComposeUiNode
                    // SpaceBetween with three children puts the chip at the start, the last pill
                    // at the end and the middle pill halfway between, all centered vertically.
                    val rowPolicy = RowKt.rowMeasurePolicy(
                        OffsetKt.SpaceBetween,
                        Alignment.Companion.CenterVertically,
                        p1,
                        54
                    )
                    // The row's key hash, locals and modifier are captured before its node starts.
                    // The chip box later captures its own copies once the row is the current node.
                    val compoundHashKey = p1.compositeKeyHashCode
                    val currentCompositionLocalScope = p1.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(p1, modifier)
                    val constructor = composeUiNode.Constructor
                    p1.startReusableNode()
                    if (p1.inserting) {
                        p1.createNode(constructor)
                    } else {
                        p1.useNode()
                    }
                    Updater.set_impl(p1, rowPolicy, composeUiNode.SetMeasurePolicy)
                    Updater.set_impl(
                        p1,
                        currentCompositionLocalScope,
                        composeUiNode.SetResolvedCompositionLocals
                    )
                    Updater.set_impl(
                        p1,
                        compoundHashKey.hashCode(),
                        composeUiNode.SetCompositeKeyHash
                    )
                    Updater.reconcile_impl(p1, composeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(p1, materializeModifier, composeUiNode.SetModifier)
                    // The chip is clipped to a radius-10 rounded shape and filled with white at
                    // 0.45 alpha, giving the accent pill a faint light backing.
                    val dateStrip = ImageKt.background_bw27NRU(
                        ClipKt.clip(
                            Modifier,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f)
                        ),
                        Color.`copy_wmQWz5c$default`(0.45f, Color.White),
                        ColorKt.RectangleShape
                    )
                    // Padding is applied after clip and background, so the padded area inside the
                    // chip is filled as well.
                    val pillModifier = OffsetKt.padding_VpY3zN4(dateStrip, 10.0f, 3.0f)
                    // TopStart places the single pill at the chip's top-left inside its padding.
                    // The chip's size comes from the pill plus that padding.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(
                        Alignment.Companion.TopStart,
                        false
                    )
                    val pillHash = p1.compositeKeyHashCode
                    val pillScope = p1.currentCompositionLocalScope()
                    val pillModified = AbsoluteAlignment.materializeModifier(p1, pillModifier)
                    p1.startReusableNode()
                    if (p1.inserting) {
                        p1.createNode(constructor)
                    } else {
                        p1.useNode()
                    }
                    Updater.set_impl(p1, boxPolicy, composeUiNode.SetMeasurePolicy)
                    Updater.set_impl(
                        p1,
                        pillScope,
                        composeUiNode.SetResolvedCompositionLocals
                    )
                    Updater.set_impl(
                        p1,
                        pillHash.hashCode(),
                        composeUiNode.SetCompositeKeyHash
                    )
                    Updater.reconcile_impl(p1, composeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(p1, pillModified, composeUiNode.SetModifier)
                    // The accent pill is 14 by 5 and filled with the instance color. A corner
                    // radius of 999 exceeds half of either side, so both ends come out fully
                    // round.
                    BoxKt.Box(
                        ImageKt.background_bw27NRU(
                            ClipKt.clip(
                                SizeKt.size_VpY3zN4(
                                    Modifier,
                                    14.0f,
                                    5.0f
                                ),
                                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(999.0f)
                            ),
                            color,
                            ColorKt.RectangleShape
                        ),
                        p1,
                        0
                    )
                    // Ends the chip box, so the next two pills become children of the row rather
                    // than of the chip.
                    p1.end(true)
                    // The remaining pills use white at 0.65 alpha instead of the instance color,
                    // so only the pill inside the chip carries the tint.
                    BoxKt.Box(
                        ImageKt.background_bw27NRU(
                            ClipKt.clip(
                                SizeKt.size_VpY3zN4(
                                    Modifier,
                                    14.0f,
                                    5.0f
                                ),
                                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(999.0f)
                            ),
                            Color.`copy_wmQWz5c$default`(0.65f, Color.White),
                            ColorKt.RectangleShape
                        ),
                        p1,
                        0
                    )
                    BoxKt.Box(
                        ImageKt.background_bw27NRU(
                            ClipKt.clip(
                                SizeKt.size_VpY3zN4(
                                    Modifier,
                                    14.0f,
                                    5.0f
                                ),
                                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(999.0f)
                            ),
                            Color.`copy_wmQWz5c$default`(0.65f, Color.White),
                            ColorKt.RectangleShape
                        ),
                        p1,
                        0
                    )
                    // Closes the outer row node opened at the start of this branch.
                    p1.end(true)
                } else {
                    p1.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // The arrow branch emits nothing itself. It hands the color and the composer to
                // BackArrowIcon_ek8zF_U with flags from updateChangedFlags(1).
                WpThemeKt.BackArrowIcon_ek8zF_U(
                    color,
                    p1,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
        }
    }
}
