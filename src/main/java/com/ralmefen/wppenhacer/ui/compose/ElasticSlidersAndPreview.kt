/*
 * Renders one of three parts of the elastic-messages settings screen, chosen by classId: a column
 * of five sliders, a dark gradient panel holding two draggable preview bubbles, or
 * ElasticPreviewCard. Each slider shows a prefs field's state and writes changes through an
 * ElasticSetter whose id picks that same field. The bubbles read the same prefs, so slider edits
 * reach them. An instance is used as a composable lambda, and invoke hands rendering to Content
 * through the given composer.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.cq61tech.whatsposed.R

/**
 * classId is fixed at construction, so an instance always renders the same part; showing another
 * part needs another instance.
 */
class ElasticSlidersAndPreview(
    private val prefs: ElasticMessagesPrefs,
    private val classId: Int,
    marker: Byte,
) : (Composer, Int) -> Unit {

    // The two-argument form always renders the preview card, whatever id is passed.
    constructor(prefs: ElasticMessagesPrefs, classId: Int) : this(prefs, 2, 0)

    override fun invoke(composer: Composer, changed: Int) = composer.compose { Content() }

    /** The sliders (id 0), the preview panel (id 1) or the preview card. */
    @Composable
    fun Content() {
        // Ids other than 0 and 1, negative ones included, all fall through to the preview card.
        when (classId) {
            0 -> Column(
                modifier = androidx.compose.ui.Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                // Each slider reads one prefs field and writes through the callback id bound to
                // that same field. Ids 2 to 6 here must stay paired with the fields in
                // ElasticSetter, or a slider would show one
                // value and change another. Stretch starts at 30% while the other amounts allow 0.
                ElasticSliderItem(
                    stringResource(
                        R.string.elastic_stretch_amount
                    ),
                    stringResource(R.string.elastic_stretch_amount_sum),
                    prefs.stretchAmount.state,
                    30..200,
                    "%",
                    remember(prefs) { ElasticSetter(prefs, 2) }
                )
                // remember(prefs) keeps one setter per slider across recompositions and builds a
                // new one only when a different prefs object is passed in.
                ElasticSliderItem(
                    stringResource(
                        R.string.elastic_bounce_amount
                    ),
                    stringResource(R.string.elastic_bounce_amount_sum),
                    prefs.bounceAmount.state,
                    0..200,
                    "%",
                    remember(prefs) { ElasticSetter(prefs, 3) }
                )
                ElasticSliderItem(
                    stringResource(
                        R.string.elastic_jelly_amount
                    ),
                    stringResource(R.string.elastic_jelly_amount_sum),
                    prefs.jellyAmount.state,
                    0..200,
                    "%",
                    remember(prefs) { ElasticSetter(prefs, 4) }
                )
                ElasticSliderItem(
                    stringResource(
                        R.string.elastic_tilt_amount
                    ),
                    stringResource(R.string.elastic_tilt_amount_sum),
                    prefs.tiltAmount.state,
                    0..200,
                    "%",
                    remember(prefs) { ElasticSetter(prefs, 5) }
                )
                // Hold delay uses 40..250 and a suffix with its own leading space, unlike "%". Its
                // setter id 6 lands in ElasticSetter's else branch, so that branch must stay the
                // hold-delay write.
                ElasticSliderItem(
                    stringResource(
                        R.string.elastic_hold_delay
                    ), stringResource(R.string.elastic_hold_delay_sum),
                    prefs.holdDelayMs.state, 40..250, " ms",
                        remember(prefs) { ElasticSetter(prefs, 6) }
                )
            }

            // The panel fills the width and paints a three-stop linear gradient, which by default
            // runs from the top-left to the bottom-right corner. Because background comes before
            // padding in the chain, the gradient also covers the 16 dp by 18 dp padding.
            1 -> Box(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF0E1722),
                                Color(0xFF152436),
                                Color(0xFF0E1A26)
                            )
                        )
                    )
                    .padding(horizontal = 16.dp, vertical = 18.dp),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                // The column's default alignment is Start, and each child overrides it with its
                // own align modifier, so the hint is centred and the two bubbles sit at opposite
                // edges.
                Column(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.Start
                ) {
                    // The hint colour carries its own alpha byte, so the text is drawn partly
                    // see-through over the gradient.
                    androidx.compose.material3.Text(
                        text = stringResource(R.string.elastic_preview_hint),
                        modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.CenterHorizontally),
                        color = Color(0xB8DDE8F5),
                        fontSize = 11.5.sp
                    )
                    // Both bubbles get the same prefs, so they react to the same settings. This
                    // one is passed false and sits at the start edge.
                    InteractivePreviewBubble(
                        stringResource(R.string.elastic_preview_msg1),
                        "23:54",
                        false,
                        prefs,
                        androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start)
                    )
                    // The second bubble is passed true, shows a fixed time with two check marks
                    // and is aligned to the end edge.
                    InteractivePreviewBubble(
                        stringResource(R.string.elastic_preview_msg2),
                        "23:55 ✓✓",
                        true,
                        prefs,
                        androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.End)
                    )
                }
            }

            else -> ElasticPreviewCard(prefs)
        }
    }
}
