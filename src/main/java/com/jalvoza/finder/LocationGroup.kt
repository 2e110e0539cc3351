/*
 * Pairs a root location with its members and a mutable expanded flag.
 */
package com.jalvoza.finder

import com.jalvoza.finder.data.LocationEntity

data class LocationGroup(
    val root: LocationEntity,
    val members: List<LocationEntity>,
    var isExpanded: Boolean = false
)
