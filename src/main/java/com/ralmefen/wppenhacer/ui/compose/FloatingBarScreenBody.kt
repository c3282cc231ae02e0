@file:Suppress("UNCHECKED_CAST", "FunctionName")

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import io.github.cq61tech.whatsposed.R

/** The corners of the floating-bar screen's preview cards. */
val CardShape: Shape = RoundedCornerShape(28.dp)

/** A screen's scrolling column, inside the system bars, with 16 dp around and between its rows. */
@Composable
fun ScreenColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).safeDrawingPadding().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}

/** A screen's header: the back button and the title. */
@Composable
fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(WpIcons.Back, contentDescription = stringResource(R.string.wpui_back)) }
        Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * The floating-bar screen: the header with the back button, the enable switch, the two previews
 * (the bar alone, then over a mock chat list), and a card for each section of [FloatingBarScreenContent].
 */
@Composable
fun FloatingBarScreenBody(prefs: FloatingBarPrefs, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(WpIcons.Back, contentDescription = stringResource(R.string.wpui_back)) }
        Text(stringResource(R.string.wpfb_title), style = MaterialTheme.typography.headlineSmall)
    }
    with(FloatingBarScreenContent(prefs)) {
        Card(modifier = Modifier.fillMaxWidth(), shape = CardShape) {
            Column(modifier = Modifier.padding(20.dp)) { EnableSection() }
        }
        BarPreview(prefs)
        BackdropPreview(prefs)
        SectionCard(stringResource(R.string.wpfb_presets), null) { PresetSection() }
        SectionCard(stringResource(R.string.wpfb_geometry), null) { GeometrySection() }
        SectionCard(stringResource(R.string.wpfb_indicator), null) { IndicatorSection() }
        SectionCard(stringResource(R.string.wpfb_labels), null) { LabelsSection() }
        SectionCard(stringResource(R.string.wpfb_behavior), null) { BehaviorSection() }
        SectionCard(stringResource(R.string.wpfb_actions), null) { ActionsSection() }
    }
}

/** The second preview: the bar over [MockBackdrop], in the colours that [BarPreview] picks. */
@Composable
private fun BackdropPreview(prefs: FloatingBarPrefs) {
    val scheme = MaterialTheme.colorScheme
    val selected = if (prefs.iconSelected.state != 0) Color(prefs.iconSelected.state) else scheme.onSurface
    val unselected = if (prefs.iconUnselected.state != 0) Color(prefs.iconUnselected.state) else scheme.onSurfaceVariant
    val indicator = if (prefs.indicatorColor.state != 0) Color(prefs.indicatorColor.state) else scheme.secondaryContainer
    FloatingBarBoxContainer(
        (if (prefs.iconSize.state > 0) prefs.iconSize.state else 24).toFloat(),
        prefs.labelGap.state.toFloat(),
        prefs,
        RoundedCornerShape(prefs.radius.state.dp),
        scheme,
        prefs.glass.state,
        if (prefs.indicator.state == "oval") CircleShape else RoundedCornerShape(16.dp),
        indicator.value.toLong(),
        selected.value.toLong(),
        unselected.value.toLong(),
        0,
    ).invoke(currentComposer, 0)
}

/**
 * The bar of [BarPreview]: glass tints it white, or black when [dark], at the glass opacity;
 * without glass it is opaque. The shadow switch gives it a shadow.
 */
@Composable
fun FloatingBarContent(
    prefs: FloatingBarPrefs,
    shape: RoundedCornerShape,
    dark: Boolean,
    scheme: ColorScheme,
    indShape: RoundedCornerShape,
    indColor: Color,
    selColor: Color,
    unsColor: Color,
    iconSize: Int,
) {
    val color = if (prefs.glass.state) (if (dark) Color.Black else Color.White).copy(alpha = prefs.glassAlpha.state / 100f)
    else scheme.surfaceContainer
    Surface(Modifier.fillMaxWidth(), shape = shape, color = color, shadowElevation = if (prefs.shadow.state) 6.dp else 0.dp) {
        PreviewTabRow(prefs, indShape, indColor, selColor, unsColor, iconSize.toFloat(), prefs.labelGap.state.toFloat(), 0)
    }
}

/**
 * The content of [FloatingBarBoxContainer]: the mock chat list, and the bar at its bottom with the
 * stored margins (at most a quarter of the width at the sides). [size] is the icon size and
 * [spacing] the label gap, both in dp; [background] is the indicator's fill behind the selected tab.
 */
