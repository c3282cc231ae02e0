package com.ralmefen.wppenhacer.xposed.features.customization

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.factory.hook

/**
 * The wallpaper of the Themes hub behind the host's home screen: with the MIUIx or SkeuoUI wallpaper switched on,
 * an after-hook on the home activity's onCreate places the bundled wallpaper of the chosen style (CustomThemeV2Wallpaper).
 */
class CustomThemeV2(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {
    /** The alpha that replaceColors gives the toolbar's own backgrounds over the wallpaper: cleared, like the toolbar's. */
    val toolbarAlpha = 0

    override fun doHook() {
        if (!isMiuixWallpaperActive(xprefs) && !(isSkeuoUi(xprefs) && xprefs.getBoolean("skeuoui_wallpaper_enabled", true))) return
        val placeWallpaper = CustomThemeV2Wallpaper(this, true)
        classLoader.loadClass("com.whatsapp.HomeActivity").resolve().firstMethod {
            name = "onCreate"
            parameters(Bundle::class.java)
        }.self.hook { after { placeWallpaper(this) } }
    }

    override fun getPluginName(): String = "CustomThemeV2"

    companion object {
        /** Sets the alpha of every background in [view]'s tree, so that what lies behind shows through. */
        fun replaceColors(view: View, alpha: Int) {
            view.background?.mutate()?.alpha = alpha
            if (view is ViewGroup) for (i in 0 until view.childCount) replaceColors(view.getChildAt(i), alpha)
        }
    }
}
