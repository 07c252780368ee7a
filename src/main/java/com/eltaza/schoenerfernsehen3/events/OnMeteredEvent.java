package com.eltaza.schoenerfernsehen3.events;

/**
 * Marker event with no fields; only its type reaches subscribers.
 */
public final class OnMeteredEvent {
  //DO NOTHING
}
