/*
 * Shows a settings screen with one switch. The switch loads its stored value when the screen is
 * created and writes every change straight back to the file ImageUploadManager names.
 */
package com.jalvoza.finder

import android.content.Context
import android.os.Bundle
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity

/**
 * Holds the submit-images switch: the preference that ImageUploadManager reads before uploading.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_title)

        val prefs = getSharedPreferences(ImageUploadManager.PREF_FILE, Context.MODE_PRIVATE)
        findViewById<CompoundButton>(R.id.submitImagesToggle).apply {
            // A preference that has never been set shows the switch as on.
            isChecked = prefs.getBoolean(ImageUploadManager.PREF_SUBMIT, true)
            setOnCheckedChangeListener { _, checked ->
                prefs.edit().putBoolean(ImageUploadManager.PREF_SUBMIT, checked).apply()
            }
        }
    }
}
