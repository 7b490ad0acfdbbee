/*
 * Offers extra time for watching an interstitial ad. Tapping rlWatchAd swaps the minutes panel for
 * a loading animation and asks AdHelper to load an ad, with this dialog as the callback. Once the
 * ad is shown, 15 minutes are added to countSeconds in KeyStorage and the dialog closes. If it
 * fails, a toast appears and the panel returns. Resume and pause are passed on to AdHelper
 * together with the host activity.
 */
package com.selrivia.proxyfreevpn.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.ad.AdInterCallback
import com.selrivia.proxyfreevpn.data.KeyStorage
import javax.inject.Inject

class WatchAdDialog:DialogFragment(), AdInterCallback {
    @Inject
    lateinit var keyStorage: KeyStorage
    private val adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_watch_ad, null)
        // A transparent window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.rlWatchAd).setOnClickListener {
            loadRewardInter()
        }
    }

    override fun onResume() {
        super.onResume()
        // AdHelper is told when the dialog is in the foreground; the host activity is passed, not
        // the dialog.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    private fun loadRewardInter() {
        // Each tap hides the panel and starts a new load.
        showLoading()
        adHelper.initInterAds(requireActivity(), this)
    }

    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility =
            View.INVISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility =
            View.VISIBLE
    }

    private fun hideLoading() {
        if ( requireView().findViewById<LinearLayout>(R.id.llPlusMinutes)!=null){
            requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility =
                View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lavPb).visibility =
                View.INVISIBLE
        }
    }

    override fun onInterShowed() {
        super.onInterShowed()
        // Adds 60 * 15 = 900 seconds, e.g. 300 stored seconds become 1200.
        keyStorage.countSeconds = keyStorage.countSeconds + 60 * 15
        dismiss()
    }

    override fun onInterFailed() {
        super.onInterFailed()
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        // Brings the panel back so the user can tap again to retry.
        hideLoading()
    }

    companion object{
        val TAG = WatchAdDialog::class.java.simpleName
    }
}
