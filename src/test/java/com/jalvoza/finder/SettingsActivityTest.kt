/*
 * Runs SettingsActivity under Robolectric to check the image-submission toggle and its effect on
 * ImageUploadManager. Upload outcomes are read only from the ImageUpload log tag.
 */
package com.jalvoza.finder

import android.widget.CompoundButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun uploadLogs() = ShadowLog.getLogsForTag("ImageUpload").map { it.msg }

    @Test
    fun toggleOffSurvivesReopeningAndStopsUploadsBeforeAnyClient() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertEquals("Settings", settings.get().title)
        val toggle = settings.get().findViewById<CompoundButton>(R.id.submitImagesToggle)
        assertEquals("Submit images to improve detection", toggle.text)
        assertTrue(toggle.isChecked)
        // A click goes through the activity's own listener, which has to store the choice.
        toggle.performClick()
        // Full teardown makes the reopened activity read the stored value instead of reusing this
        // view state.
        settings.pause().stop().destroy()

        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<CompoundButton>(R.id.submitImagesToggle).isChecked)
        ImageUploadManager(app).maybeUpload(byteArrayOf(1), "morel")
        // Not even the credentials message is logged, which shows the toggle is checked before any
        // upload client is built.
        assertTrue(uploadLogs().isEmpty())
    }

    @Test
    fun uploadWithBlankR2SettingsIsDisabled() {
        ImageUploadManager(app).maybeUpload(byteArrayOf(1), "morel")
        // With the toggle at its default of on, blank R2 settings stop the upload with exactly
        // this one message.
        assertEquals(listOf("R2 credentials not configured — uploads disabled"), uploadLogs())
    }
}
