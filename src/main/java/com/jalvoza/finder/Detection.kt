package com.jalvoza.finder

/**
 * One result of the detector: what it saw and how sure it is (0 to 1).
 */
data class Detection(val label: DetectionLabel, val confidence: Float)
