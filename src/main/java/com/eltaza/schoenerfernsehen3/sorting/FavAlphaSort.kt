/*
 * Orders stations so favourites come first and, among stations with the same favourite status, by
 * station name in ascending order.
 */
package com.eltaza.schoenerfernsehen3.sorting

import com.eltaza.schoenerfernsehen3.database.entity.Station

import java.util.Comparator

/**
 * Sorts stations by favourite first, then alphabetically
 */
class FavAlphaSort : Comparator<Station> {

    override fun compare(o1: Station, o2: Station): Int {
        // Negating puts true, which is greater than false, first.
        var result = o1.isFavourite.compareTo(o2.isFavourite) * -1
        if (result == 0) {
            result = o1.stationName.compareTo(o2.stationName)
        }
        return result
    }
}
