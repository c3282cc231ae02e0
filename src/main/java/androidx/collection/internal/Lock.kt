/*
 * Lock is one open class that implements a menu callback, a zero-length animation spec, a
 * coroutine-context key, a font resolve interceptor, a scroll feedback implementation and a
 * creation-extras key. The integer classId is fixed by the constructor, and toString is the only
 * code here that reads it. Most overrides are no-ops or return constants. The companion object
 * holds a nullable shared instance and two static builders, one for an Android Typeface and one
 * for a vertical gradient.
 */
package androidx.collection.internal

import android.graphics.Typeface
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.collection.EmptyGroup
import androidx.collection.LruCache
import androidx.collection.MutableScatterMap
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradient
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.PlatformResolveInterceptor
import androidx.core.view.ScrollFeedbackProviderCompat
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.shape.MarkerEdgeTreatment
import com.google.android.material.shape.ShapePath
import org.luckypray.dexkit.wrap.`DexField$typeSign$2`
import kotlin.coroutines.CoroutineContext

/**
 * Shared implementation of several callback and spec interfaces; [classId] selects which role
 * an instance plays.
 */
public open class Lock(public val classId: Int) :
    MenuPresenter.Callback,
    VectorizedDurationBasedAnimationSpec<AnimationVector>,
    CoroutineContext.Key<CoroutineContext.Element>,
    PlatformResolveInterceptor,
    ScrollFeedbackProviderCompat.ScrollFeedbackProviderImpl,
    CreationExtras.Key<Any> {

    /**
     * Builds an instance with classId 9. The argument is only used to pick this overload.
     */
    @Suppress("UNUSED_PARAMETER")
    public constructor(typeSign: `DexField$typeSign$2`) : this(9)

    /**
     * Builds an instance with classId 11.
     */
    public constructor() : this(11) {
        LruCache<Any, Any>(16)
        @Suppress("UNUSED_VARIABLE")
        val emptyGroup = EmptyGroup
        MutableScatterMap<Any, Any>()
    }

    /**
     * Returns whether this instance's runtime type is MarkerEdgeTreatment.
     */
    public fun forceIntersection(): Boolean {
        return (this as Any) is MarkerEdgeTreatment
    }

    /**
     * Together with a zero duration, this makes the spec finish the moment it starts.
     */
    override val delayMillis: Int
        get() = 0

    override val durationMillis: Int
        get() = 0

    /**
     * Draws the edge as a single straight line to (length, 0). The center and interpolation values
     * do not change the result.
     */
    public fun getEdgePath(length: Float, center: Float, interpolation: Float, shapePath: ShapePath) {
        shapePath.lineTo(length, 0f)
    }

    // Jumps straight to the target value once play time is non-negative.
    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // A play time of -1 returns initialValue, and a play time of 0 or more returns
        // targetValue.
        if (playTimeNanos < 0L) {
            return initialValue
        }
        return targetValue
    }

    /**
     * Returns the starting velocity unchanged for every play time.
     */
    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        return initialVelocity
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    /**
     * Returning false tells the menu presenter that this callback did not handle the submenu.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    override fun onScrollLimit(inputDeviceId: Int, source: Int, axis: Int, isStart: Boolean) {}

    override fun onScrollProgress(inputDeviceId: Int, source: Int, axis: Int, deltaInPixels: Int) {}

    override fun toString(): String {
        // A classId of 6 gives a fixed name. Every other id falls back to Any.toString, which is
        // the class name plus a hash.
        return when (classId) {
            6 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }

    public companion object {
        /**
         * This mutable static field starts as null, so every reader must handle null.
         */
        @JvmField
        public var DEFAULT: Lock? = null

        @JvmStatic
        public fun createAndroidTypefaceApi28_RetOiIg(
            familyName: String?,
            weight: FontWeight,
            style: Int
        ): Typeface {
            // The common case of style 0, Normal weight and no family name returns the shared
            // default typeface without creating a new one.
            if (style == 0 && weight == FontWeight.Normal && familyName.isNullOrEmpty()) {
                return Typeface.DEFAULT
            }
            // Style 1 is italic.
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                weight.weight,
                style == 1
            )
        }

        /**
         * An end y of positive infinity makes Compose stretch the gradient across the full height
         * of the area being drawn, running top to bottom.
         */
        @JvmStatic
        public fun `verticalGradient_8A_3gB4$default`(colors: List<Color>): LinearGradient {
            return LinearGradient(
                colors = colors,
                start = Offset(0f, 0f),
                end = Offset(0f, Float.POSITIVE_INFINITY)
            )
        }
    }
}
