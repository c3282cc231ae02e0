/*
 * Builds the Elastic messages settings screen from one shared ElasticMessagesPrefs, whose state
 * values are read during composition so that a switch, slider or preset change recomposes the
 * cards that show it. Each card body is a helper object picked by an integer id and kept with
 * remember, so the same object is reused across recompositions. Each preview bubble copies the
 * current amounts into its own states and runs a spring loop in a LaunchedEffect. A pointer
 * handler and a graphics layer share those states, so the three need no other link between them.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.cq61tech.whatsposed.R
import kotlin.math.roundToInt

/**
 * The Elastic messages screen: the press switch, the live preview, the five amounts, the haptic
 * switch, and the presets with reset.
 */
@Composable
fun ElasticMessagesScreen(prefs: ElasticMessagesPrefs, onBack: () -> Unit) {
    // The scheme is handed to the switch rows, and their remember calls are keyed on it, so a
    // theme change builds new rows with the new colours.
    val scheme = MaterialTheme.colorScheme
    ScreenColumn {
        ScreenHeader(stringResource(R.string.elastic_title), onBack)
        // Reading messagePress.state here makes the whole screen recompose when the switch flips,
        // so the card's colour follows it.
        Card(
            shape = MaterialTheme.shapes.extraLarge,
            colors = CardDefaults.cardColors(containerColor = if (prefs.messagePress.state) scheme.primaryContainer else scheme.surfaceContainerHigh),
        ) { remember(prefs, scheme) { ElasticSwitchRow(prefs, scheme, 0) }.Content() }
        ElasticPreviewCard(prefs)
        Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge) {
            // Id 0 selects the slider column.
            remember(prefs) { ElasticSlidersAndPreview(prefs, 0, 0) }.Content()
        }
        Card(shape = MaterialTheme.shapes.extraLarge) {
            // Id 1 selects the haptic row; any id other than 0 would draw the same row.
            remember(prefs, scheme) { ElasticSwitchRow(prefs, scheme, 1) }.Content()
        }
        SectionCard(stringResource(R.string.elastic_presets), null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Index i maps to action id i + 1: soft is 1, jelly is 2, bouncy is 3. Bouncy
                // comes from the action's fallback branch, so the list order and the ids must
                // change together.
                listOf(R.string.elastic_preset_soft, R.string.elastic_preset_jelly, R.string.elastic_preset_bouncy).forEachIndexed { i, label ->
                    FilledTonalButton(
                        onClick = remember(prefs) { ElasticPresetAction(prefs, i + 1) },
                        modifier = Modifier.weight(1f),
                    ) { Text(stringResource(label), maxLines = 1) }
                }
            }
            // Id 0 calls reset, which restores the five amounts and haptic but leaves the press
            // switch as it is.
            WideOutlinedButton(stringResource(R.string.elastic_reset), null, remember(prefs) { ElasticPresetAction(prefs, 0) })
        }
    }
}

/** The card around the dark preview panel. */
@Composable
fun ElasticPreviewCard(prefs: ElasticMessagesPrefs) {
    Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.extraLarge) {
        // The id must stay 1, because the fallback branch of ElasticSlidersAndPreview calls this
        // function again.
        remember(prefs) { ElasticSlidersAndPreview(prefs, 1, 0) }.Content()
    }
}

/** One amount: its title and value, its summary, and a slider over [range]. */
@Composable
fun ElasticSliderItem(title: String, summary: String, value: Int, range: IntRange, suffix: String, onValueChange: (Int) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
            // The value is shown with its unit, so 120 with "%" shows "120%" and 95 with " ms"
            // shows "95 ms".
            Text("$value$suffix", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
        }
        Text(summary, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The slider works in floats and each change is rounded back to an Int, so 95.6 is stored
        // as 96.
        Slider(
            value = value.toFloat(),
            onValueChange = { onValueChange(it.roundToInt()) },
            valueRange = range.first.toFloat()..range.last.toFloat(),
        )
    }
}

/**
 * A chat bubble of the preview that can be dragged: the drag handler sets the spring targets from
 * the amounts, the spring loop moves the bubble towards them every frame, and the layer draws it.
 */
