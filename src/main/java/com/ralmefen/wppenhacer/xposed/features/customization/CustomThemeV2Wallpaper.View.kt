// The WallpaperView case of CustomThemeV2Wallpaper (the wallpaper picked by the user), moved out of it. Left out of the
// build (build/leave-out.txt): WallpaperView, its pre-draw listener CustomThemeV2ExternalSyntheticLambda11 and
// CustomThemeV2.properties exist nowhere, and no setting of the manager app picks such a wallpaper.
package com.ralmefen.wppenhacer.xposed.features.customization

import com.ralmefen.wppenhacer.views.WallpaperView
import kotlin.math.MathKt

class CustomThemeV2Wallpaper {
    override fun invoke(p1: Any?): Any? {
                if (enabled) {
                } else if (MathKt.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") == 0 || MathKt.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    val rootGroup = rootView as ViewGroup
                    val contentGroup = rootGroup.getChildAt(0) as ViewGroup
                    val header = rootGroup.findViewById<ViewGroup>(Utils.getID("header", "id"))
                    header.background = null
                    header.backgroundTintList = null
                    val toolbarContainer: View? = rootGroup.findViewById<ViewGroup>(Utils.getID("toolbar_container", "id"))
                    if (toolbarContainer != null) {
                        ReflectionUtils.setAdditionalInstanceField(toolbarContainer, true, "wae_wallpaper_toolbar")
                        toolbarContainer.background = null
                        toolbarContainer.backgroundTintList = null
                    }
                    val toolbar = rootGroup.findViewById<View>(Utils.getID("toolbar", "id"))
                    val headerChild = header.getChildAt(0)
                    if (headerChild != null && toolbar != headerChild) {
                        headerChild.background = null
                        headerChild.backgroundTintList = null
                    }
                    ReflectionUtils.setAdditionalInstanceField(toolbar, true, "wae_wallpaper_toolbar")
                    toolbar.background = null
                    toolbar.backgroundTintList = null
                    UnsignedKt.replaceColors(toolbar, theme.toolbarAlpha)
                    // It is also inserted at index 0 so it stays beneath the content.
                    contentGroup.addView(WallpaperView(contentGroup.context, xprefs, theme.properties), 0)
                    val decorView = activity.window.decorView
                    val decorGroup = if (decorView is ViewGroup) decorView else null
                    if (decorGroup != null) {
                        decorGroup.viewTreeObserver.addOnPreDrawListener(CustomThemeV2ExternalSyntheticLambda11(decorGroup, theme, rootView))
                    }
                }
        return Unit
    }
}
