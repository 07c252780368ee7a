package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event without fields; subscribers react to its type only.
 */
public final class StopLocalPlaybackEvent {
  //DO NOTHING
}
