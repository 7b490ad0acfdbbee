/*
 * String constants for states, with the first three tracking loading progress and the rest
 * reporting results and errors.
 */
package com.selrivia.proxyfreevpn.model

class Status {

    companion object {
        const val NOT_INIT = "not_init"
        const val LOADING = "loading"
        const val LOADED = "loaded"

        const val SUCCESS = "success"
        const val SERVICE_LAUNCHED = "service_launched"
        const val TIME_OVER = "time_over"
        const val ERROR_NO_INTERNET = "error_no_internet"
        const val ERROR_OTHER = "error_other"
    }
}
