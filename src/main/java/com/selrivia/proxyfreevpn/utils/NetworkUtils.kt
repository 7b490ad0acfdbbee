package com.selrivia.proxyfreevpn.utils

import java.util.Locale

object NetworkUtils {

    /**
     * A rate in bytes per second as readable text, counted in bits when inBits is set.
     */
    fun parseSpeed(speed: Double, inBits: Boolean): String {
        val units = if (inBits) arrayOf("b/s", "Kb/s", "Mb/s") else arrayOf("B/s", "KB/s", "MB/s")
        var value = if (inBits) speed * 8 else speed
        var unit = 0
        // Stops at the largest unit. Example: 2000 bytes/s in bits is 16000 b/s, shown as 15.6
        // Kb/s; 500 b/s stays "500 b/s".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, if (unit == 0) "%.0f %s" else "%.1f %s", value, units[unit])
    }
}
