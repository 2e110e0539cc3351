package com.jalvoza.finder

import android.graphics.Bitmap
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * isFakeMorel picks the path; label and ts are used only when it is false.
 */
internal class MorelSaveTask(
    private val isFakeMorel: Boolean,
    private val activity: MainActivity,
    private val bitmaps: List<Bitmap>,
    private val classKey: String,
    private val label: String,
    private val ts: Long
) {
    suspend fun run() {
        if (isFakeMorel) {
            val jpegs = withContext(Dispatchers.IO) { uploadJpegs(bitmaps) }
            withContext(Dispatchers.IO) {
                saveJpegs(jpegs, activity, classKey)
            }
            // Shown after withContext returns, so it runs on the caller's context, not IO.
            Toast.makeText(
                activity,
                "Thanks for helping us keep the community safe!",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val results = withContext(Dispatchers.IO) { results(bitmaps) }
            // Read on the caller's context; may be null, and the spot is still saved without
            // coordinates.
            val loc = activity.getCurrentLocation()
            withContext(Dispatchers.IO) {
                saveMorelSpot(
                    activity,
                    label,
                    loc,
                    ts,
                    results,
                    classKey
                )
            }
            val msg =
                if (loc != null) "Morel spot saved!" else "Morel saved (no GPS)"
            Toast.makeText(
                activity,
                msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
