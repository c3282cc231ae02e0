package com.ralmefen.wppenhacer.xposed.features.customization

import android.view.ViewGroup
import android.view.ViewTreeObserver

    // ================================================================
    //  Attach
    // ================================================================

    /** Waits for the activity root to have a real size before pinning the bubble. */
    class AttachBubbleListener(
        private val root: ViewGroup,
        private val placeBubble: () -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Layout can report a zero size first; the listener stays registered until both sides are
         * positive.
         */
        override fun onGlobalLayout() {
            val ready = root.width > 0 && root.height > 0
            if (!ready) return
            // Removed before placing so later layout passes do not place the bubble again.
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            placeBubble()
        }
    }
