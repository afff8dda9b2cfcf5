/*
 * Fixed look-and-feel values for the console window: gradient and selection colors as six-digit
 * hex strings without a leading '#', a selection alpha as an int, and relative icon paths under
 * icons/console for the corner logo and each section. Every getter returns a constant and does no
 * lookup.
 */
package com.elrador.configuration.whitelabel;

public class ConsoleConfig {
  public static String getBeginGradientColor() {
    return "202020";
  }

  public static String getEndGradientColor() {
    return "676465";
  }

  public static String getSelectionColor() {
    return "FFFFFF";
  }

  public static int getSelectionAlphaValue() {
    return 51;
  }

  public static String getCornerLogoImage() {
    return "icons/console/corner-logo.png";
  }

  public static String getStatusImage() {
    return "icons/console/transfer.png";
  }

  public static String getLinkedFolderImage() {
    return "icons/console/manage.png";
  }

  public static String getSettingsImage() {
    return "icons/console/settings.png";
  }

  public static String getMusicPhotosImage() {
    return "icons/console/itunes.png";
  }

  public static String getAboutImage() {
    return "icons/console/about.png";
  }
}
