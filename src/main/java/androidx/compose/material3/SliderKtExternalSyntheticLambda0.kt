/*
 * Runs one of two composable bodies chosen by classId, and the constructor slots hold different
 * types in each. For classId 0, it calls Slider again with the captured arguments. For any other
 * classId, it emits the text field layout node that hosts the selection handles and then draws the
 * selection toolbar, the handles and the cursor handle. In both cases p1 is the composer. Only the
 * second case reads p2, as its changed flags.
 */
package androidx.compose.material3

import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$8$1$1$2`
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density

/** Holds the captured values of several composable lambdas; [classId] selects which one runs. */
class SliderKtExternalSyntheticLambda0(
    @JvmField val stateOrManager: Any?,
    @JvmField val modifierOrFieldState: Any?,
    @JvmField val enabled: Boolean,
    @JvmField val colorsOrOnValueChange: Any?,
    @JvmField val interactionOrValue: Any?,
    @JvmField val thumbOrMapping: Any?,
    @JvmField val trackOrDensity: Any?,
    @JvmField val flags: Int,
    @JvmField val classId: Int
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The slot types depend on classId, so each branch casts the shared fields to the types
        // that its callee expects.
        when (classId) {
            // This path ignores p2. It ORs bit 0 into the captured flags before passing them
            // through Updater.updateChangedFlags.
            0 -> SliderKt.Slider(
                stateOrManager as SliderState,
                modifierOrFieldState as Modifier,
                enabled,
                colorsOrOnValueChange as SliderColors,
                interactionOrValue as MutableInteractionSourceImpl,
                thumbOrMapping as ComposableLambdaImpl,
                trackOrDensity as ComposableLambdaImpl,
                p1 as GapComposer,
                Updater.updateChangedFlags(flags or 1)
            )
            else -> {
                // The same slots are read here as the selection manager, the field state, the
                // value-change callback, the TextFieldValue, the OffsetMapping and the Density.
                val manager = stateOrManager as TextFieldSelectionManager
                val state = modifierOrFieldState as LegacyTextFieldState
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Execution is gated on bit 0 of changed and on whether its low two bits differ
                // from 2. For example, changed = 2 passes 0 and false. When shouldExecute returns
                // false, the whole body is skipped.
                if (!composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // The measure policy captures the field state, the callback, the value, the
                    // mapping, the density and the flags, and it is installed on the node below.
                    val measurePolicy = `CoreTextFieldKt$CoreTextField$8$1$1$2`(
                        state,
                        colorsOrOnValueChange as Function1<Any?, Any?>,
                        interactionOrValue as TextFieldValue,
                        thumbOrMapping as OffsetMapping,
                        trackOrDensity as Density,
                        flags
                    )
                    // These values are read before the node group opens so they can be written
                    // into the node once it exists.
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emits the layout node that hosts the selection handles
                    composer.startReusableNode()
                    // On first composition a new node is built from the constructor. Otherwise the
                    // node already at this position is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy, composition locals and key hash are applied, then the
                    // deactivation check runs, and the modifier is applied last.
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // This closes the node group opened by startReusableNode.
                    composer.end(true)
                    // The toolbar and handles are requested only when handleState is not None, the
                    // layout coordinates exist and are attached, and the field is enabled. If any
                    // check fails, false is passed.
                    BasicTextKt.SelectionToolbarAndHandles(manager, if (state.handleState == HandleState.None || state.layoutCoordinates == null || !state.layoutCoordinates!!.isAttached || !enabled) false else true, composer, 0)
                    // The cursor handle appears only in the Cursor state while enabled. The other
                    // branch opens and closes an empty group under a different key, so a group
                    // sits here either way.
                    if (state.handleState == HandleState.Cursor && enabled) {
                        composer.startReplaceGroup(-714666198)
                        BasicTextKt.TextFieldCursorHandle(manager, composer, 0)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-714589318)
                        composer.end(false)
                    }
                }
            }
        }
        return Unit
    }
}
