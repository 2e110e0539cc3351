// Stand-in for the on-device morel detection model, which is not in this source and which nothing
// served can run here. It judges by colour alone: whichever covers more of the picture, the tan of
// a true morel or the red-brown of a false one, is the label, and the share it covers the confidence.
package com.jalvoza.finder

import android.graphics.Bitmap
import android.graphics.Color

object MorelDetector {
    private const val SIDE = 64

    fun detect(bitmap: Bitmap): Detection {
        val small = Bitmap.createScaledBitmap(bitmap, SIDE, SIDE, true)
        val pixels = IntArray(SIDE * SIDE)
        small.getPixels(pixels, 0, SIDE, 0, 0, SIDE, SIDE)
        if (small !== bitmap) small.recycle()

        val hsv = FloatArray(3)
        var tan = 0
        var redBrown = 0
        for (pixel in pixels) {
            Color.colorToHSV(pixel, hsv)
            val (hue, saturation, value) = hsv
            if (hue in 25f..50f && saturation in 0.15f..0.7f && value >= 0.45f) {
                tan++
            } else if ((hue < 25f || hue >= 340f) && saturation >= 0.35f && value in 0.15f..0.75f) {
                redBrown++
            }
        }
        return if (tan >= redBrown) {
            Detection(DetectionLabel.MOREL, tan.toFloat() / pixels.size)
        } else {
            Detection(DetectionLabel.FALSE_MOREL, redBrown.toFloat() / pixels.size)
        }
    }
}
