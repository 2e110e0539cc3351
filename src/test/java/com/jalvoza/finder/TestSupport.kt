package com.jalvoza.finder

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalvoza.finder.data.AppDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [condition] holds, while Room's own threads do their work. */
fun waitUntil(condition: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}

/** The app keeps one database; each test gets a fresh one. */
fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

fun database(): AppDatabase = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())

/** A photo filled with one colour. */
fun photo(color: Int = Color.rgb(200, 160, 100), width: Int = 120, height: Int = 90): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun Dialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** Clicks a dialog button and lets its handler run. */
fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every text that [view] and its children show. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
