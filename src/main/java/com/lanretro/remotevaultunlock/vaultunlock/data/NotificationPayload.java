/*
 * Gson-mapped body of an unlock notification: a request string, a naguid string and a nested
 * DesktopInformation object, each bound to the JSON key of the same name. The fields have package
 * access, so Gson fills them by reflection whether or not the setters are called. toString
 * includes the desktop details through that object's own toString.
 */
package com.lanretro.remotevaultunlock.vaultunlock.data;

import com.google.gson.annotations.SerializedName;

public class NotificationPayload {

  @SerializedName("desktopInfo")
  DesktopInformation desktopInfo;

  public DesktopInformation getDesktopInfo() {
    return desktopInfo;
  }

  public String getNaguid() {
    return naguid;
  }

  public String getRequest() {
    return request;
  }

  public void setDesktopInfo(
      DesktopInformation desktopInfo) {
    this.desktopInfo = desktopInfo;
  }

  public void setNaguid(String naguid) {
    this.naguid = naguid;
  }

  public void setRequest(String request) {
    this.request = request;
  }

  @SerializedName("naguid")
  String naguid;

  @SerializedName("request")
  String request;

  @Override
  public String toString() {
    return "NotificationPayload{" +
        "request='" + request + '\'' +
        ", naguid='" + naguid + '\'' +
        ", desktopInfo=" + desktopInfo +
        '}';
  }
}
