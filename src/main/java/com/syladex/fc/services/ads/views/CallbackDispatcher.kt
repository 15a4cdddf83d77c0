/*
 * Adapts one object to many callback interfaces: each override casts delegate to the one type that
 * callback needs and forwards the call. An instance therefore works only through the interface
 * whose type matches the delegate it was built with, and any other entry point fails with
 * ClassCastException. The two constructor values are the only state, and nothing is kept between
 * calls. index is read only by the reward callback. The and, or and negate overloads combine this
 * instance with other predicates through helpers of the matching predicate shape.
 */
package com.syladex.fc.services.ads.views

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.appcompat.app.m_2

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.internal.ads.zzccs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.syladex.fc.presentation.core.utils.EdgeToEdgeHelper
import com.syladex.fc.presentation.core.utils.`EdgeToEdgeHelper$applySystemBarsPaddingToDrawer$Padding`
import com.syladex.fc.presentation.features.games.learn.controls.PairItButtons
import com.syladex.fc.presentation.features.games.learn.controls.togglebutton.ToggleCustomButton

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.tasks.TasksKt

import lb.p_2

import org.apache.commons.lang3.Functions
import org.apache.commons.lang3.Strings
import org.apache.commons.lang3.function.FailableBiPredicate
import org.apache.commons.lang3.function.FailableDoublePredicate
import org.apache.commons.lang3.function.FailableIntPredicate
import org.apache.commons.lang3.function.FailableLongPredicate
import org.apache.commons.lang3.function.FailablePredicate
import org.apache.commons.lang3.function.ToBooleanBiFunction
import org.apache.commons.lang3.function.a1_2
import org.apache.commons.lang3.function.h0_2
import org.apache.commons.lang3.function.q_2
import org.apache.commons.lang3.function.r0_2
import org.apache.commons.lang3.function.w_2

import p.p2_2
import p.x_2

import t0.d_2
import t0.e_2
import t0.t0_2
import t0.u_2
import t0.v1_2

import t2.h_2

import v0.f_2

/**
 * Forwards several library callback interfaces to [delegate]; [index] selects the target of the reward callback.
 */
