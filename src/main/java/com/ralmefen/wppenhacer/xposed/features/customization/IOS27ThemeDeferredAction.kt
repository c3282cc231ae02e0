/*
 * Carries one of two layout steps that can be re-run after layout. Kind 0 pins a trailing button
 * to the right edge of a hooked view, vertically centered. Kind 2 places a chat bubble inside a
 * root view: it picks a start spot once, stores it in the shared ActivityState, and then clamps to
 * that spot on every run. Both return Unit.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/** Deferred action; field meaning depends on [kind]. */
internal class IOS27ThemeDeferredAction private constructor(
    private val kind: Int,
    private val first: Any?,
    private val intArg: Int,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
) : () -> Any? {

    /**
     * Kind 0; the theme is stored in second but invoke never reads it.
     */
    constructor(
        hookedView: ViewGroup,
        buttonSize: Int,
        theme: IOS27Theme,
        activity: Activity,
        trailingButton: ImageView,
    ) : this(0, hookedView, buttonSize, theme, activity, trailingButton)

    /**
     * Kind 2; the receiver is not stored, and touchSlop is subtracted from the root's width and
     * height as the bubble's extent when bounding it.
     */
    constructor(
        receiver: ChatFloatingTools,
        activity: Activity,
        root: ViewGroup,
        state: ChatFloatingTools.ActivityState,
        touchSlop: Int,
        bubble: FrameLayout,
    ) : this(2, root, touchSlop, state, activity, bubble)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val hookedView = first as ViewGroup
                val buttonSize = intArg
                val activity = third as Activity
                val trailingButton = fourth as ImageView

                // A view no wider than the button, including an unmeasured zero-width one, is left
                // alone.
                if (hookedView.width <= buttonSize) return Unit

                // Example at density 3, where 12dp is 36px: width 400 and size 120 give right 364
                // and left 244; height 100 gives top -10, clamped to 0, so bottom is 120.
                val right = hookedView.width - IOS27Theme.dp(activity, 12f)
                val left = right - buttonSize
                var top = (hookedView.height - buttonSize) / 2
                if (top < 0) top = 0
                val bottom = top + buttonSize

                // Re-layout happens only when left, top or right moved; bottom is not compared.
                if (trailingButton.left != left || trailingButton.top != top || trailingButton.right != right) {
                    trailingButton.layout(left, top, right, bottom)
                }
                return Unit
            }

            else -> {
                val root = first as ViewGroup
                val touchSlop = intArg
                val state = second as ChatFloatingTools.ActivityState
                val activity = third as Activity
                val bubble = fourth as FrameLayout
                val margin = ChatFloatingTools.dpf(activity, 12f)
                val rootWidth = root.width
                val rootHeight = root.height
                // Skips until the root has been measured.
                if (rootWidth <= 0 || rootHeight <= 0) return Unit

                if (!state.positioned) {
                    state.collapsedX = (rootWidth - touchSlop - margin)
                        .coerceAtLeast(margin)
                    // The start spot is computed once per state: x hugs the right margin, and y is
                    // 46% of the free height, clamped between 72dp and 88dp above the bottom. At
                    // density 3 with height 2000 and slop 150, y is 851, inside 216..1586.
                    state.collapsedY = ((rootHeight - touchSlop) * 0.46f)
                        .coerceIn(
                            ChatFloatingTools.dpf(activity, 72f),
                            (rootHeight - touchSlop - ChatFloatingTools.dpf(activity, 88f))
                                .coerceAtLeast(ChatFloatingTools.dpf(activity, 72f))
                        )
                    state.positioned = true
                }

                // Each run re-clamps the stored spot into the current root with slightly looser
                // vertical bounds, pulling the bubble back inside the margins after a size change.
                bubble.x = state.collapsedX.coerceIn(
                    margin,
                    (rootWidth - touchSlop - margin).coerceAtLeast(margin)
                )
                bubble.y = state.collapsedY.coerceIn(
                    ChatFloatingTools.dpf(activity, 64f),
                    (rootHeight - touchSlop - ChatFloatingTools.dpf(activity, 72f))
                        .coerceAtLeast(ChatFloatingTools.dpf(activity, 64f))
                )
                return Unit
            }
        }
    }
}
