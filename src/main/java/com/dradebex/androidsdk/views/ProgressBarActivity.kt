/*
 * An activity whose only content is a centred progress indicator, hidden at start. Its dialogs
 * float above it, and subscribers such as PlayerCreateSubscriber hide the indicator when a call
 * fails.
 */
package com.dradebex.androidsdk.views

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * An activity whose content is a progress indicator, shown while a call of its dialogs runs.
 */
abstract class ProgressBarActivity : Activity() {

    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts hidden, so it appears only once a call begins.
        progressBar = ProgressBar(this).apply { visibility = View.GONE }
        setContentView(FrameLayout(this).apply {
            addView(progressBar, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
    }

    /**
     * Only valid after onCreate. Before that, the lateinit progressBar throws
     * UninitializedPropertyAccessException.
     */
    fun showProgresbar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
