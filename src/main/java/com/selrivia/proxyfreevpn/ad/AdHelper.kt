/*
 * Loads and shows Google Mobile Ads interstitial, rewarded and native ads. Each type works down a
 * list of ad unit string resources, from the last entry to the first, until one loads.
 * Interstitial events go to adInterCallback and native results go to adNativeCallback. A rewarded
 * ad reports only an earned reward, through the callback passed to showReward. With
 * canShowInterAfterLoading set, a loaded interstitial is shown at once while the host is resumed;
 * otherwise the show or failure is held in isAdNeedShow and replayed by setResume.
 */
package com.selrivia.proxyfreevpn.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.selrivia.proxyfreevpn.R

/**
 * canShowInterAfterLoading turns on auto-show. Showing one interstitial clears it, so later loads
 * only notify the callback.
 */
class AdHelper(var canShowInterAfterLoading: Boolean = false) {
    var adInterCallback: AdInterCallback? = null
    var adNativeCallback: AdNativeCallBack? = null
    private var interstitial: InterstitialAd? = null
    private val adRequest: AdRequest = AdRequest.Builder().build()
    private var rewardedAd: RewardedAd? = null
    /**
     * Both status fields start at FAIL, which also serves as the idle state: nothing is loaded and
     * nothing is loading.
     */
    private var interStatus = FAIL
    private var rewardStatus = FAIL
    /**
     * Reloads always start from rewardedIds.size - 1, so initRewardAds must have stored at least
     * one id before showReward needs a reload.
     */
    private var rewardedIds: Array<Int> = arrayOf()
    /**
     * Holds one cached native loader per fallback index, so initNative can take at most three ids.
     */
    private var adLoaders: ArrayList<AdLoader?> = arrayListOf(null, null, null)
    /**
     * Holds the foreground state passed to setResume; it starts true, so auto-show works before
     * the first call.
     */
    private var isResume = true
    /**
     * Set when an auto-show load or failure arrives while the host is paused, so that setResume
     * can replay it.
     */
    private var isAdNeedShow = false

    fun initInterAds(activity: Activity, adInterCallback: AdInterCallback? = null) {
        Log.d(TAG, "initInterAd")
        this.adInterCallback = adInterCallback
        // Index 2 is the last of the three resources, so inter_all_3 is tried first and
        // inter_all_1 last.
        initInterAd(activity, 2, arrayOf(R.string.inter_all_1, R.string.inter_all_2, R.string.inter_all_3))
    }

