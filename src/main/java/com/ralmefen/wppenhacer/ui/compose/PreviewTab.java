package com.ralmefen.wppenhacer.ui.compose;

import androidx.compose.ui.graphics.vector.ImageVector;

/** A tab in the preview bar; label is a string resource. */
public final class PreviewTab {
    public final ImageVector icon;
    /**
     * Fields are final; label holds a string resource id, not text.
     */
    public final int label;

    public PreviewTab(ImageVector icon, int label) {
        this.icon = icon;
        this.label = label;
    }
}
