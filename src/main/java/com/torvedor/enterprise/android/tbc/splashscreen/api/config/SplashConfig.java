/*
 * Gson model of the splash-screen configuration: comment flags, story categories, warnings, list
 * filters, story-ending buttons and per-store app version data. Version data sits three levels
 * deep, under appVersionConfigMap, then android, then google. The getters walk that path and
 * return null as soon as a level is missing. getStoreUrl adds a fallback by formatting
 * storeUrlTemplate with the app's package name, and StoryEndingButtons.getButtonFor maps a
 * StoryEndingButtonType to its button entry. The Boolean flags are boxed, so an absent key reads
 * as null rather than false.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.models.warning.WarningItem;

import java.util.Arrays;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class SplashConfig
{
  /**
   * Root of the version path that getGoogleVersion walks.
   */
  @SerializedName("appVersionConfigMap")
  private PlatformConfig appVersionConfigMap;
  @SerializedName("canReportComment")
  private Boolean canReportComment;
  @SerializedName("storyButtonConfigList")
  private StoryEndingButtons storyButtonConfigList;
  @SerializedName("storyCategoryConfigList")
  private StoryCategoryItem[] storyCategoryConfigList;
  @SerializedName("storyListFilter")
  private List<String> storyListFilter;
  @SerializedName("storyWarningConfigList")
  private WarningItem[] storyWarningConfigList;
  @SerializedName("shouldShowBlockedComment")
  private Boolean shouldShowBlockedComment;
  /**
   * Has no SerializedName, so Gson reads it under its field name, storeUrlTemplate.
   */
  private String storeUrlTemplate;
  @SerializedName("xmlVersion")
  private String xmlVersion;
  
  public final Boolean getCanReportComment()
  {
    return this.canReportComment;
  }
  
  /**
   * Only the google entry is read; the other StoreConfig entry is never consulted here.
   */
  public final VersionInfo getGoogleVersion()
  {
    VersionInfo localVersionInfo = null;
    PlatformConfig localPlatformConfig = this.appVersionConfigMap;
    if (localPlatformConfig != null)
    {
      StoreConfig localStoreConfig = localPlatformConfig.getAndroidConfig();
      if (localStoreConfig != null) {
        localVersionInfo = localStoreConfig.getGoogleVersion();
      }
    }
    return localVersionInfo;
  }
  
  public final String getLatestVersion()
  {
    VersionInfo localVersionInfo = getGoogleVersion();
    // Null when any level of the version path is absent.
    return localVersionInfo != null ? localVersionInfo.getLatestVersion() : null;
  }
  
  public final String getMinForceUpdateVersion()
  {
    VersionInfo localVersionInfo = getGoogleVersion();
    return localVersionInfo != null ? localVersionInfo.getMinForceUpdateVersion() : null;
  }
  
  public final StoryCategoryItem[] getStoryCategoryConfigList()
  {
    return this.storyCategoryConfigList;
  }
  
  public final StoryEndingButtons getStoryButtonConfigList()
  {
    return this.storyButtonConfigList;
  }
  
  public final List<String> getStoryListFilter()
  {
    return this.storyListFilter;
  }
  
  // Falls back to the store URL template filled with the package name when no store URL is configured
  public final String getStoreUrl(Context paramContext)
  {
    VersionInfo localVersionInfo = getGoogleVersion();
    String str;
    // A missing VersionInfo and a missing storeUrl both become an empty string, so one isEmpty
    // check covers them and an empty value alike.
    if ((localVersionInfo == null) || ((str = localVersionInfo.getStoreUrl()) == null)) {
      str = "";
    }
    if (TextUtils.isEmpty((CharSequence)str))
    {
      String localTemplate = this.storeUrlTemplate;
      Object[] localArgs = { paramContext.getPackageName() };
      // The package name fills the template's format argument; for example, a template ending in
      // id=%s becomes id= followed by the package name.
      str = String.format(localTemplate, Arrays.copyOf(localArgs, localArgs.length));
    }
    return str;
  }
  
  public final String getXmlVersion()
  {
    return this.xmlVersion;
  }
  
  public final WarningItem[] getStoryWarningConfigList()
  {
    return this.storyWarningConfigList;
  }
  
  public final Boolean getShouldShowBlockedComment()
  {
    return this.shouldShowBlockedComment;
  }
  
  public final class StoryEndingButtons
  {
    @SerializedName("BROWSE")
    private StoryEndingCTAItem browse;
    @SerializedName("BACK_ON")
    private StoryEndingCTAItem backOn;
    @SerializedName("BOOKMARK")
    private StoryEndingCTAItem bookmark;
    @SerializedName("COMMENT")
    private StoryEndingCTAItem comment;
    @SerializedName("SHARE")
    private StoryEndingCTAItem share;
    
    public final StoryEndingCTAItem getBackOn()
    {
      return this.backOn;
    }
    
    public final StoryEndingCTAItem getBookmark()
    {
      return this.bookmark;
    }
    
    /**
     * Each type maps to one field, and a JSON key absent from the config leaves that field null,
     * so callers can get null. A null type throws NullPointerException at the switch, and a
     * constant not listed throws NoWhenBranchMatchedException.
     */
    public final StoryEndingCTAItem getButtonFor(StoryEndingButtonType paramStoryEndingButtonType)
    {
      StoryEndingCTAItem localStoryEndingCTAItem;
      switch (paramStoryEndingButtonType)
      {
      case BROWSE: 
        localStoryEndingCTAItem = this.browse;
        break;
      case BOOKMARK: 
        localStoryEndingCTAItem = this.bookmark;
        break;
      // The BACKON constant reads the field parsed from the BACK_ON key.
      case BACKON: 
        localStoryEndingCTAItem = this.backOn;
        break;
      case COMMENT: 
        localStoryEndingCTAItem = this.comment;
        break;
      case SHARE: 
        localStoryEndingCTAItem = this.share;
        break;
      default: 
        throw new NoWhenBranchMatchedException();
      }
      return localStoryEndingCTAItem;
    }
    
    public final StoryEndingCTAItem getBrowse()
    {
      return this.browse;
    }
    
    public final StoryEndingCTAItem getComment()
    {
      return this.comment;
    }
    
    public final StoryEndingCTAItem getShare()
    {
      return this.share;
    }
  }
  
  /**
   * Version info per store under the android key, read from the baidu and google JSON keys.
   */
  public final class StoreConfig
  {
    @SerializedName("baidu")
    private SplashConfig.VersionInfo baiduVersion;
    @SerializedName("google")
    private SplashConfig.VersionInfo googleVersion;
    
    public final SplashConfig.VersionInfo getBaiduVersion()
    {
      return this.baiduVersion;
    }
    
    public final SplashConfig.VersionInfo getGoogleVersion()
    {
      return this.googleVersion;
    }
  }
  
  /**
   * Level between appVersionConfigMap and StoreConfig, holding only the android entry.
   */
  public final class PlatformConfig
  {
    @SerializedName("android")
    private SplashConfig.StoreConfig androidConfig;
    
    public final SplashConfig.StoreConfig getAndroidConfig()
    {
      return this.androidConfig;
    }
  }
  
  /**
   * Version strings are kept as raw text, and nothing here parses or compares them. A storeUrl
   * that is null or empty is treated by getStoreUrl as unset.
   */
  public final class VersionInfo
  {
    @SerializedName("minForceUpdateVersion")
    private String minForceUpdateVersion;
    @SerializedName("storeUrl")
    private String storeUrl;
    @SerializedName("latestVersion")
    private String latestVersion;
    
    public final String getLatestVersion()
    {
      return this.latestVersion;
    }
    
    public final String getMinForceUpdateVersion()
    {
      return this.minForceUpdateVersion;
    }
    
    public final String getStoreUrl()
    {
      return this.storeUrl;
    }
  }
}