class FloatingBarPreviewContent(
    private val size: Float,
    private val spacing: Float,
    private val prefs: FloatingBarPrefs,
    private val barShape: RoundedCornerShape,
    private val scheme: ColorScheme,
    private val glass: Boolean,
    private val indicatorShape: RoundedCornerShape,
    private val background: Long,
    private val selected: Long,
    private val unselected: Long,
    private val selectedIndex: Int,
) : (BoxWithConstraintsScope, Composer, Int) -> Unit {
    override fun invoke(scope: BoxWithConstraintsScope, composer: Composer, changed: Int) = composer.compose {
        with(scope) {
            MockBackdrop(Modifier.fillMaxSize())
            val color = if (glass) scheme.surface.copy(alpha = prefs.glassAlpha.state / 100f) else scheme.surfaceContainer
            Surface(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .padding(horizontal = min(prefs.sideMargin.state.dp, maxWidth / 4), vertical = prefs.bottomMargin.state.dp),
                shape = barShape,
                color = color,
                shadowElevation = if (prefs.shadow.state) 6.dp else 0.dp,
            ) {
                PreviewTabRow(
                    prefs, indicatorShape, background.asColor(), selected.asColor(), unselected.asColor(), size, spacing, selectedIndex,
                )
            }
        }
    }
}

/** The four [previewTabs]: the selected one in the indicator, labels unless hidden. */
@Composable
private fun PreviewTabRow(
    prefs: FloatingBarPrefs, indShape: Shape, indColor: Color, selColor: Color, unsColor: Color, iconSize: Float, gap: Float, selected: Int,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = (8 + prefs.padH.state).dp, vertical = (6 + prefs.padV.state).dp),
        horizontalArrangement = Arrangement.SpaceAround,
    ) {
        previewTabs.forEachIndexed { i, tab ->
            val tint = if (i == selected) selColor else unsColor
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.clip(indShape).background(if (i == selected) indColor else Color.Transparent)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                ) {
                    Icon(tab.icon, contentDescription = null, modifier = Modifier.size(iconSize.dp), tint = tint)
                }
                if (!prefs.hideLabels.state) {
                    val textSize = prefs.textSize.state
                    Text(
                        stringResource(tab.label), Modifier.padding(top = gap.dp), color = tint, maxLines = 1,
                        fontSize = if (textSize > 0) textSize.sp else TextUnit.Unspecified, style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** BoxWithConstraints as FloatingBarBoxContainer calls it: a null alignment is the top start. */
object FloatingBarCalls {
    fun BoxWithConstraints(modifier: Modifier, alignment: Alignment?, content: Any, composer: Composer, changed: Int) = composer.compose {
        androidx.compose.foundation.layout.BoxWithConstraints(modifier, alignment ?: Alignment.TopStart) {
            ComposableInvoke.invoke(content, this, currentComposer, 0)
        }
    }
}

/** The colour dialog's confirm button: hands on the picked colour. */
@Composable
fun ColorConfirm(onColor: (Int) -> Unit, color: Int) {
    TextButton(onClick = { onColor(color) }) { Text(stringResource(android.R.string.ok)) }
}

@Composable
fun DialogDismiss(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
}

/** The colour dialog's body: the picked colour, then hue, saturation and brightness sliders. */
@Composable
fun ColorSliders(color: Int, h: Float, s: Float, v: Float, onH: (Float) -> Unit, onS: (Float) -> Unit, onV: (Float) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(12.dp)).background(Color(color)))
        SliderRow(stringResource(R.string.wpfb_hue), h, 0f..360f, "°", onValueChange = onH)
        SliderRow(stringResource(R.string.wpfb_saturation), s * 100f, 0f..100f, " %") { onS(it / 100f) }
        SliderRow(stringResource(R.string.wpfb_brightness), v * 100f, 0f..100f, " %") { onV(it / 100f) }
    }
}

/** [IntSliderBody] in its own restart group, restarted by [IntSliderContent]. */
@Composable
fun IntSlider(label: String, item: IntState, range: IntRange, suffix: String, enabled: Boolean = true, showAuto: Boolean = false) =
    IntSlider(label, item, range, suffix, enabled, showAuto, currentComposer, 0, 0)

/** IntSlider as compiled callers pass it: bit 4 of [default] leaves enabled at true, bit 5 showAuto at false. */
@JvmName("IntSliderCall")
fun IntSlider(
    label: String, item: IntState, range: IntRange, suffix: String, enabled: Boolean, showAuto: Boolean,
    composer: Composer, changed: Int, default: Int,
) {
    val restartable = composer.startRestartGroup(-1404231586)
    restartable.compose {
        IntSliderBody(label, item, range, suffix, if (default.given(4)) enabled else true, if (default.given(5)) showAuto else false)
    }
    restartable.endRestartGroup()?.updateScope(IntSliderContent(label, item, range, suffix, enabled, showAuto, changed, default))
}
