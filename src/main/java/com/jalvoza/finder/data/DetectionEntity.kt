package com.jalvoza.finder.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recorded detection; label is a DetectionLabel's rawValue and thumbnailBytes a JPEG.
 */
@Entity(tableName = "detections")
data class DetectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val confidence: Float,
    val thumbnailBytes: ByteArray?,
    val timestamp: Long
)
