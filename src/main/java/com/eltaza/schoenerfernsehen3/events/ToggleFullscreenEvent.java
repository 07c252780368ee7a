package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event with no payload; each post means one toggle request.
 */
public final class ToggleFullscreenEvent {
  //DO NOTHING
}
