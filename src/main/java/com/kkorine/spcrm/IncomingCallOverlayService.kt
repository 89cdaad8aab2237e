package com.kkorine.spcrm

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/** The service behind the incoming call overlay. */
class IncomingCallOverlayService : Service() {
    val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null
}
