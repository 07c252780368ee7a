/*
 * Holds a gravity value and an open flag, both copied from the constructor and publicly writable.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class OnNavigationToggleEvent {

  public int gravity;
  public boolean open;

  public OnNavigationToggleEvent(int gravity, boolean open) {
    this.gravity = gravity;
    this.open = open;
  }
}
