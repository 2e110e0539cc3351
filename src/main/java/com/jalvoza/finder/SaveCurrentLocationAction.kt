/*
 * Stores the given location as a spot labelled "Morel Spot", stamped with the current time, then
 * shows a confirmation toast.
 */
package com.jalvoza.finder

import android.location.Location
import android.widget.Toast
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.data.LocationEntity

internal class SaveCurrentLocationAction(private val activity: MainActivity, private val location: Location) {
    suspend fun run() {
        val db = AppDatabase.getDatabase(activity.applicationContext)
        val dao = db.locationDao()
        val loc = LocationEntity(
            label = "Morel Spot",
            latitude = location.latitude,
            longitude = location.longitude,
            timestamp = System.currentTimeMillis()
        )
        dao.insert(loc)
        // runOnUiThread posts the toast to the main thread, since run may be called off it.
        activity.runOnUiThread {
            Toast.makeText(activity, "Location saved!", Toast.LENGTH_SHORT).show()
        }
    }

}
