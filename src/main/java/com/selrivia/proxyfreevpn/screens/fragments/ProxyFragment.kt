/*
 * Runs a single connect and disconnect screen for a VPN service that tunnels through a proxy
 * fetched by MainViewModel. A tap asks the view model to load a config, which arrives through
 * proxyConfigLiveData and is turned into a Profile; status LOADED then requests VPN permission and
 * starts SocksVpnService. Every status passes through viewModel.statusLiveData: the observer
 * copies it into status, and updateStatus picks an initStatus method that redraws the views and
 * sometimes writes a new status back. The fragment binds to the running service to read isRunning
 * and to stop it, and a local broadcast from the service drives ad display and resets.
 * Interstitials are shown on connect, reward ads add time to a countdown stored in KeyStorage, and
 * an inner CountDownTimer shows that countdown while connected.
 */
package com.selrivia.proxyfreevpn.screens.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.IVpnService
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.ad.AdHelper
import com.selrivia.proxyfreevpn.ad.AdInterCallback
import com.selrivia.proxyfreevpn.ad.AdNativeCallBack
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.model.Profile
import com.selrivia.proxyfreevpn.model.Proxy
import com.selrivia.proxyfreevpn.model.Status
import com.selrivia.proxyfreevpn.screens.dialogs.WatchAdDialog
import com.selrivia.proxyfreevpn.screens.view_model.MainViewModel
import com.selrivia.proxyfreevpn.service.SocksVpnService
import com.selrivia.proxyfreevpn.utils.NetworkUtils
import com.selrivia.proxyfreevpn.utils.Utility
import com.selrivia.proxyfreevpn.utils.traffik.ITrafficSpeedListener
import com.selrivia.proxyfreevpn.utils.traffik.TrafficSpeedMeasurer

import javax.inject.Inject

/**
 * The fragment is its own ServiceConnection, so the same object is passed to bindService and later
 * to unbindService; callbacks from both ad helpers and the traffic measurer also arrive here.
 */
