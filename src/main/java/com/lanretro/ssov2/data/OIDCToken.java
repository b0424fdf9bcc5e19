/*
 * Read-only token pair filled by Gson, which maps the JSON keys access_token and refresh_token
 * onto its private fields.
 */
package com.lanretro.ssov2.data;

import com.google.gson.annotations.SerializedName;

public class OIDCToken {

  @SerializedName("access_token")
  private String accessToken;

  @SerializedName("refresh_token")
  private String refreshToken;

  public String getAccessToken() {
    return accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }
}
