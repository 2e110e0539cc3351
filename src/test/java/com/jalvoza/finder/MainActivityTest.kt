/*
 * Robolectric tests of the main screen, with camera and location permissions granted and the
 * database reset for each test. Photos are fed in by calling CaptureAngleCallback directly with a
 * proxy ImageProxy, so no camera is involved. The tests check the angle prompts, the label dialog,
 * saved spots with their thumbnails and gallery names, the recorded seasonally adjusted detection,
 * the capture-failure toast, saving the current location with and without a fix, and the
 * navigation buttons.
 */
package com.jalvoza.finder

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetDatabase()
        // Granting both permissions before launch makes onCreate start the camera instead of
        // requesting them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun setFix(latitude: Double, longitude: Double) {
        // The last known GPS fix that the save paths are expected to read through
        // getCurrentLocation.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** What the camera hands CaptureAngleCallback for one photo. */
    private fun capture(activity: MainActivity, collected: MutableList<Bitmap>) {
        // The proxy answers toBitmap with the test photo and every other call with null.
        val image = Proxy.newProxyInstance(
            ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)
        ) { _, method, _ -> if (method.name == "toBitmap") photo() else null } as ImageProxy
        CaptureAngleCallback(collected, activity).onCaptureSuccess(image)
    }

    private fun dialogTitle() =
        latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun spots() = runBlocking { database().locationDao().getAllFlow().first() }

    /**
     * MediaStore inserts recorded by the shadow content resolver, reduced to their display names.
     */
    private fun galleryNames() = shadowOf(app.contentResolver).insertStatements
        .filter { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        .map { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) }

    /**
     * The toasts come from coroutines, so tests poll for them instead of reading at once.
     */
    private fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun launcherStartsMainScreenWithItsButtons() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() also asserts that exactly one launcher activity exists.
        val target = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        assertEquals(MainActivity::class.java.name, target)

        val activity = launch()
        listOf(
            R.id.takePictureButton, R.id.saveLocationButton, R.id.historyButton,
            R.id.yourLocationsButton, R.id.settingsButton
        ).forEach { assertTrue(activity.findViewById<Button>(it).isShown) }
    }

    @Test
    fun threePhotosAskForAnglesThenSaveOneMorelSpot() {
        setFix(44.5, -85.25)
        val activity = launch()
        val collected = mutableListOf<Bitmap>()
        capture(activity, collected)
        assertEquals("Photo 1 of 3", dialogTitle())
        capture(activity, collected)
        assertEquals("Photo 2 of 3", dialogTitle())
        // After the third photo, the label dialog appears instead of another angle prompt.
        capture(activity, collected)
        assertEquals("What did you find?", dialogTitle())

        // The positive button is Morel.
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        waitForToast("Morel spot saved!")
        val spot = spots().single()
        assertEquals("Morel", spot.label)
        assertEquals(44.5, spot.latitude, 1e-9)
        assertEquals(-85.25, spot.longitude, 1e-9)
        val thumb = BitmapFactory.decodeByteArray(spot.photoBytes, 0, spot.photoBytes!!.size)
        assertEquals(400, thumb.width)
        // All three photos go to the gallery under the spot's own timestamp.
        assertEquals(3, galleryNames().count { it == "morel_${spot.timestamp}.jpg" })
    }

    @Test
    fun falseMorelAfterDoneOffersPhotosAndSavesNoSpot() {
        val activity = launch()
        val collected = mutableListOf<Bitmap>()
        capture(activity, collected)
        capture(activity, collected)
        // Done after two photos; the next negative click is False morel.
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("What did you find?", dialogTitle())

        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        waitForToast("Thanks for helping us keep the community safe!")
        assertTrue(spots().isEmpty())
        assertTrue(galleryNames().isEmpty())
        // The photos reached ImageUploadManager, which has no R2 settings in this source.
        assertTrue(ShadowLog.getLogsForTag("ImageUpload").any { "uploads disabled" in it.msg })
    }

    @Test
    fun singleMorelPhotoWithoutFixIsSavedWithoutGps() {
        val activity = launch()
        capture(activity, mutableListOf())
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)

        waitForToast("Morel saved (no GPS)")
        val spot = spots().single()
        assertEquals("Morel", spot.label)
        // Without a fix, the spot is stored at latitude 0.0 exactly.
        assertEquals(0.0, spot.latitude, 0.0)
        assertNotNull(spot.photoBytes)
        assertEquals(listOf("morel_${spot.timestamp}.jpg"), galleryNames())
    }

    @Test
    fun labellingRecordsTheSeasonallyAdjustedDetection() {
        val activity = launch()
        capture(activity, mutableListOf())
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)

        // Runs the same detection on the same photo, which assumes detection gives the same result
        // each time.
        val expected = SeasonalConfidenceAdjuster.adjust(MorelDetector.detect(photo()))
        val message = latestDialog().message()
        assertTrue(message, SeasonalConfidenceAdjuster.getSeasonalContext().statusLabel in message)
        assertTrue(message, "(${(expected.adjustedConfidence * 100).toInt()}%)" in message)
        expected.cautionMessage?.let { assertTrue(message, it in message) }

        val dao = database().detectionDao()
        // The detection is saved on the IO dispatcher, so the test polls until the row appears.
        waitUntil { runBlocking { dao.getAllFlow().first() }.isNotEmpty() }
        val recorded = runBlocking { dao.getAllFlow().first() }.single()
        assertEquals(expected.original.label.rawValue, recorded.label)
        assertEquals(expected.adjustedConfidence, recorded.confidence, 0f)
        // The history thumbnail is 160 pixels wide, while a spot's photo thumbnail is 400.
        assertEquals(160, BitmapFactory.decodeByteArray(recorded.thumbnailBytes, 0, recorded.thumbnailBytes!!.size).width)
    }

    @Test
    fun failedCaptureSaysSo() {
        val activity = launch()
        CaptureAngleCallback(mutableListOf(photo()), activity)
            .onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "no camera", null))
        assertEquals("Photo capture failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveLocationStoresMorelSpotAtCurrentFix() {
        setFix(42.25, -84.5)
        val activity = launch()
        activity.findViewById<Button>(R.id.saveLocationButton).performClick()

        waitForToast("Location saved!")
        val spot = spots().single()
        assertEquals("Morel Spot", spot.label)
        assertEquals(42.25, spot.latitude, 1e-9)
        assertEquals(-84.5, spot.longitude, 1e-9)
    }

    @Test
    fun saveLocationWithoutFixOrPermissionSavesNothing() {
        val activity = launch()
        activity.findViewById<Button>(R.id.saveLocationButton).performClick()
        waitForToast("Location unavailable")

        setFix(42.25, -84.5)
        // The permission is denied after a fix is set, so the null result comes from the
        // permission check. The toast reset makes the next wait see only the new toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowToast.reset()
        activity.findViewById<Button>(R.id.saveLocationButton).performClick()
        waitForToast("Location unavailable")
        assertTrue(spots().isEmpty())
    }

    @Test
    fun buttonsOpenHistoryLocationsAndSettings() {
        val activity = launch()
        mapOf(
            R.id.historyButton to HistoryActivity::class.java,
            R.id.yourLocationsButton to LocationsActivity::class.java,
            R.id.settingsButton to SettingsActivity::class.java
        ).forEach { (button, screen) ->
            activity.findViewById<Button>(button).performClick()
            // nextStartedActivity returns each started intent in order, so each pass reads that
            // button's intent.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
