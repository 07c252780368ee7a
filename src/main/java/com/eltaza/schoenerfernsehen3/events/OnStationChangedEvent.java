/*
 * Wraps the Station reference given at construction, and the public field stays reassignable
 * afterwards.
 */
package com.eltaza.schoenerfernsehen3.events;

import com.eltaza.schoenerfernsehen3.database.entity.Station;

public final class OnStationChangedEvent {

  public Station station;

  public OnStationChangedEvent(Station station) {
    this.station = station;
  }
}
