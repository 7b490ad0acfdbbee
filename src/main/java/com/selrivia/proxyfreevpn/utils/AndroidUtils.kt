package com.selrivia.proxyfreevpn.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.screens.activities.MainActivity

object AndroidUtils {

    /**
     * Opens the store app's page for this package, and falls back to the web URL when no app
     * handles the market scheme.
     */
    fun estimate(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    fun getGeneralNotification(context: Context, up: String, down: String): Notification {
        val intent = MainActivity.makeIntent(context, true)
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity through onNewIntent
        // instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The fixed request code 5 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose
        // extras are replaced on each call.
        val pendingIntent = PendingIntent.getActivities(context, 5, arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: NotificationCompat.Builder
        // Channels exist only from API 26. Creating an existing channel id again does not
        // duplicate it, and older versions ignore the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("general_channel", context.getString(R.string.notification_ch_general_name), NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(context, "general_channel")
        } else {
            builder = NotificationCompat.Builder(context, "general_channel")
        }
        // Ongoing and not auto-cancelled, so the user cannot swipe it away. The text reads like
        // "10K↑3K↓".
        builder
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(String.format("%s↑%s↓", up, down))
                .setSmallIcon(R.drawable.ic_vpn)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true)
        return builder.build()
    }
}
