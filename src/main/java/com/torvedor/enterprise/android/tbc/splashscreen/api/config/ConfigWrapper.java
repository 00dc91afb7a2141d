/*
 * Holds the Gson-parsed "config" object and returns the SplashConfig inside it, which is null when
 * absent.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.config;

import com.google.gson.annotations.SerializedName;

public final class ConfigWrapper
{
  @SerializedName("config")
  private SplashConfig config;
  
  public final SplashConfig getConfig()
  {
    return this.config;
  }
}