    // Tries the ad unit ids from the last index down to the first until one loads.
    private fun initInterAd(activity: Activity, index: Int, interAdIds: Array<Int>) {
        Log.d(TAG, "initInterAd $index")
        val adIdInter = activity.getString(interAdIds[index])
        interStatus = LOADING
        InterstitialAd.load(activity, adIdInter, adRequest,
                object : InterstitialAdLoadCallback() {

                    override fun onAdLoaded(interstitialAdLoaded: InterstitialAd) {
                        super.onAdLoaded(interstitialAdLoaded)
                        Log.d("adhelper", "onInterLoaded")
                        interstitial = interstitialAdLoaded
                        // The full-screen callback is attached before interStatus becomes LOADED,
                        // so any show started through interLoaded reports its outcome.
                        interstitialAdLoaded.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                interstitial = null
                                interStatus = FAIL
                                adInterCallback?.onInterClosed()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                interstitial = null
                                interStatus = FAIL
                                adInterCallback?.onInterClosed()
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Only the reference is cleared here; interStatus stays LOADED
                                // until dismissal or a show failure sets FAIL, so isInterLoaded
                                // and getInterStatus can disagree in between.
                                interstitial = null
                                canShowInterAfterLoading = false
                                adInterCallback?.onInterShowed()
                            }
                        }
                        interStatus = LOADED
                        interLoaded(activity)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.d("adhelper", "onInterFailed")
                        // A failure falls back to the next lower index; only a failure at index 0
                        // sets FAIL and reports it.
                        if (index > 0) {
                            initInterAd(activity, index - 1, interAdIds)
                        } else {
                            interstitial = null
                            interStatus = FAIL
                            interFailed()
                        }
                    }
                })
    }

    fun isInterLoaded(): Boolean {
        return interstitial != null
    }

    fun getInterStatus(): Int {
        return interStatus
    }

    /**
     * Goes through interLoaded, so it shows only with auto-show on and the host resumed; otherwise
     * it repeats onInterLoaded or marks the show as pending.
     */
    fun showLoadedAd(activity: Activity) {
        interLoaded(activity)
    }

    fun initRewardAds(context: Context, vararg ids: Int) {
        Log.d(TAG, "initRewardAds")
        rewardedIds = ids.toTypedArray()
        // Starts at the last id; with three ids, the indices 2, 1 and 0 are tried in that order.
        initRewardAd(context, ids.size - 1, ids.toTypedArray())
    }

    private fun initRewardAd(context: Context, index: Int, rewardAdIds: Array<Int>) {
        Log.d(TAG, "initRewardAd $index")
        val adId = context.getString(rewardAdIds[index])
        rewardStatus = LOADING
        RewardedAd.load(context, adId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.message)
                rewardedAd = null
                rewardStatus = FAIL
                // At index 0 the chain stops silently with status FAIL; showReward later restarts
                // it from the top.
                if (index > 0) {
                    initRewardAd(context, index - 1, rewardAdIds)
                }
            }

            override fun onAdLoaded(rewardedAdLoaded: RewardedAd) {
                Log.d(TAG, "Ad was loaded.")
                rewardedAd = rewardedAdLoaded
                rewardStatus = LOADED

                rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad was dismissed.")
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d(TAG, "Ad failed to show.")
                        // A spent ad is not shown again; the next one loads at once.
                        rewardedAd = null
                        initRewardAd(context, rewardedIds.size - 1, rewardedIds)
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.")
                        // The shown ad is spent, so a fresh load starts at once from the top id.
                        // Because rewardStatus becomes LOADING, showReward does not start a second
                        // load.
                        rewardedAd = null
                        initRewardAd(context, rewardedIds.size - 1, rewardedIds)
                    }
                }
            }
        })
    }

    /**
     * Returns true when an ad was handed to show and false when none is ready; onReward fires only
     * if the user earns the reward.
     */
    fun showReward(activity: Activity, adRewardCallback: AdRewardCallback): Boolean {
        if (rewardedAd != null) {
            rewardedAd?.show(activity, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    adRewardCallback.onReward()
                }

            })
            return true
        } else {
            // No new load starts while one is in flight; a reload uses the application context.
            if (rewardStatus != LOADING) {
                initRewardAd(activity.applicationContext, rewardedIds.size - 1, rewardedIds)
            }
            return false
        }
    }

    /**
     * Call this with false on pause and true on resume. A stored result is replayed only on
     * resume, with auto-show on and an event pending; a LOADING status replays nothing.
     */
    fun setResume(isResume: Boolean, activity: Activity) {
        this.isResume = isResume
        if (isResume && canShowInterAfterLoading && isAdNeedShow) {
            when (interStatus) {
                LOADED -> interLoaded(activity)
                FAIL -> interFailed()
            }
        }
    }

    fun destroy() {
        interstitial = null
        interStatus = FAIL
    }

    private fun interLoaded(activity: Activity) {
        // Without auto-show, the caller is only told that an ad is ready.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                // The listener hears onInterLoaded before the show is requested.
                adInterCallback?.onInterLoaded()
                interstitial?.show(activity)
            } else {
                isAdNeedShow = true
            }
        } else {
            adInterCallback?.onInterLoaded()
        }
    }

    private fun interFailed() {
        // With auto-show, failure reaches the caller once resumed, as onInterClosed and then
        // onInterFailed, so a waiting flow can go on.
        if (canShowInterAfterLoading) {
            if (isResume) {
                isAdNeedShow = false
                adInterCallback?.onInterClosed()
                adInterCallback?.onInterFailed()
            } else {
                isAdNeedShow = true
            }
        } else {
            adInterCallback?.onInterLoaded()
        }
    }

    /**
     * Replacing the callback field also routes results from loads still in flight to the new
     * callback.
     */
    fun initNative(activity: Activity, adNativeCallBack: AdNativeCallBack?, vararg ids: Int) {
        this.adNativeCallback = adNativeCallBack
        initLoader(activity, ids.size - 1, ids.toTypedArray())
    }

    private fun initLoader(context: Context, index: Int, adIds: Array<Int>) {
        Log.d(TAG, "initLoader $index")
        val adIdNative = context.getString(adIds[index])
        // A loader is built once per index and reused. It keeps the id and fallback array it was
        // first built with, but it reads the callback field on each result.
        if (adLoaders[index] == null) {
            adLoaders[index] = AdLoader.Builder(context, adIdNative)
                    .forNativeAd { nativeAd ->
                        Log.d("adhelper", "onNativeLoaded")
                        adNativeCallback?.onNativeLoaded(nativeAd)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.d("adhelper", "onNativeFailed")
                            // onNativeFailed fires only after the loader at index 0 fails.
                            if (index > 0) {
                                initLoader(context, index - 1, adIds)
                            } else {
                                adNativeCallback?.onNativeFailed()
                            }
                        }
                    })
                    .withNativeAdOptions(
                            NativeAdOptions.Builder()
                                    .setVideoOptions(
                                            VideoOptions.Builder()
                                                    .setStartMuted(true)
                                                    .build()
                                    )
                                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                                    .build()
                    )
                    .build()
        }
        // Runs for both new and cached loaders, so every call issues a fresh request.
        adLoaders[index]?.loadAd(adRequest)
    }


    companion object {
        const val FAIL = 2
        const val LOADED = 1
        const val LOADING = 0
        val TAG: String = AdHelper::class.java.simpleName
        /**
         * Expects layout_ad to have a NativeAdView root with views media, title, text, cta and
         * icon of the types cast below.
         */
        fun populateNativeAdView(
                layoutInflater: LayoutInflater,
                nativeAd: NativeAd,
                parent: ViewGroup
        ) {
            @SuppressLint("InflateParams") val adView = layoutInflater.inflate(R.layout.layout_ad, null) as NativeAdView

            // Asset views are assigned before setNativeAd at the end, which registers the ad with
            // them.
            adView.mediaView = adView.findViewById(R.id.media)

            adView.headlineView = adView.findViewById(R.id.title)

            adView.bodyView = adView.findViewById(R.id.text)

            adView.callToActionView = adView.findViewById(R.id.cta)

            adView.iconView = adView.findViewById(R.id.icon)


            (adView.headlineView as TextView).text = nativeAd.headline

            adView.mediaView.mediaContent = nativeAd.mediaContent
            // A missing body or call-to-action becomes INVISIBLE and keeps its space; a missing
            // media or icon below becomes GONE and collapses.
            if (nativeAd.body == null) {
                adView.bodyView.visibility = View.INVISIBLE
            } else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.body
            }


            if (nativeAd.mediaContent == null) {
                adView.mediaView.visibility = View.GONE
            } else {
                adView.mediaView.visibility = View.VISIBLE
            }

            if (nativeAd.callToAction == null) {
                adView.callToActionView.visibility = View.INVISIBLE
            } else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(
                        nativeAd.icon.drawable
                )
                adView.iconView.visibility = View.VISIBLE
            }

            adView.setNativeAd(nativeAd)

            // Replaces whatever the container held, such as an earlier ad.
            parent.removeAllViews()
            parent.addView(adView)

        }
    }
}
