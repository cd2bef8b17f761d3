package com.telmeLix.helpers

import android.os.Handler
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * body of the loading bar's background thread: advances the bar on the UI thread until its maximum,
 * then shows the interstitial if one was loaded, else hides the loading screen
 */
internal class AnimateProgressBarTask(
    internal val screen: LoadingScreen,
    private val handler: Handler,
    internal val step: Ref.IntRef
) : Runnable {
    override fun run() {
        // A step is posted every 100 ms and only changes the value later, on the handler's thread,
        // so a step or two may still be queued when the loop sees the maximum.
        while (screen.progressBarValue < screen.PROGRESS_BAR_MAX_VALUE) {
            handler.post(ProgressBarStep(this))
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                // An interrupt ends the task without the final post, so the loading screen stays
                // as it is.
                return
            }
        }
        handler.post(object : Runnable {
            override fun run() {
                if (screen.isInterstitialLoaded) {
                    screen.mInterstitialAd.show()
                } else if (screen.loadingScreen.visibility == View.VISIBLE) {
                    screen.loadingScreen.visibility = View.INVISIBLE
                    screen.loadingScreenInterface?.onHide()
                }
            }
        })
    }
}