@Composable
fun InteractivePreviewBubble(text: String, time: String, outgoing: Boolean, prefs: ElasticMessagesPrefs, modifier: Modifier) {
    val view = LocalView.current
    val density = LocalDensity.current.density
    // Percentages become factors: 120 gives 1.2f and 0 gives 0f.
    val stretchScale = rememberCurrent(prefs.stretchAmount.state / 100f)
    val bounceScale = rememberCurrent(prefs.bounceAmount.state / 100f)
    val jellyScale = rememberCurrent(prefs.jellyAmount.state / 100f)
    val tiltScale = rememberCurrent(prefs.tiltAmount.state / 100f)
    val hapticOn = rememberCurrent(prefs.haptic.state)
    // This flag is shared by the drag handler and the spring loop.
    val dragging = remember { mutableStateOf(false) }
    // It holds seven floats, as many as the animated values below, and is kept across
    // recompositions.
    val vel = remember { FloatArray(7) }
    val dragDx = remember { mutableFloatStateOf(0f) }
    val dragDy = remember { mutableFloatStateOf(0f) }
    // Offset, scale and rotations (Z, X, Y), each with its target; all rest at 0 or scale 1.
    val tx = remember { mutableFloatStateOf(0f) }
    val targetTx = remember { mutableFloatStateOf(0f) }
    val ty = remember { mutableFloatStateOf(0f) }
    val targetTy = remember { mutableFloatStateOf(0f) }
    val sx = remember { mutableFloatStateOf(1f) }
    val targetSx = remember { mutableFloatStateOf(1f) }
    val sy = remember { mutableFloatStateOf(1f) }
    val targetSy = remember { mutableFloatStateOf(1f) }
    val rot = remember { mutableFloatStateOf(0f) }
    val targetRot = remember { mutableFloatStateOf(0f) }
    val rx = remember { mutableFloatStateOf(0f) }
    val targetRx = remember { mutableFloatStateOf(0f) }
    val ry = remember { mutableFloatStateOf(0f) }
    val targetRy = remember { mutableFloatStateOf(0f) }
    // The Unit key starts the loop once per bubble and cancels it when the bubble leaves
    // composition. Newer amounts reach the loop through the states, so it never needs a restart.
    LaunchedEffect(Unit) {
        PreviewBubbleSpring(
            bounceScale, dragging, vel, tx, targetTx, ty, targetTy, sx, targetSx, sy, targetSy, rot, targetRot, rx, targetRx, ry, targetRy,
        ).invoke(this)
    }
    // Only view and density rebuild the handler. Every other input is a state object that it reads
    // when it runs.
    val dragHandler = remember(view, density) {
        PreviewBubbleDrag(
            view, dragging, dragDx, dragDy, hapticOn, density, vel, stretchScale, targetTx, targetTy, bounceScale, jellyScale,
            tx, ty, tiltScale, targetSx, targetSy, targetRot, targetRx, targetRy,
        )
    }
    // Compose's default camera distance, 8, as the depth.
    val layer = remember { PreviewBubbleLayer(8f, tx, ty, sx, sy, rot, rx, ry) }
    // The 4 dp corner marks the tail: bottom-end for outgoing bubbles and bottom-start for
    // incoming ones.
    val shape = if (outgoing) RoundedCornerShape(18.dp, 18.dp, 4.dp, 18.dp) else RoundedCornerShape(18.dp, 18.dp, 18.dp, 4.dp)
    // The clip and background come after graphicsLayer, so the rounded, coloured shape moves,
    // scales and tilts together with the layer.
    Column(
        modifier = modifier
            .widthIn(max = 260.dp)
            .pointerInput(Unit, dragHandler)
            .graphicsLayer(layer)
            .clip(shape)
            .background(if (outgoing) Color(0xFF005C4B) else Color(0xFF202C33))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(text, color = Color(0xFFE9EDEF), fontSize = 15.sp)
        Text(time, modifier = Modifier.align(Alignment.End), color = Color(0xA8E9EDEF), fontSize = 11.sp)
    }
}

/** A state that holds the latest [value], for the drag handler and the spring loop to read. */
@Composable
private fun <T> rememberCurrent(value: T): MutableState<T> = remember { mutableStateOf(value) }.apply { this.value = value }

/** The drag start of a preview bubble: the drag begins from zero (the tick comes when the bubble is let go). */
class PreviewBubbleDragStart(
    private val view: View,
    private val dragging: MutableState<Boolean>,
    private val dragDx: MutableFloatState,
    private val dragDy: MutableFloatState,
    private val hapticOn: MutableState<Boolean>,
    private val id: Int,
) : (Offset) -> Unit {
    /**
     * The start offset and id are not used. Only the dragging flag and the two drag totals change,
     * and the totals start from zero for each new drag.
     */
    override fun invoke(start: Offset) {
        dragging.value = true
        dragDx.floatValue = 0f
        dragDy.floatValue = 0f
    }
}
