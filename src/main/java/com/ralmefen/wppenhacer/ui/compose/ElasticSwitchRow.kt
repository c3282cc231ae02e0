/*
 * Renders one settings row with a title, a summary and a Switch, choosing by classId between the
 * row for prefs.messagePress and the row for prefs.haptic. The Switch shows the field's state and
 * writes each flip through an ElasticSetter that is built once per prefs object. The next
 * recomposition then reads the new state. Colours come from the ColorScheme passed to the
 * constructor, and text styles come from MaterialTheme.typography.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.cq61tech.whatsposed.R

class ElasticSwitchRow(
    private val prefs: ElasticMessagesPrefs,
    private val scheme: ColorScheme,
    private val classId: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.compose { Content() }

    /** The enable row (id 0) or the haptic row. */
    @Composable
    fun Content() {
        // Only 0 selects the enable row; every other id, negative ones included, renders the
        // haptic row.
        when (classId) {
            0 -> {
                // The enable state is read from prefs.messagePress, and both texts take
                // primary-container colours while it is on.
                val press = prefs.messagePress
                // The enable row uses wider padding (18 dp by 14 dp) than the haptic row (16 dp by
                // 12 dp).
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 gives the text column all the width the Switch leaves, which pushes
                    // the Switch to the end edge and makes long text wrap instead of running under
                    // it.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The title uses titleMedium in SemiBold, a step above the haptic row's
                        // titleSmall in Medium.
                        Text(
                            stringResource(R.string.elastic_enable_title),
                            color = if (press.state) scheme.onPrimaryContainer else scheme.onSurfaceVariant,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The summary takes the same on/off colour as the title, but copy sets its
                        // alpha to 0.8, replacing rather than multiplying whatever alpha the
                        // scheme colour had.
                        Text(
                            stringResource(R.string.elastic_message_press_sum),
                            color = (if (press.state) scheme.onPrimaryContainer else scheme.onSurfaceVariant).copy(
                                alpha = 0.8f
                            ),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Keyed on prefs, so the callback object is rebuilt only when prefs
                    // changes. Id 0 writes back to prefs.messagePress, the same field read above.
                    Switch(
                        checked = press.state,
                        onCheckedChange = remember(prefs) { ElasticSetter(prefs, 0) }
                    )
                }
            }

            else -> {
                // The haptic state is read from prefs.haptic, and unlike the enable row
                // its colours stay the same whatever the state.
                val haptic = prefs.haptic
                // Same layout as the enable row: a weighted text column followed by the Switch.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 again leaves the Switch only its natural width at the end.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // onSurface for the title and onSurfaceVariant for the summary give the
                        // two lines different emphasis.
                        Text(
                            stringResource(R.string.elastic_haptic),
                            color = scheme.onSurface,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            stringResource(R.string.elastic_haptic_sum),
                            color = scheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Id 1 writes back to prefs.haptic, matching the read above.
                    Switch(
                        checked = haptic.state,
                        onCheckedChange = remember(prefs) { ElasticSetter(prefs, 1) }
                    )
                }
            }
        }
    }
}
