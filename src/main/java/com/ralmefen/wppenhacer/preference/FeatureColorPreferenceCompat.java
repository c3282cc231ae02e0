package com.ralmefen.wppenhacer.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceViewHolder;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import io.github.cq61tech.whatsposed.R;

/**
 * Color preference with its own row layout, always reserving icon space and
 * centering the color widget inside the widget frame.
 */
public final class FeatureColorPreferenceCompat extends ColorPreferenceCompat {

    /**
     * Casting to MainActivity throws ClassCastException if this fragment is hosted by any other
     * activity.
     */
    public FeatureColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Custom row layout; onBindViewHolder looks up icon_container and the widget frame in it,
        // skipping each one that is missing or not a FrameLayout.
        setLayoutResource(R.layout.preference_feature_color);

        // Always reserve the icon space so rows line up.
        if (!isIconSpaceReserved()) {
            setIconSpaceReserved(true);
            notifyChanged();
        }
    }

    // Hides the icon container when no icon is set and centers the widget children.
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs after super, so the visibility and gravity set below override what the base binding
        // chose.
        super.onBindViewHolder(holder);

        FrameLayout widgetFrame = null;
        FrameLayout iconContainer;
        View iconContainerRaw = holder.findViewById(R.id.icon_container);
        View widgetFrameRaw = holder.findViewById(android.R.id.widget_frame);
        if (iconContainerRaw instanceof FrameLayout) {
            iconContainer = (FrameLayout) iconContainerRaw;
        } else {
            iconContainer = null;
        }
        if (widgetFrameRaw instanceof FrameLayout) {
            widgetFrame = (FrameLayout) widgetFrameRaw;
        }
        View iconView = holder.findViewById(android.R.id.icon);
        Drawable icon = getIcon();

        // Icon visibility stays as the base binding left it unless both views are found.
        if (iconContainer != null && iconView != null) {
            iconContainer.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        }

        if (widgetFrame != null) {
            for (int i = 0, count = widgetFrame.getChildCount(); i < count; i++) {
                View child = widgetFrame.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Children with other layout params keep their gravity; setLayoutParams requests a
                // new layout so the change shows.
                if (params instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                    child.setLayoutParams(params);
                }
            }
        }
    }
}
