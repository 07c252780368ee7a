/*
 * Orders stations with favourites first, and within each group by viewer count from highest to
 * lowest.
 */
package com.eltaza.schoenerfernsehen3.sorting

import com.eltaza.schoenerfernsehen3.database.entity.Station

import java.util.Comparator

/**
 * Sorts stations by favourite first then by viewers
 */
class FavViewerSort : Comparator<Station> {

    override fun compare(o1: Station, o2: Station): Int {
        var result = o1.isFavourite.compareTo(o2.isFavourite) * -1
        if (result == 0) {
            // Negated so that larger viewer counts sort earlier.
            result = o1.viewers.compareTo(o2.viewers) * -1
        }
        return result
    }
}
