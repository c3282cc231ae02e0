package androidx.compose.material3

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.tracing.TraceApi29Impl

import com.torsazo.yukihookapi.hook.param.HookParam
import com.ralmefen.wppenhacer.views.WallpaperView
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.features.customization.CustomThemeV2
import com.ralmefen.wppenhacer.xposed.features.customization.CustomThemeV2ExternalSyntheticLambda11
import com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils
import com.ralmefen.wppenhacer.xposed.utils.Utils

import kotlin.ResultKt
import kotlin.UnsignedKt
import kotlin.math.MathKt
import kotlin.math.roundToInt

/** Slider semantics or wallpaper hook callback; [classId] selects which one runs. */
class SliderKtExternalSyntheticLambda3(
    @JvmField val classId: Int,
    @JvmField val target: Any?,
    @JvmField val enabled: Boolean
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // classId 0 fills slider semantics. Any other value runs after an Activity hook and places
        // a wallpaper behind its content.
        when (classId) {
            0 -> {
                val state = target as SliderState
                val semanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
                // Disabled is added only when the slider is off.
                if (!enabled) {
                    semanticsPropertyReceiver.set(SemanticsProperties.Disabled, Unit)
                }
                // The description is rounded to two decimals. For example, 0.4567 becomes 46 / 100
                // = 0.46.
                semanticsPropertyReceiver.set(SemanticsProperties.StateDescription, ((state.valueState * 100.0f).roundToInt() / 100.0f).toString())
                // Progress requests go through the clamping callback, which returns false when
                // nothing changes.
                semanticsPropertyReceiver.set(SemanticsActions.SetProgress, AccessibilityAction(null, SliderKtExternalSyntheticLambda1(state, 1) as (Float) -> Boolean))
                return Unit
            }
            else -> {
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
                        val childAt = rootGroup.getChildAt(0)
                        val contentGroup = if (childAt is ViewGroup) childAt else null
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
                            val tactileUi = if (ResultKt.isSkeuoUi(xprefs)) xprefs.getBoolean("skeuoui_tactile_ui", true) else false
                            if (toolbar != null && !tactileUi) {
                                ReflectionUtils.setAdditionalInstanceField(toolbar, true, "wae_wallpaper_toolbar")
                                toolbar.background = null
                                toolbar.backgroundTintList = null
                                UnsignedKt.replaceColors(toolbar, theme.toolbarAlpha)
                            }
                            val skeuoUi = ResultKt.isSkeuoUi(xprefs)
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
                            val nightMode = TraceApi29Impl.isNightMode()
                            val frameLayout = FrameLayout(contentGroup.context)
                            frameLayout.layoutParams = ViewGroup.LayoutParams(-1, -1)
                            frameLayout.isClickable = false
                            frameLayout.isFocusable = false
                            // A missing asset, failed decode or absent module context all yield
                            // null, and a solid background color is used instead.
                            val bitmap: Bitmap? = runCatching {
                                val folder = if (skeuoUi) "skeuoui_wallpapers" else "miuix_wallpapers"
                                FeatureLoader.moduleContext!!.assets.open("$folder/$wallpaperId.jpg").use { BitmapFactory.decodeStream(it) }
                            }.getOrNull()
                            val imageView = ImageView(contentGroup.context)
                            imageView.layoutParams = FrameLayout.LayoutParams(-1, -1)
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
                            view.layoutParams = FrameLayout.LayoutParams(-1, -1)
                            // Alpha goes into the top byte. Both tint values fit in 24 bits, so
                            // the OR does not alter them.
                            view.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf((edgeAlpha shl 24) or tint, (alpha shl 24) or tint, (edgeAlpha shl 24) or tint))
                            frameLayout.addView(view)
                            // Index 0 puts the wallpaper layer behind the existing content.
                            contentGroup.addView(frameLayout, 0)
                        }
                    }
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
    }
}
