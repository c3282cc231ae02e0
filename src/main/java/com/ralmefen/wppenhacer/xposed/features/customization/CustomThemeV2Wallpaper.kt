package com.ralmefen.wppenhacer.xposed.features.customization

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.torsazo.yukihookapi.hook.param.HookParam
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils
import com.ralmefen.wppenhacer.xposed.utils.Utils

/**
 * CustomThemeV2's after-hook on the host's activity (moved out of the R8-merged slider lambda
 * SliderKtExternalSyntheticLambda3): places a wallpaper behind the activity's content. The WallpaperView
 * case waits in CustomThemeV2Wallpaper.View.kt.
 */
class CustomThemeV2Wallpaper(
    @JvmField val target: Any?,
    @JvmField val enabled: Boolean
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
                val theme = target as CustomThemeV2
                val xprefs = theme.xprefs
                val activity = (p1 as HookParam).instance as Activity
                val rootView = activity.findViewById<View>(Utils.getID("root_view", "id"))
                // When enabled, a bundled asset image is used. Otherwise a WallpaperView is added,
                // but only if either image-read permission check returns 0.
                if (enabled) {
                    // Bundled wallpaper of the selected UI style with a dimming gradient on top
                    val rootGroup = if (rootView is ViewGroup) rootView else null
                    if (rootGroup != null) {
                        val firstChild = rootGroup.getChildAt(0)
                        val contentGroup = if (firstChild is ViewGroup) firstChild else null
                        if (contentGroup != null) {
                            // Header backgrounds and tints are cleared so the wallpaper layer
                            // shows through.
                            val header: ViewGroup? = rootGroup.findViewById<ViewGroup>(Utils.getID("header", "id"))
                            if (header != null) {
                                header.background = null
                            }
                            if (header != null) {
                                header.backgroundTintList = null
                            }
                            val toolbarContainer: View? = rootGroup.findViewById<ViewGroup>(Utils.getID("toolbar_container", "id"))
                            if (toolbarContainer != null) {
                                // The flag is stored as an extra instance field on the view, keyed
                                // by that name, for later lookups.
                                ReflectionUtils.setAdditionalInstanceField(toolbarContainer, true, "wae_wallpaper_toolbar")
                                toolbarContainer.background = null
                                toolbarContainer.backgroundTintList = null
                            }
                            val toolbar: View? = rootGroup.findViewById<View>(Utils.getID("toolbar", "id"))
                            val headerChild = if (header != null) header.getChildAt(0) else null
                            // The header's first child is cleared here only when it is not the
                            // toolbar, which is handled separately below.
                            if (headerChild != null && toolbar != headerChild) {
                                headerChild.background = null
                                headerChild.backgroundTintList = null
                            }
                            // The tactile setting counts only under the skeuo UI, where it
                            // defaults to true. In that case the toolbar keeps its background.
                            val tactileUi = if (isSkeuoUi(xprefs)) xprefs.getBoolean("skeuoui_tactile_ui", true) else false
                            if (toolbar != null && !tactileUi) {
                                ReflectionUtils.setAdditionalInstanceField(toolbar, true, "wae_wallpaper_toolbar")
                                toolbar.background = null
                                toolbar.backgroundTintList = null
                                CustomThemeV2.replaceColors(toolbar, theme.toolbarAlpha)
                            }
                            val skeuoUi = isSkeuoUi(xprefs)
                            // Both keys default to "wp1", and a stored null also falls back to it.
                            var wallpaperId = if (skeuoUi) xprefs.getString("skeuoui_wallpaper_id", "wp1") else xprefs.getString("miuix_wallpaper_id", "wp1")
                            if (wallpaperId == null) {
                                wallpaperId = "wp1"
                            }
                            var dimKey = "miuix_wallpaper_dim"
                            val defaultDim = if (skeuoUi) 42 else 38
                            if (skeuoUi) {
                                dimKey = "skeuoui_wallpaper_dim"
                            }
                            // The dim percentage is kept within 8..82. The default is 42 for skeuo
                            // UI and 38 otherwise.
                            val dim = xprefs.getInt(dimKey, defaultDim).coerceIn(8, 82)
                            val nightMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
                            val frameLayout = FrameLayout(contentGroup.context)
                            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            frameLayout.isClickable = false
                            frameLayout.isFocusable = false
                            // A missing asset, failed decode or absent module context all yield
                            // null, and a solid background color is used instead.
                            val bitmap: Bitmap? = runCatching {
                                val folder = if (skeuoUi) "skeuoui_wallpapers" else "miuix_wallpapers"
                                FeatureLoader.moduleContext!!.assets.open("$folder/$wallpaperId.jpg").use { BitmapFactory.decodeStream(it) }
                            }.getOrNull()
                            val imageView = ImageView(contentGroup.context)
                            imageView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap)
                            } else {
                                imageView.setBackgroundColor(if (nightMode) -16117990 else -1379585)
                            }
                            frameLayout.addView(imageView)
                            // For example, dim 42 gives 107.1, truncated to 107, and an edge alpha
                            // of 143. The dim bounds give 20 (raised to 24) and 209.
                            val alpha = (dim / 100.0f * 255.0f).toInt().coerceIn(24, 215)
                            // Edges are 36 steps more opaque than the center, capped at 235. For
                            // example, 209 + 36 = 245 becomes 235.
                            val edgeAlpha = (alpha + 36).coerceIn(40, 235)
                            val tint = if (nightMode) 592914 else 16251388
                            val view = View(contentGroup.context)
                            view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            // Alpha goes into the top byte. Both tint values fit in 24 bits, so
                            // the OR does not alter them.
                            view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf((edgeAlpha shl 24) or tint, (alpha shl 24) or tint, (edgeAlpha shl 24) or tint))
                            frameLayout.addView(view)
                            // Index 0 puts the wallpaper layer behind the existing content.
                            contentGroup.addView(frameLayout, 0)
                        }
                    }
                }
        return Unit
    }
}
