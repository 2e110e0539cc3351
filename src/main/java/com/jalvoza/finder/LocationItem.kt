/*
 * List row types: a header carrying a whole group, or one child location.
 */
package com.jalvoza.finder

import com.jalvoza.finder.data.LocationEntity

sealed class LocationItem {
    data class GroupHeader(val group: LocationGroup) : LocationItem()
    data class GroupChild(val entity: LocationEntity) : LocationItem()
}
