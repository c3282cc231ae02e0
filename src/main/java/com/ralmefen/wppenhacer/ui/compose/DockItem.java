package com.ralmefen.wppenhacer.ui.compose;

import androidx.compose.ui.graphics.vector.ImageVector;

/** A floating-dock item: an icon and a label string resource. */
public final class DockItem {
    /**
     * Fields are final; labelRes holds a string resource id, not text.
     */
    public final ImageVector icon;
    public final int labelRes;

    public DockItem(ImageVector icon,  int labelRes) {
        this.icon = icon;
        this.labelRes = labelRes;
    }
}
