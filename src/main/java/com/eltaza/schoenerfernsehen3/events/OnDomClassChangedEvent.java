/*
 * Carries a VideoState reference, supplied at construction, in a public mutable field.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class OnDomClassChangedEvent {

  public VideoState state;

  public OnDomClassChangedEvent(VideoState state) {
    this.state = state;
  }

}
