/*
 * Fixed setup-wizard styling: hex color strings without '#' and image paths under icons/wizard.
 */
package com.elrador.configuration.whitelabel;

public class SetupWizardConfig {
  public static String getHeaderTextColor() {
    return "000000";
  }

  public static String getBackgroundColor() {
    return "FFFFFF";
  }

  public static String getHeaderGradientImage() {
    return "icons/wizard/top_gradient.png";
  }

  public static String getHeaderImage() {
    return "icons/wizard/drive.png";
  }
  
  public static String getHeaderLogoImage() {
    // Returns null rather than a path, so callers must handle a missing header logo.
    return null;
  }

  public static String getSpinnerImage() {
    return "icons/wizard/spinner-trans.gif";
  }
}
