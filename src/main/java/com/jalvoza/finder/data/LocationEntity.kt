package com.jalvoza.finder.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A saved spot. photoBytes holds a JPEG thumbnail when the spot was saved from a photo.
 */
@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val photoBytes: ByteArray? = null
)