class CallbackDispatcher(val delegate: Any, val index: Int) :
    u_2,
    FailablePredicate<Any?, Throwable>,
    FailableBiPredicate<Any?, Any?, Throwable>,
    FailableDoublePredicate<Throwable>,
    FailableIntPredicate<Throwable>,
    FailableLongPredicate<Throwable>,
    ToBooleanBiFunction<Any?, Any?>,
    Functions.FailableSupplier<Any?, Throwable>,
    OnUserEarnedRewardListener,
    ToggleCustomButton.OnCheckedChangeListener,
    s2.b_2,
    OnCompleteListener<Any?>
{
    /**
     * Expects delegate to be an array of drawer padding entries and returns the insets that
     * EdgeToEdgeHelper.applyDrawerPaddingInsets gives back for this view.
     */
    override fun w(
        view: View,
        insets: v1_2
    ): v1_2 {
        return EdgeToEdgeHelper.applyDrawerPaddingInsets(
            delegate as Array<`EdgeToEdgeHelper$applySystemBarsPaddingToDrawer$Padding`>,
            view,
            insets
        )
    }

    /**
     * Expects delegate to be an x_2 and returns true only when t0_2.j gives back null for the
     * built payload. Example: on API 30 with i = 1, the call on e_3 runs first and a copied bundle
     * gets the info parcelable. With i = 0, or below API 25, that step is skipped and the caller's
     * bundle, possibly null, is passed through as is.
     */
    fun commitContent(
        inputContentInfoCompat: p2_2,
        i: Int,
        bundle: Bundle?
    ): Boolean {
        val view = delegate as x_2
        val sdkInt = Build.VERSION.SDK_INT
        var extras = bundle
        // Flag bit 1 asks for a read permission grant on the content URI
        if (sdkInt >= 25 && (i and 1) != 0) {
            // Any exception here ends the commit with false after a warning, before any payload is
            // built.
            try {
                (inputContentInfoCompat.e_3 as f_2).i()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (inputContentInfoCompat.e_3 as f_2).g() as Parcelable
            // A new or copied Bundle is used so adding the extra never modifies the caller's
            // bundle.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val contentInfo = inputContentInfoCompat.e_3 as f_2
        val clipData = ClipData(contentInfo.description, ClipData.Item(contentInfo.a()))
        val builder: e_2
        // API 31 and later use the d_2 builder, while older releases fill a t0.f_2 builder's
        // fields directly. Both get the same clip and value, so the later b and setExtras calls
        // apply to either.
        if (sdkInt >= 31) {
            builder = d_2(clipData, 2)
        } else {
            val compatBuilder = t0.f_2()
            builder = compatBuilder
            compatBuilder.b = clipData
            compatBuilder.c = 2
        }
        builder.b(contentInfo.d())
        builder.setExtras(extras)
        return t0_2.j(view, builder.build()) == null
    }

    /**
     * configuration.d must be a non-empty String; a null or empty name throws
     * IllegalArgumentException before anything is built. Otherwise delegate as the Context, that
     * name and configuration.e go into h_2 with two true flags.
     */
    override fun f(configuration: p_2): s2.c_2 {
        val context = delegate as Context
        val name = configuration.d as String?
        val callback = configuration.e as m_2
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return h_2(context, name, callback, true, true)
    }

    /**
     * Runs the delegated FailableCallable, and any Throwable it throws reaches the caller
     * unchanged.
     */
    override fun get(): Any? {
        return (delegate as org.apache.commons.lang3.Functions.FailableCallable<*, *>).call()
    }

    /**
     * Both arguments are cast to CharSequence, so non-text arguments throw ClassCastException. The
     * matching rules, such as case sensitivity, are those of the Strings instance held in
     * delegate.
     */
    override fun applyAsBoolean(first: Any?, second: Any?): Boolean {
        return (delegate as Strings).contains(first as CharSequence?, second as CharSequence?)
    }

    /**
     * Only index 0 selects RewardedAdView. Any other value, negative ones included, takes the else
     * branch, so delegate must then be a RewardedInterstitialAdView.
     */
    override fun a(reward: zzccs) {
        when (index) {
            0 -> RewardedAdView.handleUserEarnedReward((delegate as RewardedAdView), reward)
            else -> RewardedInterstitialAdView.handleUserEarnedReward((delegate as RewardedInterstitialAdView), reward)
        }
    }

    override fun onCheckedChanged(
        button: ToggleCustomButton,
        isChecked: Boolean
    ) {
        (this.delegate as PairItButtons).onWordCheckedChanged(button, isChecked)
    }

    /**
     * The and, or and negate overloads differ only in the helper they call: a, c or b of the
     * helper for the matching predicate shape. Each gets this instance, and and and or also get
     * other.
     */
    override fun and(
        other: FailableBiPredicate<in Any?, in Any?, Throwable>?
    ): FailableBiPredicate<Any?, Any?, Throwable> {
        return q_2.a(this, other)
    }

    override fun and(
        other: FailableDoublePredicate<Throwable>?
    ): FailableDoublePredicate<Throwable> {
        return w_2.a(this, other)
    }

    override fun and(
        other: FailableIntPredicate<Throwable>?
    ): FailableIntPredicate<Throwable> {
        return h0_2.a(this, other)
    }

    override fun and(
        other: FailableLongPredicate<Throwable>?
    ): FailableLongPredicate<Throwable> {
        return r0_2.a(this, other)
    }

    override fun and(
        other: FailablePredicate<in Any?, Throwable>?
    ): FailablePredicate<Any?, Throwable> {
        return a1_2.a(this, other)
    }

    /**
     * Expects delegate to be a CompletableDeferred; it and the finished task both go to TasksKt.b.
     */
    override fun onComplete(task: Task<Any?>) {
        TasksKt.b(this.delegate as CompletableDeferred<Any?>, task)
    }

    override fun or(
        other: FailableBiPredicate<in Any?, in Any?, Throwable>?
    ): FailableBiPredicate<Any?, Any?, Throwable> {
        return q_2.c(this, other)
    }

    override fun or(
        other: FailableDoublePredicate<Throwable>?
    ): FailableDoublePredicate<Throwable> {
        return w_2.c(this, other)
    }

    override fun or(
        other: FailableIntPredicate<Throwable>?
    ): FailableIntPredicate<Throwable> {
        return h0_2.c(this, other)
    }

    override fun or(
        other: FailableLongPredicate<Throwable>?
    ): FailableLongPredicate<Throwable> {
        return r0_2.c(this, other)
    }

    override fun or(
        other: FailablePredicate<in Any?, Throwable>?
    ): FailablePredicate<Any?, Throwable> {
        return a1_2.c(this, other)
    }

    override fun negate(): FailablePredicate<Any?, Throwable> {
        return a1_2.b(this)
    }

    override fun negate(): FailableBiPredicate<Any?, Any?, Throwable> {
        return q_2.b(this)
    }

    override fun negate(): FailableDoublePredicate<Throwable> {
        return w_2.b(this)
    }

    override fun negate(): FailableIntPredicate<Throwable> {
        return h0_2.b(this)
    }

    override fun negate(): FailableLongPredicate<Throwable> {
        return r0_2.b(this)
    }

    /**
     * Each test overload casts delegate to the predicate of the same shape and passes it, with the
     * arguments, to that helper's e. The dispatcher adds no logic of its own.
     */
    override fun test(value: Any?): Boolean {
        return a1_2.e((delegate as org.apache.commons.lang3.function.FailablePredicate<*, *>), value)
    }

    override fun test(first: Any?, second: Any?): Boolean {
        return q_2.e((delegate as org.apache.commons.lang3.function.FailableBiPredicate<*, *, *>), first, second)
    }

    override fun test(value: Double): Boolean {
        return w_2.e((delegate as org.apache.commons.lang3.function.FailableDoublePredicate<*>), value)
    }

    override fun test(value: Int): Boolean {
        return h0_2.e((delegate as org.apache.commons.lang3.function.FailableIntPredicate<*>), value)
    }

    override fun test(value: Long): Boolean {
        return r0_2.e((delegate as org.apache.commons.lang3.function.FailableLongPredicate<*>), value)
    }
}
