/*
 * Pairs a message with data, and the constructor replaces data's empty default even when null is
 * passed.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class OnVideoLoadError {

  public String message;
  public String data = "";

  public OnVideoLoadError(String message, String data) {
    this.message = message;
    this.data = data;
  }
}
