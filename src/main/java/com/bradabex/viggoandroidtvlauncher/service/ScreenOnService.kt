/*
 * Runs a foreground service that brings back the launcher's home screen each time the screen turns
 * on. onCreate registers a receiver for ACTION_SCREEN_ON and promotes the service to the
 * foreground with a minimal ongoing notification; onDestroy unregisters the same receiver. The
 * receiver calls Bradabex.startHome with the context it receives.
 */
package com.bradabex.viggoandroidtvlauncher.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex

class ScreenOnService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // ACTION_SCREEN_ON reaches only receivers registered at runtime, so it is registered here
        // for as long as the service lives; rec is already built by its property initializer
        // before onCreate runs.
        registerReceiver(rec, IntentFilter(Intent.ACTION_SCREEN_ON))
        Log.d("ScreenOnService", "onCreate")
        startForeground()
    }

    private fun createNotificationChannel(): String {
        val channelId = "screen_on_service"
        val channelName = "ScreenOnService"
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.lightColor = Color.BLUE
        // This overrides the IMPORTANCE_HIGH given to the constructor, so the channel is created
        // with IMPORTANCE_NONE.
        channel.importance = NotificationManager.IMPORTANCE_NONE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    private fun startForeground() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26; on older versions NotificationCompat
        // ignores the empty channel id.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel()
         else
            ""

        val notification = NotificationCompat.Builder(this,channelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.viggologo)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        Log.d("ScreenOnService", "startForeground")
        startForeground(101,notification)
    }

    override fun onDestroy() {
        unregisterReceiver(rec)
        super.onDestroy()
    }

    private val rec = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("ScreenOnService", "receive")
            Bradabex.startHome(context)
        }
    }

}
