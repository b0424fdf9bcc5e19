/*
 * Gson-mapped description of a desktop, with browser and location strings bound to JSON keys of
 * the same names; toString quotes both values and prints a missing one as null.
 */
package com.lanretro.remotevaultunlock.vaultunlock.data;

import com.google.gson.annotations.SerializedName;

public class DesktopInformation {

  public String getBrowser() {
    return browser;
  }

  public String getLocation() {
    return location;
  }

  public void setBrowser(String browser) {
    this.browser = browser;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  @SerializedName("browser")
  String browser;

  @SerializedName("location")
  String location;

  @Override
  public String toString() {
    return "DesktopInformation{" +
        "browser='" + browser + '\'' +
        ", location='" + location + '\'' +
        '}';
  }
}
