package com.eltaza.schoenerfernsehen3.http;

/**
 * What the update check learned from the server's HEAD response. Until a check fills it, code and
 * size are 0, name is null and no update is required.
 */
public final class UpdateData {

  public int code;
  public long size;
  public String name;
  public boolean isRequiresUpdate;

  public UpdateData() {
  }

  @Override public String toString() {
    return "UpdateData{"
        + "code="
        + code
        + ", size="
        + size
        + ", name="
        + name
        + ", isRequiresUpdate="
        + isRequiresUpdate
        + "}";
  }
}
