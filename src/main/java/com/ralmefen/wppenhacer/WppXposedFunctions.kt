/*
 * Packs many small callbacks into one Function1 class, so a single class can serve as hook
 * callbacks, reflection helpers, module-reload listeners, a Compose graphics-layer block and
 * vector path builders. Most branches cast their argument to one fixed type, so each id must be
 * paired with the matching argument, or a ClassCastException follows. Branches 0 and 26 pass a
 * HookParam on to WppXposed. Branch 4 formats each of its lines by building a fresh instance with
 * id 11.
 */
package com.ralmefen.wppenhacer

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import androidx.window.layout.WindowMetricsCalculator
import com.torsazo.kavaref.platform.ExecutableAccessor
import com.torsazo.kavaref.platform.MemberAccessor
import com.torsazo.yukihookapi.hook.param.HookParam
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleReloadable
import com.ralmefen.wppenhacer.ui.compose.WpIcons
import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.lang.reflect.Executable
import java.lang.reflect.Member

/** Shared function object; [classId] selects which small callback [invoke] runs. */
class WppXposedFunctions(private val classId: Int) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        // Ids 0 to 28 each have their own branch, and any other id, negative or larger, falls to
        // the last branch and draws the ten-point shape.
        return when (classId) {
            0 -> WppXposed.handleHookAfter(obj as HookParam)
            1 -> false
            2 -> obj as WindowMetricsCalculator
            3 -> {
                // Takes the element of the IndexedValue held as the pair's first component and
                // prints it through Constructor.toString. The index and the pair's second value
                // are dropped.
                val constructor = ((obj as Pair<*, *>).component1() as IndexedValue<*>).component2()
                (constructor as Constructor<*>).toString()
            }
            4 -> {
                // Prints the first component in brackets on its own line, then each element of the
                // list on its own line. An empty list leaves only the bracketed header followed by
                // a newline.
                val pair = obj as Pair<*, *>
                "[" + pair.first as String + "]\n" + (pair.second as List<*>).joinToString(
                    "\n",
                    transform = WppXposedFunctions(11) as (Any?) -> CharSequence
                )
            }
            // Branches 5 to 7 count the exception types, the generic exception types and the type
            // parameters of the executable behind the accessor. A member that is not an Executable
            // throws ClassCastException.
            5 -> ((obj as ExecutableAccessor).member as Executable).exceptionTypes.size
            6 -> ((obj as ExecutableAccessor).member as Executable).genericExceptionTypes.size
            7 -> ((obj as ExecutableAccessor).member as Executable).typeParameters.size
            8 -> (obj as MemberAccessor).annotations.size
            9 -> (obj as MemberAccessor).member
            10 -> (obj as Class<*>).interfaces.asSequence()
            11 -> {
                // Expects a pair of a member and the error it raised. The result is a "- " bullet
                // with the member text, followed by the trimmed stack trace on the next lines.
                val member = (obj as Pair<*, *>).component1() as Member
                val error = obj.component2() as Throwable
                // Strips that literal suffix wherever it appears, so the bullet shows only the
                // member text itself.
                val memberText = member.toString().replace(" (Kotlin reflection is not available)", "")
                val sb = StringBuilder()
                sb.append("- ")
                sb.append(memberText)
                sb.append('\n')
                sb.append(error.stackTraceToString().trim())
                sb.toString()
            }
            // Wraps a raw member in a new accessor, which is the reverse of branch 9.
            12 -> MemberAccessor(obj as Member)
            13 -> (obj as Class<*>).superclass
            14 -> null
            15 -> Unit
            // Branches 16, 17, 19 and 20 all call onPrepareReload. Branches 18 and 21 differ only
            // in the flag they pass to onSaveState, and branch 22 disposes.
            16 -> {
                (obj as ModuleReloadable).onPrepareReload()
                Unit
            }
            17 -> {
                (obj as ModuleReloadable).onPrepareReload()
                Unit
            }
            18 -> (obj as ModuleReloadable).onSaveState(true)
            19 -> {
                (obj as ModuleReloadable).onPrepareReload()
                Unit
            }
            20 -> {
                (obj as ModuleReloadable).onPrepareReload()
                Unit
            }
            21 -> (obj as ModuleReloadable).onSaveState(false)
            22 -> {
                (obj as ModuleReloadable).onDispose()
                Unit
            }
            23 -> (obj as Class<*>).componentType
            24 -> {
                val reference = obj as WeakReference<*>
                // The referent may already be cleared, so null counts as gone. The result is true
                // when the activity is missing or destroyed, and false only for a live one.
                val activity = reference.get() as Activity?
                if (activity != null) {
                    if (!activity.isDestroyed) {
                        return false
                    }
                }
                true
            }
            25 -> {
                val list = obj as List<*>
                // javaPrimitiveType is null for a class like Intent, so this tests whether the
                // list holds Intent's class object, for example inside a parameter-type list.
                list.contains(Intent::class.javaPrimitiveType ?: Intent::class.java)
            }
            26 -> WppXposed.handleHookResult(obj as HookParam)
            27 -> {
                // A graphicsLayer block. The radii were lost; 24 dp both ways is the glass blur that the
                // module gives elsewhere (IOS27Theme's blur behind its glass popups).
                (obj as GraphicsLayerScope).run { renderEffect = BlurEffect(24.dp.toPx(), 24.dp.toPx()) }
                Unit
            }
            28 -> {
                val addPath = obj as PathBuilder
                // Draws three closed outlines: a box with a tail reaching down to (4, 22), then
                // two bars 1.5 units tall. The second bar is shorter and ends at x 14 instead of
                // 18.
                WpIcons.polygon(addPath, 4.0f to 4.0f, 20.0f to 4.0f, 22.0f to 6.0f, 22.0f to 16.0f, 20.0f to 18.0f, 9.0f to 18.0f, 4.0f to 22.0f, 4.0f to 18.0f, 2.0f to 16.0f, 2.0f to 6.0f)
                WpIcons.polygon(addPath, 6.0f to 8.0f, 18.0f to 8.0f, 18.0f to 9.5f, 6.0f to 9.5f)
                WpIcons.polygon(addPath, 6.0f to 12.0f, 14.0f to 12.0f, 14.0f to 13.5f, 6.0f to 13.5f)
                Unit
            }
            else -> {
                val addPath = obj as PathBuilder
                // Ten points alternating between the outer and inner radius, starting at the top.
                val points = List(10) { index ->
                    WpIcons.point(12.0f, 12.5f, if (index % 2 == 0) 10.0f else 4.2f, index * Math.PI / 5.0 - Math.PI / 2)
                }
                WpIcons.polygon(addPath, points)
                Unit
            }
        }
    }
}
