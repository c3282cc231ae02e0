/*
 * Draws one of three composable pieces chosen by arity, taking a composer and a changed-flags
 * integer and returning Unit. Arity 0 emits a padded row holding a status icon and a column with a
 * bold title and a version line, with icon and title chosen by flag. Arities 1 and 2 pass flag to
 * the Skeuo or Miuix mini preview. The composer calls in arity 0 must keep the order shown: each
 * node is started, then configured by the Updater setters, then closed with end(true), innermost
 * first.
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
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import io.github.cq61tech.whatsposed.R

/**
 * Only arity and flag are stored for invoke; the first constructor argument is dropped. Any arity
 * other than 0 or 1 falls through to the Miuix preview branch.
 */
class StatusCardOrPreview(
    ignored: Int,
    // Selects which of the bundled lambdas this instance runs
    val arity: Int,
    val flag: Boolean
) : Function2<GapComposer, Int, Any> {

    /**
     * The single-argument form always gives arity 0, so instances built this way only ever draw
     * the status card.
     */
    constructor(flag: Boolean) : this(0, 0, flag)

    override fun invoke(p0: GapComposer, p1: Int): Any {
        when (this.arity) {
            0 -> {
                // Module status card: state icon, state title and version line
                val enabled: Boolean = this.flag
                val dlgState = p0
                val i = p1
                // When the low two bits of p1 equal 2 (p1 = 2 gives 2 and 3 = 2), the composer may
                // skip the whole card and jump to skipToGroupEnd. Any other value, such as 0 or 1,
                // runs the body.
                if (dlgState.shouldExecute(i and 1, (i and 3) != 2)) {
                    val modifier = OffsetKt.padding_3ABfNKs(Modifier.Companion, 24.0f)
                    // Row children are spaced 18 apart and centered vertically, inside the 24
                    // padding set on the line above.
                    val MeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.spacedBy(18.0.dp),
                        Alignment.Companion.CenterVertically,
                        dlgState,
                        0x36
                    )
                    val currentCompositeKeyHash = dlgState.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = dlgState.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(dlgState, modifier)
                    val constructor = ComposeUiNode.Constructor
                    // On recomposition the existing node is reused, and a new one is created only
                    // while the composer is inserting. The setters that follow must run after this
                    // step so that they target the current node.
                    dlgState.startReusableNode()
                    if (dlgState.inserting) {
                        dlgState.createNode(constructor)
                    } else {
                        dlgState.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(dlgState, MeasurePolicy, setMeasurePolicy)
                    val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(dlgState, currentCompositionLocalMap, setCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(dlgState, currentCompositeKeyHash, setCompositeKeyHash)
                    val applyOnDeactivatedNodeAssertion = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
                    Updater.reconcile_impl(dlgState, applyOnDeactivatedNodeAssertion)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(dlgState, materializedModifier, setModifier)
                    IconKt.Icon_ww6aTOc(
                        if (enabled) WpIcons.CheckCircle else WpIcons.Warning,
                        null,
                        SizeKt.size_3ABfNKs(Modifier.Companion, 40.0f),
                        0L,
                        dlgState,
                        0x1b0,
                        8
                    )
                    // The second node is a top- and start-aligned column nested in the row, beside
                    // the icon. It holds the two text lines.
                    val MeasurePolicy2 = ColumnKt.columnMeasurePolicy(
                        OffsetKt.Top,
                        Alignment.Companion.Start,
                        dlgState,
                        0
                    )
                    val currentCompositeKeyHash2 = dlgState.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap2 = dlgState.currentCompositionLocalScope()
                    val modifier2 = AbsoluteAlignment.materializeModifier(dlgState, Modifier.Companion)
                    dlgState.startReusableNode()
                    if (dlgState.inserting) {
                        dlgState.createNode(constructor)
                    } else {
                        dlgState.useNode()
                    }
                    Updater.set_impl(dlgState, MeasurePolicy2, setMeasurePolicy)
                    Updater.set_impl(dlgState, currentCompositionLocalMap2, setCompositionLocals)
                    // This step sets the composite key hash and reconciles the deactivated-node
                    // assertion, the same two steps the row performs inline.
                    Updater.m(
                        currentCompositeKeyHash2,
                        dlgState,
                        setCompositeKeyHash,
                        dlgState,
                        applyOnDeactivatedNodeAssertion
                    )
                    Updater.set_impl(dlgState, modifier2, setModifier)
                    val title = StringCalls.stringResource(
                        if (enabled) R.string.module_enabled else R.string.module_disabled,
                        dlgState
                    )
                    val typography = TypographyKt.LocalTypography
                    // LocalTypography is read from the composer to get titleLarge for the bold
                    // title; the same lookup supplies bodyMedium for the version line.
                    val titleLarge = (dlgState.consume(typography) as Typography).titleLarge
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, FontWeight.Companion.Bold, 0L, null, 0L, 0, false, 0, 0,
                        titleLarge, dlgState, 0x180000, 0, 131006
                    )
                    // The version argument is a fixed string literal formatted into the version_s
                    // resource. It does not depend on flag.
                    TextKt.Text_Nvy7gAk(
                        StringCalls.stringResource(R.string.version_s, arrayOf<Any>("0.7.9 (2B93C681)"), dlgState),
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (dlgState.consume(typography) as Typography).bodyMedium, dlgState, 0, 0, 131070
                    )
                    // The first end closes the column and the second closes the row, matching the
                    // two startReusableNode calls in reverse order.
                    dlgState.end(true)
                    dlgState.end(true)
                } else {
                    dlgState.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val skeuo: Boolean = this.flag
                val dlgState = p0
                // flag is passed straight through, with changed flags derived from 1 by
                // updateChangedFlags. Unit is the only result.
                SkeuoUiMiniPreview(skeuo, dlgState, Updater.updateChangedFlags(1))
                return Unit
            }
            else -> {
                val miuix: Boolean = this.flag
                val dlgState = p0
                MiuixMiniPreview(miuix, dlgState, Updater.updateChangedFlags(1))
                return Unit
            }
        }
    }
}
