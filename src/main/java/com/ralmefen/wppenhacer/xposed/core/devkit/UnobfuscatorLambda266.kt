/*
 * Packs three unrelated lambda bodies over one captured list: a class query, a Compose placement
 * step and a menu hook.
 */
package com.ralmefen.wppenhacer.xposed.core.devkit

import android.view.MenuItem

import androidx.compose.ui.layout.Placeable

import com.torsazo.yukihookapi.hook.param.HookParam

import org.luckypray.dexkit.query.FindClass

class UnobfuscatorLambda266(val classId: Int, val list: ArrayList<Any?>) : Function1<Any?, Any?> {

    // classId selects which lambda body this instance stands for
    override fun invoke(obj: Any?): Any? {
        // Branches 1 and 2 return Unit because their work is done through side effects.
        val unit = Unit
        when (classId) {
            0 -> return Unobfuscator.`$r8$lambda$g0ymDwWYBSaKLWMQSUhlvhaVggs`(list, obj as FindClass)
            1 -> {
                val placementScope = obj as Placeable.PlacementScope
                val size = list.size
                // Every placeable goes at the layout's top-left origin, in list order, and an
                // empty list places nothing.
                for (i in 0 until size) {
                    with(placementScope) {
                        (list[i] as Placeable).place(0, 0)
                    }
                }
                return unit
            }
            else -> {
                val menuItem = (obj as HookParam).result as MenuItem
                // contains compares with equals, so only boxed Int ids in the list match, and
                // every other item keeps its visibility.
                if (list.contains(menuItem.itemId)) {
                    menuItem.isVisible = false
                }
                return unit
            }
        }
    }
}
