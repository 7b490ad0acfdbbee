/*
 * Wires the settings rows to outside actions: sharing a text, rating in the store, sending a
 * support email and opening the privacy policy. It also requests a native ad. Each row starts an
 * activity from an intent built when it is tapped. The fragment owns its AdHelper and receives the
 * ad through the AdNativeCallBack methods; onDestroy frees the ad it keeps and the helper.
 */
package com.selrivia.proxyfreevpn.screens.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.ad.AdNativeCallBack
import com.selrivia.proxyfreevpn.screens.activities.PrivacyPolicyActivity

class SettingsFragment : Fragment(R.layout.fragment_settings), AdNativeCallBack {
    private var nativeAd: NativeAd? = null
    /**
     * Each fragment instance has its own helper, which is destroyed together with the fragment.
     */
    private val adHelper: AdHelper = AdHelper()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.clInvite).setOnClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The format string's placeholders are filled in order: the app name first, then the
            // package name.
            val shareBody = String.format(
                getString(R.string.settings_share_text),
                getString(R.string.app_name),
                requireActivity().packageName
            )
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // ACTION_SEND with type text/plain offers shareBody to apps that accept plain text.
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clRate).setOnClickListener {
            // The market scheme opens a store app. If nothing handles it, the catch opens the web
            // page for the same package instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + requireActivity().packageName)
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + requireActivity().packageName
                        )
                    )
                )
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clSupport).setOnClickListener {
            val send = Intent(Intent.ACTION_SENDTO)
            // Uri.encode escapes the address and subject, so a space in the app name becomes %20
            // and does not break the mailto query.
            val uriText =
                "mailto:" + Uri.encode(getString(R.string.settings_email_send_to)) + "?subject=" + Uri.encode(
                    getString(
                        R.string.app_name
                    )
                )
            send.data = Uri.parse(uriText)
            try {
                // ACTION_SENDTO with a mailto URI targets email apps; when none is installed, a
                // toast is shown instead of a crash.
                startActivity(send)
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.settings_email_app_not_found),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clPrivacy).setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    PrivacyPolicyActivity::class.java
                )
            )
        }

        // The fragment is passed as the callback, so the result returns through onNativeLoaded or
        // onNativeFailed. Each time a view is created, a new ad is requested.
        adHelper.initNative(
            requireActivity(),
            this,
            R.string.native_all_1,
            R.string.native_all_2,
            R.string.native_all_3
        )
    }

    override fun onNativeFailed() {
        // A failure only runs the interface's default handling, and the ad container keeps its
        // layout contents.
        super.onNativeFailed()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // The ad can arrive after layout changes or after the view is gone, so the container is
        // checked before populating it.
        if (view?.findViewById<RelativeLayout>(R.id.rlAd) != null) {
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAd,
                requireView().findViewById(R.id.rlAd)
            )
            // The ad is kept only when shown, so onDestroy releases it together with the helper;
            // an ad that it replaces is released now.
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
        } else {
            // An ad that arrives without a container is destroyed, because nothing will display or
            // release it later.
            nativeAd.destroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shown ad is kept across view recreation and is freed only when the fragment itself
        // is destroyed.
        nativeAd?.destroy()
        adHelper.destroy()
    }
}
