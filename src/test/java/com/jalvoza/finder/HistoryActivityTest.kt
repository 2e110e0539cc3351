/*
 * Robolectric tests run the history screen against the real database. Each test starts with a
 * reset database seeded with three detections whose timestamps are out of insertion order. The
 * tests check newest-first order, label text and colour, the confidence percentage, the thumbnail,
 * deleting one row, the confirmed clear-all that empties the table and disables its button, and
 * the up arrow.
 */
package com.jalvoza.finder

import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvoza.finder.data.DetectionEntity
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    /**
     * A getter, so each access reads the database created after resetDatabase.
     */
    private val dao get() = database().detectionDao()

    @Before
    fun setUp() {
        resetDatabase()
        // A JPEG of the test photo at quality 70, stored only on the morel row.
        val jpeg = ByteArrayOutputStream().also { photo().compress(Bitmap.CompressFormat.JPEG, 70, it) }.toByteArray()
        runBlocking {
            dao.insert(DetectionEntity(label = "morel", confidence = 0.876f, thumbnailBytes = jpeg, timestamp = 1_000))
            dao.insert(DetectionEntity(label = "false_morel", confidence = 0.5f, thumbnailBytes = null, timestamp = 3_000))
            // Timestamps 1000, 3000 and 2000 make the newest-first order false_morel, chanterelle,
            // morel, which differs from insertion order. "chanterelle" is not a DetectionLabel
            // key, yet it is expected to show as "Chanterelle".
            dao.insert(DetectionEntity(label = "chanterelle", confidence = 0.25f, thumbnailBytes = null, timestamp = 2_000))
        }
    }

    private fun launch() = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

    private fun rows(activity: HistoryActivity, count: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The Flow delivers rows asynchronously, so the helper waits until both the adapter count
        // and the attached children match.
        waitUntil { list.childCount == count && list.adapter!!.itemCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsDetectionsNewestFirstWithLabelColourAndConfidence() {
        val rows = rows(launch(), 3)
        assertEquals(listOf("False Morel ⚠️", "Chanterelle", "Morel"), rows.map { it.text(R.id.labelText) })
        // Row 0 (the false morel) is red; row 2 (the morel) is brown.
        assertEquals(0xFFCC0000.toInt(), rows[0].findViewById<TextView>(R.id.labelText).currentTextColor)
        assertEquals(0xFF8B6914.toInt(), rows[2].findViewById<TextView>(R.id.labelText).currentTextColor)
        // 0.876 is truncated to 87, not rounded to 88.
        assertEquals("Confidence: 87%", rows[2].text(R.id.confidenceText))
        assertTrue(rows[2].text(R.id.dateText).isNotEmpty())
        // The false-morel row has no thumbnail bytes, yet a drawable is still expected on it.
        assertNotNull(rows[0].findViewById<ImageView>(R.id.thumbnail).drawable)
    }

    @Test
    fun deleteRemovesThatRow() {
        val activity = launch()
        // Deletes the middle row, the chanterelle.
        rows(activity, 3)[1].findViewById<ImageButton>(R.id.deleteButton).performClick()
        assertEquals(listOf("False Morel ⚠️", "Morel"), rows(activity, 2).map { it.text(R.id.labelText) })
    }

    @Test
    fun clearAllAsksThenEmptiesTheHistory() {
        val activity = launch()
        rows(activity, 3)
        val clearAll = activity.findViewById<Button>(R.id.clearAllButton)
        assertTrue(clearAll.isEnabled)
        clearAll.performClick()
        assertEquals("Delete all detection records?", latestDialog().message())
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)

        rows(activity, 0)
        assertTrue(runBlocking { dao.getAllFlow().first() }.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.emptyMessage).visibility)
        // Once the list is empty, the clear-all button is disabled.
        assertFalse(clearAll.isEnabled)
    }

    @Test
    fun upArrowClosesTheScreen() {
        val activity = launch()
        assertEquals("Detection History", activity.supportActionBar!!.title)
        // Selecting the home item stands for tapping the up arrow.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
