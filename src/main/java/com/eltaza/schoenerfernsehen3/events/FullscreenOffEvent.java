package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event with no payload; its type alone is the signal.
 */
public final class FullscreenOffEvent {
  //DO NOTHING
}
