/*
 * Orders stations by ascending order index and breaks ties by station name. Arguments are cast
 * unchecked, so a non-Station argument throws ClassCastException.
 */
package com.eltaza.schoenerfernsehen3.sorting;

import com.eltaza.schoenerfernsehen3.database.entity.Station;

import java.util.Comparator;

public final class CustomSort implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Station p1 = (Station) o1;
        Station p2 = (Station) o2;
        int i = Integer.compare(p1.orderIndex, p2.orderIndex);
        if (i == 0) {
            return p1.stationName.compareTo(p2.stationName);
        }
        return i;
    }
}
