/*
 * Room access to the locations table: suspend insert and delete by entity, plus a Flow of all rows
 * in no set order that emits again on each change.
 */
package com.jalvoza.finder.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    @Insert
    suspend fun insert(location: LocationEntity)

    @Delete
    suspend fun delete(location: LocationEntity)

    @Query("SELECT * FROM locations")
    fun getAllFlow(): Flow<List<LocationEntity>>
}
