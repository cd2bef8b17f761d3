/*
 * Shows a loading view whose progress bar is advanced from a background thread while an
 * interstitial ad loads, and hides that view when the ad is closed, clicked or left, or when
 * stopAndHideLoading is called. The progress value, step and ad-loaded flag are fields shared with
 * the animation task and ProgressBarStep. Only closing the ad notifies the registered
 * LoadingScreenInterface.
 */
package com.telmeLix.helpers

import android.content.Context
import android.os.Handler
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.telmeLix.R
import java.util.Random
import kotlin.jvm.internal.Ref

class LoadingScreen(context: Context, loadingScreenView: View) {

    internal lateinit var mInterstitialAd: InterstitialAd
    private val mContext: Context = context
    internal var loadingScreenInterface: LoadingScreenInterface? = null
    internal var random: Random = Random()
    /**
     * Upper bound for the progress value; init lowers it to 10 when the ad unit id string is
     * empty.
     */
    internal var PROGRESS_BAR_MAX_VALUE = 90
    /**
     * Raised by the shared step on each ProgressBarStep run and forced to the maximum by
     * stopAndHideLoading.
     */
    internal var progressBarValue = 0
    /**
     * Set by onAdLoaded; while it is true, ProgressBarStep replaces the step with a random value.
     */
    internal var isInterstitialLoaded = false
    internal val loadingScreen = loadingScreenView

    /**
     * The maximum is fixed before the animation starts, and an ad is requested only for a nonempty
     * id, so with an empty id mInterstitialAd is never initialized.
     */
    init {
        val adMob_front_id = context.getString(R.string.adMob_app_start)
        if(adMob_front_id.isEmpty()){
            PROGRESS_BAR_MAX_VALUE = 10
        }
        animateProgressBar()
        val adMob_app_start_id = mContext.getString(R.string.adMob_app_start)
        if(adMob_app_start_id.isNotEmpty())loadInterstitialAndSetListeners()
    }

    fun setLoadingScreenInterface(lI: LoadingScreenInterface?) {
        loadingScreenInterface = lI
    }

    /**
     * animation of loading bar, run on a background thread
     */
    private fun animateProgressBar() {
        // A mutable int holder passed by reference, so ProgressBarStep can change the increment
        // while the task runs; it starts at 1.
        val step = Ref.IntRef()
        step.element = 1
        // The no-argument Handler binds to the looper of the constructing thread, so this class
        // must be created on a thread that has a Looper.
        val handler = Handler()
        val animateProgressBarTask = AnimateProgressBarTask(this, handler, step)
        val thread = Thread(animateProgressBarTask)
        thread.start()
    }

    private fun loadInterstitialAndSetListeners(){
        mInterstitialAd = InterstitialAd(mContext)
        mInterstitialAd.adUnitId = mContext.getString(R.string.adMob_app_start)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

        // Click and leave-application only hide the view; onAdClosed also calls onHide.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                isInterstitialLoaded = true
            }

            override fun onAdOpened() {

            }

            override fun onAdClicked() {
                //when click on interstitial
                loadingScreen.visibility = View.INVISIBLE
            }

            override fun onAdLeftApplication() {
                //when open link or go to full screen on ad

                loadingScreen.visibility = View.INVISIBLE
            }

            override fun onAdClosed() {
                loadingScreen.visibility = View.INVISIBLE
                loadingScreenInterface?.onHide()
            }

            override fun onAdFailedToLoad(errorCode: Int) {

            }
        }
    }

    //stop and hide the loading screen
    fun stopAndHideLoading() {
        loadingScreen.visibility = View.INVISIBLE
        // With the flag cleared, ProgressBarStep stops choosing new steps and keeps the last one.
        isInterstitialLoaded = false
        progressBarValue = PROGRESS_BAR_MAX_VALUE
    }

    interface LoadingScreenInterface {
        fun onHide()
    }
}
