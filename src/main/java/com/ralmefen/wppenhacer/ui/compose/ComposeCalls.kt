@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST", "FunctionName")
@file:OptIn(InternalComposeApi::class, ExperimentalMaterial3Api::class)

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.Text
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.materialize
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/*
 * The first commit writes many composable bodies in the form that the Compose compiler emits: each
 * takes the Composer and its changed flags, and calls library functions by their compiled names
 * (file facades, mangled names, the default-argument mask last). The objects below are those calls
 * in their source form; each such file imports them under the names it calls, for example
 * `import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt`.
 */

/** Runs [content] at the composer's current position, as a call from a composable would. */
fun Composer.compose(content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(this, 0)

/** Runs a composable that returns a value at the composer's current position. */
fun <T> Composer.composeValue(content: @Composable () -> T): T = (content as (Composer, Int) -> T)(this, 0)

/** The written bodies pass shouldExecute's arguments the other way round. */
fun Composer.shouldExecute(forced: Int, parametersChanged: Boolean): Boolean = shouldExecute(parametersChanged, forced)

/** Closes the node (true) or the replace group (false) that the body opened last. */
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()

fun Composer.currentCompositionLocalScope(): CompositionLocalMap = currentCompositionLocalMap

fun AbsoluteAlignment.materializeModifier(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)

/** The shape of segment [index] of [count]: only the outer ends are rounded. */
fun SegmentedButtonDefaults.itemShape(index: Int, count: Int, composer: Composer): Shape =
    composer.composeValue { itemShape(index, count) }

/** Runs a composable lambda object of the written bodies (content, label or icon slot). */
@Composable
internal fun Any.content() {
    ComposableInvoke.invoke(this, androidx.compose.runtime.currentComposer, 0)
}

/** A compiled default mask has the bit of every argument that was left out set. */
internal fun Int.given(bit: Int): Boolean = this and (1 shl bit) == 0

/** Colours come as Color, or as the packed Long of a compiled call (0 for "unspecified"). */
internal fun Any?.asColor(): Color = when (this) {
    is Color -> this
    is Long -> if (this == 0L) Color.Unspecified else Color(this.toULong())
    else -> Color.Unspecified
}

internal fun Any?.asTextUnit(): TextUnit = when (this) {
    is TextUnit -> this
    is Long -> if (this == 0L) TextUnit.Unspecified else TextUnit(this)
    else -> TextUnit.Unspecified
}

/** Updater, the outlined node steps and the restart flags. */
object NodeCalls {
    fun <T, V> set_impl(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

    fun <T> reconcile_impl(composer: Composer, block: T.() -> Unit) = Updater<T>(composer).reconcile(block)

    fun updateChangedFlags(flags: Int): Int = androidx.compose.runtime.updateChangedFlags(flags)

    /** Sets the composite key hash, then reconciles the deactivated-node assertion. */
    fun <T> m(hash: Int, composer: Composer, setHash: T.(Int) -> Unit, same: Composer, assertion: T.() -> Unit) {
        set_impl(composer, hash, setHash)
        reconcile_impl(same, assertion)
    }
}

/** String resources read through the composition, so they follow the configuration. */
object StringCalls {
    fun stringResource(id: Int, composer: Composer): String {
        composer.consume(LocalConfiguration)
        return composer.consume(LocalContext).resources.getString(id)
    }

    fun stringResource(id: Int, args: Array<Any>, composer: Composer): String {
        composer.consume(LocalConfiguration)
        return composer.consume(LocalContext).resources.getString(id, *args)
    }
}

/** Theme values and composable lambdas. */
object ThemeCalls {
    val LocalTypography get() = androidx.compose.material3.LocalTypography

    fun rememberComposableLambda(key: Int, block: Any, composer: Composer) = composableLambda(composer, key, true, block)
}

/** Layout policies and modifiers. */
object LayoutCalls {
    val Top: Arrangement.Vertical = Arrangement.Top
    val Start: Arrangement.Horizontal = Arrangement.Start
    val SpaceBetween: Arrangement.HorizontalOrVertical = Arrangement.SpaceBetween
    val RectangleShape: Shape = androidx.compose.ui.graphics.RectangleShape

    fun padding_3ABfNKs(modifier: Modifier, all: Float) = modifier.padding(all.dp)

    fun padding_VpY3zN4(modifier: Modifier, horizontal: Float, vertical: Float) = modifier.padding(horizontal.dp, vertical.dp)

    fun `padding_VpY3zN4$default`(modifier: Modifier, horizontal: Float, vertical: Float, mask: Int) =
        modifier.padding(if (mask.given(0)) horizontal.dp else 0.dp, if (mask.given(1)) vertical.dp else 0.dp)

    fun size_3ABfNKs(modifier: Modifier, size: Float) = modifier.size(size.dp)

    fun size_VpY3zN4(modifier: Modifier, width: Float, height: Float) = modifier.size(width.dp, height.dp)

    fun fillMaxWidth(modifier: Modifier, fraction: Float) = modifier.fillMaxWidth(fraction)

    fun background_bw27NRU(modifier: Modifier, color: Any?, shape: Shape) = modifier.background(color.asColor(), shape)

    fun clip(modifier: Modifier, shape: Shape) = modifier.clip(shape)

    fun RoundedCornerShape_0680j_4(radius: Float) = RoundedCornerShape(radius.dp)

    fun Color(value: Long) = androidx.compose.ui.graphics.Color(value)

    fun rememberScrollState(composer: Composer) = composer.composeValue { androidx.compose.foundation.rememberScrollState() }

    /** The written call lost its receiver; the row scrolls its own content. */
    fun `horizontalScroll$default`(state: ScrollState) = Modifier.horizontalScroll(state)

    fun rowMeasurePolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int) =
        composer.composeValue { androidx.compose.foundation.layout.rowMeasurePolicy(arrangement, alignment) }

    fun columnMeasurePolicy(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int) =
        composer.composeValue { androidx.compose.foundation.layout.columnMeasurePolicy(arrangement, alignment) }

    fun maybeCachedBoxMeasurePolicy(alignment: Alignment, propagateMinConstraints: Boolean) =
        androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints)

    fun Box(modifier: Modifier, composer: Composer, changed: Int) = composer.compose { Box(modifier) }
}

