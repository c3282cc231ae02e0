/*
 * Holds stateless static helpers: string concatenation and StringBuilder appends, a
 * GradientDrawable factory, and a view-state switch for fragment transitions. It also has a closer
 * that handles several kinds of resource and lookups that turn small int codes into names. Each
 * method works only on its arguments. The only side effects outside them are the view changes in
 * _applyState and the executor shutdown in closeResource.
 */
package com.ralmefen.wppenhacer

import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.core.`AnimationEndReason$EnumUnboxingLocalUtility`
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManagerImpl
import com.torsazo.kavaref.condition.MethodCondition
import okhttp3.`HttpUrl$$ExternalSyntheticBUOutline0`
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

object WppXposedHelpers {
    @JvmStatic
    fun firstConditionMatch(os: Array<Any?>, i: Int, condition: MethodCondition): Any? {
        // Only the first i arguments become parameter conditions. copyOf truncates the array, pads
        // it with nulls when i exceeds its size, and throws when i is negative.
        condition.parameters(*os.copyOf(i))
        return condition.build().first()
    }

    @JvmStatic
    fun concat(s: String, s1: String): String {
        return "$s$s1"
    }

    @JvmStatic
    fun concatWithFragment(s: String, fragment: Fragment, s1: String): String {
        return "$s$fragment$s1"
    }

    @JvmStatic
    fun newClassCastException(iterator: Iterator<*>): ClassCastException {
        // Advances the iterator by one element before building the exception. An exhausted
        // iterator throws NoSuchElementException, and a null element makes the cast throw.
        iterator.next() as Any
        return ClassCastException()
    }

    @JvmStatic
    fun buildStringBuilder(s: String, s1: String, s2: String, s3: String, s4: String): StringBuilder {
        val builder = StringBuilder(s)
        return builder.append(s1).append(s2).append(s3).append(s4)
    }

    @JvmStatic
    fun createShapeDrawable(i: Int): GradientDrawable {
        val drawable = GradientDrawable()
        // The int is taken as a GradientDrawable shape constant such as RECTANGLE or OVAL. Colours
        // and corners are left to the caller.
        drawable.shape = i
        return drawable
    }

    @JvmStatic
    fun appendMixed(builder: StringBuilder, i: Int, s: String, i1: Int, s1: String) {
        // Ints are appended as decimal text, so (3, "x", 4, "y") adds "3x4y" to the builder.
        builder.append(i).append(s).append(i1).append(s1)
    }

    @JvmStatic
    fun appendFour(builder: StringBuilder, s: String, s1: String, s2: String, s3: String) {
        builder.append(s).append(s1).append(s2).append(s3)
    }

    @JvmStatic
    fun appendTwo(builder: StringBuilder, s: String, s1: String): String {
        // The passed builder is changed too, and the returned string holds all of its contents,
        // not just the two parts appended here.
        val result = builder.append(s).append(s1)
        return result.toString()
    }