class ProxyFragment : Fragment(R.layout.fragment_proxy), AdInterCallback, AdNativeCallBack,
    ITrafficSpeedListener, ServiceConnection {
    /**
     * Set when showAdDialog runs while the fragment is not resumed; onResume consumes it and shows
     * the dialog once.
     */
    private var isNeedShowAdDialog = false

    private var isDestroy = false
    /**
     * True from the reward ad's init callback until the next inter callback; it switches
     * onInterShowed, onInterFailed and onInterClosed into reward mode.
     */
    private var isNeedReward = false
    /**
     * Marks that a reward was granted, so the onInterClosed that follows does not set SUCCESS;
     * onInterClosed clears it.
     */
    private var isRewardShowed = false

    /**
     * adHelper loads interstitials and native ads on demand, while preloadAdHelper is filled
     * silently by loadAd() and used first whenever it already holds an interstitial.
     */
    private var adHelper = AdHelper(true)
    private var preloadAdHelper = AdHelper(false)

    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: MainViewModel

    /**
     * Local copy of the last status, other than LOADED, from statusLiveData, or LOADED set
     * directly by the proxy observer; click handlers and the timer branch on it.
     */
    private var status = Status.NOT_INIT

    /**
     * Recreated by each showTimer call, and cancelled in onPause and in setLaunched(false).
     */
    private var timer: Timer? = null
    /**
     * Remaining connected time in ms, seeded from keyStorage.countSeconds in onResume and
     * refreshed by each Timer tick; zero blocks showTimer and makes updateTime report TIME_OVER.
     */
    private var millisUntilFinish = 0L

    private var listener: OnFragmentListener? = null

    private var isResume = false

    /**
     * Together with afterLaunching, this opens a 2000 ms window after onCreate in which
     * updateLocalStatus may auto-connect or show the connect ad; afterLaunching is cleared on
     * first use, so this happens at most once.
     */
    private var timeLaunched = 0L
    /**
     * True during a reconnect; the service's stop broadcast then does not reset the status to
     * NOT_INIT, because a new connection is on its way. Cleared when the config loads or fails.
     */
    private var isFixLaunch = false
    /**
     * Set when the user starts a load; while true, updateLocalStatus does nothing and stopVpn
     * leaves the status alone. initStatusNotInit and initStatusSuccess clear it.
     */
    private var isUserLaunched = false
    /**
     * Read from the arguments on a fresh create, with true as the default, and forced to true on
     * restore, so auto-connect can only happen on a fresh launch where the caller passed false.
     */
    private var isServiceRunning: Boolean = false
    private lateinit var trafficSpeedMeasurer: TrafficSpeedMeasurer
    private val inBits = true
    /**
     * Null when the fragment is not bound; stopVpn and onDestroy set it to null after unbinding.
     */
    private var binder: IVpnService? = null
    /**
     * Mirrors whether the host's loading overlay was last shown or hidden through showAutoConnect.
     */
    private var isLoadingShow = false

    /**
     * The "profile" preferences file that backs each Profile built from a proxy config.
     */
    private lateinit var mPref: SharedPreferences
    /**
     * Latest Profile built from a proxy config; onActivityResult starts nothing while it is null.
     */
    private var profile: Profile? = null
    private var afterLaunching = false

    /**
     * Registered in onCreate for SocksVpnService.TAG and unregistered in onDestroy; the "update"
     * extra tells start from stop.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getStringExtra("update")
            when {
                "start" == action -> {
                    // A started service gets the connect interstitial, whose close sets SUCCESS
                    // through onInterClosed.
                    loadAd(true)
                }
                "stop" == action -> {
                    // During a reconnect the stop is followed by a new start, so the status is
                    // kept instead of dropping to NOT_INIT.
                    if (!isFixLaunch) {
                        viewModel.statusLiveData.value = Status.NOT_INIT
                    }
                }
            }
        }
    }

    private var nativeAd: NativeAd? = null
    /**
     * Forwards only the close event, then detaches itself, so later silent preloads through
     * preloadAdHelper do not call back into the connect flow.
     */
    private val preloadInterCallback: AdInterCallback = object : AdInterCallback {
        override fun onInterClosed() {
            this@ProxyFragment.onInterClosed()
            preloadAdHelper.adInterCallback = null
        }
    }

    companion object {
        /**
         * Request code shared by startVpn and onActivityResult for the VPN permission prompt.
         */
        const val REQUEST_VPN = 1111
        const val KEY_SERVICE_RUNNING_AFTER_LAUNCH = "running_after_launch"
        /**
         * The flag is read in onCreate only when there is no saved state.
         */
        fun newInstance(isServiceRunningAfterLaunch: Boolean): Fragment {
            val proxyFragment = ProxyFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_SERVICE_RUNNING_AFTER_LAUNCH, isServiceRunningAfterLaunch)
            proxyFragment.arguments = bundle
            return proxyFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireActivity().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[MainViewModel::class.java]
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            messageReceiver,
            IntentFilter(SocksVpnService.TAG)
        )
        timeLaunched = System.currentTimeMillis()
        afterLaunching = true
        if (savedInstanceState == null) {
            // A missing argument counts as running, which disables auto-connect.
            isServiceRunning = requireArguments().getBoolean(KEY_SERVICE_RUNNING_AFTER_LAUNCH, true)
        } else {
            isServiceRunning = true
        }
        trafficSpeedMeasurer =
            TrafficSpeedMeasurer(TrafficSpeedMeasurer.TrafficType.ALL)
        // Measuring runs for the fragment's whole life, but results reach onTrafficSpeedMeasured
        // only between onResume and onPause, when the listener is registered.
        trafficSpeedMeasurer.startMeasuring()
        mPref = requireActivity().getSharedPreferences("profile", Context.MODE_PRIVATE)
        // If the service is already up, onServiceConnected follows and updateLocalStatus turns its
        // state into a status.
        createBinder()
    }


    private fun createBinder() {
        // Skips the call while a binder is held, so a second connection is not opened.
        if (binder == null) {
            // Binds only to an already running service, without creating it
            requireContext().bindService(
                Intent(requireContext(), SocksVpnService::class.java),
                this,
                0
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDestroy = false
        // TIME_OVER only shows a toast, SUCCESS disconnects, LOADING is ignored, and any other
        // status starts a new load; the button is disabled until initStatusNotInit or
        // initStatusSuccess enables it again.
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (status == Status.TIME_OVER) {
                        Toast.makeText(requireContext(), R.string.proxy_time, Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        if (status == Status.SUCCESS || status == Status.LOADING) {
                            if (status == Status.SUCCESS) {
                                stopVpn()
                            }
                        } else {
                            requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).isClickable = false
                            viewModel.load()
                            isUserLaunched = true
                        }
                    }
                }
            }
        )
        requireView().findViewById<LinearLayoutCompat>(R.id.llProxy)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openProxies()
                }
            })

        // Reconnect: ignored while loading or idle. A new config is requested first, then the
        // current service is stopped; because isUserLaunched is true, stopVpn does not reset the
        // status.
        requireView().findViewById<LinearLayoutCompat>(R.id.llFix)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (status == Status.LOADING || status == Status.NOT_INIT) {
                        return
                    }
                    isUserLaunched = true
                    viewModel.load()
                    isFixLaunch = true
                    stopVpn()
                }
            })

        // Starts the reward flow, which adds 15 minutes once the ad shows.
        requireView().findViewById<RelativeLayout>(R.id.rlWatchAd)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    loadRewardInter()
                }
            })

        viewModel.statusLiveData.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(newStatus: String?) {
                // LOADED is skipped here because the proxy observer sets status to LOADED itself,
                // after it has built the profile.
                if (newStatus == Status.LOADED) {
                    return
                }
                status = newStatus!!
                updateStatus()
            }
        })
        viewModel.proxyConfigLiveData.observe(viewLifecycleOwner, object : Observer<Proxy?> {
            override fun onChanged(proxy: Proxy?) {
                if (proxy == null) {
                    return
                }
                // The chosen proxy id is saved to storage before the service starts.
                keyStorage.proxyId = proxy.id
                val profile = Profile(mPref, getString(R.string.prof_default))
                profile.setIsUserpw(true)
                profile.setServer(proxy.address)
                profile.setPort(proxy.port)
                profile.setUsername(proxy.username)
                profile.setPassword(proxy.password)
                this@ProxyFragment.profile = profile
                status = Status.LOADED
                updateStatus()
                // Clearing the value stops LiveData from handing the same config again, and
                // restarting the VPN, when a new view's observer attaches.
                viewModel.proxyConfigLiveData.value = null
            }
        })
        // On a recreated view, the native ad loaded earlier is drawn again without reloading.
        nativeAd?.let {
            AdHelper.populateNativeAdView(
                layoutInflater,
                it,
                requireView().findViewById(R.id.rlAd)
            )
        }
    }

    override fun onTrafficSpeedMeasured(upStream: Double, downStream: Double) {
        // The work is posted to the main thread; the null check skips updates that arrive after
        // the view is gone.
        AppLovinSdkUtils.runOnUiThread {
            if (view?.findViewById<AppCompatTextView>(R.id.tvUpload) != null) {
                // Real speeds are shown only while connected; any other status shows zero.
                if (status == Status.SUCCESS) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvUpload).text =
                        NetworkUtils.parseSpeed(upStream, inBits)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDownload).text =
                        NetworkUtils.parseSpeed(downStream, inBits)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvUpload).text =
                        NetworkUtils.parseSpeed(0.0, inBits)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDownload).text =
                        NetworkUtils.parseSpeed(0.0, inBits)
                }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Wraps the raw IBinder in the AIDL interface, then re-derives the status from the
        // service's isRunning.
        binder = IVpnService.Stub.asInterface(service)
        updateLocalStatus()
    }

    /**
     * Ads are loaded only after MobileAds finishes initialising. The interstitial part runs only
     * when asked, but a native ad is requested on every call.
     */
    private fun loadAd(isNeedLoadInter: Boolean) {
        MobileAds.initialize(
            requireContext(),
            OnInitializationCompleteListener {
                if (isNeedLoadInter) {
                    // A preloaded interstitial from preloadAdHelper is shown at once. Otherwise
                    // adHelper loads one and shows it when ready.
                    if (preloadAdHelper.isInterLoaded()) {
                        preloadAdHelper.canShowInterAfterLoading = true
                        preloadAdHelper.adInterCallback = preloadInterCallback
                        preloadAdHelper.showLoadedAd(requireActivity())
                        // onInterShowed is called directly because preloadInterCallback only
                        // forwards the close event.
                        onInterShowed()
                    } else {
                        adHelper.canShowInterAfterLoading = true
                        adHelper.initInterAds(requireActivity(), this@ProxyFragment)
                    }
                }
                adHelper.initNative(
                    requireActivity(),
                    this@ProxyFragment,
                    R.string.native_all_1,
                    R.string.native_all_2,
                    R.string.native_all_3
                )
            })
    }

    /**
     * Reward path example: countSeconds 120 becomes 120 + 900 = 1020. Otherwise the WatchAdDialog
     * is queued. The plus-minutes row comes back in both cases.
     */
    override fun onInterShowed() {
        super.onInterShowed()
        if (isNeedReward) {
            isNeedReward = false
            isRewardShowed = true
            // Reward for watching an ad: 15 extra minutes
            keyStorage.countSeconds = keyStorage.countSeconds + 15 * 60
        } else {
            showAdDialog()
        }
        hideLoading()
    }

    /**
     * A failed reward ad shows an error and restores the plus-minutes row; every failure takes the
     * loading overlay down.
     */
    override fun onInterFailed() {
        super.onInterFailed()
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
            hideLoading()
        }
        showAutoConnect(false)
    }

    override fun onInterClosed() {
        super.onInterClosed()
        // Closing a normal interstitial ends the connect flow. Closing a reward ad, shown or
        // failed, must not change the status.
        if (!isNeedReward && !isRewardShowed) {
            viewModel.statusLiveData.value = Status.SUCCESS
        }
        isRewardShowed = false
        showAutoConnect(false)
    }

    /**
     * A dialog cannot be shown safely while paused, so it is deferred to onResume through
     * isNeedShowAdDialog.
     */
    private fun showAdDialog() {
        if (isResume) {
            WatchAdDialog().show(childFragmentManager, WatchAdDialog.TAG)
        } else {
            isNeedShowAdDialog = true
        }
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        if (view?.findViewById<RelativeLayout?>(R.id.rlAd) != null) {
            // The old native ad is destroyed when it is replaced, the last one in onDestroy. If
            // no view exists, the new ad is not kept but destroyed.
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            AdHelper.populateNativeAdView(
                layoutInflater,
                nativeAd,
                requireView().findViewById(R.id.rlAd)
            )
        } else {
            nativeAd.destroy()
        }
    }

    /**
     * Hides the plus-minutes row until an inter callback restores it. isNeedReward is set inside
     * the init callback, just before the ad is shown or loaded.
     */
    private fun loadRewardInter() {
        showLoading()
        MobileAds.initialize(
            requireContext(),
            OnInitializationCompleteListener {
                isNeedReward = true
                if (preloadAdHelper.getInterStatus() == AdHelper.LOADED) {
                    preloadAdHelper.canShowInterAfterLoading = true
                    preloadAdHelper.adInterCallback = preloadInterCallback
                    preloadAdHelper.showLoadedAd(requireActivity())
                    onInterShowed()
                } else {
                    adHelper.canShowInterAfterLoading = true
                    adHelper.initInterAds(requireActivity(), this@ProxyFragment)
                }
            })
    }

    /**
     * updateLocalStatus runs before the countdown is seeded, and showTimer then starts only if
     * status is SUCCESS; for example, countSeconds 90 gives 90000 ms.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper.setResume(true, requireActivity())
        preloadAdHelper.setResume(true, requireActivity())
        updateLocalStatus()
        millisUntilFinish = keyStorage.countSeconds * 1000L
        trafficSpeedMeasurer.registerListener(this)
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        }
    }

    /**
     * Cancelling the timer stops the on-screen countdown; onResume seeds it again from
     * keyStorage.countSeconds.
     */
    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
        preloadAdHelper.setResume(false, requireActivity())
        isResume = false
        trafficSpeedMeasurer.removeListener()
        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Turns the bound service's isRunning into SUCCESS or NOT_INIT, unless a user-started load is
     * under way, in which case its own status flow wins.
     */
    fun updateLocalStatus() {
        if (isUserLaunched) {
            return
        }
        var isNewStatusConnected = true
        if (!isRunning) {
            isNewStatusConnected = false
            // Auto-connect shortly after launch when the service was not running
            if (!isServiceRunning && System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                // A zero balance is raised to 10 seconds before the automatic load.
                if (keyStorage.countSeconds == 0L) {
                    keyStorage.setCountSeconds(keyStorage.countSeconds + 10)
                }
                showAutoConnect(true)
                // Posting on the current looper waits 2000 ms before viewModel.load(). myLooper()
                // is non-null here because the callers run on the main thread.
                Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
                    override fun run() {
                        viewModel.load()
                    }
                }, 2000)
            }
        } else {
            // The service was already running at launch: show the overlay and the connect
            // interstitial once.
            if (System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                afterLaunching = false
                showAutoConnect(true)
                loadAd(true)
            }
        }
        val newStatus = if (isNewStatusConnected) Status.SUCCESS else Status.NOT_INIT
        // setValue notifies observers even for an equal value, so writing only on change avoids
        // redrawing the same state.
        if (viewModel.statusLiveData.value != newStatus) {
            viewModel.statusLiveData.value = newStatus
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        trafficSpeedMeasurer.stopMeasuring()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
        adHelper.destroy()
        preloadAdHelper.destroy()
        nativeAd?.destroy()
        // A service still running keeps its binding until the fragment goes.
        if (binder != null) {
            binder = null
            requireContext().unbindService(this)
        }
    }

    /**
     * Preloads an interstitial silently, then asks the host to open the proxy list.
     */
    private fun openProxies() {
        loadAd()
        listener?.openList()
    }

    fun loadAd() {
        // FAIL marks the state that needs a preload. This preloads silently without showing
        // anything.
        if (preloadAdHelper.getInterStatus() == AdHelper.FAIL) {
            preloadAdHelper.canShowInterAfterLoading = false
            preloadAdHelper.initInterAds(requireActivity(), null)
        }
    }

    /**
     * Any status without a branch here, such as SERVICE_LAUNCHED, leaves the views as they are.
     */
    private fun updateStatus() {
        when {
            Status.SUCCESS == status -> {
                initStatusSuccess()
            }
            Status.LOADED == status -> {
                initStatusLoaded()
            }
            Status.ERROR_OTHER == status -> {
                initStatusErrorOther()
            }
            // NOT_INIT and TIME_OVER share the idle look; initStatusNotInit tells them apart by
            // their text.
            Status.NOT_INIT == status || Status.TIME_OVER == status -> {
                initStatusNotInit()
            }
            Status.LOADING == status -> {
                initStatusLoading()
            }
            Status.ERROR_NO_INTERNET == status -> {
                initStatusErrorNoInternet()
            }
        }
    }

    private fun initStatusNotInit() {
        isUserLaunched = false
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setTextColor(Color.parseColor("#776589"))
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).isClickable = true
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).speed = 1f
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.off)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        // setLaunched(false) hides rlAddTime and cancels the timer; for TIME_OVER the branch below
        // shows rlAddTime again so more time can be added.
        setLaunched(false)
        if (status == Status.NOT_INIT) {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.proxy_tap)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.proxy_time)
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
        }
    }

    private fun initStatusLoading() {
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setTextColor(Color.parseColor("#776589"))
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.off)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setText(R.string.proxy_connecting)
        setLaunched(false)
    }

    /**
     * The error collapses to NOT_INIT, which goes back through the observer and redraws the idle
     * state.
     */
    private fun initStatusErrorNoInternet() {
        isFixLaunch = false
        showAutoConnect(false)
        Toast.makeText(requireContext(), R.string.error_internet, Toast.LENGTH_LONG).show()
        viewModel.statusLiveData.value = Status.NOT_INIT
    }

    private fun initStatusErrorOther() {
        isFixLaunch = false
        showAutoConnect(false)
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        viewModel.statusLiveData.value = Status.NOT_INIT
    }

    /**
     * LOADED means a profile is ready, so the permission check and service start follow.
     */
    private fun initStatusLoaded() {
        isFixLaunch = false
        startVpn()
    }

    private fun initStatusSuccess() {
        // While the overlay is up it is left in place here; onInterClosed or onInterFailed take it
        // down after the connect ad.
        if (!isLoadingShow) {
            showAutoConnect(false)
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivProxyBg).isClickable = true
        requireView().findViewById<View>(R.id.viewBgDark).visibility = View.GONE
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).speed = 2f
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).setAnimation(R.raw.shield)
        requireView().findViewById<LottieAnimationView>(R.id.lavStatus).playAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
        setLaunched(true)
        isUserLaunched = false
    }

    private fun showAutoConnect(isShow: Boolean) {
        if (isShow) {
            isLoadingShow = true
            listener?.showLoading()
        } else {
            isLoadingShow = false
            listener?.hideLoading()
        }
    }

    /**
     * Connected shows the add-time row and the active reconnect icon and starts the countdown; not
     * connected hides both and stops the countdown.
     */
    private fun setLaunched(isLaunched: Boolean) {
        if (isLaunched) {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix).setImageResource(R.drawable.fix_on)
            showTimer()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlAddTime).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivFix).setImageResource(R.drawable.fix_off)
            if (timer != null) {
                timer!!.cancel()
            }
        }
    }

    private fun showTimer() {
        // All three conditions are needed: time left, connected, and resumed. Any running timer is
        // cancelled first so two timers never tick together.
        if (millisUntilFinish != 0L && status == Status.SUCCESS && isResume) {
            if (timer != null) {
                timer!!.cancel()
            }
            timer = Timer(millisUntilFinish, 1000)
            timer!!.start()
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1 hour, 125 % 3600 / 60 = 2 minutes and 3725 % 60
     * = 5 seconds, shown as "01:02:05".
     */
    private fun updateTime() {
        if (millisUntilFinish == 0L) {
            // TIME_OVER goes through the observer to the idle look with the time-over text and the
            // add-time row.
            viewModel.statusLiveData.value = Status.TIME_OVER
            return
        }
        val secondsLeft = millisUntilFinish / 1000

        val hours = secondsLeft / 3600
        val secondsInHour = secondsLeft % 3600
        val minutes = secondsInHour / 60
        requireView().findViewById<AppCompatTextView>(R.id.tvStatus).text = String.format(
            "%02d:%02d:%02d",
            hours, minutes, secondsLeft % 60
        )
    }

    /**
     * Hides the plus-minutes row while a reward ad loads; hideLoading shows it again.
     */
    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.GONE
    }

    private fun hideLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Stops the service through the binder and unbinds even if stop throws. The status drops to
     * NOT_INIT only when no user load is pending.
     */
    private fun stopVpn() {
        if (binder == null) {
            return
        }
        try {
            binder!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binder = null
        requireContext().unbindService(this)
        if (!isUserLaunched) {
            viewModel.statusLiveData.value = Status.NOT_INIT
        }
    }

    /**
     * False while unbound; otherwise asks the service across the binder.
     */
    private val isRunning: Boolean
        get() = if (binder != null) {
            binder!!.isRunning
        } else {
            false
        }

    private fun startVpn() {
        // prepare returns null when VPN permission is already granted; the code then goes straight
        // to the success path of onActivityResult.
        val intent = VpnService.prepare(requireContext())
        if (intent != null) {
            requireActivity().startActivityForResult(intent, REQUEST_VPN)
        } else {
            onActivityResult(REQUEST_VPN, Activity.RESULT_OK, null)
        }
    }

    /**
     * Same as the reconnect button, but without the status check.
     */
    fun updateProxy() {
        isUserLaunched = true
        viewModel.load()
        isFixLaunch = true
        stopVpn()
    }

    /**
     * Does nothing unless the preload helper already holds a loaded interstitial.
     */
    fun showAd() {
        if (preloadAdHelper.getInterStatus() == AdHelper.LOADED) {
            preloadAdHelper.canShowInterAfterLoading = true
            preloadAdHelper.showLoadedAd(requireActivity())
        }
    }

    /**
     * Ticks every 1000 ms; each tick stores the remaining time and redraws it, and onFinish sets
     * it to zero, which makes updateTime report TIME_OVER.
     */
    inner class Timer(millisInFuture: Long, step: Long) :
        CountDownTimer(millisInFuture, step) {
        override fun onFinish() {
            millisUntilFinish = 0
            updateTime()
        }

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinish = millisUntilFinished
            updateTime()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            // If permission was refused and is still needed, the prompt is shown again; if it is
            // no longer needed, the flow gives up with NOT_INIT.
            if (resultCode != Activity.RESULT_OK) {
                val serviceIntent = VpnService.prepare(requireContext())
                if (serviceIntent != null) {
                    startActivityForResult(serviceIntent, REQUEST_VPN)
                } else {
                    viewModel.statusLiveData.value = Status.NOT_INIT
                    showAutoConnect(false)
                }
            } else {
                if (profile == null) {
                    return
                }
                // SERVICE_LAUNCHED has no branch in updateStatus, so the view stays as it is until
                // the service's start broadcast and the connect ad move it to SUCCESS.
                viewModel.statusLiveData.value = Status.SERVICE_LAUNCHED
                Utility.startVpn(requireContext(), profile!!)
                // Binding with flag 0 connects once the started service is running.
                createBinder()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDestroy = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnFragmentListener; otherwise attaching throws.
        if (context is OnFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
    }


    /**
     * Callbacks the host provides: open the proxy list, and show or hide the loading overlay used
     * during auto-connect and ads.
     */
    interface OnFragmentListener {
        fun openList()
        fun showLoading()
        fun hideLoading()
    }
}
