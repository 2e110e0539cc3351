/*
 * Robolectric tests of the locations screen. Spots are inserted before launch, and the tests check
 * that spots chained within fifty yards form one group listed newest first. A header tap expands
 * or folds a group, and a quick second tap opens a map, either as a web link or as a geo intent
 * for an installed maps app. Deleting a header removes the whole group, deleting a child removes
 * one spot, and an empty table shows a message.
 */
package com.jalvoza.finder

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvoza.finder.data.LocationEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationsActivityTest {
    private val dao get() = database().locationDao()

    // 0.0003 degrees of latitude is about 33 m: A-B and B-C are within 50 yards, A-C is not.
    private val a = LocationEntity(label = "A", latitude = 44.0, longitude = -85.0, timestamp = 1_000)
    private val b = LocationEntity(label = "B", latitude = 44.0003, longitude = -85.0, timestamp = 2_000)
    private val c = LocationEntity(label = "C", latitude = 44.0006, longitude = -85.0, timestamp = 1_500)
    /**
     * One degree north of the others, so it always forms its own group; its timestamp of 3000 is
     * the newest.
     */
    private val far = LocationEntity(label = "Far", latitude = 45.0, longitude = -85.0, timestamp = 3_000)

    @Before
    fun setUp() = resetDatabase()

    private fun launch(vararg spots: LocationEntity): LocationsActivity {
        // Inserting before launch means the first emission of the list already holds these spots.
        runBlocking { spots.forEach { dao.insert(it) } }
        return Robolectric.buildActivity(LocationsActivity::class.java).setup().get()
    }

    private fun rows(activity: LocationsActivity, count: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.locationsRecyclerView)
        // Also waits for layout to settle, since expanding and folding change the row count.
        waitUntil { list.adapter!!.itemCount == count && list.childCount == count && !list.isLayoutRequested }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Labels are sorted so the comparison ignores row order.
     */
    private fun stored() = runBlocking { dao.getAllFlow().first() }.map { it.label }.sorted()

    @Test
    fun groupsChainedSpotsWithinFiftyYardsNewestFirst() {
        // A and C are more than fifty yards apart but join through B, giving two groups. Far
        // (3000) comes before the chain, whose newest member is B (2000).
        val rows = rows(launch(a, b, c, far), 2)
        assertEquals("Far", rows[0].text(R.id.locationLabel))
        // Coordinates are shown to five decimals.
        assertEquals("45.00000, -85.00000", rows[0].text(R.id.locationCoords))
        // A group of one spot has no chevron.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.chevron).visibility)
        assertEquals("B (3 spots)", rows[1].text(R.id.locationLabel))
        assertEquals("▶", rows[1].text(R.id.chevron))
    }

    @Test
    fun tapExpandsAndFoldsGroupAndQuickSecondTapOpensMap() {
        val activity = launch(a, b)
        // One tap expands the group to a header plus two child rows, with B (newer) before A.
        rows(activity, 1)[0].performClick()
        val expanded = rows(activity, 3)
        assertEquals("▼", expanded[0].text(R.id.chevron))
        assertEquals("44.00030, -85.00000", expanded[1].text(R.id.childCoords))

        // A quick second tap opens the newest spot, B, as a web map link, and the group stays
        // expanded.
        expanded[0].performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://maps.google.com/?q=44.0003,-85.0"), opened.data)
        assertEquals(3, rows(activity, 3).size)

        // A third quick tap starts a new pair and folds the group; a slow fourth tap unfolds it.
        rows(activity, 3)[0].performClick()
        assertEquals("▶", rows(activity, 1)[0].text(R.id.chevron))
        // Taps 400 ms apart do not count as a pair, so this tap only unfolds the group again.
        Thread.sleep(400)
        rows(activity, 1)[0].performClick()
        assertEquals(3, rows(activity, 3).size)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun quickSecondTapOpensMapsAppWhenInstalled() {
        val activity = launch(far)
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Registers an activity for the geo scheme in the maps package. The intent then targets
        // that package with a geo URI carrying the label in parentheses.
        packages.addActivityIfNotPresent(maps)
        packages.addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("geo")
        })
        val header = rows(activity, 1)[0]
        header.performClick()
        header.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", opened.`package`)
        assertEquals("geo:45.0,-85.0?q=45.0,-85.0(Far)", opened.data.toString())
    }

    @Test
    fun headerDeleteRemovesGroupAndChildDeleteRemovesOneSpot() {
        val activity = launch(a, b, c, far)
        // Row 1 is the A-B-C group; deleting its header removes all three spots.
        rows(activity, 2)[1].findViewById<ImageButton>(R.id.deleteButton).performClick()
        waitUntil { stored() == listOf("Far") }

        // Re-inserted spots get new ids and form one group again; expanding it gives Far, the
        // header, B and A, so row 3 is A.
        runBlocking { dao.insert(a); dao.insert(b) }
        rows(activity, 2)[1].performClick()
        rows(activity, 4)[3].findViewById<ImageButton>(R.id.childDeleteButton).performClick()
        waitUntil { stored() == listOf("B", "Far") }
    }

    @Test
    fun emptyListShowsMessageAndBackCloses() {
        val activity = launch()
        // With no rows, the list is hidden and the message is shown.
        waitUntil { activity.findViewById<View>(R.id.emptyMessage).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.locationsRecyclerView).visibility)
        activity.findViewById<ImageButton>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
