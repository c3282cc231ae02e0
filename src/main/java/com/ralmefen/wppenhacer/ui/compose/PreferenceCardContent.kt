/*
 * Draws a preference card: a padded column holding a header row with the title icon and an
 * optional icon button, followed by title and summary text. invoke unpacks the captured values
 * and, when shouldExecute allows, emits the column and row layout nodes by hand through the
 * Composer. For each node it sets the measure policy, composition locals, key hash and modifier.
 * Each startReusableNode has a matching composer.end(true), and the row closes before the texts so
 * that they become children of the column. When shouldExecute refuses, the whole group is skipped.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as ColumnKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as OffsetKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RowKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as SizeKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as IconKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as SwitchKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight

/**
 * Shared lambda body selected by [lambdaId]:
 * 0 renders a preference card (icon, optional end button, title and summary).
 */
class PreferenceCardContent(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val onClick: () -> Unit,
    @JvmField val lambdaId: Int,
) : (Any?, Any?) -> Any? {

    /**
     * p1 must be a Composer and p2 a boxed Int; any lambdaId other than 0 emits nothing.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // first to fourth are the title, summary, title icon and end icon; onClick is the IconButton action.
        when (lambdaId) {
            0 -> {
                // title and summary may be null and go straight to Text; third must be a non-null
                // ImageVector.
                val title = first as String?
                val summary = second as String?
                val titleIcon = third as ImageVector
                // A null endIcon leaves out the header button entirely.
                val endIcon = fourth as ImageVector?
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // This uses the same bit test as the home lambda: an intValue of 2 passes (0,
                // false), while 3 passes (1, true).
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val companion = Modifier.Companion
                    // The column gets 20 units of padding on every side, then spaces its children
                    // 10dp apart and aligns them to the start.
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 20.0f)
                    val policy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy(10.0.dp),
                        Alignment.Start, composer, 6
                    )
                    // The key hash, the locals and the materialized modifier are read before the
                    // node starts, because they are written into that node right after.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val modifier1 = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Column node
                    composer.startReusableNode()
                    // During insertion a new node is built from the ComposeUiNode constructor; on
                    // recomposition the existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    // The column's setters run in this order: measure policy, resolved locals, key
                    // hash, the deactivation reconcile, then the modifier.
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    Updater.set_impl(composer, map, setResolvedCompositionLocals)
                    val integer: Int = hashCode
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    Updater.set_impl(composer, integer, setCompositeKeyHash)
                    val applyOnDeactivatedNodeAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(composer, applyOnDeactivatedNodeAssertion)
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    Updater.set_impl(composer, modifier1, setModifier)
                    val modifier2 = SizeKt.fillMaxWidth(companion, 1.0f)
                    // The row fills the full width, and SpaceBetween places the icon at the start
                    // and the button at the far end.
                    val policy1 = RowKt.rowMeasurePolicy(OffsetKt.SpaceBetween, Alignment.Top, composer, 54)
                    val hashCode1 = composer.compositeKeyHashCode.hashCode()
                    val map1 = composer.currentCompositionLocalScope()
                    val modifier3 = AbsoluteAlignment.materializeModifier(composer, modifier2)
                    // Header row
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy1, setMeasurePolicy)
                    Updater.set_impl(composer, map1, setResolvedCompositionLocals)
                    // Updater.m receives the row's key hash along with the same setter and
                    // assertion objects that the column used.
                    Updater.m(
                        hashCode1, composer, setCompositeKeyHash, composer, applyOnDeactivatedNodeAssertion
                    )
                    Updater.set_impl(composer, modifier3, setModifier)
                    // The title icon is drawn at size 30 with a null content description.
                    IconKt.Icon_ww6aTOc(titleIcon, null, SizeKt.size_3ABfNKs(companion, 30.0f), 0L, composer, 432, 8)
                    // Both branches open a replace group with a distinct key and close it, so the
                    // group structure stays matched whether or not endIcon is present.
                    if (endIcon != null) {
                        composer.startReplaceGroup(-1007501384)
                        val modifier4 = SizeKt.size_3ABfNKs(companion, 32.0f)
                        // The button content is a remembered composable lambda built from
                        // LabelContent with id 22 and endIcon.
                        val impl = ThemeCalls.rememberComposableLambda(
                            1407143066, LabelContent(22, endIcon), composer
                        )
                        // IconButton is sized 32 and calls onClick when pressed.
                        SwitchKt.IconButton(onClick, modifier4, false, null, null, impl, composer, 1572912, 60)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1007387025)
                        composer.end(false)
                    }
                    // This ends the header row node, so the two Text calls below are emitted into
                    // the column.
                    composer.end(true)
                    val local = TypographyKt.LocalTypography
                    // The title uses titleMedium from LocalTypography with a bold weight; the
                    // summary reads bodyMedium from the same local.
                    val titleMedium = (composer.consume(local) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, FontWeight.Bold, 0L, null, 0L, 0, false, 0, 0, titleMedium,
                        composer, 1572864, 0, 131006
                    )
                    TextKt.Text_Nvy7gAk(
                        summary, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(local) as Typography).bodyMedium, composer, 0, 0, 131070
                    )
                    // This ends the column node opened at the first startReusableNode.
                    composer.end(true)
                } else {
                    // When shouldExecute refuses, the card is not rebuilt.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
        return Unit
    }
}
