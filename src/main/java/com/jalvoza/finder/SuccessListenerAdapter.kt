package com.jalvoza.finder

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Thin wrapper so a Kotlin lambda can be passed where an OnSuccessListener is expected.
 */
internal class SuccessListenerAdapter(private val function: (Any?) -> Unit) : OnSuccessListener<Any?> {
    /**
     * The result is passed through unchanged and may be null.
     */
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
