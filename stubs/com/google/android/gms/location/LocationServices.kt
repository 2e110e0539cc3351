// Stand-in for Google Play services' fused location provider, which cannot run here: the one
// call that the app makes, answered from Android's own LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}
