/*
 * Performs one animation tick: it adds the shared step to the screen's progress value, shows that
 * value in the progress bar, and once the ad has loaded picks a new step for the next tick. For
 * example, progress 5 with step 1 becomes 6.
 */
package com.telmeLix.helpers

import android.widget.ProgressBar
import com.telmeLix.R

internal class ProgressBarStep(private val task: AnimateProgressBarTask) :
    Runnable {
    override fun run() {
        val screen = task.screen
        screen.progressBarValue += task.step.element
        val progress = screen.loadingScreen.findViewById<ProgressBar>(R.id.progress)
        progress.progress = screen.progressBarValue
        if (screen.isInterstitialLoaded) {
            // once the ad is loaded, advance by a random step of 1..10
            task.step.element = screen.random.nextInt(10) + 1
        }
    }
}
