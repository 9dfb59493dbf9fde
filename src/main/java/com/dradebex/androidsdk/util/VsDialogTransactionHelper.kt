package com.dradebex.androidsdk.util

import android.app.FragmentManager
import android.os.Bundle
import android.os.Handler
import com.dradebex.androidsdk.interfaces.VsDialog

/**
 * init must run before any goTo call, otherwise reading fm throws because it is lateinit.
 */
object VsDialogTransactionHelper {

    lateinit var fm: FragmentManager

    @JvmStatic
    fun init(fm: FragmentManager) {
        this.fm = fm
    }

    /**
     * Turns on [fragment] using the supplied [FragmentManager]
     */
    @JvmStatic
    fun <T> goTo(fragment: T) where T : VsDialog {
        fragment.show(fm, fragment.TAG())
    }

    /**
     * Turns on a given [fragment] while also sending [bundle]
     */
    @JvmStatic
    fun <T> goTo(fragment: T, bundle: Bundle) where T : VsDialog {
        fragment.arguments = bundle
        fragment.show(fm, fragment.TAG())
    }

    /**
     * Similar to GoTo, but this one dismisses the view [timeBeforeDismiss] ms after it shows up
     */
    @JvmStatic
    @JvmOverloads
    fun <T> goAndDismiss(
        fragment: T,
        timeBeforeDismiss: Long,
        functionWhenClosed: () -> Unit = {}
    ) where T : VsDialog {
        fragment.show(fm, fragment.TAG())
        // Runs on the calling thread's Looper, so it must be called from a thread that has one,
        // such as the main thread.
        Handler().postDelayed({
            fragment.apply {
                //NOTE fragment maybe is or not shown at this moment
                if (dialog != null) {
                    dismiss()
                    functionWhenClosed()
                }
            }
        }, timeBeforeDismiss)
    }
}
