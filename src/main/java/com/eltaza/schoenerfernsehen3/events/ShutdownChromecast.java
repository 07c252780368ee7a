package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event with no payload; its type alone tells receivers to act.
 */
public final class ShutdownChromecast {
  //DO NOTHING
}
