/*
 * Notified when a shown rewarded ad grants the user its reward.
 */
package com.selrivia.proxyfreevpn.ad

interface AdRewardCallback {
    fun onReward()
}