/** Material components by their compiled names. */
object MaterialCalls {
    fun Text_Nvy7gAk(
        text: String?, modifier: Modifier?, color: Any?, fontSize: Any?, fontWeight: FontWeight?, letterSpacing: Any?,
        textDecoration: TextDecoration?, lineHeight: Any?, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        style: TextStyle?, composer: Composer, changed: Int, changed1: Int, default: Int,
    ) = composer.compose {
        // Bits of Text(text, modifier, color, autoSize, fontSize, fontStyle, fontWeight, fontFamily,
        // letterSpacing, textDecoration, textAlign, lineHeight, overflow, softWrap, maxLines, minLines,
        // onTextLayout, style).
        Text(
            text.orEmpty(),
            modifier = if (default.given(1)) modifier ?: Modifier else Modifier,
            color = if (default.given(2)) color.asColor() else Color.Unspecified,
            fontSize = if (default.given(4)) fontSize.asTextUnit() else TextUnit.Unspecified,
            fontWeight = if (default.given(6)) fontWeight else null,
            letterSpacing = if (default.given(8)) letterSpacing.asTextUnit() else TextUnit.Unspecified,
            textDecoration = if (default.given(9)) textDecoration else null,
            lineHeight = if (default.given(11)) lineHeight.asTextUnit() else TextUnit.Unspecified,
            overflow = if (default.given(12)) TextOverflow(overflow) else TextOverflow.Clip,
            softWrap = if (default.given(13)) softWrap else true,
            maxLines = if (default.given(14)) maxLines else Int.MAX_VALUE,
            minLines = if (default.given(15)) minLines else 1,
            style = if (default.given(17) && style != null) style else androidx.compose.material3.LocalTextStyle.current,
        )
    }

    fun Icon_ww6aTOc(
        imageVector: ImageVector, contentDescription: String?, modifier: Modifier?, tint: Any?,
        composer: Composer, changed: Int, default: Int,
    ) = composer.compose {
        Icon(
            imageVector, contentDescription,
            if (default.given(2)) modifier ?: Modifier else Modifier,
            if (default.given(3)) tint.asColor() else LocalContentColor.current,
        )
    }

    fun IconButton(
        onClick: Function0<*>, modifier: Modifier?, enabled: Boolean, colors: IconButtonColors?, interactionSource: Any?,
        content: Any, composer: Composer, changed: Int, default: Int,
    ) = composer.compose {
        IconButton(
            { onClick() },
            if (default.given(1)) modifier ?: Modifier else Modifier,
            if (default.given(2)) enabled else true,
        ) { content.content() }
    }

    fun FilterChip(
        selected: Boolean, onClick: () -> Unit, label: Any, modifier: Modifier?, enabled: Boolean,
        leadingIcon: Any?, trailingIcon: Any?, shape: Shape?, colors: Any?, composer: Composer, changed: Int, default: Int,
    ) = composer.compose {
        FilterChip(
            selected, onClick, { label.content() },
            if (default.given(3)) modifier ?: Modifier else Modifier,
            if (default.given(4)) enabled else true,
        )
    }

    fun Switch(
        checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier, enabled: Boolean, colors: SwitchColors,
        composer: Composer, changed: Int, default: Int,
    ) = composer.compose { Switch(checked, onCheckedChange, modifier, enabled = enabled, colors = colors) }

    fun SingleChoiceSegmentedButtonRow_uFdPcIQ(
        modifier: Modifier, space: Float, content: Any,
        composer: Composer, changed: Int,
    ) = composer.compose {
        // 0 stands for the default space, which lets neighbouring borders overlap.
        SingleChoiceSegmentedButtonRow(modifier, if (space == 0f) SegmentedButtonDefaults.BorderWidth else space.dp) {
            ComposableInvoke.invoke(content, this, androidx.compose.runtime.currentComposer, 0)
        }
    }

    fun SegmentedButton(
        scope: SingleChoiceSegmentedButtonRowScope, selected: Boolean, onClick: () -> Unit, shape: Shape, modifier: Modifier?,
        enabled: Boolean, colors: Any?, border: Any?, interactionSource: Any?, icon: Any?, label: Any,
        composer: Composer, changed: Int, default: Int,
    ) = composer.compose {
        with(scope) {
            SegmentedButton(
                selected, onClick, shape,
                if (default.given(3)) modifier ?: Modifier else Modifier,
                if (default.given(4)) enabled else true,
            ) { label.content() }
        }
    }
}

/** Chip and button content of the written bodies: 20 an option's label, 22 an icon. */
class LabelContent(private val kind: Int, private val value: Any) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) = composer.compose {
        when (kind) {
            20 -> Text((value as AppFonts.Option).label)
            else -> Icon(value as ImageVector, contentDescription = null)
        }
    }
}

/** The content of the back buttons: the back arrow. */
object BackIconContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) = composer.compose {
        Icon(WpIcons.Back, contentDescription = androidx.compose.ui.res.stringResource(io.github.cq61tech.whatsposed.R.string.wpui_back))
    }
}
