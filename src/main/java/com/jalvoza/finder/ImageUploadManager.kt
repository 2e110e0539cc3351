/*
 * Uploads JPEG detection images to an S3-compatible bucket in the background, unless the user has
 * turned submission off in shared preferences. The client is built lazily on first use from
 * build-config endpoint and keys, with path-style access. maybeUpload checks the preference, the
 * client and the bucket in turn. It then launches the put on an IO coroutine scope and logs
 * failures rather than throwing.
 */
package com.jalvoza.finder

import android.content.Context
import android.util.Log
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ImageUploadManager(private val context: Context) {

    companion object {
        const val PREF_FILE = "finder_prefs"
        const val PREF_SUBMIT = "submit_images"
        private const val TAG = "ImageUpload"
    }

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later launches still
     * run.
     */
    private val uploadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Null when the R2 endpoint or credentials are not set, which disables uploads
    private val s3Client: AmazonS3Client? by lazy {
        val endpoint = BuildConfig.R2_ENDPOINT
        val accessKey = BuildConfig.R2_ACCESS_KEY_ID
        val secretKey = BuildConfig.R2_SECRET_ACCESS_KEY
        if (endpoint.isEmpty() || accessKey.isEmpty() || secretKey.isEmpty()) {
            Log.d(TAG, "R2 credentials not configured — uploads disabled")
            return@lazy null
        }
        val credentials = BasicAWSCredentials(accessKey, secretKey)
        AmazonS3Client(credentials).apply {
            setEndpoint(endpoint)
            // Path-style access puts the bucket name in the URL path instead of the host name.
            setS3ClientOptions(
                S3ClientOptions.builder()
                    .setPathStyleAccess(true)
                    .build()
            )
        }
    }

    fun maybeUpload(jpegBytes: ByteArray, classLabel: String, suffix: String = "") {
        val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        // A missing preference counts as opted in, so uploads run until the user turns them off.
        if (!prefs.getBoolean(PREF_SUBMIT, true)) return
        val client = s3Client ?: return
        val bucket = BuildConfig.R2_BUCKET
        if (bucket.isEmpty()) return

        // The key is built at call time, e.g. label "cat", suffix "_crop" at 1000 ms gives
        // detections/1000_cat_crop.jpg; the same label and suffix in one millisecond reuse a key.
        val key = "detections/${System.currentTimeMillis()}_${classLabel}${suffix}.jpg"
        uploadScope.launch {
            try {
                val metadata = ObjectMetadata().apply {
                    contentType = "image/jpeg"
                    // Gives the request the exact byte count of the stream.
                    contentLength = jpegBytes.size.toLong()
                }
                client.putObject(
                    PutObjectRequest(bucket, key, ByteArrayInputStream(jpegBytes), metadata)
                )
                Log.d(TAG, "Uploaded: $key")
            } catch (e: Exception) {
                // Errors are only logged, so a failed upload is neither retried nor reported to
                // the caller.
                Log.d(TAG, "Upload failed silently: ${e.message}")
            }
        }
    }
}
