/*
 * Re-invokes one of three composables with arguments captured at construction. Each constructor
 * fixes classId: 0 selects SliderImpl, 1 selects ContextMenuItem and 2 selects IconButtonImpl. The
 * fields are shared slots whose types depend on the constructor that filled them. invoke casts
 * each slot to the type implied by classId, passes p1 as the composer and ORs bit 0 into the
 * stored changed flags through Updater.updateChangedFlags. p2 is never read.
 */
package androidx.compose.material3

import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuUiKt
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/** Restart lambdas of several composables; [classId] selects which one runs. */
class SliderKtExternalSyntheticLambda2 : Function2<Any?, Any?, Any?> {
    /**
     * This is set only by the constructors and is the sole input that chooses the branch in
     * invoke.
     */
    @JvmField val classId: Int
    @JvmField val modifier: Modifier
    /**
     * Depending on classId, this holds the slider state, the menu label or the click callback.
     */
    @JvmField val subject: Any?
    @JvmField val enabled: Boolean
    /**
     * Depending on classId, this holds the interaction source, the menu colors or the shape.
     */
    @JvmField val styleOrSource: Any?
    @JvmField val content: Function3<*, *, *, *>?
    @JvmField val extra: Any?
    @JvmField val changed: Int

    /**
     * The label goes into subject, the colors into styleOrSource, the leading icon into content
     * and onClick into extra.
     */
    constructor(label: String, enabled: Boolean, colors: ContextMenuColors, modifier: Modifier, leadingIcon: Function3<*, *, *, *>?, onClick: Function0<*>, changed: Int) {
        this.classId = 1
        this.subject = label
        this.enabled = enabled
        this.styleOrSource = colors
        this.modifier = modifier
        this.content = leadingIcon
        this.extra = onClick
        this.changed = changed
    }

    /**
     * The state goes into subject, the interaction source into styleOrSource, the thumb into
     * content and the track into extra.
     */
    constructor(modifier: Modifier, state: SliderState, enabled: Boolean, interactionSource: MutableInteractionSourceImpl, thumb: ComposableLambdaImpl, track: ComposableLambdaImpl, changed: Int) {
        this.classId = 0
        this.modifier = modifier
        this.subject = state
        this.enabled = enabled
        this.styleOrSource = interactionSource
        this.content = thumb
        this.extra = track
        this.changed = changed
    }

    /**
     * Unlike the other constructors, the colors go into extra and the composable content goes into
     * content.
     */
    constructor(modifier: Modifier, onClick: Function0<*>, enabled: Boolean, shape: Shape, colors: IconButtonColors, content: ComposableLambdaImpl, changed: Int) {
        this.classId = 2
        this.modifier = modifier
        this.subject = onClick
        this.enabled = enabled
        this.styleOrSource = shape
        this.extra = colors
        this.content = content
        this.changed = changed
    }

    /**
     * Each branch passes the slots back in its callee's parameter order, which differs from the
     * constructor order for SliderImpl.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> SliderKt.SliderImpl(modifier, subject as SliderState, enabled, styleOrSource as MutableInteractionSourceImpl, content as ComposableLambdaImpl, extra as ComposableLambdaImpl, p1 as GapComposer, Updater.updateChangedFlags(changed or 1))
            1 -> ContextMenuUiKt.ContextMenuItem(subject as String, enabled, styleOrSource as ContextMenuColors, modifier, content, extra as Function0<*>, p1 as GapComposer, Updater.updateChangedFlags(changed or 1))
            else -> SwitchKt.IconButtonImpl(modifier, subject as Function0<*>, enabled, styleOrSource as Shape, extra as IconButtonColors, content as ComposableLambdaImpl, p1 as GapComposer, Updater.updateChangedFlags(changed or 1))
        }
        // Every branch returns Unit.
        return Unit
    }
}
