package com.norvonix.app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.norvonix.app.ui.theme.PillTone

/**
 * GPS fixes from LocationManager between [start] and [stop]: the latest fix (with its accuracy and
 * altitude) and the number of satellites used in it, as Compose state.
 */
class AccurateLocationProvider(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    var location by mutableStateOf<Location?>(null)
        private set
    var satellites by mutableStateOf(0)
        private set

    private val listener = LocationListener { location = it }

    private val gnssCallback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            satellites = (0 until status.satelliteCount).count { status.usedInFix(it) }
        }
    }

    @SuppressLint("MissingPermission")
    fun start() {
        try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { location = it }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
            manager.registerGnssStatusCallback(gnssCallback, Handler(Looper.getMainLooper()))
        } catch (e: SecurityException) {
            // Without the location permission the pill keeps searching.
        }
    }

    fun stop() {
        manager.removeUpdates(listener)
        manager.unregisterGnssStatusCallback(gnssCallback)
    }

    /** Searching without a fix, locked within [LOCKED_ACCURACY_METERS], weak beyond it. */
    fun tone(): PillTone {
        val fix = location ?: return PillTone.NEUTRAL
        return if (fix.hasAccuracy() && fix.accuracy <= LOCKED_ACCURACY_METERS) PillTone.SUCCESS else PillTone.DANGER
    }

    companion object {
        const val LOCKED_ACCURACY_METERS = 20f
    }
}
