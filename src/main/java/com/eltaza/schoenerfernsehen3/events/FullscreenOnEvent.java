package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event without data; subscribers react to its type only.
 */
public final class FullscreenOnEvent {
  //DO NOTHING
}
