/*
 * Room access to the detections table: suspend insert, delete and delete-all, plus a Flow of every
 * row newest first that emits again whenever the table changes.
 */
package com.jalvoza.finder.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DetectionDao {
    @Insert
    suspend fun insert(detection: DetectionEntity)

    @Delete
    suspend fun delete(detection: DetectionEntity)

    @Query("DELETE FROM detections")
    suspend fun deleteAll()

    @Query("SELECT * FROM detections ORDER BY timestamp DESC")
    fun getAllFlow(): Flow<List<DetectionEntity>>
}
