/*
 * Resumes a suspended location request with null when the task fails, so failure looks like no
 * fix.
 */
package com.jalvoza.finder

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation

internal class LocationFailureHandler(private val cont: CancellableContinuation<Location?>) :
    OnFailureListener {
    override fun onFailure(e: Exception) = cont.resumeWith(Result.success(null))
}
