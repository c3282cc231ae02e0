/*
 * Wraps captured home-screen arguments in a two-argument function that Compose can call with a
 * Composer and an Int, and picks WpThemeKt.HomeContent or WpThemeKt.HomeScreen by lambdaId. The
 * typed constructor forwards its values to the untyped one. Each invoke casts the fields back to
 * one LifecycleRegistry and five () -> Unit actions, in that order, so a wrongly ordered or
 * wrongly typed argument fails only at call time.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composer as GapComposer
import androidx.lifecycle.LifecycleRegistry
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater

/**
 * Shared lambda body selected by [lambdaId]:
 * 0 and 1 render HomeContent, 2 renders HomeScreen.
 */
class HomeContentLambda : (Any?, Any?) -> Any? {
    /**
     * Only the ids 0, 1 and 2 have a branch; any other id makes invoke return Unit without
     * composing anything.
     */
    @JvmField val lambdaId: Int
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?
    @JvmField val sixth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?, sixth: Any?, lambdaId: Int) {
        this.lambdaId = lambdaId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
    }

    /**
     * changed is accepted but not stored, so it has no effect on later calls.
     */
    constructor(
        registry: LifecycleRegistry,
        firstAction: () -> Unit,
        secondAction: () -> Unit,
        thirdAction: () -> Unit,
        fourthAction: () -> Unit,
        fifthAction: () -> Unit,
        changed: Int,
        lambdaId: Int,
    ) : this(registry, firstAction, secondAction, thirdAction, fourthAction, fifthAction, lambdaId)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Every branch casts the fields the same way, so a ClassCastException surfaces here rather
        // than at construction.
        when (lambdaId) {
            0 -> {
                val registry = first as LifecycleRegistry
                val firstAction = second as () -> Unit
                val secondAction = third as () -> Unit
                val thirdAction = fourth as () -> Unit
                val fourthAction = fifth as () -> Unit
                val fifthAction = sixth as () -> Unit
                val composer = p1 as GapComposer
                // p2 must be a boxed Int. Bit 0 becomes the first shouldExecute argument, and the
                // second is false only when the low two bits equal 2: for example, 2 gives (0,
                // false) and 3 gives (1, true).
                val intValue = p2 as Int
                // Skip recomposition when nothing changed
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // This branch passes 0 as the final Int, unlike branches 1 and 2.
                    WpThemeKt.HomeContent(
                        registry, firstAction, secondAction, thirdAction, fourthAction, fifthAction, composer, 0
                    )
                } else {
                    // When shouldExecute returns false, the group is skipped and HomeContent is
                    // not called.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // This branch ignores p2, never skips, and passes Updater.updateChangedFlags(1) as the
            // final Int.
            1 -> {
                val registry = first as LifecycleRegistry
                val firstAction = second as () -> Unit
                val secondAction = third as () -> Unit
                val thirdAction = fourth as () -> Unit
                val fourthAction = fifth as () -> Unit
                val fifthAction = sixth as () -> Unit
                val composer = p1 as GapComposer
                WpThemeKt.HomeContent(
                    registry, firstAction, secondAction, thirdAction, fourthAction, fifthAction, composer,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
            // Same as branch 1, but it renders HomeScreen instead of HomeContent.
            2 -> {
                val registry = first as LifecycleRegistry
                val firstAction = second as () -> Unit
                val secondAction = third as () -> Unit
                val thirdAction = fourth as () -> Unit
                val fourthAction = fifth as () -> Unit
                val fifthAction = sixth as () -> Unit
                val composer = p1 as GapComposer
                WpThemeKt.HomeScreen(
                    registry, firstAction, secondAction, thirdAction, fourthAction, fifthAction, composer,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
        }
        return Unit
    }
}
