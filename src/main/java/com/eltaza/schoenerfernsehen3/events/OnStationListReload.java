/*
 * Carries an integer status that cannot change after construction, because the field is final.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class OnStationListReload {

  public final int status;

  public OnStationListReload(int status){
    this.status = status;
  }
}
