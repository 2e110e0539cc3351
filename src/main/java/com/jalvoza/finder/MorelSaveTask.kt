package com.jalvoza.finder

import android.graphics.Bitmap
import android.location.Location
import android.widget.Toast
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.data.LocationEntity
import java.io.ByteArrayOutputStream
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
                offerForUpload(jpegs, activity, classKey)
            }
            // Shown after withContext returns, so it runs on the caller's context, not IO.
            Toast.makeText(
                activity,
                "Thanks for helping us keep the community safe!",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            val results = withContext(Dispatchers.IO) { encodeSpotPhotos(bitmaps) }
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

/** The upload JPEG of each photo, scaled as onLabelChosen does; the photos are recycled. */
private fun uploadJpegs(bitmaps: List<Bitmap>): List<ByteArray> =
    bitmaps.map { bitmap -> uploadJpeg(bitmap).also { bitmap.recycle() } }

/** Offers each photo for upload, numbered by a suffix. */
private fun offerForUpload(jpegs: List<ByteArray>, activity: MainActivity, classKey: String) {
    jpegs.forEachIndexed { i, jpeg -> activity.imageUploadManager.maybeUpload(jpeg, classKey, "_${i + 1}") }
}

/** The upload JPEG of each photo and the 400x400 thumbnail of the first; the photos are recycled. */
private fun encodeSpotPhotos(bitmaps: List<Bitmap>): Pair<List<ByteArray>, ByteArray> {
    val thumbBmp = Bitmap.createScaledBitmap(bitmaps.first(), 400, 400, true)
    val thumb = ByteArrayOutputStream().also {
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, it)
        thumbBmp.recycle()
    }.toByteArray()
    return uploadJpegs(bitmaps) to thumb
}

/**
 * One spot for all the photos, with the first photo's thumbnail; each photo is offered for upload
 * and saved to the gallery.
 */
private suspend fun saveMorelSpot(
    activity: MainActivity,
    label: String,
    loc: Location?,
    ts: Long,
    results: Pair<List<ByteArray>, ByteArray>,
    classKey: String
) {
    val (uploads, thumbnail) = results
    AppDatabase.getDatabase(activity.applicationContext).locationDao().insert(
        LocationEntity(
            label = label,
            latitude = loc?.latitude ?: 0.0,
            longitude = loc?.longitude ?: 0.0,
            timestamp = ts,
            photoBytes = thumbnail
        )
    )
    offerForUpload(uploads, activity, classKey)
    uploads.forEach { activity.saveToGallery(it, classKey, ts) }
}

/** JPEG (quality 85) of [bitmap] with its longer side capped at 1080; [bitmap] is kept. */
private fun uploadJpeg(bitmap: Bitmap): ByteArray {
    val scale = if (bitmap.width > 1080 || bitmap.height > 1080)
        1080f / maxOf(bitmap.width, bitmap.height) else 1f
    val uploadBmp = if (scale < 1f)
        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    else bitmap
    return ByteArrayOutputStream().also {
        uploadBmp.compress(Bitmap.CompressFormat.JPEG, 85, it)
        if (uploadBmp !== bitmap) uploadBmp.recycle()
    }.toByteArray()
}
