/*
 * Resumes a suspended location request with whatever location, possibly null, the callback
 * delivers.
 */
package com.jalvoza.finder

import android.location.Location
import kotlinx.coroutines.CancellableContinuation

internal class LocationResultHandler(private val cont: CancellableContinuation<Location?>) :
    (Location?) -> Unit {
    override fun invoke(location: Location?) = cont.resumeWith(Result.success(location))
}
