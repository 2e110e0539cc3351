/*
 * Saves a detection as a database row: the source bitmap is shrunk to a 160x120 JPEG thumbnail at
 * quality 70 and stored with the label, confidence and current time.
 */
package com.jalvoza.finder

import android.graphics.Bitmap
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.data.DetectionEntity
import java.io.ByteArrayOutputStream

internal class SaveDetectionAction(private val bitmap: Bitmap, private val activity: MainActivity, private val detection: Detection) {
    suspend fun run() {
        val thumbBitmap = Bitmap.createScaledBitmap(bitmap, 160, 120, true)
        // The source bitmap is recycled right after scaling, so the caller must not use it once
        // run starts.
        bitmap.recycle()
        val stream = ByteArrayOutputStream()
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        thumbBitmap.recycle()
        val db = AppDatabase.getDatabase(activity.applicationContext)
        val dao = db.detectionDao()
        val det = DetectionEntity(
            label = detection.label.rawValue,
            confidence = detection.confidence,
            thumbnailBytes = stream.toByteArray(),
            timestamp = System.currentTimeMillis()
        )
        dao.insert(det)
    }

}
