/*
 * Acts as one function object whose behavior classId selects: case 0 tests a pair's number against
 * the accessFlags bits, and every other classId passes accessFlags to requestFocus_3ESFkO8 on a
 * focus node.
 */
package org.luckypray.dexkit

import androidx.compose.ui.focus.FocusTargetNode
import kotlin.jvm.internal.Lambda

// Shared lambda class: classId selects which body runs, accessFlags is the captured value.
class DexAccessFlagsStringify1(val accessFlags: Int, val classId: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    val arg = p1
    when (classId) {
      // True when any bit matches: with accessFlags 0x9, a first of 0x8 gives true and 0x2 gives
      // false.
      0 -> return (accessFlags and ((arg as Pair<*, *>).first as Number).toInt()) != 0
      // Cases 1, 2, 3 and else run this same call.
      1 -> return (arg as FocusTargetNode).requestFocus_3ESFkO8(accessFlags)
      2 -> return (arg as FocusTargetNode).requestFocus_3ESFkO8(accessFlags)
      3 -> return (arg as FocusTargetNode).requestFocus_3ESFkO8(accessFlags)
      else -> return (arg as FocusTargetNode).requestFocus_3ESFkO8(accessFlags)
    }
  }
}
