/*
 * Holds one of two deferred jobs as a Runnable: the constructor used picks kind and stores its
 * arguments in five untyped slots, and run casts each slot back to the type that constructor
 * stored. Kind 0 passes the five values to applyTranslation. Kind 1 invokes block, inside a
 * platform trace section when the tracing flag is set, then sends Task.SUCCESS or a Failure to
 * third via h and to the completion state.
 */
package com.syladex.fc.presentation.dialogs.translation

import android.os.Trace

import androidx.lifecycle.d0_2
import androidx.lifecycle.g0_2

import com.syladex.fc.presentation.controls.WordControl

import completion.CompletionState

import kotlin.Function0 as NoArgFunction

import kotlin.jvm.internal.v_2

import tasks.Failure
import tasks.Success
import tasks.Task

/**
 * Deferred action selected by [kind]: 0 applies a translation dialog result,
 * 1 runs a traced block and reports its outcome.
 */
class TranslationTaskRunnable : Runnable {
    @JvmField val kind: Int
    /**
     * Slot meaning depends on kind, and the second constructor fills the slots out of order, with
     * the label in fourth and the block in second, so run must read each value from exactly that
     * slot.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?
    @JvmField val fifth: Any?

    constructor(
        wordControl: WordControl,
        result: TranslationDialogResult,
        ref: v_2,
        otherWordControl: WordControl,
        translation: YandexTranslation
    ) {
        kind = 0
        first = wordControl
        second = result
        third = ref
        fourth = otherWordControl
        fifth = translation
    }

    constructor(task: Task, label: String, block: NoArgFunction<*>, liveData: g0_2, completion: CompletionState) {
        kind = 1
        first = task
        fourth = label
        second = block
        third = liveData
        fifth = completion
    }

    override fun run() {
        // Only the constructors set kind, to 0 or 1, so else is the traced-block path.
        when (kind) {
            0 -> {
                `YandexTranslation$translatePartTwo$listener$1$onTranslation$dialog$2`.applyTranslation(
                    first as WordControl,
                    second as TranslationDialogResult,
                    third as v_2,
                    fourth as WordControl,
                    fifth as YandexTranslation
                )
            }
            else -> {
                val label = fourth as String
                val block = second as NoArgFunction<*>
                val liveData: d0_2 = third as g0_2
                val completion = fifth as CompletionState
                // Read once so that the section is ended only when it was begun.
                val tracing = com.bumptech.glide.d_2.w()
                try {
                    if (tracing) {
                        Trace.beginSection(com.bumptech.glide.d_2.E(label))
                    }
                    try {
                        block.invoke()
                        val success: Success = Task.SUCCESS
                        liveData.h(success)
                        completion.complete(success)
                    } catch (e: Throwable) {
                        // Any Throwable from block, or from reporting success, becomes a Failure
                        // here instead of leaving run.
                        liveData.h(Failure(e))
                        completion.fail(e)
                    }
                } finally {
                    if (tracing) {
                        Trace.endSection()
                    }
                }
            }
        }
    }
}
