/*
 * Holds six public playback flags that are all false after the no-argument constructor. Only
 * isCasting has a setter, and the other flags are written directly by callers. toString prints
 * every flag as name=value in declaration order inside VideoState{...}.
 */
package com.eltaza.schoenerfernsehen3.events;

public final class VideoState {

  public boolean isPlaying;
  public boolean isBuffering;
  public boolean isPaused;
  public boolean hasStarted;
  public boolean isUserActive;
  public boolean isCasting;

  public VideoState() {
  }

  public final void setCasting(boolean isCasting) {
    this.isCasting = isCasting;
  }

  @Override public String toString() {
    return "VideoState{"
        + "isPlaying="
        + isPlaying
        + ", isBuffering="
        + isBuffering
        + ", isPaused="
        + isPaused
        + ", hasStarted="
        + hasStarted
        + ", isUserActive="
        + isUserActive
        + ", isCasting="
        + isCasting
        + "}";
  }
}
