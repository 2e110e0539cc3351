/*
 * Shows the saved locations as a list, merging entries that lie within fifty yards of each other
 * into groups. onCreate wires the adapter's delete and map callbacks, then collects the DAO's
 * flow. Each emitted list is regrouped and handed to the adapter, and the empty message is toggled
 * against the list. Deletes never touch the adapter directly, so the screen changes only through
 * the flow's next emission.
 */
package com.jalvoza.finder

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvoza.finder.data.AppDatabase
import com.jalvoza.finder.data.LocationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class LocationsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)

        findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }

        val recyclerView = findViewById<RecyclerView>(R.id.locationsRecyclerView)
        val emptyMessage = findViewById<TextView>(R.id.emptyMessage)

        val adapter = LocationsAdapter(
            onDeleteGroup = { entities -> deleteEntities(entities) },
            onDeleteChild = { entity -> deleteEntities(listOf(entity)) },
            onMapOpen = { entity -> openMap(entity) }
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Observe entire table
        lifecycleScope.launch {
            // The collection runs in lifecycleScope, so it stops when the activity is destroyed.
            AppDatabase.getDatabase(applicationContext).locationDao().getAllFlow()
                .collectLatest { list ->
                    // Group locations within 50 yards
                    val groups = groupLocations(list)
                    adapter.submitGroups(groups)
                    emptyMessage.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
                    recyclerView.visibility = if (groups.isEmpty()) View.GONE else View.VISIBLE
                }
        }
    }

    /**
     * Groups are connected components: two points share a group if a chain of points links them
     * with each step within 45.72 m. For example, points at 0 m, 40 m and 80 m along a line form
     * one group even though the ends are 80 m apart. Every pair is compared, so the work grows
     * with n squared.
     */
    private fun groupLocations(locations: List<LocationEntity>): List<LocationGroup> {
        if (locations.isEmpty()) return emptyList()

        // Union-Find grouping
        val n = locations.size
        val parent = IntArray(n) { it }
        // find walks up to the root, then points every node on that path straight at the root so
        // later lookups are short.
        fun find(x: Int): Int {
            var v = x
            while (parent[v] != v) v = parent[v]
            // path compression
            var cur = x
            while (cur != v) {
                val next = parent[cur]
                parent[cur] = v
                cur = next
            }
            return v
        }

        for (i in 0 until n) {
            for (j in i + 1 until n) {
                val results = FloatArray(1)
                Location.distanceBetween(
                    locations[i].latitude, locations[i].longitude,
                    locations[j].latitude, locations[j].longitude,
                    results
                )
                if (results[0] <= FIFTY_YARDS_METERS) {
                    val ri = find(i)
                    val rj = find(j)
                    // Linking root to root rather than i to j merges the two whole sets.
                    if (ri != rj) parent[ri] = rj
                }
            }
        }

        val map = mutableMapOf<Int, MutableList<LocationEntity>>()
        for (i in 0 until n) {
            val root = find(i)
            map.getOrPut(root) { mutableListOf() }.add(locations[i])
        }

        // Each group is sorted newest first, and its newest entry becomes the root. Groups are
        // then ordered by that root's timestamp, so the group holding the most recent entry comes
        // first. Every group has at least one member, so first() has an element.
        return map.values.map { groupList ->
            val sorted = groupList.sortedByDescending { it.timestamp }
            LocationGroup(root = sorted.first(), members = sorted)
        }.sortedByDescending { it.root.timestamp }
    }

    private fun deleteEntities(entities: List<LocationEntity>) {
        lifecycleScope.launch(Dispatchers.IO) {
            val dao = AppDatabase.getDatabase(applicationContext).locationDao()
            // Each entity is deleted with its own dao call.
            entities.forEach { dao.delete(it) }
        }
    }

    private fun openMap(entity: LocationEntity) {
        // The label is URI-encoded so that spaces or parentheses in it don't break the label part
        // of the query.
        val uri = Uri.parse("geo:${entity.latitude},${entity.longitude}?q=${entity.latitude},${entity.longitude}(${Uri.encode(entity.label)})")
        val mapIntent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage("com.google.android.apps.maps")
        }

        // If no activity in the maps package can handle the intent, a web URL with the same
        // coordinates is opened instead.
        if (mapIntent.resolveActivity(packageManager) != null) {
            startActivity(mapIntent)
        } else {
            val fallback = Uri.parse("https://maps.google.com/?q=${entity.latitude},${entity.longitude}")
            startActivity(Intent(Intent.ACTION_VIEW, fallback))
        }
    }

    companion object {
        private const val FIFTY_YARDS_METERS = 45.72f // 50 yards ≈ 45.72 meters
    }
}
