package com.selrivia.proxyfreevpn.screens.interfaces

interface ProgressListener {

    /**
     * CircleProgressBar calls this on every animation frame with the progress truncated to an Int.
     */
    fun onProgressChange(progress: Int)

}
