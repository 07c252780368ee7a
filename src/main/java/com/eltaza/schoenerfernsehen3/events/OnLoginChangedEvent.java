package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event with no payload; receivers must re-read any login state themselves.
 */
public final class OnLoginChangedEvent {
  //DO NOTHING
}
