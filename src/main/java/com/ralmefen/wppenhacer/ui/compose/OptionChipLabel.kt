/*
 * Renders a chip's text label inside a center-aligned box layout node that it emits by hand
 * through the composer. Both classId branches do the same work, except that 0 uses the labelSmall
 * style and any other value uses labelMedium. The caller supplies the string resource id, the
 * selected flag and the color scheme; selected only switches the text color. Emission follows a
 * fixed order: start a reusable node, create or reuse it, write its measure policy, locals, key
 * hash and modifier, draw the Text child, then close the node with end(true).
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as BoxKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as OffsetKt
import androidx.compose.material3.ColorScheme
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode

class OptionChipLabel(
    private val resId: Int,
    private val selected: Boolean,
    private val scheme: ColorScheme,
    private val classId: Int
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId) {
            0 -> {
                // The skip check comes before any node is started, so skipping never leaves a node
                // open.
                if (!p1.shouldExecute(p2 and 1, (p2 and 3) != 2)) {
                    p1.skipToGroupEnd()
                    return Unit
                }
                val modifier = OffsetKt.`padding_VpY3zN4$default`(
                    Modifier,
                    0.0f,
                    8.0f,
                    1
                )
                val contentAlignment = Alignment.Companion.Center
                // With center alignment and false for propagating minimum constraints, the label
                // keeps its own measured size and sits in the middle of the padded box.
                val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(
                    contentAlignment,
                    false
                )
                // The key hash and composition-local scope are read before the node starts, so the
                // values written to the node describe this call's place in the tree.
                val compoundHashKey = p1.compositeKeyHashCode
                val currentCompositionLocalScope = p1.currentCompositionLocalScope()
                // The padding modifier is materialized against the composer, so anything it reads
                // from composition locals resolves at this position.
                val contentModifier = AbsoluteAlignment.materializeModifier(p1, modifier)
                val composeUiNode = ComposeUiNode
                val constructor = composeUiNode.Constructor
                p1.startReusableNode()
                // On first composition a new layout node is built from ComposeUiNode.Constructor.
                // On later passes the existing node is reused and the setters below update it.
                if (p1.inserting) {
                    p1.createNode(constructor)
                } else {
                    p1.useNode()
                }
                // These writes target the node just created or reused, so they must stay between
                // createNode/useNode and the Text child. The modifier is written last, after the
                // deactivated-node check.
                Updater.set_impl(p1, boxPolicy, composeUiNode.SetMeasurePolicy)
                Updater.set_impl(p1, currentCompositionLocalScope, composeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(p1, compoundHashKey.hashCode(), composeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(p1, composeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(p1, contentModifier, composeUiNode.SetModifier)
                val label = StringCalls.stringResource(resId, p1)
                val labelSmallText = (p1.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                TextKt.Text_Nvy7gAk(
                    label,
                    null,
                    if (selected) scheme.onPrimaryContainer else scheme.onSurface,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    labelSmallText,
                    p1,
                    0,
                    0,
                    131066
                )
                // Closes the box node opened by startReusableNode. Without it the composer's node
                // nesting would be unbalanced.
                p1.end(true)
                return Unit
            }
            else -> {
                if (!p1.shouldExecute(p2 and 1, (p2 and 3) != 2)) {
                    p1.skipToGroupEnd()
                    return Unit
                }
                val modifier = OffsetKt.`padding_VpY3zN4$default`(
                    Modifier,
                    0.0f,
                    8.0f,
                    1
                )
                val contentAlignment = Alignment.Companion.Center
                val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(
                    contentAlignment,
                    false
                )
                val compoundHashKey = p1.compositeKeyHashCode
                val currentCompositionLocalScope = p1.currentCompositionLocalScope()
                val contentModifier = AbsoluteAlignment.materializeModifier(p1, modifier)
                val composeUiNode = ComposeUiNode
                val constructor = composeUiNode.Constructor
                p1.startReusableNode()
                if (p1.inserting) {
                    p1.createNode(constructor)
                } else {
                    p1.useNode()
                }
                Updater.set_impl(p1, boxPolicy, composeUiNode.SetMeasurePolicy)
                Updater.set_impl(p1, currentCompositionLocalScope, composeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(p1, compoundHashKey.hashCode(), composeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(p1, composeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(p1, contentModifier, composeUiNode.SetModifier)
                val label = StringCalls.stringResource(resId, p1)
                // This is the only difference from branch 0, so changes to layout or colors need
                // to be made in both branches.
                val labelMediumText = (p1.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                TextKt.Text_Nvy7gAk(
                    label,
                    null,
                    if (selected) scheme.onPrimaryContainer else scheme.onSurface,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    labelMediumText,
                    p1,
                    0,
                    0,
                    131066
                )
                p1.end(true)
                return Unit
            }
        }
    }
}
