package com.jalvoza.finder

/**
 * rawValue is the key stored in the history and used for uploads and gallery names.
 */
enum class DetectionLabel(val rawValue: String) {
    MOREL("morel"),
    FALSE_MOREL("false_morel")
}
