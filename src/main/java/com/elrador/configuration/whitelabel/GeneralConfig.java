/*
 * Fixed deployment values: flavor identifiers, brand and company strings, server host, tray icon
 * file names, a drive size in bytes and three wizard flags. Each one is a constant returned with
 * no lookup.
 */
package com.elrador.configuration.whitelabel;

public class GeneralConfig {
  public static String getFlavor() {
    return "zumo";
  }

  public static String getInternalFlavor() {
    return "ZumoDrive";
  }

  // Branded name to show in the UI
  public static String getBrandName() {
    return "ZumoDrive";
  }
  
  public static String getServer() {
    return "www.cloudsync.example";
  }
  
  public static String getCompany() {
    return "Example Corp.";
  }
  
  public static String getTrayIcon() {
    return "icon_status.png";
  }
  
  public static String getTrayIconLarge() {
	    return "icon_status_large.png";
  }

  public static long getDriveSpace() {
    // 100 × 1024 × 1024 × 1024 = 107,374,182,400 bytes, the same value as Quota.DEFAULT_LIMIT. The
    // L suffixes keep the product in long arithmetic, because the result is beyond int range.
    return 100L * 1024L * 1024L * 1024L;
  }

  public static boolean getShowWizardOnStartup() {
    return true;
  }

  public static boolean getShowWizardOnOpen() {
    return true;
  }

  public static boolean getShowTrayWizard() {
    return true;
  }
}
