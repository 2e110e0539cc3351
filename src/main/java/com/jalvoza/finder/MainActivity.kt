/*
 * The main screen binds the back camera's preview and capture use cases, then collects one or more
 * photos of a find. Each capture passes through CaptureAngleCallback, which calls back into
 * promptForAngle. Once the user is done, showMultiAngleLabelDialog runs MorelDetector and
 * SeasonalConfidenceAdjuster on the first photo, records that result with SaveDetectionAction, and
 * asks the user for the real label. labelChosen then hands one photo to onLabelChosen and several
 * photos to MorelSaveTask. The same screen saves the current fix through
 * SaveCurrentLocationAction, opens the history, locations and settings screens, and offers
 * saveToGallery for writing JPEG bytes to the shared Pictures collection.
 */
package com.jalvoza.finder

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class MainActivity : AppCompatActivity() {

    /**
     * Built on first access from the application context, so it never holds this activity.
     */
    val imageUploadManager by lazy { ImageUploadManager(applicationContext) }

    /** Null until the camera is bound; it stays null on a device without a back camera. */
    private var imageCapture: ImageCapture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Each press starts a new, empty list; later angles reuse that list through
        // promptForAngle.
        findViewById<Button>(R.id.takePictureButton).setOnClickListener { takePicture(mutableListOf()) }
        findViewById<Button>(R.id.saveLocationButton).setOnClickListener {
            // The location lookup suspends, so it runs in lifecycleScope and is cancelled if the
            // activity is destroyed.
            lifecycleScope.launch {
                val location = getCurrentLocation()
                if (location != null) {
                    SaveCurrentLocationAction(this@MainActivity, location).run()
                } else {
                    Toast.makeText(this@MainActivity, "Location unavailable", Toast.LENGTH_SHORT).show()
                }
            }
        }
        findViewById<Button>(R.id.historyButton).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        findViewById<Button>(R.id.yourLocationsButton).setOnClickListener {
            startActivity(Intent(this, LocationsActivity::class.java))
        }
        findViewById<Button>(R.id.settingsButton).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Only the camera permission is checked here; when it is already granted, location
        // permission is never requested from this screen.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSIONS
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This reads the camera permission again instead of grantResults or requestCode, so the
        // camera starts whatever the location answer was.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        }
    }

    private fun startCamera() {
        // The listener runs on the main executor, so binding and the write to imageCapture happen
        // on the main thread.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            try {
                val provider = future.get()
                if (!provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
                    Log.w(TAG, "No back camera")
                    // imageCapture stays null here, which makes every takePicture call a silent
                    // no-op.
                    return@addListener
                }
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
                val capture = ImageCapture.Builder().build()
                // Unbinding first means a second startCamera call, for example after a permission
                // result, does not stack use cases.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                // This is set only after binding succeeds; a failed bind leaves it null.
                imageCapture = capture
            } catch (e: Exception) {
                Log.e(TAG, "Camera start failed: $e")
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePicture(collected: MutableList<Bitmap>) {
        // Before the camera is bound this does nothing and shows no message. The callback receives
        // the same list, so every angle ends up in one collection.
        imageCapture?.takePicture(
            ContextCompat.getMainExecutor(this),
            CaptureAngleCallback(collected, this)
        )
    }

    /** Asks after photo [count] whether to take another angle or label what was taken. */
    fun promptForAngle(count: Int, collected: MutableList<Bitmap>) {
        // The dialog cannot be dismissed, so the user must choose another capture or the label
        // step.
        AlertDialog.Builder(this)
            .setTitle("Photo $count of 3")
            .setMessage("Take another angle?")
            .setPositiveButton("Next angle") { _, _ -> takePicture(collected) }
            .setNegativeButton("Done") { _, _ -> showMultiAngleLabelDialog(collected) }
            .setCancelable(false)
            .show()
    }

    /**
     * Detects on the first photo, records the seasonally adjusted detection in the history and
     * asks whether the photos show a morel or a false morel.
     */
    fun showMultiAngleLabelDialog(collected: List<Bitmap>) {
        // Takes a snapshot, so later changes to collected do not reach the list used by the label
        // buttons.
        val bitmaps = collected.toList()
        // first() throws on an empty list, so callers must pass at least one photo.
        val first = bitmaps.first()
        val adjusted = SeasonalConfidenceAdjuster.adjust(MorelDetector.detect(first))
        // Keeps the detector's label but replaces its confidence with the adjusted value; both the
        // saved record and the dialog use this.
        val detection = adjusted.original.copy(confidence = adjusted.adjustedConfidence)
        // SaveDetectionAction recycles its bitmap, and the photos are still needed.
        val copy = first.copy(Bitmap.Config.ARGB_8888, false)
        // The save runs on the IO dispatcher, and the dialog below is shown without waiting for
        // it.
        lifecycleScope.launch(Dispatchers.IO) {
            SaveDetectionAction(copy, this@MainActivity, detection).run()
        }

        val season = SeasonalConfidenceAdjuster.getSeasonalContext()
        // Any label other than MOREL is shown as "False morel".
        val seen = if (detection.label == DetectionLabel.MOREL) "Morel" else "False morel"
        val message = buildString {
            append("${season.statusEmoji} ${season.statusLabel}\n\n")
            // The conversion truncates rather than rounds: 0.876 becomes 87%.
            append("Detected: $seen (${(detection.confidence * 100).toInt()}%)")
            adjusted.cautionMessage?.let { append("\n\n$it") }
        }
        // Positive means the user chose Morel, so isFakeMorel is false; negative means False
        // morel.
        AlertDialog.Builder(this)
            .setTitle("What did you find?")
            .setMessage(message)
            .setPositiveButton("Morel") { _, _ -> labelChosen(false, bitmaps) }
            .setNegativeButton("False morel") { _, _ -> labelChosen(true, bitmaps) }
            .setCancelable(false)
            .show()
    }

    private fun labelChosen(isFakeMorel: Boolean, bitmaps: List<Bitmap>) {
        val detectionLabel = if (isFakeMorel) DetectionLabel.FALSE_MOREL else DetectionLabel.MOREL
        val label = if (isFakeMorel) "False Morel" else "Morel"
        lifecycleScope.launch {
            // Several photos share a single timestamp taken here, so their saved names match.
            if (bitmaps.size == 1) {
                onLabelChosen(isFakeMorel, bitmaps[0], detectionLabel.rawValue, label)
            } else {
                MorelSaveTask(
                    isFakeMorel, this@MainActivity, bitmaps, detectionLabel.rawValue, label,
                    System.currentTimeMillis()
                ).run()
            }
        }
    }

    /** The last known fix from the fused location client; null without the permission or a fix. */
    suspend fun getCurrentLocation(): Location? {
        // Returns null without asking for the permission.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        // Suspends until the success or failure handler resumes cont. The nullable cast lets a
        // missing last fix come back as null.
        return suspendCancellableCoroutine { cont ->
            val onResult = LocationResultHandler(cont)
            LocationServices.getFusedLocationProviderClient(this).lastLocation
                .addOnSuccessListener(SuccessListenerAdapter { onResult(it as Location?) })
                .addOnFailureListener(LocationFailureHandler(cont))
        }
    }

    /** Stores [jpeg] in the shared Pictures collection as "<classKey>_<timestamp>.jpg". */
    fun saveToGallery(jpeg: ByteArray, classKey: String, timestamp: Long) {
        val values = ContentValues().apply {
            // For example, classKey "morel" and timestamp 1000 give "morel_1000.jpg".
            put(MediaStore.Images.Media.DISPLAY_NAME, "${classKey}_$timestamp.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // If the insert returns null, the photo is dropped silently. A null stream also writes
        // nothing, and use closes the stream after writing.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        contentResolver.openOutputStream(uri)?.use { it.write(jpeg) }
    }

    companion object {
        private const val TAG = "FinderMain"
        /**
         * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
         */
        private const val REQUEST_PERMISSIONS = 1
    }
}
