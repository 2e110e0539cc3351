// Stand-in for Google Play services' fused location client, which cannot run here: lastLocation
// is a real play-services-tasks Task, answered from Android's LocationManager last known fixes.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    /** The newest last known fix among the enabled providers, or null when none has one. */
    val lastLocation: Task<Location>
        get() {
            val manager = context.getSystemService(LocationManager::class.java)
            val newest = manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            return Tasks.forResult<Location>(newest)
        }
}