    @JvmStatic
    fun _applyState(i: Int, view: View, group: ViewGroup) {
        FragmentManagerImpl.isLoggingEnabled(2)
        // ordinal turns the int state code into a zero-based index, so the branch numbers below
        // are ordinals, not raw codes.
        when (`AnimationEndReason$EnumUnboxingLocalUtility`.ordinal(i)) {
            // Index 0 detaches the view from its parent. A view whose parent is not a ViewGroup is
            // left alone.
            0 -> {
                val mTransitioningView = view
                val mContainer = mTransitioningView.parent as? ViewGroup
                if (mContainer != null) {
                    if (FragmentManagerImpl.isLoggingEnabled(2)) {
                        mTransitioningView.toString()
                        mContainer.toString()
                    }
                    mContainer.removeView(mTransitioningView)
                }
            }
            // Index 1 adds the view to the given group only when it has no ViewGroup parent, so a
            // view already attached elsewhere stays where it is. It is made visible in either
            // case.
            1 -> {
                if (FragmentManagerImpl.isLoggingEnabled(2)) {
                    view.toString()
                }
                val mTransitioningView = view
                val mContainer = mTransitioningView.parent as? ViewGroup
                if (mContainer == null) {
                    if (FragmentManagerImpl.isLoggingEnabled(2)) {
                        mTransitioningView.toString()
                        group.toString()
                    }
                    group.addView(mTransitioningView)
                }
                mTransitioningView.visibility = View.VISIBLE
            }
            // Index 2 uses GONE, which frees the view's layout space, while index 3 uses
            // INVISIBLE, which keeps it.
            2 -> {
                if (FragmentManagerImpl.isLoggingEnabled(2)) {
                    view.toString()
                }
                view.visibility = View.GONE
            }
            3 -> {
                if (FragmentManagerImpl.isLoggingEnabled(2)) {
                    view.toString()
                }
                view.visibility = View.INVISIBLE
            }
            else -> `HttpUrl$$ExternalSyntheticBUOutline0`.m()
        }
    }

    @JvmStatic
    fun closeResource(closeable: AutoCloseable?) {
        // The type checks run in a fixed order: AutoCloseable, ExecutorService, TypedArray, then
        // MediaMetadataRetriever. A null argument matches none of them and ends in
        // IllegalArgumentException.
        val resource: Any? = closeable
        if (resource is AutoCloseable) {
            resource.close()
        } else {
            if (resource !is ExecutorService) {
                if (resource is TypedArray) {
                    resource.recycle()
                } else {
                    if (resource !is MediaMetadataRetriever) {
                        throw IllegalArgumentException()
                    }
                    resource.release()
                }
            } else if (resource !== ForkJoinPool.commonPool()) {
                var terminated = resource.isTerminated
                if (!terminated) {
                    // shutdown lets queued tasks finish, and the loop below keeps waiting in
                    // one-day slices until the executor reports termination.
                    resource.shutdown()
                    var interrupted = false

                    while (!terminated) {
                        try {
                            terminated = resource.awaitTermination(1L, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            // The first interrupt escalates to shutdownNow, which interrupts
                            // running tasks. Later interrupts are absorbed while the wait goes on.
                            if (!interrupted) {
                                resource.shutdownNow()
                                interrupted = true
                            }
                        }
                    }

                    if (interrupted) {
                        // Sets the interrupt flag again once the wait is over, so the caller can
                        // still see that the thread was interrupted.
                        Thread.currentThread().interrupt()
                    }
                }
            }
        }
    }

    @JvmStatic
    fun stringValueOfProcessType(i: Int): String {
        // Codes start at 1, so 0 or anything above 3 yields the four-letter text "null" rather
        // than a null reference. The two lookups below follow the same rule.
        return when (i) {
            1 -> "ZYGOTE"
            2 -> "PACKAGE"
            3 -> "SYSTEM_SERVER"
            else -> "null"
        }
    }

    @JvmStatic
    fun stringValueOfJournalMode(i: Int): String {
        return when (i) {
            1 -> "AUTOMATIC"
            2 -> "TRUNCATE"
            3 -> "WRITE_AHEAD_LOGGING"
            else -> "null"
        }
    }

    @JvmStatic
    fun stringValueOf(i: Int): String {
        return when (i) {
            1 -> "Ltr"
            2 -> "Rtl"
            else -> "null"
        }
    }

    @JvmStatic
    fun name(i: Int): String {
        // Unlike the other lookups, an unknown code here throws NullPointerException instead of
        // returning "null". Valid codes run from 1 to 9.
        return when (i) {
            1 -> "NONE"
            2 -> "LEFT"
            3 -> "TOP"
            4 -> "RIGHT"
            5 -> "BOTTOM"
            6 -> "BASELINE"
            7 -> "CENTER"
            8 -> "CENTER_X"
            9 -> "CENTER_Y"
            else -> throw NullPointerException()
        }
    }
}
