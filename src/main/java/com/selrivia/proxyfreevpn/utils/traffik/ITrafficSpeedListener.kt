/*
 * Receives upload and download rates in bytes per second, called from the sampler thread.
 */
package com.selrivia.proxyfreevpn.utils.traffik

interface ITrafficSpeedListener {
    fun onTrafficSpeedMeasured(upStream: Double, downStream: Double)
}
