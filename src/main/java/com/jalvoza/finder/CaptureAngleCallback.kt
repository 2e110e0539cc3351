/*
 * Receives each angle photo from CameraX, converts it to a bitmap in the shared list, then calls
 * back into MainActivity: a further angle prompt while fewer than three exist, the label dialog at
 * three.
 */
package com.jalvoza.finder

import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy

class CaptureAngleCallback(
    private val collected: MutableList<Bitmap>,
    private val activity: MainActivity
) : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        val bmp = image.toBitmap()
        // Closes the proxy once copied, releasing the camera buffer.
        image.close()
        collected.add(bmp)
        if (collected.size < 3) {
            activity.promptForAngle(collected.size, collected)
        } else {
            activity.showMultiAngleLabelDialog(collected)
        }
    }

    override fun onError(exc: ImageCaptureException) {
        Log.e("FinderMain", "Angle capture failed: $exc")
        // Frees every bitmap gathered in this sequence.
        collected.forEach { it.recycle() }
        Toast.makeText(activity, "Photo capture failed", Toast.LENGTH_SHORT).show()
    }
}
