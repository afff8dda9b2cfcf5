/*
 * Fixed branding values for the about page: a logo image path and an edition name.
 */
package com.elrador.configuration.whitelabel;

public class ConsoleAboutPageConfig {
  public static String getLogoImage() {
    return "icons/console/about-logo.png";
  }

  public static String getName() {
    return "Desktop Edition";
  }
}
