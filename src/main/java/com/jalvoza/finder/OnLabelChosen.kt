/*
 * Handles a labeled photo after the user picks a class. Both paths downscale and JPEG-encode on
 * the IO dispatcher and recycle the input bitmap, so callers must not use it afterwards.
 * Fake-morel labels only upload. Morel labels also store a Room row with a thumbnail and location,
 * then save to the gallery.
 */
package com.jalvoza.finder

import android.graphics.Bitmap
import android.widget.Toast
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.data.LocationEntity
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.onLabelChosen(
    isFakeMorel: Boolean,
    bitmap: Bitmap,
    classKey: String,
    label: String,
) {
    if (isFakeMorel) {
        // Fake morel: compress upload bytes only on IO, then fire upload + confirmation
        val uploadJpeg = withContext(Dispatchers.IO) {
            // Caps the longest side at 1080: a 4000x3000 photo gets scale 0.27, giving 1080x810,
            // while smaller photos keep scale 1 and are encoded unchanged.
            val scale = if (bitmap.width > 1080 || bitmap.height > 1080)
                1080f / maxOf(bitmap.width, bitmap.height) else 1f
            val uploadBmp = if (scale < 1f)
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
            else bitmap
            ByteArrayOutputStream().also {
                uploadBmp.compress(Bitmap.CompressFormat.JPEG, 85, it)
                if (uploadBmp !== bitmap) uploadBmp.recycle()
            }.toByteArray().also { bitmap.recycle() }
        }

        // The upload runs on IO, and the toast shows only after it returns.
        withContext(Dispatchers.IO) { imageUploadManager.maybeUpload(uploadJpeg, classKey) }
        Toast.makeText(this@onLabelChosen, "Thanks for helping us keep the community safe!", Toast.LENGTH_SHORT).show()
        return
    }

    // Morel: compress on IO, then Room insert + upload + gallery save
    val (uploadJpeg, thumbJpeg) = withContext(Dispatchers.IO) {
        val scale = if (bitmap.width > 1080 || bitmap.height > 1080)
            1080f / maxOf(bitmap.width, bitmap.height) else 1f
        val uploadBmp = if (scale < 1f)
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        else bitmap
        val uploadBytes = ByteArrayOutputStream().also {
            uploadBmp.compress(Bitmap.CompressFormat.JPEG, 85, it)
            if (uploadBmp !== bitmap) uploadBmp.recycle()
        }.toByteArray()
        // The thumbnail is forced to 400x400, so non-square photos are stretched rather than
        // cropped.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 400, 400, true)
        val thumbBytes = ByteArrayOutputStream().also {
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, it)
            thumbBmp.recycle()
        }.toByteArray()
        bitmap.recycle()
        uploadBytes to thumbBytes
    }

    // Location is fetched after encoding. A null result is still saved, with 0.0 coordinates.
    val location = getCurrentLocation()

    withContext(Dispatchers.IO) {
        // One timestamp is shared by the database row and the gallery save.
        val now = System.currentTimeMillis()
        AppDatabase.getDatabase(applicationContext).locationDao().insert(
            LocationEntity(
                label     = label,
                latitude  = location?.latitude  ?: 0.0,
                longitude = location?.longitude ?: 0.0,
                timestamp = now,
                photoBytes = thumbJpeg
            )
        )
        imageUploadManager.maybeUpload(uploadJpeg, classKey)
        saveToGallery(uploadJpeg, classKey, now)
    }

    val msg = if (location != null) "Morel spot saved!" else "Morel saved (no GPS)"
    Toast.makeText(this@onLabelChosen, msg, Toast.LENGTH_SHORT).show()
}
