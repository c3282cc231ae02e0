/*
 * Builds the extra content shown under a theme's settings, as a composable body called with a
 * Composer and change flags. classId 0 lays out a full-width, end-aligned row holding an outlined
 * button whose click action is a remembered RestartHostAction. classIds 1 and 2 and the else
 * branch each show one theme's options panel, and only when themeName equals that theme's id; the
 * panel's onClick opens FloatingBarActivity. Remembered actions are rebuilt only when the values
 * they capture change, so recompositions reuse the same instances.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST")

package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize as materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls.rowMeasurePolicy
import com.ralmefen.wppenhacer.ui.compose.WpThemeKt.Ios27OptionsPanel
import com.ralmefen.wppenhacer.ui.compose.WpThemeKt.MiuixOptionsPanel
import com.ralmefen.wppenhacer.ui.compose.WpThemeKt.SkeuoUiOptionsPanel
import com.ralmefen.wppenhacer.activities.FloatingBarActivity
import kotlin.jvm.functions.Function2

/**
 * themeName decides which panel, if any, is shown; prefs goes to the panels and to the restart
 * action; context launches the activity and keys the remembered click handlers.
 */
class ThemeOptionsContent(
    private val themeName: String,
    private val prefs: ThemesPrefs,
    private val context: Context,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * p1 must be a Composer and p2 the Int change flags, or the casts throw; every branch returns
     * Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val i = classId
        val unit = Unit
        val policy = Composer.Empty
        val context = context
        val prefs = prefs
        val s = themeName
        // 0: end-aligned button row; 1-3: option panel of the matching theme
        when (i) {

            0 -> run {
                val composer = p1 as GapComposer
                val flags = p2 as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    Spacer(composer, Modifier.height(10.dp))
                    val modifier = Modifier.fillMaxWidth(1.0f)
                    // Arrangement.End with Alignment.Top pushes the row's children to the trailing
                    // edge, so the single button sits at the end of the full-width row.
                    val policy1 = rowMeasurePolicy(Arrangement.End, Alignment.Top, composer, 6)
                    // These values and the measure policy above are what the node setters below
                    // write into the layout node.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val modifier1 = composer.materializeModifier(modifier)
                    val o2 = ComposeUiNode.Companion.Constructor
                    // On first composition (inserting) a new layout node is created from the
                    // ComposeUiNode constructor; on recomposition the existing node is reused
                    // through useNode.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(o2)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy, locals and key hash go to the node first, then the
                    // ApplyOnDeactivatedNodeAssertion reconcile step, and the modifier last, in
                    // this fixed order.
                    Updater.set_impl(composer, policy1, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, modifier1, ComposeUiNode.SetModifier)
                    // The action is rebuilt when themeName, the prefs instance or the context
                    // instance changes; `or` rather than `||` makes all three changed calls run,
                    // so each one records its value in its slot on every pass.
                    val z1 = composer.changed(s) or composer.changedInstance(prefs) or composer.changedInstance(context)
                    var o3 = composer.rememberedValue()
                    if (z1 || o3 == policy) {
                        o3 = RestartHostAction(s, prefs, context, 6)
                        composer.updateRememberedValue(o3)
                    }
                    // Button with a 14 dp rounded shape and optionsButtonContent as its body,
                    // clicking runs the remembered action.
                    OutlinedButton(
                        o3 as () -> Unit,
                        null,
                        false,
                        RoundedCornerShape(14.dp),
                        null,
                        null,
                        null,
                        optionsButtonContent,
                        composer,
                        805306368,
                        502
                    )
                    // end(true) closes the node group opened by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            1 -> run {
                val composer = p1 as GapComposer
                val flags = p2 as Int
                if (composer.shouldExecute(1 and flags, (flags and 3) != 2)) {
                    // Each panel branch opens a replace group with its own key in both the
                    // matching and the non-matching case, and closes it with end(false), so a
                    // change of themeName swaps one group for the other instead of misaligning
                    // remembered slots.
                    if (s == "miuix") {
                        composer.startReplaceGroup(868136539)
                        Spacer(composer, Modifier.height(10.dp))
                        val changedInstance = composer.changedInstance(context)
                        var o2 = composer.rememberedValue()
                        // The click handler captures only context, so it is keyed on context
                        // alone; a new prefs instance by itself keeps the old handler while the
                        // panel still receives the new prefs.
                        if (changedInstance || o2 == policy) {
                            val onClick: () -> Unit = {
                                context.startActivity(Intent(context, FloatingBarActivity::class.java))
                            }
                            o2 = onClick
                            composer.updateRememberedValue(o2)
                        }
                        MiuixOptionsPanel(prefs, o2 as () -> Unit, composer, 0)
                        composer.end(false)
                    }
                    else {
                        // Any other themeName leaves this group empty, so neither the spacer nor
                        // the panel is shown.
                        composer.startReplaceGroup(868373906)
                        composer.end(false)
                    }
                }
                else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            2 -> run {
                val composer = p1 as GapComposer
                val flags = p2 as Int
                if (composer.shouldExecute(1 and flags, (flags and 3) != 2)) {
                    // Same pattern as branch 1, matched on "ios27".
                    if (s == "ios27") {
                        composer.startReplaceGroup(-1936262052)
                        Spacer(composer, Modifier.height(10.dp))
                        val changedInstance = composer.changedInstance(context)
                        var o2 = composer.rememberedValue()
                        if (changedInstance || o2 == policy) {
                            val onClick: () -> Unit = {
                                context.startActivity(Intent(context, FloatingBarActivity::class.java))
                            }
                            o2 = onClick
                            composer.updateRememberedValue(o2)
                        }
                        Ios27OptionsPanel(prefs, o2 as () -> Unit, composer, 0)
                        composer.end(false)
                    }
                    else {
                        composer.startReplaceGroup(-1936024685)
                        composer.end(false)
                    }
                }
                else {
                    composer.skipToGroupEnd()
                }
                return unit
            }


            else -> run {
                val composer = p1 as GapComposer
                val flags = p2 as Int
                // Covers classId 3 and any value not matched above; the panel appears only when
                // themeName is "skeuoui".
                if (composer.shouldExecute(1 and flags, (flags and 3) != 2)) {
                    if (s == "skeuoui") {
                        composer.startReplaceGroup(-250060510)
                        Spacer(composer, Modifier.height(10.dp))
                        val changedInstance = composer.changedInstance(context)
                        var o2 = composer.rememberedValue()
                        if (changedInstance || o2 == policy) {
                            val onClick: () -> Unit = {
                                context.startActivity(Intent(context, FloatingBarActivity::class.java))
                            }
                            o2 = onClick
                            composer.updateRememberedValue(o2)
                        }
                        SkeuoUiOptionsPanel(prefs, o2 as () -> Unit, composer, 0)
                        composer.end(false)
                    }
                    else {
                        composer.startReplaceGroup(-249821221)
                        composer.end(false)
                    }
                }
                else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
