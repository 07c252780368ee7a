/*
 * Has no fields, so an instance signals by its type alone.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class OnPassiveChannelChangeFailedEvent {
  //DO NOTHING
}
