/*
 * startMeasuring and stopMeasuring own one sampler thread at a time and end it by interrupt. The
 * listener field is volatile, so it can be set or cleared from another thread while sampling runs.
 * The type only names the thread, and ALL is its one value.
 */
package com.selrivia.proxyfreevpn.utils.traffik

import android.net.TrafficStats

import kotlin.concurrent.thread

/**
 * Samples the device's traffic totals once a second on its own thread and reports bytes per
 * second to the listener, off the UI thread.
 */
class TrafficSpeedMeasurer(private val trafficType: TrafficType) {
    @Volatile
    private var listener: ITrafficSpeedListener? = null
    private var sampler: Thread? = null

    enum class TrafficType {
        // The totals over every interface
        ALL
    }

    fun startMeasuring() {
        // Stopping first makes a second start replace the old thread instead of running two.
        stopMeasuring()
        sampler = thread(isDaemon = true, name = "TrafficSpeedMeasurer-$trafficType") {
            // The baseline is read before the first sleep, so the first report covers the first
            // full second after start.
            var lastTx = TrafficStats.getTotalTxBytes()
            var lastRx = TrafficStats.getTotalRxBytes()
            try {
                while (true) {
                    // An interrupt during the sleep lands in the catch below and ends the loop.
                    Thread.sleep(SAMPLE_MILLIS)
                    val tx = TrafficStats.getTotalTxBytes()
                    val rx = TrafficStats.getTotalRxBytes()
                    // For example, tx rising by 2048 bytes over the 1000 ms sample gives 2048.0
                    // bytes per second.
                    listener?.onTrafficSpeedMeasured(
                        (tx - lastTx) * 1000.0 / SAMPLE_MILLIS,
                        (rx - lastRx) * 1000.0 / SAMPLE_MILLIS
                    )
                    lastTx = tx
                    lastRx = rx
                }
            } catch (stopped: InterruptedException) {
            }
        }
    }

    fun stopMeasuring() {
        sampler?.interrupt()
        sampler = null
    }

    fun registerListener(listener: ITrafficSpeedListener) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    companion object {
        private const val SAMPLE_MILLIS = 1000L
    }
}
