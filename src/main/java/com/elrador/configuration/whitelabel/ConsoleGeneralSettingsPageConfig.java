package com.elrador.configuration.whitelabel;

public class ConsoleGeneralSettingsPageConfig {
  /**
   * Colours are six hex RGB digits without a leading '#', for the storage bar's usage bands.
   */
  public static String getStorageGreenColor() {
    return "6DB33F";
  }

  public static String getStorageYellowColor() {
    return "F2C811";
  }

  public static String getStorageOrangeColor() {
    return "F28C11";
  }

  public static String getStorageRedColor() {
    return "D9261C";
  }
}
